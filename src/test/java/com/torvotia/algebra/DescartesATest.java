/*
 * Drives the algebra applet DescartesA with synthetic AWT mouse and key events and checks the
 * equation each step shows after a term is typed or dragged. Further tests cover the simplifying
 * options of ANode, saving a series from the configuration and reading it back, and writing the
 * applet tag out again. close disposes every window after each test, so no frame from one test is
 * left open for the next.
 */
package com.torvotia.algebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class DescartesATest {

	private DescartesA applet;

	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private DescartesA open(String page) throws Exception {
		// Reflection is needed because AppletViewer is in the default package, which a named
		// package cannot import.
		applet = (DescartesA) Class.forName("AppletViewer").getMethod("open", String.class).invoke(null, page);
		return applet;
	}

	private AEditorCanvas current() {
		// Each accepted step adds a canvas to VEC, so the last element is the step being worked
		// on.
		return (AEditorCanvas) applet.VEC.lastElement();
	}

	private String step() {
		// Gives the compact text form, for example "2*x+3=7".
		return current().getFormula().getNode().toExpression(false);
	}

	private static void mouse(Component c, int id, int x, int y, int clicks) {
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, clicks, false));
	}

	/** Types the equation into the current step, as a person editing it does. */
	private void type(String equation) {
		AEditorCanvas c = current();
		// The double click, and the press and drag across the whole width, come before the typing
		// so that the typed text replaces what the step showed.
		mouse(c, MouseEvent.MOUSE_CLICKED, 10, 10, 2);
		mouse(c, MouseEvent.MOUSE_PRESSED, 0, 10, 1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, c.getSize().width, 10, 1);
		for (char ch : equation.toCharArray())
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		// Enter ends the edit, and the typed equation becomes the current step.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
	}

	/** Drags the term at the end of the path (l: left, r: right operand) to one side of the canvas. */
	private String drag(String path, boolean toRight) {
		AEditorCanvas c = current();
		Node n = c.getFormula().getNode();
		for (char p : path.toCharArray())
			n = p == 'l' ? n.getLeft() : n.getRight()[0];
		// This aims at the centre of the term's box on the canvas.
		int x = n.F.getLocation().x + n.F.getFormulaWidth(c) / 2, y = n.F.getLocation().y + n.F.getFormulaHeight(c) / 2;
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
		// The drag passes a midpoint on its way to a drop point 2 pixels inside the chosen edge.
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x + (toRight ? c.getSize().width - 2 : 2)) / 2, y, 1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, toRight ? c.getSize().width - 2 : 2, y, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, toRight ? c.getSize().width - 2 : 2, y, 1);
		// Null means the drop made no new canvas, so no step was taken.
		return current() != c ? step() : null;
	}

	@Test
	public void aTermDraggedAcrossGivesTheNextStep() throws Exception {
		open("examples/algebra.html");
		assertEquals("2*x+3=7", step());
		// +3 crosses the equals sign as -3; then the factor 2 at path ll divides the right side.
		assertEquals("2*x=7-3", drag("lr", true));
		assertEquals("x=(7-3)/2", drag("ll", true));
		// The start equation plus the two derived steps.
		assertEquals(3, applet.VEC.size());
	}

	@Test
	public void aWorkedOutNumberHasTheSceneDecimals() throws Exception {
		File page = new File(copyExample(), "decimales.html");
		// The page sets 4 decimals, so x = 1.23456*3 = 3.70368 shows rounded as 3.7037.
		Files.write(page.toPath(), ("<applet code=\"DescartesA.class\" width=500 height=300><param name=\"productos\" value=\"s&#237;\">"
				+ "<param name=\"decimales\" value=\"4\"><param name=\"SERIE_01\" value=\"\"></applet>").getBytes(StandardCharsets.UTF_8));
		open(page.getPath());
		type("x/3=1.23456");
		assertEquals("x=3.7037", drag("lr", true));
	}

	@Test
	public void termsCrossTheComparison() throws Exception {
		open("examples/algebra.html");
		// Each case holds the equation, the path of the dragged term and the expected step. A term
		// from the left side is dropped at the right edge, and one from the right side at the left
		// edge.
		String[][] cases = { { "a-b=c", "lr", "a=c+b" }, { "a-b=c", "ll", "-b=c-a" }, { "a*b=c", "ll", "b=c/a" },
				{ "a/b=c", "lr", "a=b*c" }, { "a/b=c", "ll", "1/b=c/a" }, { "c=a+b", "rl", "c-a=b" },
				{ "c=a-b", "rr", "c+b=a" }, { "c=a*b", "rr", "c/b=a" }, { "c=a/b", "rr", "c*b=a" }, { "a=b", "l", "0=b-a" } };
		for (String[] k : cases) {
			type(k[0]);
			assertEquals(k[0], k[2], drag(k[1], k[1].charAt(0) == 'l'));
		}
	}

	@Test
	public void termsSwapInsideTheirOperation() throws Exception {
		open("examples/algebra.html");
		// Paths ending in l drag toward the right edge, and paths ending in r toward the left. A
		// null expectation means no new step may appear.
		String[][] cases = { { "a+b+c=1", "lll", "b+a+c=1" }, { "a-b+c=1", "lll", "-b+a+c=1" },
				{ "x*2*y=1", "lll", "2*x*y=1" }, { "2*x*y=1", "lll", null }, { "2*x*y=1", "llr", null } };
		for (String[] k : cases) {
			type(k[0]);
			assertEquals(k[0], k[2], drag(k[1], k[1].endsWith("l")));
		}
	}

	@Test
	public void aNodeOperationsFollowTheTreeOptions() {
		ANodeConfig cfg = new ANodeConfig();
		Parser p = new Parser();
		ANode x = new ANode(p.parse("x"), cfg), zero = x.Num(0);
		// With the default options, the zero in a sum goes and a double minus cancels.
		assertEquals("x", x.Sum(zero, x).N.toExpression(false));
		assertEquals("x", x.Minus(x.Minus(x)).N.toExpression(false));
		// A minus inside a product is pulled out in front: (-x)*2 gives -(x*2).
		assertEquals("-(x*2)", x.Mul(x.Minus(x), x.Num(2)).N.toExpression(false));
		// Slots 0 and 6 come out as quitar_ceros and ordenar in toAppletParams below. With
		// quitar_ceros set to no, Sum keeps the zero.
		cfg.paramContent[0] = "no";
		cfg.paramContent[6] = "sí";
		cfg.applyANodeCfg();
		assertEquals("x+0", x.Sum(zero, x).N.toExpression(false));
		// ANode equality goes by the node object, so the same node is equal and a clone is not.
		assertTrue(x.equals(new ANode(x.N, cfg)) && !x.equals(new ANode(x.N.cloneNode(), cfg)));
		// The output lists just the two changed options, each on its own indented line.
		assertEquals("   <param name=\"quitar_ceros\" value=\"no\">\n   <param name=\"ordenar\" value=\"sí\">\n", cfg.toAppletParams());
	}

	private File copyExample() throws Exception {
		// Each call makes a fresh directory under target holding ejercicios/ejercicios.txt, so
		// pages written there find the exercises, and saving writes into the copy rather than into
		// examples.
		File dir = Files.createTempDirectory(new File("target").toPath(), "algebra").toFile();
		new File(dir, "ejercicios").mkdir();
		Files.copy(new File("examples/ejercicios/ejercicios.txt").toPath(), new File(dir, "ejercicios/ejercicios.txt").toPath());
		return dir;
	}

	private static Component find(Container c, Class<?> type, String label) {
		for (Component k : c.getComponents()) {
			// The label check casts to Button, so a label may be given only when type is Button;
			// labels are compared after trimming.
			if (type.isInstance(k) && (label == null || label.equals(((Button) k).getLabel().trim())))
				return k;
			// Searches nested containers depth first and returns the first match.
			if (k instanceof Container && find((Container) k, type, label) != null)
				return find((Container) k, type, label);
		}
		return null;
	}

	@Test
	public void aSeriesMadeInTheConfigurationIsSavedAndReadBack() throws Exception {
		File dir = copyExample();
		Files.copy(new File("examples/algebra.html").toPath(), new File(dir, "algebra.html").toPath());
		open(new File(dir, "algebra.html").getPath());
		DescartesAConfig cfg = new DescartesAConfig(applet);
		cfg.readDescartesACfg();
		// The + buttons add a new series and then an exercise to it, which starts as x=0 according
		// to the checks below.
		cfg.actionPerformed(new ActionEvent(cfg.bLS_new, ActionEvent.ACTION_PERFORMED, "+"));
		cfg.actionPerformed(new ActionEvent(cfg.bLE_new, ActionEvent.ACTION_PERFORMED, "+"));
		// Save As can block the calling thread with its dialog. A second thread therefore polls up
		// to 100 times, 100 ms apart, for a showing dialog whose title starts with Guardar, enters
		// nueva.txt and presses aceptar.
		Thread answer = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Guardar")) {
						((TextField) find(w, TextField.class, null)).setText("nueva.txt");
						Button ok = (Button) find(w, Button.class, "aceptar");
						ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "aceptar"));
						return;
					}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answer.start();
		cfg.actionPerformed(new ActionEvent(cfg.b_saveAs, ActionEvent.ACTION_PERFORMED, "guardar como"));
		// Waits for the answering thread, which gives up after about 10 seconds.
		answer.join();

		String saved = new String(Files.readAllBytes(new File(dir, "ejercicios/nueva.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("ecuación='x=0'"));
		SeriesConfig back = new SeriesConfig(applet, applet.Tr, applet.parser, "ejercicios='nueva.txt'", 2, false);
		back.applyConfig(true);
		// There are four exercises, and the added x=0 is the last one, at index 3.
		assertEquals(4, back.countExercises());
		assertEquals("x=0", back.getExercise(3).getEquation());
		assertEquals("A", back.getRandomVar("A").getName());

		// With no exercise selected, or none left, deleting and copying change nothing.
		cfg.LE.deselect(cfg.LE.getSelectedIndex());
		cfg.actionPerformed(new ActionEvent(cfg.bLE_del, ActionEvent.ACTION_PERFORMED, "-"));
		assertEquals(4, cfg.SCA[cfg.sel_ix].countExercises());
		cfg.LE.select(0);
		// Five deletes on four exercises: the fifth delete, and the copy after it, have no
		// exercise left and leave the count at 0.
		for (int i = 0; i < 5; i++)
			cfg.actionPerformed(new ActionEvent(cfg.bLE_del, ActionEvent.ACTION_PERFORMED, "-"));
		cfg.actionPerformed(new ActionEvent(cfg.bLE_cpy, ActionEvent.ACTION_PERFORMED, "*"));
		assertEquals(0, cfg.SCA[cfg.sel_ix].countExercises());
	}

	@Test
	public void theAppletTagRunsWithItsOptions() throws Exception {
		File dir = copyExample();
		File page = new File(dir, "opciones.html");
		Files.write(page.toPath(), ("<applet code=\"DescartesA.class\" width=500 height=300>"
				+ "<param name=\"por\" value=\"aspas,no siempre\"><param name=\"decimal_symbol\" value=\".\">"
				+ "<param name=\"ordenar\" value=\"s&#237;\"><param name=\"SERIE_01\" value=\"pasos='&#250;ltimo'\"></applet>")
				.getBytes(StandardCharsets.UTF_8));
		open(page.getPath());
		DescartesAConfig cfg = new DescartesAConfig(applet);
		cfg.readDescartesACfg();
		cfg.updateSize();
		String tag = cfg.toApplet(null);
		// The options come out as they were given, with their character references kept.
		assertTrue(tag, tag.contains("<param name=\"por\" value=\"aspas,no siempre\">"));
		assertTrue(tag, tag.contains("<param name=\"ordenar\" value=\"s&#237;\">"));
		assertTrue(tag, tag.contains("<param name=\"decimal_symbol\" value=\".\">"));
		assertTrue(tag, tag.contains("pasos='&#250;ltimo'"));

		// US-ASCII is enough because the tag holds non-ASCII characters as character references.
		Files.write(new File(dir, "pegada.html").toPath(), tag.getBytes(StandardCharsets.US_ASCII));
		open(new File(dir, "pegada.html").getPath());
		assertEquals("2*x+3=7", step());
		assertEquals("2*x=7-3", drag("lr", true));
		// With this series' pasos option, the drag still gives the next step, but VEC keeps a
		// single canvas.
		assertEquals(1, applet.VEC.size());
		DescartesAConfig again = new DescartesAConfig(applet);
		again.readDescartesACfg();
		again.updateSize();
		// Reading the reopened page's configuration gives the identical tag, so the round trip
		// loses no option.
		assertEquals(tag, again.toApplet(null));
	}
}
