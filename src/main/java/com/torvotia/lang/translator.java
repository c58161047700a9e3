package com.torvotia.lang;

import com.torvotia.util.BasicStr;

/** Turns text as a person types it into the parser's text. */
public class translator {

	/** The decimal symbol becomes ".", the drawn product signs · and × become "*". */
	public String translate(String s) {
		// Skipped when the symbol already is "."; with "," the text "2,5" becomes "2.5".
		if (!".".equals(BasicStr.decimal_symbol))
			s = s.replace(BasicStr.decimal_symbol, ".");
		return s.replace('\u00B7', '*').replace('\u00D7', '*');
	}
}
