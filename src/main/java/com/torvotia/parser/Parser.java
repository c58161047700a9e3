/*
 * Parses by recursive descent, one method per precedence level: expression takes + and -, term *
 * and /, unary the signs and ^, and primary numbers, names, parentheses and calls. All of them
 * share the cursor pos over text, which peek moves past spaces and past a matched character. parse
 * resets both, so a Parser can be used again.
 */
package com.torvotia.parser;

/**
 * Turns text into a Node tree: numbers, identifiers, + - * / ^, unary signs, parentheses,
 * sqrt(a) or sqrt(a,index), suma(a,b,...) and one comparison =. A text that does not parse is
 * refused with an IllegalArgumentException that tells where.
 */
public class Parser {

	/** The decimals a worked-out number is rounded to; -1 keeps all its digits. */
	public int decimals = -1;
	private String text;
	private int pos;

	public Node parse(String s) {
		text = s;
		pos = 0;
		Node n = expression();
		// Only one = is taken: after the right side, a further = is left over and refused below.
		if (peek('=')) {
			Node c = new Node(15, 30, "=");
			c.parser = this;
			c.left = n;
			c.right = new Node[] { expression() };
			n = c;
		}
		skipSpaces();
		if (pos < text.length())
			throw error();
		return n;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("error de sintaxis en la posición " + (pos + 1) + ": " + text);
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	/** Consumes c when it comes next. */
	private boolean peek(char c) {
		skipSpaces();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private Node binary(int type, int symb, String s, Node left, Node right) {
		Node n = new Node(type, symb, s);
		n.parser = this;
		n.left = left;
		n.right = new Node[] { right };
		return n;
	}

	private Node expression() {
		Node n = term();
		while (true) {
			// Looping to the left makes a-b-c read as (a-b)-c.
			if (peek('+'))
				n = binary(9, 17, "+", n, term());
			else if (peek('-'))
				n = binary(9, 18, "-", n, term());
			else
				return n;
		}
	}

	private Node term() {
		Node n = unary();
		while (true) {
			if (peek('*'))
				n = binary(10, 20, "*", n, unary());
			else if (peek('/'))
				n = binary(10, 21, "/", n, unary());
			else
				return n;
		}
	}

	private Node unary() {
		boolean plus = peek('+');
		// When peek('+') matches, the || skips peek('-'), so one sign is consumed per level; --x
		// gives two nested unary nodes.
		if (plus || peek('-')) {
			return binary(13, plus ? 17 : 18, plus ? "+" : "-", null, unary());
		}
		Node base = primary();
		// The exponent is read by unary, so 2^3^2 is 2^(3^2), 2^-1 is allowed and -2^2 is -(2^2).
		return peek('^') ? binary(11, 22, "^", base, unary()) : base;
	}

	private Node primary() {
		skipSpaces();
		int start = pos;
		if (peek('(')) {
			Node n = binary(12, 40, "(", null, expression());
			if (!peek(')'))
				throw error();
			return n;
		}
		// Digits and dots only: 1.2.3 is read whole and refused at its start, and an identifier
		// cannot begin with a digit.
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		if (pos > start) {
			try {
				// The parser is set after construction, so the number keeps all its digits here
				// whatever decimals says.
				Node n = new Node(null, Double.parseDouble(text.substring(start, pos)));
				n.parser = this;
				return n;
			} catch (NumberFormatException e) {
				pos = start;
				throw error();
			}
		}
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		if (pos == start)
			throw error();
		String name = text.substring(start, pos);
		// Without a following parenthesis, sqrt and suma are plain identifiers.
		if ((name.equals("sqrt") || name.equals("suma")) && peek('('))
			return function(name);
		Node n = new Node(16, 75, name);
		n.parser = this;
		return n;
	}

	private Node function(String name) {
		java.util.Vector<Node> args = new java.util.Vector<Node>();
		// At least one argument is read, so suma() is refused.
		do
			args.add(expression());
		while (peek(','));
		if (!peek(')'))
			throw error();
		Node n = new Node(14, name.equals("sqrt") ? 26 : 60, name);
		n.parser = this;
		if (name.equals("sqrt")) {
			if (args.size() > 2)
				throw error();
			// A second sqrt argument is the index, held in left; the radicand is right[0].
			n.left = args.size() == 2 ? args.get(1) : null;
			n.right = new Node[] { args.get(0) };
		} else
			n.right = args.toArray(new Node[0]);
		return n;
	}
}
