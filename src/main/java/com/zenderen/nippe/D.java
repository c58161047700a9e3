/*
 * Declares the scene operations of a Descartes engine. Each category (spaces, controls,
 * auxiliaries, graphs and 3D graphs) has a remove-all, add, replace, get and delete call, and
 * entries are looked up by name. Further calls handle buttons, animation, display and the scene's
 * code.
 */
package com.zenderen.nippe;

import java.applet.Applet;

/**
 * A Descartes scene engine: the calls that the Descartes applet hands on to it.
 */
public interface D {

	/**
	 * Returns the applet that holds the scene. As DescartesTest shows, this can be an engine
	 * object other than the applet it was called on.
	 */
	Applet getApplet();

	void about();

	void clear();

	void refresh();

	void original();

	void toggleAnimation();

	void initAnimation();

	void edit();

	void setButtons( String cif );

	void setSpace( String cif );

	void removeSpaces();

	void addSpace( String name );

	/**
	 * As the tests use the replace calls, the second argument is the whole text of the new entry,
	 * not just a new name.
	 */
	void replaceSpace( String oldName, String newName );

	String getSpace( String name );

	void deleteSpace( String name );

	void removeControls();

	void addControl( String text );

	void replaceControl( String oldName, String newName );

	String getControl( String name );

	void deleteControl( String name );

	void removeAux();

	void addAux( String text );

	void replaceAux( String oldName, String newName );

	String getAux( String name );

	void deleteAux( String name );

	void removeGraphs();

	void addGraph( String text );

	void replaceGraph( String oldName, String newName );

	String getGraph( String name );

	void deleteGraph( String name );

	void remove3DGraphs();

	void add3DGraph( String text );

	void replace3DGraph( String oldName, String newName );

	String get3DGraph( String name );

	void delete3DGraph( String name );

	void removeAnimation();

	String getAnimation();

	void setAnimation( String cif );

	String getCode();

	String getHTMLEncodedCode();
}
