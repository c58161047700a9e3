/*
 * Builds a Descartes3 from the applet's parameters, applet context, code base and document base,
 * and returns it typed as D.
 */
import com.zenderen.nippe.D;
import com.torvotia.descartes.Descartes3;

import java.applet.Applet;

public class D2 {
	static public D getDescartes2( Applet applet ){
		Descartes3 d = new Descartes3();
		d.getAppletParamsFrom( applet );
		d.setAppletContext( applet.getAppletContext() ); d.setCodeBase( applet.getCodeBase() ); d.setDocBase( applet.getDocumentBase() );
		return d;
	}
}
