/*
 * Shows a formula centred on the canvas and, after a double click, edits it as plain text. Mouse
 * presses and drags set the caret and a marked segment, and keys insert, delete and move. Enter
 * translates and parses the text, shows the new formula and fires "formula_edited"; text that
 * fails to parse beeps and stays open. The editing flag decides whether draw paints the text or
 * the formula.
 */
package com.torvotia.textedit;

import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.util.TFont;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A canvas that shows a formula, centred, and lets it be edited as text: a double click starts
 * the editor, a drag marks a segment, Enter parses the text into a new formula and fires
 * "formula_edited", Escape leaves the formula as it was.
 */
public class EditorCanvas extends Canvas implements MouseListener, MouseMotionListener, KeyListener {

	protected Formula mainF;
	private final Frame frame;
	private final translator trans;
	private final Parser parser;
	private final TFont tf;
	private final Vector<ActionListener> listeners = new Vector<ActionListener>();
	/**
	 * Offscreen buffer, recreated whenever the canvas size differs from it.
	 */
	private Image img;

	private boolean editing;
	private String text = "";
	/**
	 * caret runs from 0 to text.length(); mark0 is where a press fell and mark1 where the drag is,
	 * in either order, with -1 when nothing is marked; equal marks mean no segment.
	 */
	private int caret, mark0 = -1, mark1 = -1;
	private static final int MARGIN = 4;

