package com.torvotia.algebra;

import com.torvotia.parser.Node;
import com.torvotia.parser.NodeTransforms;

/**
 * The tree options: which NodeTransforms the results of ANode's operations go through.
 */
public class ANodeConfig
{
  public static final String paramName[]=
  { "quitar_ceros", "quitar_unos", "signos", "productos", "factorizar", "distribuir", "ordenar"
  };

  public static final String paramOptions[][]=
  { {"no","sí"}, {"no","sí"}, {"no","sí"}, {"no","sí"}, {"no","sí"}, {"no","sí"}, {"no","sí"}
  };

  public static final String paramDefault[]=
  { "sí", "sí", "sí", "no", "no", "no", "no"
  };

  /**
   * Each instance gets its own copy, so edits to it leave the defaults untouched.
   */
  public String paramContent[]= paramDefault.clone ();

  /**
   * Indexed like paramName. applyANodeCfg must run again after paramContent changes, or the
   * switches keep their old values.
   */
  private boolean on[]= new boolean[paramName.length];

  public ANodeConfig ()
  { applyANodeCfg ();
  }

  /** Reads paramContent into the switches: a value starting with n or f is off. */
  public void applyANodeCfg ()
  { for (int i=0;i<paramName.length;i++)
    { String v= paramContent[i]==null ? paramDefault[i] : paramContent[i].toLowerCase ();
      // Values like "No", "false" or "F" switch an option off. Anything else, including an empty
      // value, switches it on.
      on[i]= !(v.startsWith ("n") || v.startsWith ("f"));
    }
  }

  /**
   * Only values that differ from their default become param tags, so an all-default config gives
   * an empty string.
   */
  public String toAppletParams ()
  { String h= "";
    for (int i=0;i<paramName.length;i++)
      if (!paramDefault[i].equals (paramContent[i]))
        h+= "   <param name=\""+paramName[i]+"\" value=\""+paramContent[i]+"\">\n";
    return h;
  }

  /** Passes the tree, descending, through the transforms that are switched on. */
  Node transform (Node n)
  { if (on[0]) n= NodeTransforms.eliminateAddedZero (n, true);
    if (on[1]) n= NodeTransforms.eliminateZeroAndOneInProductsAndFractions (n, true);
    if (on[2]) n= NodeTransforms.factorUnaryMinusOnProductsAndFractions (n, true);
    if (on[3]) n= NodeTransforms.Multiply (n, true, false);
    if (on[4]) n= NodeTransforms.factorize (n, true, false);
    if (on[5]) n= NodeTransforms.distributeFactor (n, true, false);
    if (on[6]) n= NodeTransforms.orderAlphabetically (n, true);
    return n;
  }
}
