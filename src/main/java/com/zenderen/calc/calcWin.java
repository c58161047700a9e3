/*
 * A dialog that hosts a calcApplet above accept and cancel buttons. Accept finishes the pending
 * operation and stores the display text in value, while cancel stores null. In modal use, the
 * caller shows the dialog and reads getValue after it is hidden. When the dialog is not modal, as
 * in main, the constructor shows it, and accept, cancel or closing the window disposes it and
 * exits the JVM. Every instance shares one static Frame as its owner.
 */
package com.zenderen.calc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class calcWin extends Dialog implements WindowListener, ActionListener {

	public static void main( String[] argv ) {
		new calcWin( false, false );
	}

	private static Frame frame = new Frame();
	private boolean modal = false;

	private calcApplet applet;
	private String value;

	private Button yes, no;
	private Dimension size;

	public calcWin( boolean modal, boolean alphanumeric ) {

		super( frame, " Calculadora Descartes ", modal);

		if ( alphanumeric )
			setTitle( " Teclado Descartes " );

		this.modal = modal;

		addWindowListener(this);

		applet = new calcApplet();

		// This must happen before applet.init, which builds the buttons from the chosen label
		// table.
		if ( alphanumeric )
			applet.setAlphanumeric( true );

		applet.init();

		setLayout( new BorderLayout() );
		add("Center", applet);

		Panel p = new Panel();

		p.setBackground(Color.gray);
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 24, 4));
		yes = new Button(" aceptar ");
		yes.setFont(new Font("SansSerif", Font.PLAIN, 12));
		yes.setBackground(Color.blue);
		yes.setForeground(Color.cyan);
		yes.addActionListener(this);
		p.add(yes);
		no = new Button("cancelar");
		no.setFont(new Font("SansSerif", Font.PLAIN, 12));
		no.setBackground(Color.blue);
		no.setForeground(Color.cyan);
		no.addActionListener(this);
		p.add(no);

		add("South", p);
		
		// The explicit size set here overrides the packed size. The alphanumeric keypad is given
		// 404 pixels of width for its 11 columns, against 4 columns in numeric mode.
		pack();
		if ( alphanumeric )
			setSize(404, 300);
		else
			setSize(200, 300);
		setLocation( 80, 60 );

		// A modal dialog is not shown here, because show() on a modal dialog blocks until it is
		// hidden. The caller shows it instead.
		if (!modal)
			show();

	}

	/**
	 * Returns the last size passed to setSize, or the inherited size before any such call.
	 */
	public Dimension getSize() {
		return size != null ? size : super.getSize();
	}

	public void setSize(int w, int h) {
		super.setSize(w, h);
		size = new Dimension(w, h);
	}

	public String getValue() {
		return value;
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == yes) {
			applet.performPendingOperation();
			value = applet.getValue();
			setVisible(false);
			if (!modal) {
				dispose();
				System.exit(0);
			}
		}
		else if (evt.getSource() == no) {
			value = null;
			setVisible(false);
			if (!modal) {
				dispose();
				System.exit(0);
			}
		}
	}

	public void windowClosing(WindowEvent evt) {
		// In modal mode, closing the window discards the entry just as cancel does.
		setVisible(false);
		if (modal)
			value = null;
		else {
			dispose();
			System.exit(0);
		}
	}

	public void windowOpened(WindowEvent evt) {
	}

	public void windowActivated(WindowEvent evt) {
	}

	public void windowClosed(WindowEvent evt) {
	}

	public void windowDeactivated(WindowEvent evt) {
	}

	public void windowIconified(WindowEvent evt) {
	}

	public void windowDeiconified(WindowEvent evt) {
	}

}
