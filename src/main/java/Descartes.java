/*
 * An applet shell that picks an implementation of D at init and forwards work to it. If class D3
 * can be loaded, the delegate comes from D3; otherwise it comes from D2. The delegate's own applet
 * becomes the single child in a 1x1 grid, and this shell forwards lifecycle calls, painting and
 * the D operations to that delegate. When run from the command line, main updates the listed jar
 * files from bundled resources. It then launches Descartes.exe if any file changed, and starts the
 * editor otherwise.
 */
import com.zenderen.edit.NippeEditor;
import com.zenderen.nippe.D;
import com.torvotia.file.mjaFile;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.io.IOException;

public class Descartes extends Applet implements D {

	D delegate;
	Applet applet;

	public void init() {
		setLayout( new GridLayout( 1, 1 ) );
		delegate = null;

		try {
			// Loading D3 can fail with an exception, or with a LinkageError such as
			// NoClassDefFoundError when its Descartes3 dependency is absent. Both cases fall back
			// to D2.
			Class.forName( "D3" );
			delegate = getDescartes3();
		} catch ( Exception | LinkageError e ) {
			delegate = getDescartes2();
		}

		// This field must be set before start, stop, destroy and paint do anything, because each
		// of them skips work while it is null.
		applet = delegate.getApplet();

		// The child is added first and initialised second, so that init runs while the child is
		// already inside this container.
		add( applet );
		applet.init();
	}

	public D getDescartes2() {
		return D2.getDescartes2( this );
	}

	public D getDescartes3() {
		return D3.getDescartes3( this );
	}

	public void start() {
		super.start();
		if ( applet != null )
			applet.start();
	}

	public void stop() {
		// The child applet is stopped before this applet. In destroy, the child is likewise
		// destroyed first.
		if ( applet != null )
			applet.stop();
		super.stop();
	}

	public void destroy() {
		if ( applet != null )
			applet.destroy();
		super.destroy();
	}

	/**
	 * A parameter whose name starts with "_info_" or "_action_" is answered by the delegate's
	 * applet. Every other name, including null, is read from this applet's own parameters.
	 */
	public String getParameter( String name ) {
		if ( name == null || ( !name.startsWith( "_info_" ) && !name.startsWith( "_action_" ) ) )
			return super.getParameter( name );
		return applet.getParameter( name );
	}

	/**
	 * Painting directly skips the default background clear that update performs before painting.
	 */
	public void update( Graphics graphics ) {
		paint( graphics );
	}

	public void paint( Graphics graphics ) {
		if ( applet != null )
			applet.paint( graphics );
	}

	public Applet getApplet() {
		return applet;
	}

  	public void about() {
  		delegate.about();
  	}
	public void clear() {
		delegate.clear();
	}

	public void refresh() {
		delegate.refresh();
	}

	public void original() {
		delegate.original();
	}

	public void toggleAnimation() {
		delegate.toggleAnimation();
	}

	public void initAnimation() {
		delegate.initAnimation();
	}

	public void edit() {
		delegate.edit();
	}

	public void setButtons( String cif ) {
		delegate.setButtons( cif );
	}

	public void setSpace( String cif ) {
		delegate.setSpace( cif );
	}

	public void removeSpaces() {
		delegate.removeSpaces();
	}

	public void addSpace( String name ) {
		delegate.addSpace( name );
	}

	public void replaceSpace( String oldName, String newName ) {
		delegate.replaceSpace( oldName, newName );
	}

	public String getSpace( String name ) {
		return delegate.getSpace( name );
	}

	public void deleteSpace( String name ) {
		delegate.deleteSpace( name );
	}

	public void removeControls() {
		delegate.removeControls();
	}

	public void addControl( String text ) {
		delegate.addControl( text );
	}

	public void replaceControl( String oldName, String newName ) {
		delegate.replaceControl( oldName, newName );
	}

	public String getControl( String name ) {
		return delegate.getControl( name );
	}

	public void deleteControl( String name ) {
		delegate.deleteControl( name );
	}

	public void removeAux() {
		delegate.removeAux();
	}

	public void addAux( String text ) {
		delegate.addAux( text );
	}

	public void replaceAux( String oldName, String newName ) {
		delegate.replaceAux( oldName, newName );
	}

	public String getAux( String name ) {
		return delegate.getAux( name );
	}

	public void deleteAux( String name ) {
		delegate.deleteAux( name );
	}

	public void removeGraphs() {
		delegate.removeGraphs();
	}

	public void addGraph( String text ) {
		delegate.addGraph( text );
	}

	public void replaceGraph( String oldName, String newName ) {
		delegate.replaceGraph( oldName, newName );
	}

	public String getGraph( String name ) {
		return delegate.getGraph( name );
	}

	public void deleteGraph( String name ) {
		delegate.deleteGraph( name );
	}

	public void remove3DGraphs() {
		delegate.remove3DGraphs();
	}

	public void add3DGraph( String text ) {
		delegate.add3DGraph( text );
	}

	public void replace3DGraph( String oldName, String newName ) {
		delegate.replace3DGraph( oldName, newName );
	}

	public String get3DGraph( String name ) {
		return delegate.get3DGraph( name );
	}

	public void delete3DGraph( String name ) {
		delegate.delete3DGraph( name );
	}

	public void removeAnimation() {
		delegate.removeAnimation();
	}

	public String getAnimation() {
		return delegate.getAnimation();
	}

	public void setAnimation( String cif ) {
		delegate.setAnimation( cif );
	}

	public String getCode() {
		return delegate.getCode();
	}

	public String getHTMLEncodedCode() {
		return delegate.getHTMLEncodedCode();
	}

	/**
	 * Jar names checked in this order by main. Each name is looked up as a resource at the
	 * classpath root.
	 */
	private static String[] fileToUpdate = {
		"DescartesExe.jar", "Descartes3.jar", "Descartes.jar"
	};

	static public void main( String[] args ) {
		// This instance is used only for getClass() when locating resources. It is never
		// initialised as an applet.
		Descartes d = new Descartes();
		boolean anychange = false;

		for (int i = 0; i < fileToUpdate.length; i++) {
			try {
				// With |=, a true result from any file sets anychange, and later false results
				// cannot clear it. An IOException on one file is printed, and the loop moves on to
				// the next name.
				anychange |= mjaFile.updateFromURL(d.getClass().getResource( "/" + fileToUpdate[i] ), fileToUpdate[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if(anychange) {
			try {
				Runtime.getRuntime().exec("Descartes.exe");
			} catch (IOException e) {
				NippeEditor.Start();
			}
		}
		else {
			NippeEditor.Start();
		}

	}
}
