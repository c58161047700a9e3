package com.torvotia.algebra;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/** The fields of one exercise: instructions, equation and solution. */
public class ExercisePanel extends Panel
{
  private TextField tf_instructions= new TextField (40);
  private TextField tf_equation= new TextField (40);
  private TextField tf_solution= new TextField (40);

  public ExercisePanel (DescartesA da)
  { setLayout (new GridLayout (3, 2, 2, 2));
    add (new Label ("instrucciones", Label.RIGHT)); add (tf_instructions);
    add (new Label ("ecuación", Label.RIGHT));      add (tf_equation);
    add (new Label ("solución", Label.RIGHT));      add (tf_solution);
  }

  /** Fills the fields with the exercise. */
  public void edit (ExerciseConfig ex)
  { tf_instructions.setText (ex.getInstructions ());
    tf_equation.setText (ex.getEquation ());
    tf_solution.setText (ex.getSolution ());
    // Re-enables the fields in case an earlier apply(null) disabled them.
    setEnabled (true);
  }

  /** Writes the fields back into the exercise; with none, empties and disables them. */
  public void apply (ExerciseConfig ex)
  { if (ex!=null)
    { ex.setValues (tf_instructions.getText (), tf_equation.getText (), tf_solution.getText ());
    } else
    { tf_instructions.setText ("");
      tf_equation.setText ("");
      tf_solution.setText ("");
      setEnabled (false);
    }
  }

  public void setEnabled (boolean b)
  { super.setEnabled (b);
    tf_instructions.setEnabled (b);
    tf_equation.setEnabled (b);
    tf_solution.setEnabled (b);
  }
}