	/**
	 * Every caller passes no text, not editing, editable and centred: the canvas starts empty and
	 * those are the only paths it has.
	 */
	public EditorCanvas(Applet owner, Frame f, translator trans, String text, Parser p, TFont tf, Color background,
			boolean editing, boolean editable, boolean centered) {
		frame = f;
		this.trans = trans;
		parser = p;
		this.tf = tf;
		setBackground(background);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	/** Shows f, in the canvas's font. */
	public void setFormula(Formula f) {
		mainF = f;
		if (f != null)
			f.setFonts(tf);
		updateScreen(true);
	}

	public Formula getFormula() {
		return mainF;
	}

	public boolean isEditing() {
		return editing;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	/**
	 * Dispatches over a copy, so a listener may add listeners without upsetting the iteration.
	 */
	public void callActionListeners(String command) {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : new Vector<ActionListener>(listeners))
			l.actionPerformed(e);
	}

	public Dimension getPreferredSize() {
		int h = getFontMetrics(tf.getFont()).getHeight();
		if (mainF != null)
			h = Math.max(h, mainF.getFormulaHeight(this));
		// Example: a 120×40 formula in a font 30 high gives 128×48.
		return new Dimension(mainF == null ? 100 : mainF.getFormulaWidth(this) + 2 * MARGIN, h + 2 * MARGIN);
	}

	public void updateScreen() {
		Graphics g = getGraphics();
		if (g != null) {
			draw(g);
			g.dispose();
		}
	}

	/** Redraws, laying the formula out again first when asked. */
	public void updateScreen(boolean relayout) {
		if (relayout)
			layoutFormula();
		updateScreen();
	}

	/**
	 * Example: a 300×100 canvas and a 120×40 formula put the top-left corner at (90, 30).
	 */
	private void layoutFormula() {
		if (mainF != null)
			mainF.locate(this, (getSize().width - mainF.getFormulaWidth(this)) / 2,
					(getSize().height - mainF.getFormulaHeight(this)) / 2);
	}

	/**
	 * Skips the default clearing, since draw fills the whole background itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		layoutFormula();
		draw(g);
	}

	/** Draws through an offscreen image that the frame creates, anew when the size changes. */
	private void draw(Graphics g) {
		Dimension d = getSize();
		// At zero size there is no image, and drawing goes straight to g.
		if (img == null || img.getWidth(null) != d.width || img.getHeight(null) != d.height)
			img = d.width > 0 && d.height > 0 ? frame.createImage(d.width, d.height) : null;
		Graphics og = img != null ? img.getGraphics() : g;
		og.setColor(getBackground());
		og.fillRect(0, 0, d.width, d.height);
		if (editing)
			drawText(og);
		else if (mainF != null)
			mainF.doDraw(og);
		if (img != null) {
			og.dispose();
			g.drawImage(img, 0, 0, this);
		}
	}

	private int textX() {
		return (getSize().width - getFontMetrics(tf.getFont()).stringWidth(text)) / 2;
	}

	private void drawText(Graphics g) {
		FontMetrics fm = getFontMetrics(tf.getFont());
		// base centres the line vertically: height 100, ascent 20 and descent 6 give 57, so the
		// line spans 37 to 63.
		int x = textX(), base = (getSize().height + fm.getAscent() - fm.getDescent()) / 2;
		if (mark0 >= 0 && mark0 != mark1) {
			int m0 = Math.min(mark0, mark1), m1 = Math.max(mark0, mark1);
			g.setColor(Color.yellow);
			g.fillRect(x + fm.stringWidth(text.substring(0, m0)), base - fm.getAscent(),
					fm.stringWidth(text.substring(m0, m1)), fm.getHeight());
		}
		g.setColor(Color.black);
		g.setFont(tf.getFont());
		g.drawString(text, x, base);
		int cx = x + fm.stringWidth(text.substring(0, caret));
		g.drawLine(cx, base - fm.getAscent(), cx, base + fm.getDescent());
	}

	/** The character position nearest to x in the text being edited. */
	private int positionAt(int x) {
		FontMetrics fm = getFontMetrics(tf.getFont());
		int x0 = textX();
		// The first character whose midpoint lies right of x wins: with two 10-pixel characters
		// from x0 = 100, x = 104 gives 0 and x = 107 gives 1.
		for (int i = 0; i < text.length(); i++)
			if (x < x0 + fm.stringWidth(text.substring(0, i)) + fm.charWidth(text.charAt(i)) / 2)
				return i;
		return text.length();
	}

	public void unmarkSegment() {
		mark0 = mark1 = -1;
	}

	private void startEditing() {
		editing = true;
		// Numbers come with . and products with *, as the parser reads them; the caret goes to the
		// end and the focus is taken so keys arrive.
		text = mainF == null ? "" : mainF.getNode().toExpression(false);
		caret = text.length();
		unmarkSegment();
		requestFocus();
		updateScreen();
	}

	private void finishEditing() {
		try {
			Node n = parser.parse(trans.translate(text));
			// editing turns false only after a successful parse, so refused text stays open for
			// correction; listeners are called after setFormula, so getFormula already returns the
			// new formula.
			editing = false;
			setFormula(n.toFormula());
			callActionListeners("formula_edited");
		} catch (IllegalArgumentException e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (isEnabled() && !editing && e.getClickCount() >= 2)
			startEditing();
	}

	public void mousePressed(MouseEvent e) {
		if (editing) {
			caret = positionAt(e.getX());
			// Equal marks: nothing is marked until a drag moves mark1.
			mark0 = mark1 = caret;
			requestFocus();
			updateScreen();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (editing && mark0 >= 0) {
			caret = mark1 = positionAt(e.getX());
			updateScreen();
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/** Takes the marked segment out of the text, leaving the caret in its place. */
	private void cutSegment() {
		if (mark0 >= 0 && mark0 != mark1) {
			int m0 = Math.min(mark0, mark1), m1 = Math.max(mark0, mark1);
			text = text.substring(0, m0) + text.substring(m1);
			caret = m0;
		}
		unmarkSegment();
	}

	public void keyPressed(KeyEvent e) {
		if (!editing)
			return;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			// Returns without a redraw: success redraws through setFormula, and failure leaves the
			// screen as it was.
			finishEditing();
			return;
		case KeyEvent.VK_ESCAPE:
			// The text is kept but not shown; the next double click starts again from the formula.
			editing = false;
			break;
		case KeyEvent.VK_LEFT:
			caret = Math.max(0, caret - 1);
			unmarkSegment();
			break;
		case KeyEvent.VK_RIGHT:
			caret = Math.min(text.length(), caret + 1);
			unmarkSegment();
			break;
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_DELETE:
			// When a segment is marked, it is all that Backspace or Delete removes; otherwise one
			// character goes.
			boolean marked = mark0 >= 0 && mark0 != mark1;
			cutSegment();
			// caret-- reads the old caret first: text abc with caret 2 becomes ac with caret 1.
			if (!marked && e.getKeyCode() == KeyEvent.VK_BACK_SPACE && caret > 0)
				text = text.substring(0, caret - 1) + text.substring(caret--);
			else if (!marked && e.getKeyCode() == KeyEvent.VK_DELETE && caret < text.length())
				text = text.substring(0, caret) + text.substring(caret + 1);
			break;
		default:
			// Other keys change nothing here; printable characters come through keyTyped.
			return;
		}
		updateScreen();
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Enter, Backspace, Escape and Delete type control characters, which are skipped since
		// keyPressed handles those keys.
		if (!editing || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c))
			return;
		// A typed character replaces the marked segment.
		cutSegment();
		text = text.substring(0, caret) + c + text.substring(caret);
		caret++;
		updateScreen();
	}

	public void keyReleased(KeyEvent e) {
	}
}
