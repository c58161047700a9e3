package com.torvotia.text;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;
import com.torvotia.util.TFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * A laid-out formula: a box per node of an expression (a row, a text, a fraction, a power, a
 * radical or parentheses) holding the boxes of its operands.
 */
public class Formula extends BasicText {
	private static final int ROW = 0, TEXT = 1, FRACTION = 2, POWER = 3, ROOT = 4, PAREN = 5;

	private int kind;
	private String text;
	private final Vector<Formula> parts = new Vector<Formula>();
	private Node node;
	/** Top-left corner, width, ascent and descent; a is the parenthesis width, the fraction
	 * line's height over the baseline, the exponent's rise or the radical sign's width. */
	private int x, y, w, asc, desc, a;
	private Color bg = null, fg = Color.black;

	/** An empty row. The layout needs no parser. */
	public Formula(Parser p, TFont tf) {
		// kind starts at 0, which is ROW, with no parts.
		super(tf);
	}

	private Formula(int kind, TFont tf, Formula... parts) {
		super(tf);
		this.kind = kind;
		// Null parts are left out: a ROOT without index has one part, a product without sign two.
		for (Formula f : parts)
			if (f != null)
				this.parts.add(f);
	}

	private static Formula text(String s, TFont tf) {
		Formula f = new Formula(TEXT, tf);
		f.text = s;
		return f;
	}

	public void insertString(String s) {
		parts.add(text(s, tf));
	}

	/** Appends f to this row. The flag is passed false by every caller and changes nothing. */
	public void insertFormula(Formula f, boolean flag) {
		parts.add(f);
	}

	public Node getNode() {
		return node;
	}

	/** Lays out the tree n, setting F on every node of it. */
	public static Formula layout(Node n, TFont tf, String por, boolean porSiempre, boolean parC) {
		return new Layout(tf, por, porSiempre, parC).build(n);
	}

	private static class Layout {
		TFont tf;
		String por;
		boolean porSiempre, parC;

		Layout(TFont tf, String por, boolean porSiempre, boolean parC) {
			this.tf = tf;
			this.por = por;
			this.porSiempre = porSiempre;
			this.parC = parC;
		}

		Formula build(Node n) {
			Formula f;
			switch (n.type) {
			case 16:
				// Numbers are shown with the decimal symbol; identifiers are left as they are.
				f = text(n.isNumber() ? n.symbstr.replace(".", BasicStr.decimal_symbol) : n.symbstr, tf);
				break;
			case 12:
				f = new Formula(PAREN, tf, build(n.right[0]));
				break;
			case 13:
				f = new Formula(ROW, tf, text(n.symbstr, tf), operand(n.right[0], n.right[0].level() <= 3));
				break;
			case 11:
				// The base is bracketed unless it is a number, identifier, parentheses or
				// function, as in (a+b)^2 and (-a)^2.
				f = new Formula(POWER, tf, operand(n.left, n.left.level() < 5), inside(n.right[0]));
				break;
			case 14:
				if (n.symb == 26)
					f = new Formula(ROOT, tf, inside(n.right[0]), n.left == null ? null : build(n.left));
				else {
					f = new Formula(ROW, tf, text(n.symbstr + "(", tf));
					for (int i = 0; i < n.right.length; i++) {
						if (i > 0)
							f.insertString(", ");
						f.parts.add(build(n.right[i]));
					}
					f.insertString(")");
				}
				break;
			default:
				// A quotient is drawn as a fraction with no sign; its operands get parentheses
				// only when parC asks.
				if (n.symb == 21) {
					f = new Formula(FRACTION, tf, inside(n.left), inside(n.right[0]));
					break;
				}
				int l = n.level();
				Node r = n.right[0];
				// + - and = get spaces around them. The product sign is left out only when
				// porSiempre is false, the left operand is a number and the right is neither a
				// number nor a unary sign: 2·x shows as "2x", 2·3 keeps the sign.
				String sign = n.symb != 20 ? " " + n.symbstr + " " : porSiempre || !n.left.isNumber() || r.isNumber() || r.type == 13 ? por : null;
				// The right operand is bracketed at the same level, and so is a unary sign, as in
				// a - (-b); under = it never is.
				f = new Formula(ROW, tf, operand(n.left, n.left.level() < l), sign == null ? null : text(sign, tf),
						operand(r, r.level() < l || (r.level() == l && n.type != 15) || (r.type == 13 && n.type != 15)));
			}
			f.node = n;
			n.F = f;
			return f;
		}

		/** Inside a fraction, exponent or radical an operation gets parentheses when parC asks. */
		Formula inside(Node n) {
			return operand(n, parC && n.level() < 5);
		}

		/** Parentheses that the text did not have: they take the place of the operand's box. */
		Formula operand(Node n, boolean parenthesis) {
			Formula f = build(n);
			if (!parenthesis)
				return f;
			// The added parentheses take over the node and F, so a click finds the bracketed box;
			// the inner box loses its node and passes hits outward.
			Formula p = new Formula(PAREN, tf, f);
			p.node = n;
			n.F = p;
			f.node = null;
			return p;
		}
	}

