package com.torvotia.file;

public class mjaHtml {

	/** Every character above 127 becomes a numeric character reference; markup stays as it is. */
	public static String getHTMLEncoding( String s ) {
		StringBuilder b = new StringBuilder();
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			// For example, é (233) becomes &#233;. Each char is a UTF-16 unit, so a surrogate pair
			// gives two references.
			if ( c > 127 )
				b.append( "&#" ).append( (int) c ).append( ';' );
			else
				b.append( c );
		}
		return b.toString();
	}
}
