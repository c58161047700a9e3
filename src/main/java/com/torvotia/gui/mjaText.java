package com.torvotia.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Text windows: a plain text frame, a one-field question and a yes/no question.
 */
public class mjaText
{
  /** A Frame showing the text, closed by its button. */
  public static Frame showPlainTextFrame (String title, String buttonLabel, String text,
                                          int rows, int cols, boolean editable)
  { Frame f= new Frame (title);
    TextArea ta= new TextArea (text, rows, cols);
    ta.setEditable (editable);
    f.add ("Center", ta);
    Panel p= new Panel (new FlowLayout ());
    Button b= new Button (buttonLabel);
    // Disposes the frame without reading the text back; callers keep the returned frame.
    b.addActionListener (e -> f.dispose ());
    p.add (b);
    f.add ("South", p);
    closeOnWindowClosing (f);
    f.pack ();
    f.setVisible (true);
    return f;
  }

  /**
   * A modal dialog with one text field. The flag is passed false by every caller and changes
   * nothing.
   * @return the text, or null on cancel
   */
  public static String getInfo (String title, String label, String ok, String cancel,
                                boolean flag, String initial)
  { Dialog d= new Dialog (new Frame (), title, true);
    TextField tf= new TextField (initial, 30);
    Panel p= new Panel (new FlowLayout ());
    p.add (new Label (label));
    p.add (tf);
    d.add ("Center", p);
    // A one-element array, because the lambdas can only capture effectively final locals.
    String[] answer= new String[1];
    // Enter in the field accepts, just like the ok button.
    tf.addActionListener (e -> { answer[0]= tf.getText (); d.dispose (); });
    d.add ("South", buttons (d, ok, cancel, () -> answer[0]= tf.getText ()));
    show (d);
    // Stays null on cancel or when the window is closed.
    return answer[0];
  }

  /** A modal yes/no question. @return true for yes */
  public static boolean ask (String title, int rows, int cols, String message, String yes, String no)
  { Dialog d= new Dialog (new Frame (), title, true);
    TextArea ta= new TextArea (message, rows, cols, TextArea.SCROLLBARS_NONE);
    ta.setEditable (false);
    d.add ("Center", ta);
    boolean[] answer= new boolean[1];
    d.add ("South", buttons (d, yes, no, () -> answer[0]= true));
    show (d);
    // False for no and for closing the window.
    return answer[0];
  }

  private static Panel buttons (Dialog d, String ok, String cancel, Runnable onOk)
  { Panel p= new Panel (new FlowLayout ());
    Button b_ok= new Button (ok), b_cancel= new Button (cancel);
    // onOk runs before dispose, so the answer is set before show returns.
    b_ok.addActionListener (e -> { onOk.run (); d.dispose (); });
    b_cancel.addActionListener (e -> d.dispose ());
    p.add (b_ok);
    p.add (b_cancel);
    return p;
  }

  private static void show (Dialog d)
  { closeOnWindowClosing (d);
    d.pack ();
    // A null argument centres the dialog on the screen.
    d.setLocationRelativeTo (null);
    d.setVisible (true);
  }

  private static void closeOnWindowClosing (Window w)
  { w.addWindowListener (new WindowAdapter ()
    { public void windowClosing (WindowEvent e) { w.dispose (); }
    });
  }
}
