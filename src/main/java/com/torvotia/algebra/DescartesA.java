/*
 * Runs an algebra exercise as a column of steps, each step a parsed Node shown in its own
 * AEditorCanvas. init turns each SERIE_nn parameter into a SeriesConfig, builds the panels and
 * lets DescartesAConfig apply the scene options through setConfig before restart shows the first
 * exercise. The steps vector is the model: showSteps rebuilds VEC from it, enabling only the last
 * canvas, and layoutSteps stacks the canvases under the scroll bar. A drag on the current canvas
 * appends the resulting tree as a new step. An edit replaces the current step. Either way check
 * compares the step with the exercise's solution, and the tree list mirrors the current step node
 * by node.
 */
package com.torvotia.algebra;

import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.NodeTransforms;
import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;
import com.torvotia.util.TFont;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The algebra applet: an exercise's equation shown as steps, where a term dragged to the other
 * side of the comparison, or inside its own operation, gives the next step.
 */
public class DescartesA extends Applet implements ActionListener, ItemListener, AdjustmentListener
{
  /** The steps' background. */
  public static Color eqBC= new Color (0xF0F0FF);

  /**
   * Shared by every step canvas; setConfig makes it re-read its switches.
   */
  ANodeConfig an_cfg;
  /**
   * One per SERIE_nn parameter, in numeric order.
   */
  SeriesConfig serie[]= new SeriesConfig[0];
  Parser parser;
  int decimales= 2;
  translator Tr;
  /** The step canvases, the current step last. */
  Vector VEC= new Vector ();
  /** MP holds the steps' panel inside ScrP, beside the scroll bar jsb. */
  Panel MP, ScrP;
  /** H is the height of MP, dH that of the steps. */
  int H, dH;
  Scrollbar jsb;

  /**
   * Owns the scene options and the editing dialogs; created only after all components exist.
   */
  private DescartesAConfig config;
  private Panel steps_P= new Panel (null), center_P= new Panel (new BorderLayout ()), controls_P= new Panel (new FlowLayout ());
  private Choice ch_series= new Choice ();
  private Button b_next= new Button ("siguiente"), b_restart= new Button ("reiniciar"),
                 b_edit= new Button ("editar"), b_config= new Button ("configurar");
  private Label lb_instructions= new Label (), lb_message= new Label ();
  private List tree= new List ();
  private Vector<Node> treeNodes= new Vector<Node> ();

  /**
   * One Node per shown step, the current one last; after showSteps its i-th entry matches VEC's
   * i-th canvas.
   */
  private Vector<Node> steps= new Vector<Node> ();
  private int series_ix, exercise_ix;

  /**
   * Defaults until setConfig replaces them.
   */
  private String controles= "arriba", arbol= "no", por= "\u00B7";
  private boolean arbol_sensible, porSiempre= true, parC= true;
  /**
   * Multiplier of the font's line height giving each step's minimum height.
   */
  private int altura_paso= 1;
  private TFont tf= new TFont ("SansSerif", 25);

