package com.torvotia.parser;

import com.torvotia.text.Formula;
import com.torvotia.util.TFont;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

/**
 * A node of an expression tree. The codes are those of NodeTransforms: type 9 binary + (17) and
 * - (18); type 10 * (20) and / (21); type 11 ^ (22); type 12 parentheses of the text (40); type 13
 * unary + or -, operand in right[0]; type 14 function, sqrt (26) or suma (60); type 15 the
 * comparison = (30); type 16 a number (74) or an identifier (75).
 */
public class Node {
	/**
	 * type fixes the binding strength and the layout; symb tells apart operations of the same
	 * type.
	 */
	public int type, symb;
	public String symbstr;
	public double r;
	public Node left;
	/**
	 * Binary operations keep their second operand in right[0]; unary signs and parentheses use
	 * right[0] with left null; sqrt keeps its radicand in right[0] and its index in left; suma
	 * keeps every argument in right.
	 */
	public Node[] right;
	public Parser parser;
	/** The Formula that lays out this node, set by toFormula. */
	public Formula F;

	public Node(int type, int symb, String symbstr) {
		this.type = type;
		this.symb = symb;
		this.symbstr = symbstr;
	}

	/** A number node, rounded to the parser's decimals when it has them. */
	public Node(Parser parser, double r) {
		this(16, 74, null);
		this.parser = parser;
		// new BigDecimal(r) takes the exact binary value, so with 2 decimals 2.345 (stored as
		// 2.34499…) rounds to 2.34.
		this.r = parser == null || parser.decimals < 0 ? r
				: new BigDecimal(r).setScale(parser.decimals, RoundingMode.HALF_UP).doubleValue();
		symbstr = numberString(this.r);
	}

	/** The text of a number: "." as decimal point and no ".0" on whole numbers. */
	private static String numberString(double r) {
		// A whole double below 1e15 fits a long exactly, so 3.0 gives "3"; beyond that
		// Double.toString may give E-notation such as "1.0E15".
		if (r == Math.rint(r) && Math.abs(r) < 1e15)
			return Long.toString((long) r);
		return Double.toString(r);
	}

