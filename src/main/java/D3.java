/*
 * Builds a Descartes3 instance, configures it from the host applet's parameters, applet context,
 * code base and document base, and returns it as a D.
 */
import com.zenderen.nippe.D;
import com.torvotia.descartes.Descartes3;

import java.applet.Applet;

public class D3 {
	static public D getDescartes3( Applet applet ){
		Descartes3 d3 = new Descartes3();
		
		d3.getAppletParamsFrom( applet );
		d3.setAppletContext( applet.getAppletContext() );
		d3.setCodeBase( applet.getCodeBase() );
		d3.setDocBase( applet.getDocumentBase() );
		
		return d3;
	}
}