  public void init ()
  { Tr= new translator ();
    parser= new Parser ();
    // Only an exact "." selects the point; a missing or other value gives the comma.
    BasicStr.decimal_symbol= ".".equals (getParameter ("decimal_symbol")) ? "." : ",";
    an_cfg= new ANodeConfig ();
    Vector<SeriesConfig> v= new Vector<SeriesConfig> ();
    // Reads SERIE_01, SERIE_02 and so on, zero-padded below 10, and stops at the first missing
    // number, so with SERIE_01 and SERIE_03 only one series is read.
    for (int i=1;;i++)
    { String h= getParameter ("SERIE_"+(i<10 ? "0" : "")+i);
      if (h==null) break;
      // decimales still holds its initial 2 here, and each series reads its file at once, drawing
      // its random values when modos is 1.
      SeriesConfig s= new SeriesConfig (this, Tr, parser, h, decimales, inWeb ());
      s.applyConfig (true);
      v.add (s);
    }
    serie= v.toArray (new SeriesConfig[0]);

    jsb= new Scrollbar (Scrollbar.VERTICAL);
    jsb.setPreferredSize (new Dimension (18, 100));
    jsb.addAdjustmentListener (this);
    // MP has no layout manager, so doLayout is overridden to restack the steps on every layout
    // pass, such as a resize or validate.
    MP= new Panel (null)
    { public void doLayout () { layoutSteps (); }
    };
    MP.setBackground (eqBC);
    MP.add (steps_P);
    ScrP= new Panel (new BorderLayout ());
    ScrP.add ("Center", MP);
    ScrP.add ("East", jsb);
    center_P.add ("North", lb_instructions);
    center_P.add ("South", lb_message);
    controls_P.add (ch_series);
    controls_P.add (b_next);
    controls_P.add (b_restart);
    controls_P.add (b_edit);
    controls_P.add (b_config);
    ch_series.addItemListener (this);
    tree.addItemListener (this);
    b_next.addActionListener (this);
    b_restart.addActionListener (this);
    b_edit.addActionListener (this);
    b_config.addActionListener (this);
    setLayout (new BorderLayout ());

    config= new DescartesAConfig (this);
    config.readDescartesACfg ();
    // Comes last because it fills ch_series from serie and builds the canvases inside the panels
    // set up above.
    restart ();
  }

  public void destroy ()
  { config.destroy ();
  }

  /** True when the page does not come from a local file. */
  public boolean inWeb ()
  { return !"file".equals (getDocumentBase ().getProtocol ());
  }

  /** Applies the nine scene options, indexed by DescartesAConfig.ix_... */
  public void setConfig (String p[])
  { controles= p[DescartesAConfig.ix_controles];
    arbol= p[DescartesAConfig.ix_arbol];
    arbol_sensible= "sí".equals (p[DescartesAConfig.ix_arbol_sensible]);
    altura_paso= BasicStr.parseInteger (p[DescartesAConfig.ix_altura_paso], 1, 1);
    tf= new TFont (p[DescartesAConfig.ix_fuente_tipo], BasicStr.parseInteger (p[DescartesAConfig.ix_fuente_puntos], 25, 25));
    por= p[DescartesAConfig.ix_por].startsWith ("aspas") ? "\u00D7" : "\u00B7";
    porSiempre= p[DescartesAConfig.ix_por].endsWith (",siempre");
    parC= "sí".equals (p[DescartesAConfig.ix_paréntesisSiempre]);
    decimales= BasicStr.parseInteger (p[DescartesAConfig.ix_decimales], 2, 2);
    // The parser also gets the decimals, so the formulas of later steps use them.
    parser.decimals= decimales;
    an_cfg.applyANodeCfg ();

    // Everything is removed and re-added, so repeated calls don't stack panels; a controles value
    // other than arriba or abajo hides the controls.
    removeAll ();
    if (controles.equals ("arriba")) add ("North", controls_P);
    else if (controles.equals ("abajo")) add ("South", controls_P);
    center_P.remove (ScrP);
    center_P.remove (tree);
    // "solo" shows only the tree; izquierda or derecha put it beside the steps; any other value
    // shows no tree.
    if (arbol.equals ("solo")) center_P.add ("Center", tree);
    else
    { center_P.add ("Center", ScrP);
      if (arbol.equals ("izquierda")) center_P.add ("West", tree);
      else if (arbol.equals ("derecha")) center_P.add ("East", tree);
    }
    add ("Center", center_P);
    // Rebuilds the canvases so the new font, multiplication sign and parentheses options reach the
    // steps already shown.
    showSteps ();
  }

  /** Rebuilds the series choice and shows the current exercise from its first step. */
  public void restart ()
  { ch_series.removeAll ();
    for (int i=0;i<serie.length;i++) ch_series.add ((i+1)+" "+serie[i].getInstructions ());
    // Clamps into range; with no series this gives 0, since max(0, min(x, -1)) is 0.
    series_ix= Math.max (0, Math.min (series_ix, serie.length-1));
    if (serie.length>0) ch_series.select (series_ix);
    // false keeps the current random values.
    showExercise (false);
  }

