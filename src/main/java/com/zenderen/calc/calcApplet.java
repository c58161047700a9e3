/*
 * An AWT calculator with a display label above a grid of buttons. The button labels come from
 * either a numeric table or an alphanumeric table. setAlphanumeric must be called before init,
 * because init builds the buttons from whichever table is current. actionPerformed edits the
 * display text and passes operators to a calculadora. performPendingOperation completes any
 * operation still pending and shows the result.
 */
package com.zenderen.calc;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class calcApplet extends Applet implements ActionListener {

	private calculadora calculator;
	private Label pantalla;
	private char operador = '=';
	private String número = "0";
	/**
	 * When true, the next digit or letter replaces the display instead of being appended to it.
	 */
	private boolean entradaNueva = true;
	private Button[] buttons;

	private static final String[] etiquetaAlfanumerica = { "a", "b", "c", "d", "e", "f", "<-", "CA", "CE", "-x", "1/x",
											"g", "h", "i", "j", "k", "l", "<", "7", "8", "9", "+",
											"m", "n", "o", "p", "q", "r", ">", "4", "5", "6", "-",
											"s", "t", "u", "v", "w", "x", "|", "1", "2", "3", "*",
											"y", "z", "(", ")", "^", " ", "[M]",".", "0", "=", "/" };

	private static final String[] etiquetaNumerica =  {		    "CA", "CE",  "-x", "1/x", "7", "8", "9", "+",
											"4", "5", "6", "-", "1", "2", "3", "*", ".", "0", "=", "/" };

	private String[] etiqueta = etiquetaNumerica;

	void setAlphanumeric(boolean opcion) {
		if(opcion)
			etiqueta = etiquetaAlfanumerica;
		else
			etiqueta = etiquetaNumerica;
	}

	public void init() {
		setBackground( Color.gray );
		setFont(new Font("SansSerif", Font.BOLD, 15));
		setLayout( new BorderLayout() );
		pantalla = new Label("0");
		pantalla.setAlignment(Label.RIGHT);
		pantalla.setFont(new Font("SansSerif", Font.BOLD, 22));
		pantalla.setBackground(Color.black);
		pantalla.setForeground(new Color(0xffff88));

		add("North", pantalla);

		Panel p = new Panel();

		// There are always five rows. The numeric table has 20 labels, giving 4 columns; the
		// alphanumeric table has 55, giving 11.
		p.setLayout(new GridLayout(5, etiqueta.length/5));

		buttons = new Button[ etiqueta.length ];

		for (int i = 0; i < etiqueta.length; i++) {
			buttons[i] = new Button( etiqueta[ i ] );
			buttons[i].addActionListener(this);
			p.add(buttons[i]);
		}

		add("Center", p);

		calculator = new calculadora();

	}

	public void performPendingOperation() {
		String n = pantalla.getText();

		// A display showing "ERROR" is treated as 0.
		if ( n.equals("ERROR") )
			n = "0";

		try {
			// The display value is entered and the pending operation is applied. The result is
			// then re-entered and evaluated with "=", which leaves the operator at "=". If any
			// step throws, the display stays unchanged.
			calculator.entrarValor( n );
			calculator.realizarOperación();
			calculator.entrarValor( calculator.resultado() );
			calculator.definirOperador("=");
			calculator.realizarOperación();
			calculator.definirOperador("=");
			pantalla.setText( calculator.resultado() );
			entradaNueva = true;
		} catch (Exception e) {
		}

	}

	public String getValue() {
		return pantalla.getText();
	}

	public void actionPerformed(ActionEvent evt) {
		String n = pantalla.getText();

		if ( n.equals("ERROR") )
			n = "0";

		String cmd = evt.getActionCommand();

		if (cmd.equals("CA")) {
			calculator.limpiar();
			n = "0";
			entradaNueva = true;
		}
		else if (cmd.equals("CE")) {
			n = "0";
			entradaNueva = true;
		}
		else if (cmd.equals("[M]")) {
			for (int i = 0; i < etiqueta.length; i++) {
				if ( etiqueta[ i ].length() == 1 )
					buttons[i].setLabel( etiqueta[ i ].toUpperCase() );
				else if ( etiqueta[ i ].equals("[M]") )
					buttons[i].setLabel( "[m]" );
			}
		}
		else if (cmd.equals("[m]")) {
			for (int i = 0; i < etiqueta.length; i++) {
				if ( etiqueta[ i ].length() == 1 )
					buttons[i].setLabel( etiqueta[ i ].toLowerCase() );
				else if ( etiqueta[ i ].equals("[M]") )
					buttons[i].setLabel( "[M]" );
			}
		}
		else if (cmd.equals("<-")) {
			// Removes the last character. An empty display stays empty.
			if (n.length() > 0)
				n = n.substring(0, n.length()-1);
		}
		else if (calculadora.esOperador( cmd )) {
			try {
				calculator.entrarValor(n);
				calculator.realizarOperación();
				calculator.entrarValor( calculator.resultado() );
				calculator.definirOperador(cmd);
				// An operator that is not binary is applied at once and the operator is reset to
				// "=". A binary operator waits for the next operand.
				if ( ! calculadora.esOperadorBinario( cmd ) ) {
					calculator.realizarOperación();
					calculator.definirOperador("=");
				}
				n = calculator.resultado();
				entradaNueva = true;
			} catch (Exception e) {
				// If the calculator rejects the input, the command text is appended to the display
				// instead.
				n = n + cmd.toString();
			}
		}
		else {
			// Entry starts fresh when the display reads "0" or a new entry is due.
			if (n.equals("0") || entradaNueva) {
				n = "";
				entradaNueva = false;
			}
			n = n + cmd.toString();
			// A leading point gets a zero in front, so "." becomes "0.".
			if ( n.startsWith(".") )
				n = "0" + n;
		}
		pantalla.setText(n);
	}

}