	private void measure(Component c) {
		FontMetrics fm = c.getFontMetrics(tf.getFont());
		// Parts are measured first because every size below depends on them.
		for (Formula f : parts)
			f.measure(c);
		asc = fm.getAscent();
		desc = fm.getDescent();
		Formula p0 = parts.size() > 0 ? parts.get(0) : null, p1 = parts.size() > 1 ? parts.get(1) : null;
		switch (kind) {
		case TEXT:
			w = fm.stringWidth(text);
			break;
		case ROW:
			w = 0;
			for (Formula f : parts) {
				w += f.w;
				asc = Math.max(asc, f.asc);
				desc = Math.max(desc, f.desc);
			}
			break;
		case PAREN:
			a = fm.stringWidth("(");
			w = p0.w + 2 * a;
			asc = Math.max(asc, p0.asc);
			desc = Math.max(desc, p0.desc);
			break;
		case FRACTION:
			// With ascent 20 the fraction line sits 6 px over the baseline; the numerator ends 2
			// px above it and the denominator starts 3 px below it.
			a = fm.getAscent() * 3 / 10;
			w = Math.max(p0.w, p1.w) + 6;
			asc = p0.asc + p0.desc + 2 + a;
			desc = Math.max(0, p1.asc + p1.desc + 3 - a);
			break;
		case POWER:
			// With ascent 20 the exponent's baseline rises 10 px.
			a = fm.getAscent() / 2;
			w = p0.w + p1.w;
			asc = Math.max(p0.asc, a + p1.asc);
			desc = Math.max(p0.desc, p1.desc - a);
			break;
		case ROOT:
			// The radical sign is half the ascent wide plus the index width; 4 px over the
			// radicand hold the bar.
			a = fm.getAscent() / 2 + (p1 != null ? p1.w : 0);
			w = a + p0.w + 4;
			asc = p0.asc + 4;
			desc = p0.desc;
			break;
		}
	}

	private void place(int px, int baseline) {
		x = px;
		y = baseline - asc;
		Formula p0 = parts.size() > 0 ? parts.get(0) : null, p1 = parts.size() > 1 ? parts.get(1) : null;
		switch (kind) {
		case ROW:
			for (Formula f : parts) {
				f.place(px, baseline);
				px += f.w;
			}
			break;
		case PAREN:
			p0.place(x + a, baseline);
			break;
		case FRACTION:
			// The numerator's baseline is set so its descent ends 2 px above the line.
			p0.place(x + (w - p0.w) / 2, baseline - a - 2 - p0.desc);
			p1.place(x + (w - p1.w) / 2, baseline - a + 3 + p1.asc);
			break;
		case POWER:
			p0.place(x, baseline);
			p1.place(x + p0.w, baseline - a);
			break;
		case ROOT:
			p0.place(x + a + 2, baseline);
			if (p1 != null)
				p1.place(x, y + p1.asc);
			break;
		}
	}

	/** Lays out the boxes with the top-left corner at (px, py). */
	public void locate(Component c, int px, int py) {
		measure(c);
		// measure must run first since place needs w and asc; py + asc turns the top edge into the
		// baseline.
		place(px, py + asc);
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public int getFormulaWidth(Component c) {
		measure(c);
		return w;
	}

	public int getFormulaHeight(Component c) {
		measure(c);
		return asc + desc;
	}

	public int getStringWidth(Component c, String s) {
		return c.getFontMetrics(tf.getFont()).stringWidth(s);
	}

	/** The innermost box of a node that holds the point, null outside. */
	public Formula getFormulaAt(int px, int py) {
		// Children are searched first so the innermost box wins; boxes with no node, such as
		// signs, pass the hit to the box around them.
		if (px < x || px >= x + w || py < y || py >= y + asc + desc)
			return null;
		for (Formula f : parts) {
			Formula in = f.getFormulaAt(px, py);
			if (in != null)
				return in;
		}
		return node != null ? this : null;
	}

	public void setFonts(TFont t) {
		tf = t;
		for (Formula f : parts)
			f.setFonts(t);
	}

	/** Colours this box and every box inside; a null background draws none. */
	public void setColors(Color background, Color foreground) {
		bg = background;
		fg = foreground;
		for (Formula f : parts)
			f.setColors(background, foreground);
	}

	public void doDraw(Graphics g) {
		int h = asc + desc;
		if (bg != null) {
			g.setColor(bg);
			g.fillRect(x, y, w, h);
		}
		g.setColor(fg);
		g.setFont(tf.getFont());
		switch (kind) {
		case TEXT:
			g.drawString(text, x, y + asc);
			break;
		case FRACTION:
			g.drawLine(x + 1, y + asc - a, x + w - 2, y + asc - a);
			break;
		case PAREN:
			g.drawArc(x + a / 3, y + 1, a, h - 2, 100, 160);
			g.drawArc(x + w - a - a / 3, y + 1, a, h - 2, -80, 160);
			break;
		case ROOT:
			int s = x + a - parts.get(0).asc / 2;
			g.drawLine(s - 4, y + h - desc - asc / 3, s, y + h - 1);
			g.drawLine(s, y + h - 1, x + a, y + 1);
			g.drawLine(x + a, y + 1, x + w - 1, y + 1);
			break;
		}
		// Parts draw after this box's background, so they paint over it.
		for (Formula f : parts)
			f.doDraw(g);
	}
}
