package com.torvotia.algebra;

import com.torvotia.parser.Node;

/**
 * A node of an equation's tree as the algebra applet handles it: what operation it is, and new
 * trees built from clones of operands and passed through the configured transforms.
 */
public class ANode
{
  public Node N;
  /** The left and the first right operand. */
  public ANode L, R;
  private ANodeConfig cfg;

  /**
   * Wraps n and its children recursively. Only the left child and the first right child become
   * ANodes; any further right children get none.
   */
  public ANode (Node n, ANodeConfig cfg)
  { N= n;
    this.cfg= cfg;
    if (n.left!=null) L= new ANode (n.left, cfg);
    if (n.right!=null&&n.right.length>0) R= new ANode (n.right[0], cfg);
  }

  public boolean isComp () { return N.type==15; }
  public boolean isSum ()  { return N.type==9&&N.symb==17; }
  public boolean isSub ()  { return N.type==9&&N.symb==18; }
  public boolean isMul ()  { return N.symb==20; }
  public boolean isDiv ()  { return N.symb==21; }

  /** Both wrap the same Node object. */
  public boolean equals (Object o)
  { return o instanceof ANode && ((ANode) o).N==N;
  }

  /**
   * Identity hash, to match equals, which compares the wrapped Nodes by reference.
   */
  public int hashCode ()
  { return System.identityHashCode (N);
  }

  private ANode make (int type, int symb, String s, ANode a, ANode b)
  { Node n= new Node (type, symb, s);
    n.parser= N.parser;
    n.left= a==null ? null : a.N.cloneNode ();
    n.right= new Node[] {b.N.cloneNode ()};
    // The operands are cloned, so the new tree shares no Node with the trees it came from. It then
    // passes through the transforms that are switched on.
    return new ANode (cfg.transform (n), cfg);
  }

  public ANode Num (double d)       { return new ANode (new Node (N.parser, d), cfg); }
  public ANode Sum (ANode a, ANode b)   { return make (9, 17, "+", a, b); }
  public ANode Sub (ANode a, ANode b)   { return make (9, 18, "-", a, b); }
  public ANode Mul (ANode a, ANode b)   { return make (10, 20, "*", a, b); }
  public ANode Div (ANode a, ANode b)   { return make (10, 21, "/", a, b); }
  /**
   * Unary minus has no left operand, only the operand as its single right child.
   */
  public ANode Minus (ANode a)          { return make (13, 18, "-", null, a); }
  public ANode Equal (ANode a, ANode b) { return make (15, 30, "=", a, b); }
}
