package com.torvotia.parser;

import java.util.Vector;

/** 
 * This class is supposed to encapsulate some transformations of the expressions trees. 
 * Node codes used here: types 9 to 11 are binary operators, 13 is a unary sign,
 * 14 is a function and 16 a number or identifier; symbols 17 is +, 18 is -, 20 is *,
 * 21 is /, 22 is ^, 26 is sqrt and 60 is suma.
 */
public class NodeTransforms {
	/**
	 * Simplifies the products.
	 * This involves some optional descendence to all levels specified by <b>descendBefore</b> and <b>descendAfter</b>.
	 * (x+y)*z is transformed in x*z+y*z,
	 * x*x is transformed in x^2, and so on. It will consider things as 0*x => 0, etc.
	 * If the node is a product will it will try to simplify it more.
	 * if the operands are numbers it will simplify them otherwise it will 
	 * call some simplification algorithm of sums or differences or will return the same node.
	 * Powers and square roots are rewritten too.
	 * 
	 * @param nd the node with the expression tree to transform.
	 * @param descendBefore if it will apply the transformation to subsequent operands and nodes before simplifying this one.
	 * @param descendAfter if it will apply the transformation after simplifying this one.
	 * @return new root of the new expression tree or a copy of the same if it cannot be simplified.
	 */
	public static Node Multiply(Node nd, boolean descendBefore, boolean descendAfter){
		// Zero and one factors are removed first, so 0*x and 1*x never reach the rules below, and
		// res may no longer be a product.
		Node res= nd.cloneNode();
		res= eliminateZeroAndOneInProductsAndFractions(res, descendBefore);
		// With descendBefore alone the children are transformed before the root; with both flags
		// set they are transformed after it. descendAfter alone has no effect.
		if (descendBefore && ! descendAfter){
			if (res.left!=null) res.left= Multiply(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					res.right[i]= Multiply(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		if (res.symb==20){
			Node f1= res.left, f2= res.right[0];
			if (f1.type==16 && Node.isNumber(f1.symbstr)
					&& f2.type==16 && Node.isNumber(f2.symbstr)){
				// Both factors are numeric, so the product folds into one number node: 2*3 becomes
				// 6.
				Node nodo= orderAlphabetically(res, false);
				nodo= associateOnTheLeft(nodo, false);
				f1= nodo.left;
				f2= nodo.right[0];
				res= new Node(nodo.parser, f1.r * f2.r);
			} else if (f1.toExpression(true).equals(f2.toExpression(true))){
				res= new Node(11, 22, "^");
				res.left= f1;
				res.right= new Node[1];
				res.right[0]= new Node(res.parser, 2.0);
			} else if (f1.symb==22 && f2.symb==22){
				if (f1.left.toExpression(true).equals(f2.left.toExpression(true))){
					res= new Node(11, 22, "^");
					res.left= f1.left;
					res.right= new Node[1];
					res.right[0]= new Node(9, 17, "+");
					res.right[0].left= f1.right[0];
					res.right[0].right= new Node[1];
					res.right[0].right[0]= f2.right[0];
				}
			} else if (f2.symb==22 && f1.toExpression(true).equals(f2.left.toExpression(true))){
				res= new Node(11, 22, "^");
				res.left= f1;
				res.right= new Node[1];
				res.right[0]= new Node(9, 17, "+");
				res.right[0].left= new Node(nd.parser, 1.0);
				res.right[0].right= new Node[1];
				res.right[0].right[0]= f2.right[0];
			} else if (f2.symb==21){
				if (f1.toExpression(true).equals(f2.right[0].toExpression(true))){
					res= f2.left;
				} else {
					Node aux= f2.left;
					res= f2;
					res.left= new Node(10, 20, "*");
					res.left.left= f1;
					res.left.right= new Node[1];
					res.left.right[0]= aux;
				}
			} else if (res.getLeft().getType()!=9 && res.getRight()[0].getType()!=9){
				if (res.getRight()[0].getSymbol().equals("-") && res.getRight()[0].getType()==13){
					res= factorUnaryMinusOnProductsAndFractions(res, false);
				} else if (res.getLeft().getSymbol().equals("-") && res.getLeft().getType()==13){
					res= factorUnaryMinusOnProductsAndFractions(res, false);
				} else if (res.getLeft().getType()==9){
					res= factorize(res, false, false);
				} else if (res.getRight()[0].getType()==9){
					res= factorize(res, false, false);
				} else {
					res.left= f2;
					res.right[0]= f1;
				}
			} else {
				// At least one factor has type 9 and is handed to distributeFactor, which expands
				// x*(a+b) into x*a+x*b.
				res= distributeFactor(res, false, false);
			}
		} else if (res.symb==22){
			Node f1= res.left, f2= res.right[0];
			if (f1.type==16 && Node.isNumber(f1.symbstr)
					&& f2.type==16 && Node.isNumber(f2.symbstr)){
				// Two numeric operands are evaluated with expon; if that throws, the cloned power
				// is returned unchanged.
				try {
					res= new Node(nd.parser, nd.expon(f1.r, f2.r));
				} catch (Exception e) {
				  // dejamos el resultado de antes
				}
			} else if (f1.symb==22){
				res= new Node(11, 22, "^");
				res.left= f1.left;
				res.right= new Node[1];
				res.right[0]= new Node(10, 20, "*");
				res.right[0].left= f1.right[0];
				res.right[0].right= new Node[1];
				res.right[0].right[0]= f2;
			} else if (f2.type==9 && f2.symb==17){
				res= new Node(10, 20, "*");
				res.left= new Node(11, 22, "^");
				res.left.left= f1;
				res.left.right= new Node[1];
				res.left.right[0]= f2.left;
				res.right= new Node[1];
				res.right[0]= new Node(11, 22, "^");
				res.right[0].left= f1.cloneNode();
				res.right[0].right= f2.right;
			} else if (f2.symb==20){
				res= new Node(11, 22, "^");
				res.left= new Node(11, 22, "^");
				res.left.left= f1;
				res.left.right= new Node[1];
				res.left.right[0]= f2.left;
				res.right= f2.right;
			} else if ( f2.symb==21 && f2.right[0].symbstr.equals("2")){
				res= new Node(14, 26, "sqrt");
				res.left= f2.right[0];
				res.right= new Node[1];
				res.right[0]= new Node(11, 22, "^");
				res.right[0].left= f1;
				res.right[0].right= new Node[1];
				res.right[0].right[0]= f2.left;
			}
		} else if (res.symb==26){
			Node radicand= res.right[0];
			// sqrt(a^b) becomes a^(b/2).
			if (radicand.symb==22){
				res= new Node(11, 22, "^");
				res.left= radicand.left;
				res.right= new Node[1];
				res.right[0]= new Node(10, 21, "/");
				res.right[0].left= radicand.right[0];
				res.right[0].right= new Node[1];
				res.right[0].right[0]= new Node(nd.parser, 2.0);
			} else if (radicand.symb==74 && Node.isNumber(radicand.symbstr)){
				res= new Node(nd.parser, Math.sqrt(radicand.r));
			} else {
				// Any other radicand x becomes x^(1/2).
				res= new Node(11, 22, "^");
				res.left= radicand;
				res.right= new Node[1];
				res.right[0]= new Node(10, 21, "/");
				res.right[0].left= new Node(nd.parser, 1.0);
				res.right[0].right= new Node[1];
				res.right[0].right[0]= new Node(nd.parser, 2.0);
			}
		}
		if (descendBefore && descendAfter){
			if (res.left!=null) res.left= Multiply(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					res.right[i]= Multiply(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		return res;
	}
	/** Order the expression alphabetically using the first symbol in each node.
	 * The operands of additions and products are collected, sorted and chained again.
	 * @param nd node to order
	 * @param descend true will make an ordering to all levels of nd, false will do the ordering for the root only.
	 */
	public static Node orderAlphabetically(Node nd, boolean descend){
		Node res= nd.cloneNode();
		int i;
		// Only products and binary additions are flattened. vec is filled by addOperandNodes with
		// the operands under the root, and the sorted list is rebuilt as a right-leaning chain
		// that reuses the root node. Example: c+a+b gives [c, a, b], which is sorted to [a, b, c]
		// and rebuilt as a+(b+c).
		if (res.symb==20 || (res.symb==17 && res.type==9)){
			Node n= res;
			Vector vec= new Vector();
			n.addOperandNodes(n.type, n.symb, vec);
			order(vec, res.symb==17);
			for (i= 0; i < vec.size()-1; i++) {
				n.left= (Node)vec.elementAt(i);
				n.right= new Node[1];
				// Every link but the last gets a fresh node of the root's type; the last link
				// holds the final two operands.
				if (i < vec.size()-2){
					n.right[0]= new Node(res.type, res.symb, res.symbstr);
					n= n.right[0];
				} else {
					n.right[0]= (Node)vec.elementAt(i+1);
				}
			}
		} else if (res.symb==60){
			Vector vec= new Vector();
			for (int j = 0; j < res.right.length; j++) {
				vec.addElement(res.right[j]);
			}
			order(vec, true);
			for (int j = 0; j < res.right.length; j++) {
				res.right[j]= (Node)vec.elementAt(j);				
			}
		}
		if (descend){
			if (res.left!=null) res.left= orderAlphabetically(res.left, descend);
			if (res.right!=null){
				for (int j= 0; j < res.right.length; j++) {
					if (res.right[j]!=null) res.right[j]= orderAlphabetically(res.right[j], descend);
				}
			}
		}
		return res;
	}
	/** Sorts in place the operands contained in the vector by insertion.
	 * @param vec vector containing the expression operands to order.
	 * @param plus true if the ordering is for addition.
	 */
	private static void order(Vector vec, boolean plus){
		// Insertion sort: element i moves in front of the first earlier element it precedes. The
		// prefix is already sorted and ties never move, so the sort is stable.
		int i, j;
		i= 1;
		Node nd;
		while (i < vec.size()){
			nd= (Node)vec.elementAt(i);
			for (j= 0; j < i; j++){
				if (alfaLessThan(nd, (Node)vec.elementAt(j), plus)){
					vec.removeElementAt(i);
					vec.insertElementAt(nd, j);
					break;
				}
			}
			i++;
		}
	}
	/** Compares two nodes to see which goes first alphabetically.
	 * Determines if two nodes are alphabetically ordered given a type of ordering.
	 * @param nd1 expression tree to compare with nd2.
	 * @param nd2 expression tree to compare with nd1.
	 * @param plus true if ordering is for an addition and false otherwise.
	 * @return true if this node will appear first in an the specified ordering, false otherwise.
	 */
	private static boolean alfaLessThan(Node nd1, Node nd2, boolean plus){
		String s1, s2;
		int cmp;
		s1= getMainSymbolStr(nd1, plus);
		s2= getMainSymbolStr(nd2, plus);
		// For products (plus false) the case-insensitive comparison is negated, so sums sort keys
		// ascending and products descending. A number times x therefore comes out with the number
		// first, since "8" is greater than "6".
		cmp= s1.toLowerCase().compareTo(s2.toLowerCase());
		if (!plus) cmp= -cmp;
		if (cmp < 0) return true;
		if (cmp > 0) return false;
		if (!plus) cmp= -cmp;
		// A tie on the case-insensitive key falls back to the case-sensitive key, which is not
		// negated for products.
		cmp= s1.compareTo(s2);
		if (cmp < 0) return true;
		if (cmp > 0) return false;
		String t1, t2;
		// Remaining ties are decided by the full expression text. Case-insensitively it sorts
		// descending for sums and ascending for products, then case-sensitively the other way
		// round. Operands that are equal throughout return false, so they keep their relative
		// order.
		t1= nd1.toExpression(false);
		t2= nd2.toExpression(false);
		cmp= - t1.toLowerCase().compareTo(t2.toLowerCase());
		if (!plus) cmp= -cmp;
		if (cmp < 0) return true;
		if (cmp > 0) return false;
		cmp= t1.compareTo(t2);
		if (!plus) cmp= -cmp;
		if (cmp < 0) return true;
		return false;
	}
	/** Returns the string containing the main symbol on this tree.
	 * This is shortened alphabetical ordering algorithm.
	 * Used to create unique expression tree canonical forms usually to compare trees.
	 * @param n subtree to derive its main alphabetical string.
	 * @param plus true if ordering is for an addition and false otherwise.
	 * @return alphabetical string with the main symbol of this tree.
	 */
	private static String getMainSymbolStr(Node n, boolean plus){
		String str= "";
		// A leading unary + or - is skipped, so -x gets the same key as x.
		if ((n.type==13)
				&& (n.symb==18 || n.symb==17)){
			str+= getMainSymbolStr(n.right[0], plus);
		} else if (9<=n.type && n.type<=11){
			// Binary operators get the prefix "0" followed by the keys of both operands. In
			// ascending order they therefore come before identifiers starting with x, y or z
			// ("6"), other identifiers ("7"), numbers ("8") and anything else ("9").
			str+= "0";
			 str+= getMainSymbolStr(n.left, plus);
			 str+= getMainSymbolStr(n.right[0], plus);
		} else if (n.type==16){
			if (Node.isNumber(n.symbstr)){
				str= "";
				String parteEntera;
				String parteDecimal= "";
				// Numbers get the key "8", then the integer part left-padded with spaces to 32
				// characters and the decimals right-padded with zeros to 32. Plain string
				// comparison then follows numeric order for non-negative values: 9 becomes 31
				// spaces and "9", 10 becomes 30 spaces and "10", and a space sorts before any
				// digit.
				if (n.symbstr.indexOf(".")>0){
					parteEntera= n.symbstr.substring(0, n.symbstr.indexOf("."));
					parteDecimal= n.symbstr.substring(n.symbstr.indexOf(".")+1);
				} else {
					parteEntera= n.symbstr;
				}
				while (parteEntera.length() < 32){ // que pasa si supera los 32 caracteres
					parteEntera= " " + parteEntera;
				}
				while (parteDecimal.length() < 32){ // que pasa si supera los 32 caracteres
					parteDecimal= parteDecimal + "0";
				}
			    str= str + parteEntera + "." + parteDecimal;
			    str= "8" + str;
			} else {
				str= "7" + n.symbstr;
				if (n.symbstr.startsWith("x") || n.symbstr.startsWith("y") || n.symbstr.startsWith("z")){
					str= "6" + n.symbstr;
				}
			}
		} else {
			str+= "9"+ n.symbstr;
		}
		return str;
	}
	/** Method that factorizes one of the root operands (if some of them is addition or substraction).
	 * Returns an expression tree where one of the operands is factorized if possible or the same if it's not possible. 
	 * @param nd expression tree to analyze and factorize.
	 * @param descendBefore specify if the factorization should be applied before to all levels.
	 * @param descendAfter specify if the factorization should be applied after to all levels.
	 * @return a new root with an (or more) expression factorized or the same root if it's not possible.
	 */
	public static Node factorize(Node nd, boolean descendBefore, boolean descendAfter){
		Node res;
		res= nd.cloneNode();
		// descendBefore and descendAfter are independent; either or both may run the
		// transformation over the children.
		if (descendBefore){
			if (res.left!=null) res.left= factorize(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= factorize(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		// A binary + or - is passed with masMenos true for +. A null result means no common
		// factor, and the node is kept.
		if (res.type==9 && (res.symb==17 || res.symb==18)){
			Node nt= Factorize((res.symb==17), res.left, res.right[0]);
			if (nt!=null){
				res= nt;
			}
		} else if ((res.type==14) && res.symb == 60){
			Node nt= null;
			// In a suma only the first pair i<j with a common factor is merged. right[i] takes the
			// factored term and right[j] becomes 0. eliminateAddedZero then drops that 0, and a
			// suma left with one operand collapses into it.
			for (int i = 0; i < res.right.length; i++) {
				for (int j= i+1; j < res.right.length; j++){
					nt=  Factorize(true, res.right[i], res.right[j]);
					if (nt!=null){
						res.right[i]= nt;
						// now right[j] should be removed
						res.right[j]= new Node(nd.parser, 0.0);
						break;
					}
				}
				if (nt!=null){
					break;
				}
			}
			if (nt!=null){
				res= eliminateAddedZero(res, true); 
				// Further pairs are merged only when descendBefore is set, by running the whole
				// method again on the shorter suma.
				if (descendBefore){
					res= factorize(res, descendBefore, descendAfter);
				}
			}
		}
		if (descendAfter){
			if (res.left!=null) res.left= factorize(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= factorize(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		return res;
	}
	/** Method that factorizes one of the root operands (if some of them is addition or substraction).
	 * Returns an expression tree where one of the operands is factorized if possible or null if it's not possible.
	 * @param masMenos true if the root is addition and false if it's substraction.
	 * @param f1 left subexpression of the addition or substraction to factorize.
	 * @param f2 right subexpression of the addition or substraction to factorize.
	 * @return a new root with an (or more) expression factorized or null if it's not possible.
	 */
	private static Node Factorize(boolean masMenos, Node f1, Node f2){
		boolean cambioSigno= false, negativo= false;
		// Each stripped unary minus flips masMenos, so a-(-b) is handled as a+b. A minus on f1
		// also negates the result: -a+b is -(a-b).
		if (f1.type== 13 && f1.symb== 18){
			f1= f1.right[0];
			cambioSigno= !cambioSigno;
			negativo= true;
		}
		if (f2.type== 13 && f2.symb== 18){
			f2= f2.right[0];
			cambioSigno= !cambioSigno;
		}
		if (cambioSigno) masMenos= !masMenos;
		Node res= null;
		if (f1.symb==20 && f2.symb==20){
			res= Factorize(masMenos, f1.left, f1.right[0], f2.left, f2.right[0]);	
		} else {
			// A lone product is compared against the other operand taken as 1 times it, so x*y+y
			// is tried as x*y+1*y and gives (x+1)*y.
			if (f1.symb==20){
				res= Factorize(masMenos, f1.left, f1.right[0], new Node(null, 1.0), f2);
			} else if (f2.symb==20){
				res= Factorize(masMenos, new Node(null, 1.0), f1, f2.left, f2.right[0]);
			} else {	
				// When neither operand is a product, operands with the same canonical text become
				// (1±1)*f1: x+x gives (1+1)*x and x-x gives (1-1)*x.
				String s1= toCommCanonicalForm(f1);
				String s2= toCommCanonicalForm(f2);
				int symb=17;
				String str="+";
				if (!masMenos){
				  symb=18;
				  str="-";
				}
				if (s1.equals(s2)){
					res= new Node(10, 20, "*");
					res.left= new Node(9, symb, str);
					res.left.left= new Node(null, 1.0);
					{
					  res.left.right= new Node[1];
					  res.left.right[0]= new Node(null, 1.0);
					}
					res.right= new Node[1];
					res.right[0]= f1;
				}
			}
		}
		if (negativo && res!=null) res= Node.minus(res);
		return res;
	}
	/** Method that factorizes two operands of an addition or substraction.
	 * Returns an expression tree where one of the operands is factorized if possible or null if it's not possible.
	 * @param masMenos true if the root is addition and false if it's substraction.
	 * @param f1 left subexpression of the addition or substraction to factorize.
	 * @param f2 right subexpression of the addition or substraction to factorize.
	 * @param f3 left subexpression of the addition or substraction to factorize.
	 * @param f4 right subexpression of the addition or substraction to factorize.
	 * @return a new root with an (or more) expression factorized or null if it's not possible.
	 */
	private static Node Factorize(boolean masMenos, Node f1, Node f2, Node f3, Node f4){
		int symb=17;
		String str="+";
		String s1, s2, s3, s4;
		if (!masMenos){
		  symb=18;
		  str="-";
		}
		s1= toCommCanonicalForm(f1);
		s2= toCommCanonicalForm(f2);
		s3= toCommCanonicalForm(f3);
		s4= toCommCanonicalForm(f4);
		Node res= null;
		// f1*f2 ± f3*f4 is tested for a shared factor in this order, and the first match wins.
		// f1=f3 gives f1*(f2±f4), f1=f4 gives f1*(f2±f3), f2=f4 gives (f1±f3)*f2, and f2=f3 gives
		// (f1±f4)*f2. Example: a*b+a*c becomes a*(b+c).
		if (s1.equals(s3)){
			res= new Node(10, 20, "*");
			res.left= f1;
			res.right= new Node[1];
			res.right[0]= new Node(9, symb, str);
			res.right[0].left= f2;
			res.right[0].right= new Node[1];
			res.right[0].right[0]= f4;
		} else if (s1.equals(s4)){
			res= new Node(10, 20, "*");
			res.left= f1;
			res.right= new Node[1];
			res.right[0]= new Node(9, symb, str);
			res.right[0].left= f2;
			res.right[0].right= new Node[1];
			res.right[0].right[0]= f3;
		} else if (s2.equals(s4)){
			res= new Node(10, 20, "*");
			res.left= new Node(9, symb, str);
			res.left.left= f1;
			res.left.right= new Node[1];
			res.left.right[0]= f3;
			res.right= new Node[1];
			res.right[0]= f2;
		} else if (s2.equals(s3)){
			res= new Node(10, 20, "*");
			res.left= new Node(9, symb, str);
			res.left.left= f1;
			res.left.right= new Node[1];
			res.left.right[0]= f4;
			res.right= new Node[1];
			res.right[0]= f2;
		}
		return res;
	}
	/**
	 * Associate products and adds on the left.
	 * This is used to sort, factorize, simplify, etc.
	 * It applies to the whole expression tree if bool is true, otherwise a single step at the root only.
	 * @param node the node to make the transformation.
	 * @param bool determines if the transformation will be applied in subsequent branches or not...
	 * @return the new expression tree.
	 * @see associateOnTheRight
	 */
	public static Node associateOnTheLeft(Node node, boolean bool){
	  Node res= node.cloneNode();
		if (res.symb==20 || (res.symb==17 && res.type==9)){
			// While the right operand has the root's type and symbol, a*(b*c) is rotated into
			// (a*b)*c; with bool false only one rotation is done. Example: a+(b+(c+d)) with bool
			// true becomes ((a+b)+c)+d.
			while (res.symb==res.right[0].symb && res.type==res.right[0].type){
				Node t= res.left;
				Node temp1= res.right[0].left;
				Node temp2= res.right[0].right[0];
				res.left= new Node(res.type, res.symb, res.symbstr);
				res.left.left= t;
				res.left.right= new Node[1];
				res.left.right[0]= temp1;
				if (bool){
					res.left= associateOnTheLeft(res.left, bool);
				}
				res.right[0]= temp2;
				if (!bool) break;
			}
		}
		if (bool){
			if (res.left!=null) res.left= associateOnTheLeft(res.left, bool);
			if (res.right!=null){
				for (int i= 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= associateOnTheLeft(res.right[i], bool);
				}
			}
		} 
		return res;
	}
	/**
	 * Associate products and adds on the right.
	 * This is used to sort, factorize, simplify, etc.
	 * It applies to the whole expression tree if bool is true, otherwise a single step at the root only.
	 * @param node the node to make the transformation.
	 * @param bool determines if the transformation will be applied in subsequent branches or not...
	 * @return the new expression tree.
	 * @see associateOnTheLeft
	 */
	public static Node associateOnTheRight(Node node, boolean bool){
		Node n= node.cloneNode();
		if (n.symb==20 || (n.symb==17 && n.type==9)){
			// Mirror of associateOnTheLeft: (a*b)*c becomes a*(b*c).
			while (n.symb==n.left.symb && n.type==n.left.type){
				Node t1= n.left.left;
				Node t2= n.left.right[0];
				Node t3= n.right[0];
				n.left= t1;
				n.right= new Node[1];
				n.right[0]= new Node(n.type, n.symb, n.symbstr);
				n.right[0].left= t2;
				n.right[0].right= new Node[1];
				n.right[0].right[0]= t3;
				if (bool){
				  n.right[0]= associateOnTheRight(n.right[0], bool);
				}
				if (!bool) break;
			}
		}
		if (bool){
			if (n.left!=null) n.left= associateOnTheRight(n.left, bool);
			if (n.right!=null){
				for (int i = 0; i < n.right.length; i++) {
					if (n.right[i]!=null) n.right[i]= associateOnTheRight(n.right[i], bool);
				}
			}
		}
		return n;
	}
	/** Eliminates 0's added or substracted to expressions.
	 * Applies only to the root or to all levels if <b>descend</b> is true.<br>
	 * @param nd node containing the expression tree to simplify.
	 * @param descend true to apply transformation to all levels.
	 * @return new expression tree with 0's eliminated.
	 */
	public static Node eliminateAddedZero(Node nd, boolean descend){
		Node res= nd.cloneNode();
		int i;
		if (descend){
			if (res.left!=null) res.left= eliminateAddedZero(res.left, descend);
			if (res.right!=null) {
			  for (i = 0; i < res.right.length; i++) {
				res.right[i]= eliminateAddedZero(res.right[i], descend);
			  }
			}
		}
		if (res.type==13 && (res.symb==18 || res.symb==17)){
			// A zero is recognised only as a type 16 node whose text is exactly "0". A unary +0 or
			// -0 becomes 0.
			if (res.right[0].type==16 && "0".equals(res.right[0].symbstr)){
				res= res.right[0];
			}
		} else if (res.type==9 && res.symb==17){ 
			if (res.right[0].type==16 && "0".equals(res.right[0].symbstr)){
				res= res.left;
			} else if (res.left.type==16 && "0".equals(res.left.symbstr)){
				res= res.right[0];
			}
		} else if (res.type==9 && res.symb==18){
			if (res.right[0].type==16 && "0".equals(res.right[0].symbstr)){
				res= res.left;
			} else if (res.left.type==16 && "0".equals(res.left.symbstr)){
				// 0-x becomes -x, and doubled signs are merged, so 0-(-x) gives x.
				Node temp= res.right[0];
				res= new Node(13, 18, "-");
				res.right= new Node[1];
				res.right[0]= temp;
				res= res.eliminateConsecutiveUnarySigns(false);
			}
		} else if (res.symb==60){
			Vector vec= new Vector();
			for (i = 0; i < res.right.length; i++) {
				if(res.right[i].type!=16 || !"0".equals(res.right[i].symbstr)){ 
			  	  vec.addElement(res.right[i]);
				}
			}
			// Zero operands are dropped from a suma. If none are left the result is 0, a single
			// one is returned by itself, and the array is rebuilt only when something was removed.
			if (vec.size()==0){
				res= new Node(nd.parser, 0.0);
			} else if (vec.size()==1){
				res= (Node)vec.elementAt(0);
			} else if (vec.size() < res.right.length){
				res.right= new Node[vec.size()];
				for (i = 0; i < res.right.length; i++) {
					res.right[i]= (Node)vec.elementAt(i);
				}
			}
		}
		if (descend){
			if (res.left!=null) res.left= eliminateAddedZero(res.left, descend);
			if (res.right!=null) {
			  for (i = 0; i < res.right.length; i++) {
				res.right[i]= eliminateAddedZero(res.right[i], descend);
			  }
			}
		}
		return res;
	}
	/** Removes 0's multiplied or 1's multiplied or divided. 
	 * Applies to the root, or to all levels if <b>descend</b> is true.
	 * @param nd node containing the expression tree to simplify.
	 * @param descend true to apply transformation to all levels too.
	 * @return new expression tree with 0's and 1's eliminated.
	 */
	public static Node eliminateZeroAndOneInProductsAndFractions(Node nd, boolean descend){
		Node res= nd.cloneNode();
		if (descend){
			if (res.left!=null) res.left= eliminateZeroAndOneInProductsAndFractions(res.left, descend);
			if (res.right!=null) {
			  for (int i = 0; i < res.right.length; i++) {
				res.right[i]= eliminateZeroAndOneInProductsAndFractions(res.right[i], descend);
			  }
			}
		}
		// A literal 0 on either side makes the product 0; 1*x and x*1 become x.
		if (res.symb==20){
			if ((res.left.type==16 && "0".equals(res.left.symbstr))
				|| (res.right[0].type==16 && "0".equals(res.right[0].symbstr))){
				res= new Node(nd.parser, 0.0);
			} else if (res.left.type==16 && "1".equals(res.left.symbstr)){
				res= res.right[0];
			} else if (res.right[0].type==16 && "1".equals(res.right[0].symbstr)){
				res= res.left;
			}
	  } else if (res.symb==21){
		  // A quotient whose denominator is a literal 0 is left untouched, so 0/0 and x/0 remain.
		  // Otherwise 0/x becomes 0 and x/1 becomes x.
		  if (!(res.right[0].type==16 && "0".equals(res.right[0].symbstr))){
		    if (res.left.type==16 && "0".equals(res.left.symbstr)){
			  res= new Node(nd.parser, 0.0);
		    } else if (res.right[0].type==16 && "1".equals(res.right[0].symbstr)){
			  res= res.left;
		    }
		  }
	  }	
		if (descend){
			if (res.left!=null) res.left= eliminateZeroAndOneInProductsAndFractions(res.left, descend);
			if (res.right!=null) {
			  for (int i = 0; i < res.right.length; i++) {
				res.right[i]= eliminateZeroAndOneInProductsAndFractions(res.right[i], descend);
			  }
			}
		}
		return res;
	}
	/** Factorize unary minus signs as terms of products/fractions.
	 * 
	 * @param nd node to check and factorize if this is necessary.
	 * @param descend to apply transformations to inferior levels and then to this level.
	 * @return new node factorized if there was a unary minus sign.
	 */
	public static Node factorUnaryMinusOnProductsAndFractions(Node nd, boolean descend){
		Node res= nd.cloneNode();
		if (descend){
			if (res.left!=null) res.left= factorUnaryMinusOnProductsAndFractions(res.left, descend);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= factorUnaryMinusOnProductsAndFractions(res.right[i], descend);
				}
			}
		}
		res= res.eliminateConsecutiveUnarySigns(false);
		if (res.symb==20 || res.symb==21){
			// Minus signs are stripped from both operands and counted. One sign gives -(a*b) from
			// (-a)*b; two signs cancel, so (-a)/(-b) becomes a/b.
			int cnt= 0;
			if (res.left.type==13 && res.left.symb==18){
				cnt++;
				res.left= res.left.right[0];
			}
			if (res.right[0].type==13 && res.right[0].symb==18){
				cnt++;
				res.right[0]= res.right[0].right[0];
			}
			if (cnt == 1) {
				Node temp= res;
				res= new Node(13, 18, "-");
				res.right= new Node[1];
				res.right[0]= temp;
				res= res.eliminateConsecutiveUnarySigns(false);
			}
		}
		return res;
	}

	/**
	 * Removes unnecessary 0's and 1's in a product, quotient, addition or substraction.<br>
	 * Returns zero if one of the factors of a product is a 0; the second factor if the first is 1 and so on.<br>
	 * This method applies to the root only, or to all levels if <b>descend</b> is true.
	 * 
	 * @param nd the node to dispatch this message.
	 * @param descend true to eliminate the unnecessary 0's and 1's at all levels of the expression.
	 * @return new root of the simplified expression.
	 */
	public static Node eliminateUnnecessaryZerosAndOnes(Node nd, boolean descend){
		Node res= nd.cloneNode();
		if (descend){
			if (res.left!=null) res.left= eliminateUnnecessaryZerosAndOnes(res.left, descend);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					res.right[i]= eliminateUnnecessaryZerosAndOnes(res.right[i], descend);
				}
			}
		}
		if (res.symb==20){
			if ((res.left.type==16 && "0".equals(res.left.symbstr))
				|| (res.right[0].type==16 && "0".equals(res.right[0].symbstr))){
				res= new Node(nd.parser, 0.0);
			} else if (res.left.type==16 && "1".equals(res.left.symbstr)){
				res= res.right[0];
			} else if (res.right[0].type==16 && "1".equals(res.right[0].symbstr)){
				res= res.left;
			}
	  } else if (res.symb==21){
		  if (!(res.right[0].type==16 && "0".equals(res.right[0].symbstr))){
		    if (res.left.type==16 && "0".equals(res.left.symbstr)){
			  res= new Node(nd.parser, 0.0);
		    } else if (res.right[0].type==16 && "1".equals(res.right[0].symbstr)){
			  res= res.left;
		    }
		  }
	  } else if (res.type==9
			  && (res.symb==17 || res.symb==18)){
		  // For binary sums, 0+x becomes x, 0-x becomes -x reusing the operand array, and x±0
		  // becomes x.
		  if (res.left.type==16 && "0".equals(res.left.symbstr)){
			  if (res.symb==17){
				  res= res.right[0];
			  } else {
				  Node[] operand= res.right;
				  res= new Node(13, 18, "-");
				  res.right= operand;
			  }
		  } else if (res.right[0].type==16 && "0".equals(res.right[0].symbstr)){
	    	  res= res.left;
		  }
	  }
		if (descend){
			if (res.left!=null) res.left= eliminateUnnecessaryZerosAndOnes(res.left, descend);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					res.right[i]= eliminateUnnecessaryZerosAndOnes(res.right[i], descend);
				}
			}
		}
		return res;
	}
	
	/**
	 * Distribute a product over an addition or subtraction.<br>
	 * This is the same as x*(y+z) = x*y + x*z, for example.<br>
	 * The sum may be the first or the second operand of the product.<br>
	 * @param nd product whose factor is to be distributed.
	 * @param descendBefore start the descend on lower levels first
	 * @param descendAfter start the descend on lower levels at the end.
 	 * @return new expression tree with the factor distributed or a copy of the same node if it is not a product over a sum.
	 */
	public static Node distributeFactor(Node nd, boolean descendBefore, boolean descendAfter){
		Node res= nd.cloneNode();
		// With both flags the children are processed first; with descendBefore alone they are
		// processed last. descendBefore also reapplies the method to each new term as it is built.
		if (descendBefore && descendAfter){
			if (res.left!=null) res.left= distributeFactor(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= distributeFactor(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		if (res.symb==20){ 
			// A sum on the right is distributed first, so (a+b)*(c+d) becomes (a+b)*c+(a+b)*d.
			if (((res.right[0].type==9 && (res.right[0].symb==17 || res.right[0].symb==18))
				    || (res.right[0].type==14 && res.right[0].symb == 60))){
				Node factor= res.left, sum= res.right[0];
				Node sT1 = sum.left;
				Node[] sT2= sum.right;
				// A suma yields a suma of products, each with its own clone of the factor:
				// x*suma(a,b,c) becomes suma(x*a,x*b,x*c).
				if (sT2.length > 1){
					res= new Node(14, 60, "suma");
					res.right= new Node[sT2.length];
					for (int j = 0; j < sT2.length; j++) {
						res.right[j]= new Node(10, 20, "*");
						res.right[j].left= factor.cloneNode();
						res.right[j].right= new Node[1];
						res.right[j].right[0]= sT2[j];
						if (descendBefore) res.right[j]= distributeFactor(res.right[j], descendBefore, descendAfter);
					}
				} else {
				  // A binary sum keeps its operator: x*(a-b) becomes x*a-x*b. The first term
				  // reuses the factor and the second gets a clone.
				  res= new Node(9, sum.symb, sum.symbstr);
				  res.left= new Node(10, 20, "*");
				  res.left.left= factor;
				  res.left.right= new Node[1];
				  res.left.right[0]= sT1;
				  if (descendBefore) res.left= distributeFactor(res.left, descendBefore, descendAfter);
				  res.right= new Node[1];
				  res.right[0]= new Node(10, 20, "*");
				  res.right[0].left= factor.cloneNode();
				  res.right[0].right= sT2;
				  if (descendBefore) res.right[0]= distributeFactor(res.right[0], descendBefore, descendAfter);
				}
			} else if (((res.left.type== 9 && (res.left.symb== 17 || res.left.symb== 18))
					   || (res.left.type==14 && res.left.symb == 60))) {
				// With the sum on the left only, (a+b)*x becomes a*x+b*x.
				Node sT1 = res.left.left;
				Node[] sT2= res.left.right;
				Node factor= res.right[0];
				if (sT2.length > 1){
					res= new Node(14, 60, "suma");
					res.right= new Node[sT2.length];
					for (int j = 0; j < sT2.length; j++) {
						res.right[j]= new Node(10, 20, "*");
						res.right[j].left= sT2[j];
						if (descendBefore) res.right[j].left= distributeFactor(res.right[j].left, descendBefore, descendAfter);
						res.right[j].right= new Node[1];
						res.right[j].right[0]= factor.cloneNode();
						if (descendBefore) res.right[j]= distributeFactor(res.right[j], descendBefore, descendAfter);
					}
				} else {
					res= new Node(9, res.left.symb, res.left.symbstr);
					res.left= new Node(10, 20, "*");
					res.left.left= sT1;
					res.left.right= new Node[1];
					res.left.right[0]= factor;
					if (descendBefore) res.left= distributeFactor(res.left, descendBefore, descendAfter);
					res.right= new Node[1];
					res.right[0]= new Node(10, 20, "*");
					res.right[0].right= new Node[1];
					res.right[0].left= sT2[0];
					res.right[0].right[0]= factor.cloneNode();
					res.right[0]= distributeFactor(res.right[0], descendBefore, descendAfter);
				}
			}
		}
		if (descendBefore && !descendAfter){
			if (res.left!=null) res.left= distributeFactor(res.left, descendBefore, descendAfter);
			if (res.right!=null){
				for (int i = 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= distributeFactor(res.right[i], descendBefore, descendAfter);
				}
			}
		}
		return res;
	}
	/** Makes the canonical expression of this node independant of commutativity and associativity.<br>
	 * In this way it turns an expression tree into its canonical form (more or less) by doing several transformations.
	 * @param nd node containing the expression tree to make the transformation.
	 * @return the canonical form.
	 */
	public static Node canonizeComm(Node nd){
		// The text of the result is what Factorize compares to decide whether two operands are the
		// same.
		Node nodo= nd.cloneNode();
		nodo= nodo.eliminateParenthesis(true, true);
		nodo= doCanonizeComm(nodo, true);
		return nodo.distributeUnaryMinusInSums(false, false);
	}
	/**
	 * Obtain the canonical expression independant of commutativity.
	 * This is a direct application of transformations to change the 
	 * form of an expression a little bit to compare expressions.
	 * The transformations are repeated until the expression no longer changes, at most 10 times.
	 * @param nd node containing the expression tree to transform.
	 * @param recurse this flag determines if the transformation will be recursive over the tree branches or not.
	 * @return the new expression tree.
	 */
	private static Node doCanonizeComm(Node nd, boolean recurse){
		Node res= nd.cloneNode();
		int i;
		if (recurse){
			if (res.left!=null) res.left= doCanonizeComm(res.left, recurse);
			if (res.right!=null){
				for (i= 0; i < res.right.length; i++) {
					res.right[i]= doCanonizeComm(res.right[i], recurse);
				}
			}
		}
		// The five steps repeat until the expression text stops changing, for at most ten passes.
		for (i= 0; i < 10; i++) {
			String s1, s2;
			s1= res.toExpression(true);
			res= factorUnaryMinusOnProductsAndFractions(res, true);
			res= orderAlphabetically(res, true);
			res= extractFirstUnaryMinusInSums(res, true);
			res= orderAlphabetically(res, true);
			res= associateOnTheLeft(res, true);
			if (i > 10) break;
			s2= res.toExpression(true);
			if (s1.equals(s2)) break;
		}
		// i stays 0 when the first pass changes nothing. The line is printed only when at least
		// two passes changed the expression, or the limit was reached.
		if (i > 1){
			System.out.println("INDIRECT "+ i + " " +  nd.toExpression(true));
		}
		return res;
	}
	/**
	 * Rearrange sums moving a leading minus sign out of them,
	 * so that -a+b becomes -(a-b).
	 * This is a local rearrangement of the expression tree to simplify and produce the same result.
	 * @param node node with the expression tree to transform.
	 * @param recursive true means it applies the algorithm to all levels, false just applies it to the root.
	 * @return expression tree with this transformation applied or the same if it can't.
	 */
	public static Node extractFirstUnaryMinusInSums(Node node, boolean recursive){
		Node res= node.cloneNode();
		int i;
		if (recursive){
			if (res.left!=null) res.left= extractFirstUnaryMinusInSums(res.left, recursive);
			if (res.right!=null){
				for (i= 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= extractFirstUnaryMinusInSums(res.right[i], recursive);
				}
			}
		}
		if (res.type==9 && res.symb==17){
			// -a+b becomes -(a-b).
			if (res.left.type==13 && res.left.symb==18){
				Node h1, h2[];
				h1= res.left.right[0];
				h2= res.right;
				res= new Node(13, 18, "-");
				res.right= new Node[1];
				res.right[0]= new Node(9, 18, "-");
				res.right[0].left= h1;
				res.right[0].right= h2;
			}
		} else if ((res.type==14) && res.symb == 60){
			// A suma led by a negative term is negated as a whole, with each term's sign flipped:
			// suma(-a,b,-c) becomes -suma(a,-b,c).
			if (res.right[0].type==13 && res.right[0].symb==18){
				Node[] h2= res.right;
				res= new Node(13, 18, "-");
				res.right= new Node[1];
				res.right[0]= new Node(14, 60, "suma");
				res.right[0].right= new Node[h2.length];
				for (int k = 0; k < h2.length; k++) {
					if (h2[k].type== 13 && h2[k].symb== 18){
						res.right[0].right[k]= h2[k].right[0]; 
					} else {
						res.right[0].right[k]= new Node(13, 18, "-");
						res.right[0].right[k].right= new Node[]{h2[k]};
						res.right[0].right[k]= res.right[0].right[k].eliminateConsecutiveUnarySigns(false);
					}
				}
			}
		}
		if (recursive){
			if (res.left!=null) res.left= extractFirstUnaryMinusInSums(res.left, recursive);
			if (res.right!=null){
				for (i= 0; i < res.right.length; i++) {
					if (res.right[i]!=null) res.right[i]= extractFirstUnaryMinusInSums(res.right[i], recursive);
				}
			}
		}
		// Doubled signs created here are merged before returning.
		return res.eliminateConsecutiveUnarySigns(false);
	}	
	/**
	 * Returns a canonic expression independant of commutativity.
	 * @param nd node with the expression tree to analyze.
	 * @return the expression.
	 */
	public static String toCommCanonicalForm(Node nd){
		return canonizeComm(nd).toExpression(true);
	}

}
