package com.torvotia.util;

import java.awt.Font;

/** A font family and size, and the java.awt.Font that draws with them. */
public class TFont {
	private final Font font;

	public TFont(String family, int size) {
		// The style is always plain; only family and size change.
		this.font = new Font(family, Font.PLAIN, size);
	}

	public Font getFont() {
		return font;
	}
}
