/*
 * Edits one ExerciseConfig in a modal dialog. edit fills the ExercisePanel's fields and blocks in
 * setVisible until the dialog is hidden. After that, accepted tells whether aceptar wrote the
 * fields back into the exercise.
 */
package com.torvotia.algebra;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A modal dialog to edit one exercise, with aceptar and cancelar. */
public class ExerciseEditor extends Dialog implements ActionListener
{
  private ExercisePanel P;
  private Button b_accept= new Button ("aceptar"), b_cancel= new Button ("cancelar");
  private ExerciseConfig ex;
  private boolean accepted;

  public ExerciseEditor (DescartesA da)
  { super (new Frame (), "Ejercicio", true);
    add ("Center", P= new ExercisePanel (da));
    Panel p= new Panel (new FlowLayout ());
    p.add (b_accept);
    p.add (b_cancel);
    add ("South", p);
    b_accept.addActionListener (this);
    b_cancel.addActionListener (this);
    addWindowListener (new WindowAdapter ()
    { public void windowClosing (WindowEvent e) { setVisible (false); }
    });
    pack ();
  }

  /** Shows the exercise and waits until the dialog is closed. */
  public void edit (ExerciseConfig ex)
  { this.ex= ex;
    // Reset on every edit, so an earlier acceptance does not carry over.
    accepted= false;
    P.edit (ex);
    setVisible (true);
  }

  public boolean accepted () { return accepted; }

  public void actionPerformed (ActionEvent e)
  { if (e.getSource ()==b_accept)
    { P.apply (ex);
      accepted= true;
    }
    setVisible (false);
  }
}
