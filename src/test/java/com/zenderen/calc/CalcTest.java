/*
 * Tests the calculator through its applet buttons, through its alphanumeric window and through the
 * calculadora engine directly. press sends each button's action event straight to actionPerformed,
 * and find locates the button by label through nested containers, depth first.
 */
package com.zenderen.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import org.junit.Test;

public class CalcTest {

	private static void press(calcApplet applet, String... labels) {
		for (String label : labels)
			applet.actionPerformed(new ActionEvent(find(applet, label), ActionEvent.ACTION_PERFORMED,
					find(applet, label).getActionCommand()));
	}

	private static Button find(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && ((Button) k).getLabel().equals(label))
				return (Button) k;
			if (k instanceof Container && find((Container) k, label) != null)
				return find((Container) k, label);
		}
		return null;
	}

	@Test
	public void appletButtonsCalculate() {
		calcApplet applet = new calcApplet();
		applet.init();
		// 7 + 3 = shows 10, with no decimal part.
		press(applet, "7", "+", "3", "=");
		assertEquals("10", applet.getValue());
		// CA then 0 and 1/x divides by zero, which shows ERROR; later, 12 and -x give -12.
		press(applet, "CA", "0", "1/x");
		assertEquals("ERROR", applet.getValue());
		press(applet, "CA", "1", "2", "-x");
		assertEquals("-12", applet.getValue());
	}

	@Test
	public void alphanumericKeyboardKeepsText() {
		calcWin win = new calcWin(true, true);
		calcApplet applet = (calcApplet) win.getComponent(0);
		press(applet, "[M]", "X");
		// X is typed after [M], then y after [m]; the <- removes that y before the second y and +
		// are typed, leaving Xy+.
		press(applet, "[m]", "y", "<-", "y", "+");
		assertEquals("Xy+", applet.getValue());
		win.dispose();
	}

	@Test
	public void operatorsChainLeftToRight() throws Exception {
		calculadora c = new calculadora();
		// The chain reaches ((2+3)*4)^2-0.5 = 399.5, but the last pending operator is "=", so
		// applying the value 1 copies it and the result is 1.
		String[][] steps = { { "2", "+" }, { "3", "*" }, { "4", "^" }, { "2", "-" }, { "0.5", "=" } };
		for (String[] s : steps) {
			c.entrarValor(s[0]);
			c.realizarOperación();
			c.definirOperador(s[1]);
		}
		c.entrarValor("1");
		c.realizarOperación();
		assertEquals("1", c.resultado());
		c.entrarValor("4");
		// 1/x acts on the entered 4 alone and gives 0.25.
		c.definirOperador("1/x");
		c.realizarOperación();
		assertEquals("0.25", c.resultado());
		// Here the operator is set before the operand; 0.25 divided by 0 is infinite and shows
		// ERROR.
		c.definirOperador("/");
		c.entrarValor("0");
		c.realizarOperación();
		assertEquals("ERROR", c.resultado());
		// limpiar sets the accumulator to 0, which prints as "0".
		c.limpiar();
		assertEquals("0", c.resultado());
		assertTrue(calculadora.esOperador("-x") && calculadora.esOperadorBinario("^"));
		assertFalse(calculadora.esOperadorBinario("=") || calculadora.esOperadorBinario("1/x") || calculadora.esOperador("x"));
	}

	@Test(expected = NumberFormatException.class)
	public void textThatIsNoNumberIsRefused() {
		new calculadora().entrarValor("x");
	}
}
