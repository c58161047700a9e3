/*
 * Stand-in for the Descartes scene engine, which is not rebuilt here. It keeps the scene's entries
 * (spaces, controls, auxiliaries, graphs, 3D graphs, buttons, animation) as read from the applet's
 * parameters, lets the D calls change them, writes them back as an applet tag and draws them as
 * plain text.
 */
package com.torvotia.descartes;

import com.torvotia.file.mjaHtml;
import com.torvotia.gui.mjaText;
import com.zenderen.nippe.D;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Descartes3 extends Applet implements D {

	/** Parameter prefix of each category: spaces, controls, auxiliaries, graphs, 3D graphs. */
	static final String[] CATEGORY = { "E_", "C_", "A_", "G_", "S_" };
	static final int SPACE = 0, CONTROL = 1, AUX = 2, GRAPH = 3, GRAPH3D = 4;
	static final String BUTTONS = "Botones", ANIMATION = "Animacion";

	private List<List<String>> entries = newScene();
	private String buttons, animation;
	private List<List<String>> originalEntries;
	private String originalButtons, originalAnimation;

	private AppletContext context;
	private URL codeBase, docBase;
	private final Map<String, String> params = new HashMap<>();

	private int frame;
	private Thread animator;

	private static List<List<String>> newScene() {
		List<List<String>> scene = new ArrayList<>();
		for (int i = 0; i < CATEGORY.length; i++)
			scene.add(new ArrayList<>());
		return scene;
	}

	private static String number(int i) {
		return (i < 10 ? "0" : "") + i;
	}

	/** Reads the scene from the applet's numbered parameters. */
	public void getAppletParamsFrom(Applet applet) {
		for (int c = 0; c < CATEGORY.length; c++)
			for (int i = 1;; i++) {
				String entry = keep(CATEGORY[c] + number(i), applet.getParameter(CATEGORY[c] + number(i)));
				if (entry == null)
					break;
				entries.get(c).add(entry);
			}
		buttons = keep(BUTTONS, applet.getParameter(BUTTONS));
		animation = keep(ANIMATION, applet.getParameter(ANIMATION));
		originalEntries = copy(entries);
		originalButtons = buttons;
		originalAnimation = animation;
	}

	private String keep(String name, String value) {
		if (value != null)
			params.put(name, value);
		return value;
	}

	private static List<List<String>> copy(List<List<String>> scene) {
		List<List<String>> c = newScene();
		for (int i = 0; i < scene.size(); i++)
			c.get(i).addAll(scene.get(i));
		return c;
	}

	public void setAppletContext(AppletContext context) {
		this.context = context;
	}

	public void setCodeBase(URL url) {
		codeBase = url;
	}

	public void setDocBase(URL url) {
		docBase = url;
	}

	public AppletContext getAppletContext() {
		return context;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public URL getDocumentBase() {
		return docBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	/** An entry's name is the first quoted value of its text. */
	static String nameOf(String entry) {
		int a = entry.indexOf('\'');
		int b = a < 0 ? -1 : entry.indexOf('\'', a + 1);
		return b < 0 ? entry.trim() : entry.substring(a + 1, b);
	}

	private int indexOf(int category, String name) {
		List<String> list = entries.get(category);
		for (int i = 0; i < list.size(); i++)
			if (nameOf(list.get(i)).equals(name))
				return i;
		return -1;
	}

	private void add(int category, String text) {
		entries.get(category).add(text);
		repaint();
	}

	private String get(int category, String name) {
		int i = indexOf(category, name);
		return i < 0 ? null : entries.get(category).get(i);
	}

	private void replace(int category, String oldName, String newText) {
		int i = indexOf(category, oldName);
		if (i >= 0)
			entries.get(category).set(i, newText);
		repaint();
	}

	private void delete(int category, String name) {
		int i = indexOf(category, name);
		if (i >= 0)
			entries.get(category).remove(i);
		repaint();
	}

	private void removeAll(int category) {
		entries.get(category).clear();
		repaint();
	}

	public Applet getApplet() {
		return this;
	}

	public void about() {
		mjaText.showPlainTextFrame("Descartes", "aceptar",
				"Stand-in for the Descartes scene engine: it keeps and shows the scene's entries.", 4, 60, false);
	}

	public void clear() {
		repaint();
	}

	public void refresh() {
		repaint();
	}

	public void original() {
		entries = copy(originalEntries);
		buttons = originalButtons;
		animation = originalAnimation;
		repaint();
	}

	public synchronized void toggleAnimation() {
		if (animator != null) {
			animator = null;
			return;
		}
		animator = new Thread(() -> {
			while (Thread.currentThread() == animator) {
				frame++;
				repaint();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		animator.setDaemon(true);
		animator.start();
	}

	public void initAnimation() {
		frame = 0;
		repaint();
	}

	public void stop() {
		animator = null;
	}

	public void edit() {
		mjaText.showPlainTextFrame("Descartes", "aceptar", getCode(), 25, 80, false);
	}

	public void setButtons(String cif) {
		buttons = cif;
		repaint();
	}

	public void setSpace(String cif) {
		if (indexOf(SPACE, nameOf(cif)) >= 0)
			replace(SPACE, nameOf(cif), cif);
		else
			add(SPACE, cif);
	}

	public void removeSpaces() {
		removeAll(SPACE);
	}

	public void addSpace(String name) {
		add(SPACE, "id='" + name + "'");
	}

	public void replaceSpace(String oldName, String newName) {
		replace(SPACE, oldName, newName);
	}

	public String getSpace(String name) {
		return get(SPACE, name);
	}

	public void deleteSpace(String name) {
		delete(SPACE, name);
	}

	public void removeControls() {
		removeAll(CONTROL);
	}

	public void addControl(String text) {
		add(CONTROL, text);
	}

	public void replaceControl(String oldName, String newName) {
		replace(CONTROL, oldName, newName);
	}

	public String getControl(String name) {
		return get(CONTROL, name);
	}

	public void deleteControl(String name) {
		delete(CONTROL, name);
	}

	public void removeAux() {
		removeAll(AUX);
	}

	public void addAux(String text) {
		add(AUX, text);
	}

	public void replaceAux(String oldName, String newName) {
		replace(AUX, oldName, newName);
	}

	public String getAux(String name) {
		return get(AUX, name);
	}

	public void deleteAux(String name) {
		delete(AUX, name);
	}

	public void removeGraphs() {
		removeAll(GRAPH);
	}

	public void addGraph(String text) {
		add(GRAPH, text);
	}

	public void replaceGraph(String oldName, String newName) {
		replace(GRAPH, oldName, newName);
	}

	public String getGraph(String name) {
		return get(GRAPH, name);
	}

	public void deleteGraph(String name) {
		delete(GRAPH, name);
	}

	public void remove3DGraphs() {
		removeAll(GRAPH3D);
	}

	public void add3DGraph(String text) {
		add(GRAPH3D, text);
	}

	public void replace3DGraph(String oldName, String newName) {
		replace(GRAPH3D, oldName, newName);
	}

	public String get3DGraph(String name) {
		return get(GRAPH3D, name);
	}

	public void delete3DGraph(String name) {
		delete(GRAPH3D, name);
	}

	public void removeAnimation() {
		animation = null;
		repaint();
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String cif) {
		animation = cif;
		repaint();
	}

	private static String param(String name, String value) {
		return "<param name=\"" + name + "\" value=\"" + value + "\">\n";
	}

	public String getCode() {
		StringBuilder b = new StringBuilder("<applet code=\"Descartes.class\" width=" + getSize().width
				+ " height=" + getSize().height + ">\n");
		for (int c = 0; c < CATEGORY.length; c++)
			for (int i = 0; i < entries.get(c).size(); i++)
				b.append(param(CATEGORY[c] + number(i + 1), entries.get(c).get(i)));
		if (buttons != null)
			b.append(param(BUTTONS, buttons));
		if (animation != null)
			b.append(param(ANIMATION, animation));
		return b.append("</applet>\n").toString();
	}

	public String getHTMLEncodedCode() {
		return mjaHtml.getHTMLEncoding(getCode());
	}

	public void paint(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		int y = 0, h = g.getFontMetrics().getHeight();
		for (int c = 0; c < CATEGORY.length; c++)
			for (String e : entries.get(c))
				g.drawString(CATEGORY[c] + " " + e, 4, y += h);
		if (buttons != null)
			g.drawString(BUTTONS + " " + buttons, 4, y += h);
		if (animation != null)
			g.drawString(ANIMATION + " " + animation + "  [" + frame + "]", 4, y += h);
	}
}
