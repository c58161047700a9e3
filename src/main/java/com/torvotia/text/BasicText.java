package com.torvotia.text;

import com.torvotia.util.TFont;

/** A text drawn in a TFont. */
public class BasicText {
	/**
	 * Protected so Formula.setFonts can change the font of every box.
	 */
	protected TFont tf;

	public BasicText(TFont tf) {
		this.tf = tf;
	}

	public TFont getTFont() {
		return tf;
	}
}
