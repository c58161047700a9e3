/*
 * Works a chain of operations the way a pocket calculator does. entrarValor sets the operand,
 * realizarOperación folds it into the accumulator with the pending operator, and definirOperador
 * sets the operator for the next step. A new operator therefore has to come after the operation it
 * ends. resultado formats the accumulator, and limpiar resets it and the operator.
 */
package com.zenderen.calc;

/**
 * The calculator's arithmetic: an accumulator, a pending operator and the value entered.
 */
public class calculadora {

	private double acumulador = 0;
	private double valor = 0;
	/**
	 * With "=" pending, the next realizarOperación copies the entered value into the accumulator.
	 */
	private String operador = "=";

	private static final String[] operadores = { "+", "-", "*", "/", "^", "=", "-x", "1/x" };

	public static boolean esOperador(String op) {
		for (int i = 0; i < operadores.length; i++)
			if (operadores[i].equals(op))
				return true;
		return false;
	}

	public static boolean esOperadorBinario(String op) {
		// The binary operators are the one-character ones other than "=". -x and 1/x act on the
		// entered value alone.
		return esOperador(op) && op.length() == 1 && !op.equals("=");
	}

	/** The value to operate with. ERROR, as resultado gives it back, stays an error. */
	public void entrarValor(String texto) throws NumberFormatException {
		valor = texto.equals("ERROR") ? Double.NaN : Double.parseDouble(texto);
	}

	public void definirOperador(String op) {
		operador = op;
	}

	public void realizarOperación() {
		if (operador.equals("="))
			acumulador = valor;
		else if (operador.equals("+"))
			acumulador = acumulador + valor;
		else if (operador.equals("-"))
			acumulador = acumulador - valor;
		else if (operador.equals("*"))
			acumulador = acumulador * valor;
		else if (operador.equals("/"))
			acumulador = acumulador / valor;
		else if (operador.equals("^"))
			acumulador = Math.pow(acumulador, valor);
		else if (operador.equals("-x"))
			acumulador = -valor;
		else if (operador.equals("1/x"))
			acumulador = 1 / valor;
	}

	public String resultado() {
		// Division by zero, or a power too large for a double, gives infinity or NaN, and both
		// print as ERROR.
		if (Double.isNaN(acumulador) || Double.isInfinite(acumulador))
			return "ERROR";
		// Whole values under 1e15 print as integers, so 10.0 gives "10", while 0.25 stays "0.25".
		if (acumulador == Math.rint(acumulador) && Math.abs(acumulador) < 1e15)
			return Long.toString((long) acumulador);
		return Double.toString(acumulador);
	}

	public void limpiar() {
		acumulador = 0;
		operador = "=";
	}
}
