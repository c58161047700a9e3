package com.torvotia.util;

import java.applet.Applet;
import java.io.File;
import java.net.URISyntaxException;

public class BasicStr {

	/** The decimal symbol numbers are shown and typed with: "," unless the page says ".". */
	public static String decimal_symbol = ",";

	public static boolean hasContent(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** @return ifEmpty when s has no content, ifWrong when it does not parse */
	public static int parseInteger(String s, int ifEmpty, int ifWrong) {
		if (!hasContent(s))
			return ifEmpty;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return ifWrong;
		}
	}

	/** @return ifEmpty when s has no content, ifWrong when it does not parse */
	public static double parseDouble(String s, double ifEmpty, double ifWrong) {
		if (!hasContent(s))
			return ifEmpty;
		try {
			// With "," as symbol "2,5" gives 2.5, and "2.5" still parses as 2.5.
			return Double.parseDouble(s.trim().replace(decimal_symbol, "."));
		} catch (NumberFormatException e) {
			return ifWrong;
		}
	}

	/**
	 * The number with the given decimals and the decimal symbol; unless fixed, trailing zeros
	 * and a trailing decimal symbol are left out.
	 */
	public static String DoubleToString(double d, int decimals, boolean fixed) {
		// HALF_UP applies to the exact binary value of d.
		String s = new java.math.BigDecimal(d).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
		if (!fixed && s.indexOf('.') >= 0)
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		// Unfixed, -0.001 with 2 decimals ends as "-0" and becomes "0".
		if (s.equals("-0"))
			s = "0";
		return s.replace(".", decimal_symbol);
	}

	/** The local folder of the applet's document. */
	public static String DocPath(Applet a) {
		try {
			// toURI turns escapes such as %20 into the real characters; the other branch uses the
			// path as written.
			return new File(a.getDocumentBase().toURI()).getParent();
		} catch (URISyntaxException e) {
			return new File(a.getDocumentBase().getPath()).getParent();
		}
	}
}
