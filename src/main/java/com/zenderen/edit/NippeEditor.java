/*
 * Runs a Descartes applet in an AWT window with no browser. Start creates the applet by reflection
 * and hosts it with this class as its stub, using the working folder as both document base and
 * code base. The stub returns no parameters and no applet context.
 */
package com.zenderen.edit;

import com.zenderen.nippe.D;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Descartes program's window: a new Descartes applet on an empty scene, with its editor open.
 */
public class NippeEditor implements AppletStub {

	private URL base;

	public static Frame Start() {
		final Frame frame = new Frame( "Descartes" );
		try {
			// The class is loaded by name from the default package. Any failure is only printed,
			// and the frame is still returned.
			final Applet applet = (Applet) Class.forName( "Descartes" ).getDeclaredConstructor().newInstance();
			NippeEditor stub = new NippeEditor();
			stub.base = new File( "." ).getAbsoluteFile().toURI().toURL();
			applet.setStub( stub );
			frame.add( applet );
			frame.setSize( 600, 400 );
			frame.addWindowListener( new WindowAdapter() {
				public void windowClosing( WindowEvent e ) {
					applet.stop();
					applet.destroy();
					System.exit( 0 );
				}
			} );
			// init and start run only after setStub, because Applet's own getters such as
			// getDocumentBase go through the stub.
			applet.init();
			applet.start();
			frame.setVisible( true );
			( (D) applet ).edit();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return frame;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter( String name ) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize( int width, int height ) {
	}
}
