package com.torvotia.algebra;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;

import java.util.Vector;

/** An exercise: its instructions, its equation and its solution. */
public class ExerciseConfig
{
  private Vector<RandomNumber> randomVector;
  private Parser parser;
  private String instructions= "", equation= "", solution= "";

  /** The decimals are those of the scene; the random variables bring their own. */
  public ExerciseConfig (Vector<RandomNumber> randomVector, Parser parser, int decimales)
  { this.randomVector= randomVector;
    this.parser= parser;
  }

  public void setValues (String instructions, String equation, String solution)
  { this.instructions= instructions;
    this.equation= equation;
    this.solution= solution;
  }

  public ExerciseConfig cloneExercise ()
  { ExerciseConfig e= new ExerciseConfig (randomVector, parser, 0);
    e.setValues (instructions, equation, solution);
    return e;
  }

  public String getIndicator () { return equation; }
  public String getInstructions () { return instructions; }
  public String getEquation () { return equation; }
  public String getSolution () { return solution; }

  /** The equation with the random variables' values; throws when it does not parse. */
  public Node getEquationNode ()
  { return substitute (parser.parse (equation));
  }

  /** The solution with the random variables' values, null when there is none. */
  public Node getSolutionNode ()
  { return BasicStr.hasContent (solution) ? substitute (parser.parse (solution)) : null;
  }

  private Node substitute (Node n)
  { if (n.type==16 && n.symb==75)
    { for (RandomNumber r : randomVector)
        if (r.getName ().equals (n.symbstr))
        { Node v= new Node (null, Math.abs (r.getValue ()));
          v.parser= parser;
          if (r.getValue ()>=0) return v;
          Node m= new Node (13, 18, "-");
          m.right= new Node[] {v};
          return m;
        }
    }
    // Children are replaced in place, so the parsed tree itself is changed and returned.
    if (n.left!=null) n.left= substitute (n.left);
    if (n.right!=null)
      for (int i=0;i<n.right.length;i++) n.right[i]= substitute (n.right[i]);
    return n;
  }
}
