/*
 * Checks the static rewrites in NodeTransforms one at a time. Each case parses text, drops
 * redundant parentheses, applies one transform and compares the compact expression. A last test
 * checks that the parser refuses malformed text with IllegalArgumentException.
 */
package com.torvotia.parser;

import static com.torvotia.parser.NodeTransforms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NodeTransformsTest {

	private static final Parser parser = new Parser();

	private static Node n(String s) {
		return parser.parse(s).eliminateParenthesis(true, true);
	}

	private static void is(String expected, Node n) {
		assertEquals(expected, n.toExpression(false));
	}

	@Test
	public void multiplyFoldsProductsAndPowers() {
		is("6", Multiply(n("2*3"), false, false));
		is("x^2", Multiply(n("x*x"), false, false));
		is("x^(2+3)", Multiply(n("x^2*x^3"), false, false));
		is("y", Multiply(n("x*(y/x)"), false, false));
		is("-(x*y)", Multiply(n("-x*y"), false, false));
		is("8", Multiply(n("2^3"), false, false));
		// A power of a sum splits into a product of powers, the reverse of the x^2*x^3 case above.
		is("x^a*x^b", Multiply(n("x^(a+b)"), false, false));
		is("3", Multiply(n("sqrt(9)"), false, false));
		is("x^(1/2)", Multiply(n("sqrt(x)"), false, false));
		is("sqrt(x^1,2)", Multiply(n("x^(1/2)"), false, false));
		// A negative base with a fractional exponent is left as it is.
		is("(-1)^0.5", Multiply(n("(-1)^0.5"), false, false));
		// With the first flag true, the product inside a*(2*3) is folded as well and the 6 goes in
		// front.
		is("6*a", Multiply(n("a*(2*3)"), true, false));
	}

	@Test
	public void zerosAndOnesGo() {
		is("x", eliminateAddedZero(n("0+x"), false));
		is("-x", eliminateAddedZero(n("0-x"), false));
		is("x", eliminateAddedZero(n("0-(-x)"), false));
		// suma is an n-ary sum, and every zero argument in it is dropped.
		is("x", eliminateAddedZero(n("suma(0,x,0)"), false));
		is("a*x", eliminateAddedZero(n("a*(x+0)"), true));
		is("0", eliminateZeroAndOneInProductsAndFractions(n("0*x"), false));
		is("x", eliminateZeroAndOneInProductsAndFractions(n("1*x"), false));
		// A zero divisor stays, while a zero factor or a one factor goes.
		is("x/0", eliminateZeroAndOneInProductsAndFractions(n("x/0"), false));
		// With the flag true, the rewrite also reaches the x/1 inside the sum.
		is("a+x", eliminateZeroAndOneInProductsAndFractions(n("a+x/1"), true));
		is("-x", eliminateUnnecessaryZerosAndOnes(n("0-x"), false));
	}

	@Test
	public void factorizeFindsTheCommonFactor() {
		is("a*(b+c)", factorize(n("a*b+a*c"), false, false));
		is("a*(b-c)", factorize(n("a*b-c*a"), false, false));
		// A leading minus on a product stays outside the factored result.
		is("-(a*(b-c))", factorize(n("-(a*b)+a*c"), false, false));
		is("(x+1)*y", factorize(n("x*y+y"), false, false));
		// x-x is factored with an implicit 1 on each side, giving (1-1)*x; nothing is evaluated.
		is("(1-1)*x", factorize(n("x-x"), false, false));
		// In an n-ary sum, the terms that share a factor are combined and the others are kept in
		// place.
		is("suma(a*(b+d),c)", factorize(n("suma(a*b,c,a*d)"), false, false));
		// With no common factor, the sum is unchanged.
		is("a*b+c*d", factorize(n("a*b+c*d"), false, false));
		is("-(a*b)", factorUnaryMinusOnProductsAndFractions(n("a*(-b)"), false));
		is("a/b", factorUnaryMinusOnProductsAndFractions(n("(-a)/(-b)"), false));
	}

	@Test
	public void distributeFactorOverSums() {
		is("x*a-x*b", distributeFactor(n("x*(a-b)"), false, false));
		is("a*x+b*x", distributeFactor(n("(a+b)*x"), false, false));
		is("suma(x*a,x*b,x*c)", distributeFactor(n("x*suma(a,b,c)"), false, false));
		is("(a+b)*c+(a+b)*d", distributeFactor(n("(a+b)*(c+d)"), false, false));
		// With the flag false, only the outer product is distributed; with true, each (a+b)*c and
		// (a+b)*d is expanded as well.
		is("a*c+b*c+(a*d+b*d)", distributeFactor(n("(a+b)*(c+d)"), true, false));
	}

	@Test
	public void orderAndAssociate() {
		// Ordering also regroups: c+a+b becomes a+(b+c), and numbers come before letters in
		// products.
		is("a+(b+c)", orderAlphabetically(n("c+a+b"), false));
		is("2*(a*x)", orderAlphabetically(n("x*2*a"), false));
		is("suma(a,b,c)", orderAlphabetically(n("suma(c,a,b)"), false));
		is("a+b+c+d", associateOnTheLeft(n("a+(b+(c+d))"), true));
		is("a*(b*c)", associateOnTheRight(n("a*b*c"), true));
		is("-(a-b)", extractFirstUnaryMinusInSums(n("-a+b"), false));
	}

	@Test
	public void canonicalFormIgnoresOrder() {
		// The canonical forms match when only the operand order of + or * differs, but not when a
		// subtraction is swapped.
		assertEquals(toCommCanonicalForm(n("3+x*2")), toCommCanonicalForm(n("2*x+3")));
		assertEquals(toCommCanonicalForm(n("(c+b)*a")), toCommCanonicalForm(n("a*(b+c)")));
		assertEquals(toCommCanonicalForm(n("b+a")), toCommCanonicalForm(n("a+b")));
		assertNotEquals(toCommCanonicalForm(n("x-y")), toCommCanonicalForm(n("y-x")));
	}

	@Test
	public void parserRefusesBadText() {
		// The cases are a dangling operator, unmatched parentheses, two equals signs, empty text,
		// a wrong sqrt argument count and a malformed number.
		for (String s : new String[] { "2*x+", "(x", "x=1=2", "", "x)", "sqrt(1,2,3)", "3..2" }) {
			try {
				parser.parse(s);
				fail(s);
			} catch (IllegalArgumentException e) {
			}
		}
		// Spaces are ignored, and the parentheses that -a needs stay.
		is("(-a)^2-b/c=sqrt(x,3)", parser.parse("(-a)^2 - b/c = sqrt(x, 3)").eliminateParenthesis(true, true));
	}
}
