/*
 * Shows an EditorCanvas in a real Frame and checks two things. First, getFormulaAt maps a point to
 * the innermost formula under it, or to the enclosing sum when the point falls on its operator.
 * Second, keyboard editing: Enter after a valid change replaces the formula and fires a single
 * formula_edited action, while an unparseable edit ended with Escape leaves the formula and the
 * action count as they were.
 */
package com.torvotia.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.util.TFont;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EditorCanvasTest {

	private Frame frame;
	private EditorCanvas canvas;
	private final Parser parser = new Parser();

	@Before
	public void show() {
		frame = new Frame();
		canvas = new EditorCanvas(null, frame, new translator(), null, parser, new TFont("SansSerif", 20), Color.white,
				false, true, true);
		frame.add(canvas);
		frame.setSize(400, 120);
		// The frame is shown so that the canvas has a size before any formula is set.
		frame.setVisible(true);
	}

	@After
	public void close() {
		frame.dispose();
	}

	@Test
	public void theTermUnderAPointIsFound() {
		Node eq = parser.parse("2*x + 3 = 7");
		canvas.setFormula(eq.toFormula(parser, false, "\u00B7", true, true));
		// getLeft is 2*x+3, and the first of getRight is the 3.
		Node three = eq.getLeft().getRight()[0];
		Point p = three.F.getLocation();
		// The hit test uses a point just inside the top-left corner of the 3's box.
		Formula at = canvas.getFormula().getFormulaAt(p.x + 1, p.y + 2);
		assertSame(three, at.getNode());
		assertSame(eq.getLeft(), eq.getParent(at.getNode()));
		Point plus = eq.getLeft().getLeft().F.getLocation();
		// Two pixels past the end of 2*x lies the + sign, which belongs to the sum and not to
		// either operand.
		int afterProduct = plus.x + eq.getLeft().getLeft().F.getFormulaWidth(canvas) + 2;
		assertSame(eq.getLeft(), canvas.getFormula().getFormulaAt(afterProduct, p.y + 2).getNode());
		// A point off the canvas finds no formula.
		assertNull(canvas.getFormula().getFormulaAt(-5, -5));
	}

	private void key(int code, char c) {
		// Characters are sent as KEY_TYPED, and control keys, given with CHAR_UNDEFINED, as
		// KEY_PRESSED with their key code.
		canvas.dispatchEvent(new KeyEvent(canvas, c == KeyEvent.CHAR_UNDEFINED ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_TYPED,
				0, 0, c == KeyEvent.CHAR_UNDEFINED ? code : KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	public void typingAndEnterGiveANewFormula() {
		List<String> commands = new ArrayList<String>();
		canvas.addActionListener(e -> commands.add(e.getActionCommand()));
		canvas.setFormula(parser.parse("x = 1").toFormula());
		// A double click starts editing, and the backspace removes the 1.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 60, 2, false));
		key(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
		// The decimal comma and the middle dot are read as . and *, as the expected x=2.5*y shows.
		for (char c : "2,5\u00B7y".toCharArray())
			key(0, c);
		key(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		assertEquals("x=2.5*y", canvas.getFormula().getNode().toExpression(false));
		assertEquals("[formula_edited]", commands.toString());

		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 60, 2, false));
		// The trailing + makes the text unparseable, so Enter produces no new formula or action,
		// and Escape leaves x=2.5*y.
		key(0, '+');
		key(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		assertEquals("x=2.5*y", canvas.getFormula().getNode().toExpression(false));
		assertEquals(1, commands.size());
	}
}