	public static boolean isNumber(String s) {
		// Only text that starts with a digit or "." counts, so "-2" and identifiers are not
		// numbers while "1.0E15" is.
		if (s == null || s.length() == 0 || !(Character.isDigit(s.charAt(0)) || s.charAt(0) == '.'))
			return false;
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public boolean isNumber() {
		return type == 16 && isNumber(symbstr);
	}

	/** A deep copy, without the formulas. */
	public Node cloneNode() {
		// F is not copied and parser is shared, not copied.
		Node n = new Node(type, symb, symbstr);
		n.r = r;
		n.parser = parser;
		if (left != null)
			n.left = left.cloneNode();
		if (right != null) {
			n.right = new Node[right.length];
			for (int i = 0; i < right.length; i++)
				n.right[i] = right[i] == null ? null : right[i].cloneNode();
		}
		return n;
	}

	/** The clone of this tree in which the node old (by identity) is replaced by a clone of by. */
	public Node cloneAndSubstitute(Node old, Node by) {
		// Compared by identity: an equal but distinct node is not replaced. Unlike cloneNode,
		// every element of right must be non-null here.
		if (this == old)
			return by.cloneNode();
		Node n = new Node(type, symb, symbstr);
		n.r = r;
		n.parser = parser;
		if (left != null)
			n.left = left.cloneAndSubstitute(old, by);
		if (right != null) {
			n.right = new Node[right.length];
			for (int i = 0; i < right.length; i++)
				n.right[i] = right[i].cloneAndSubstitute(old, by);
		}
		return n;
	}

	/** Binding strength: = 0, + - 1, * / 2, unary signs 3, ^ 4, the rest 5. */
	public int level() {
		switch (type) {
		case 15: return 0;
		case 9: return 1;
		case 10: return 2;
		case 13: return 3;
		case 11: return 4;
		default: return 5;
		}
	}

	/**
	 * The text of the expression, with the parentheses that precedence needs.
	 * @param allParenthesis true puts every operand that is an operation in parentheses
	 */
	public String toExpression(boolean allParenthesis) {
		switch (type) {
		case 16:
			return symbstr;
		case 12:
			return "(" + right[0].toExpression(allParenthesis) + ")";
		case 14: {
			String s = symbstr + "(";
			for (int i = 0; i < right.length; i++)
				s += (i > 0 ? "," : "") + right[i].toExpression(allParenthesis);
			return s + (left != null ? "," + left.toExpression(allParenthesis) : "") + ")";
		}
		case 13:
			// An operand at level 3 or below is bracketed, as in -(a+b) and -(-a), while -a^2
			// needs none because ^ binds tighter.
			return symbstr + operand(right[0], right[0].level() <= 3, allParenthesis);
		default:
			int l = level();
			// ^ groups from the right, so (a^b)^c keeps its parentheses and a^b^c needs none; + -
			// * / group from the left, so a-(b-c) keeps them; = never brackets its right side.
			boolean rightAssoc = type == 11;
			return operand(left, left.level() < l || (rightAssoc && left.level() == l), allParenthesis) + symbstr
					+ operand(right[0], right[0].level() < l || (!rightAssoc && right[0].level() == l && type != 15), allParenthesis);
		}
	}

	private static String operand(Node n, boolean needed, boolean allParenthesis) {
		String s = n.toExpression(allParenthesis);
		// allParenthesis brackets every operation, but never numbers, identifiers, parentheses or
		// functions (level 5).
		return needed || (allParenthesis && n.level() < 5) ? "(" + s + ")" : s;
	}

	/** x^y, refused when it is no real number. */
	public double expon(double x, double y) {
		double p = Math.pow(x, y);
		// NaN covers cases such as (-8)^(1/3); infinities such as 0^-1 are returned.
		if (Double.isNaN(p))
			throw new ArithmeticException(x + "^" + y);
		return p;
	}

	/** Collects the operands of the chain of operations of this type and symbol under this node. */
	public void addOperandNodes(int type, int symb, Vector vec) {
		// Both sides are flattened, so a+(b+c) with no parenthesis nodes gives a, b, c; a
		// parenthesis node or a - under a + stops the chain.
		if (this.type == type && this.symb == symb) {
			left.addOperandNodes(type, symb, vec);
			right[0].addOperandNodes(type, symb, vec);
		} else
			vec.addElement(this);
	}

	/** --x becomes x, -+x and +-x become -x, ++x becomes +x. */
	public Node eliminateConsecutiveUnarySigns(boolean descend) {
		Node res = this;
		// --x returns the inner operand itself, not a copy; the loop repeats, so ---x ends as -x.
		while (res.type == 13 && res.right[0].type == 13) {
			Node inner = res.right[0];
			if (res.symb == 18 && inner.symb == 18)
				res = inner.right[0];
			else {
				Node n = new Node(13, res.symb == inner.symb ? 17 : 18, res.symb == inner.symb ? "+" : "-");
				n.right = new Node[] { inner.right[0] };
				res = n;
			}
		}
		if (descend)
			res.forChildren(c -> c.eliminateConsecutiveUnarySigns(true));
		return res;
	}

	/** Removes the parentheses of the text, here and in every level below (every caller asks for both). */
	public Node eliminateParenthesis(boolean descend, boolean all) {
		Node res = this;
		// Nested parentheses such as ((a)) go at once. Children are replaced in place, so callers
		// must use the returned node as the new root.
		while (res.type == 12)
			res = res.right[0];
		res.forChildren(c -> c.eliminateParenthesis(descend, all));
		return res;
	}

	/** -(a+b) becomes -a-b, -(a-b) becomes -a+b and -suma(a,b) becomes suma(-a,-b), at the root. */
	public Node distributeUnaryMinusInSums(boolean descendBefore, boolean descendAfter) {
		// Only a unary minus at the root is rewritten and nothing below it; the second operand and
		// the negated operands are the same objects as before, not copies.
		if (type != 13 || symb != 18)
			return this;
		Node s = right[0];
		if (s.type == 9) {
			Node n = new Node(9, s.symb == 17 ? 18 : 17, s.symb == 17 ? "-" : "+");
			n.left = minus(s.left);
			n.right = new Node[] { s.right[0] };
			return n;
		} else if (s.type == 14 && s.symb == 60) {
			Node n = new Node(14, 60, "suma");
			n.right = new Node[s.right.length];
			for (int i = 0; i < n.right.length; i++)
				n.right[i] = minus(s.right[i]);
			return n;
		}
		return this;
	}

	static Node minus(Node n) {
		// Negating a unary minus cancels it: minus(-a) gives a.
		Node m = new Node(13, 18, "-");
		m.right = new Node[] { n };
		return m.eliminateConsecutiveUnarySigns(false);
	}

	/**
	 * Each child is replaced by what f returns, so a rewrite may put a different node in its
	 * place.
	 */
	private void forChildren(java.util.function.UnaryOperator<Node> f) {
		if (left != null)
			left = f.apply(left);
		if (right != null)
			for (int i = 0; i < right.length; i++)
				right[i] = f.apply(right[i]);
	}

	public Node getLeft() {
		return left;
	}

	public Node[] getRight() {
		return right;
	}

	public int getType() {
		return type;
	}

	public int getSymb() {
		return symb;
	}

	public String getSymbol() {
		return symbstr;
	}

	public boolean isUnaryOp() {
		return type == 13;
	}

	/** The node whose operand child is (by identity), null for this root or a node not in the tree. */
	public Node getParent(Node child) {
		if (left == child || (right != null && java.util.Arrays.asList(right).contains(child)))
			return this;
		Node p = left == null ? null : left.getParent(child);
		for (int i = 0; p == null && right != null && i < right.length; i++)
			p = right[i].getParent(child);
		return p;
	}

	public Formula toFormula() {
		return toFormula(parser, false, "\u00B7", true, true);
	}

	/**
	 * Lays out this tree as a Formula and sets F on every node of it.
	 * @param flag passed false by every caller; it changes nothing
	 * @param por the product sign
	 * @param porSiempre false leaves the product sign out after a number
	 * @param parC true puts operations in parentheses inside fractions, exponents and radicals
	 */
	public Formula toFormula(Parser p, boolean flag, String por, boolean porSiempre, boolean parC) {
		// p and flag take no part in the layout.
		return Formula.layout(this, new TFont("SansSerif", 25), por, porSiempre, parC);
	}
}