  /** Sizes the applet as the configuration proposes. */
  public void configApplied ()
  { Dimension d= config.proposedDimension ();
    setSize (d.width, d.height);
    // validate triggers MP's doLayout, which restacks the steps for the new size.
    validate ();
  }

  private SeriesConfig series ()
  { return series_ix<serie.length ? serie[series_ix] : null;
  }

  /** Shows the current exercise from its first step, with new random values when asked. */
  private void showExercise (boolean newValues)
  { steps.clear ();
    lb_message.setText ("");
    lb_instructions.setText ("");
    // null when there is no series or exercise_ix is outside its exercises.
    ExerciseConfig ex= series ()==null ? null : series ().getExercise (exercise_ix);
    if (ex!=null)
    { if (newValues && !"1".equals (series ().getModos ())) series ().newRandomValues ();
      if ("sí".equals (series ().attrValue[4])) lb_instructions.setText (ex.getInstructions ());
      // A parse failure leaves steps empty and shows the parser's message instead.
      try
      { steps.add (ex.getEquationNode ());
      } catch (IllegalArgumentException e)
      { lb_message.setText (e.getMessage ());
      }
    }
    // Runs even with no exercise, so the previous canvases are cleared.
    showSteps ();
  }

  private Frame frame ()
  { Component c= this;
    while (c!=null && !(c instanceof Frame)) c= c.getParent ();
    // Climbs to the enclosing Frame, or falls back to a new unshown Frame, as the owner handed to
    // each canvas.
    return c!=null ? (Frame) c : new Frame ();
  }

  /** A canvas a step, only the current one enabled. */
  private void showSteps ()
  { steps_P.removeAll ();
    // Every call discards and recreates all canvases; only the last is enabled, so only the
    // current step can be dragged or edited.
    VEC.removeAllElements ();
    for (int i=0;i<steps.size ();i++)
    { AEditorCanvas c= new AEditorCanvas (this, frame (), Tr, parser, tf, eqBC, an_cfg, por, porSiempre, parC);
      c.setFormula (steps.get (i).toFormula (parser, false, por, porSiempre, parC));
      c.setEnabled (i==steps.size ()-1);
      c.addActionListener (this);
      steps_P.add (c);
      VEC.addElement (c);
    }
    showTree ();
    validate ();
    // Called explicitly because the null layout of MP positions nothing by itself.
    layoutSteps ();
  }

  /** Stacks the steps; the scroll bar runs from the first step to the current one, shown first. */
  void layoutSteps ()
  { int w= MP.getSize ().width, min= getFontMetrics (tf.getFont ()).getHeight ()*altura_paso;
    // Example: a 30-pixel font line with altura_paso 2 gives min 60, so canvases preferring 40 and
    // 75 pixels get 60 and 75, and dH ends at 135.
    H= MP.getSize ().height;
    dH= 0;
    for (int i=0;i<VEC.size ();i++)
    { AEditorCanvas c= (AEditorCanvas) VEC.elementAt (i);
      int h= Math.max (min, c.getPreferredSize ().height);
      c.setBounds (0, dH, w, h);
      c.updateScreen (true);
      dH+= h;
    }
    // Value, visible, minimum, maximum: with H=100 and dH=300 the range is -200 to 0 at value 0,
    // placing steps_P at y=-199 so the current step shows at the bottom. At -200 it sits at y=1
    // with the first step on top. When the steps fit, the range has one value and they start at
    // y=1.
    jsb.setValues (Math.max (0, H-dH), H, H-dH, Math.max (0, H-dH)+H);
    steps_P.setBounds (0, H-dH+1-jsb.getValue (), w, dH);
  }

  /**
   * Moves the steps with the same formula, using H and dH from the last layout.
   */
  public void adjustmentValueChanged (AdjustmentEvent e)
  { steps_P.setLocation (0, H-dH+1-jsb.getValue ());
  }

  /** The current step's tree, a line a node. */
  private void showTree ()
  { tree.removeAll ();
    treeNodes.clear ();
    // Lists only the current step.
    if (!steps.isEmpty ()) addTree (steps.lastElement (), "");
  }

  private void addTree (Node n, String indent)
  { tree.add (indent+(n.type==12 ? "( )" : n.symbstr));
    // Row i of the list matches treeNodes entry i, in preorder: node, left, then each right, every
    // level indented four more spaces.
    treeNodes.add (n);
    if (n.left!=null) addTree (n.left, indent+"    ");
    if (n.right!=null) for (Node r : n.right) addTree (r, indent+"    ");
  }

  /** Announces a step whose canonical form is the solution's. */
  private void check (Node step)
  { ExerciseConfig ex= series ()==null ? null : series ().getExercise (exercise_ix);
    lb_message.setText ("");
    // Runs only when the series' comprobar attribute is "sí".
    if (ex!=null && "sí".equals (series ().attrValue[5]))
    { try
      { Node s= ex.getSolutionNode ();
        // Both trees go through toCommCanonicalForm before equals; a solution that fails to parse
        // shows the parser's message.
        if (s!=null && NodeTransforms.toCommCanonicalForm (s).equals (NodeTransforms.toCommCanonicalForm (step)))
          lb_message.setText ("¡Correcto! Has llegado a la solución.");
      } catch (IllegalArgumentException e)
      { lb_message.setText (e.getMessage ());
      }
    }
  }

  private void newStep (Node n)
  { if ("último".equals (series ()==null ? "" : series ().attrValue[2])) steps.clear ();
    steps.add (n);
    showSteps ();
    check (n);
  }

  public void actionPerformed (ActionEvent e)
  { Object s= e.getSource ();
    if (s instanceof AEditorCanvas)
    { AEditorCanvas c= (AEditorCanvas) s;
      if (e.getActionCommand ().equals ("formula_dragged"))
      { ANode drop= c.performDragOperation (false, false, false, false, 0, 0, null);
        if (drop!=null) newStep (drop.N);
      } else if (e.getActionCommand ().equals ("formula_edited"))
      { Node n= c.getFormula ().getNode ();
        // An edit replaces the current step instead of adding one, and the canvas is refreshed in
        // place rather than rebuilt.
        steps.set (steps.size ()-1, n);
        c.setFormula (n.toFormula (parser, false, por, porSiempre, parC));
        showTree ();
        layoutSteps ();
        check (n);
      }
    } else if (s==b_next && series ()!=null)
    { int n= series ().countExercises ();
      // orden "aleatorio" draws any index from 0 to n-1, the same one possibly. Otherwise the
      // index advances, wraps to 0 at the end only with repetir "sí", and otherwise stays. With
      // n=3, index 2 and repetir "no", exercise 2 is shown again with new values.
      if ("aleatorio".equals (series ().attrValue[0])) exercise_ix= (int) (Math.random ()*n);
      else if (exercise_ix+1<n) exercise_ix++;
      else if ("sí".equals (series ().attrValue[3])) exercise_ix= 0;
      showExercise (true);
    } else if (s==b_restart)
    { showExercise (false);
    } else if (s==b_edit && series ()!=null && series ().getExercise (exercise_ix)!=null)
    { if (config.editExercise (series_ix, exercise_ix)) restart ();
    } else if (s==b_config)
    { config.updateSize ();
      // The size is updated before the series dialog opens.
      config.editSeries ();
    }
  }

  public void itemStateChanged (ItemEvent e)
  { if (e.getSource ()==ch_series)
    { series_ix= ch_series.getSelectedIndex ();
      // A new series always starts at its first exercise, with new random values.
      exercise_ix= 0;
      showExercise (true);
    } else if (e.getSource ()==tree && arbol_sensible && !VEC.isEmpty ())
    { AEditorCanvas c= (AEditorCanvas) VEC.lastElement ();
      // Clears every highlight of the current formula, then colours the selected node's formula
      // part if it has one.
      c.getFormula ().setColors (null, Color.black);
      Node n= treeNodes.get (tree.getSelectedIndex ());
      if (n.F!=null) n.F.setColors (AEditorCanvas.darkBlue, Color.white);
      c.updateScreen ();
    }
  }
}
