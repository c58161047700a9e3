/*
 * An AWT frame that edits the configuration of the DescartesA applet M: scene parameters,
 * tree-node parameters held in M.an_cfg, the list of exercise series with their exercises, and the
 * HTML applet tag that reproduces the setup. readDescartesACfg loads M's parameters into the
 * choices and fills the working array SCA from M.serie. Edits stay in SCA and the controls until
 * applyChanges writes them into M and regenerates the tag text. The action, item, mouse-press and
 * mouse-enter handlers first call updateSeriesFromPanel, so panel edits to the selected series are
 * stored before the selection or view changes. sel_ix and exer_num hold the selected series and
 * exercise and are shared by all these methods.
 */
package com.torvotia.algebra;

import com.torvotia.descgui.spinnerControl;
import com.torvotia.file.mjaFont;
import com.torvotia.file.mjaHtml;
import com.torvotia.gui.mjaText;
import com.torvotia.util.BasicStr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

public class DescartesAConfig extends Frame implements
        WindowListener,
        MouseListener,
        ActionListener,
        ItemListener
{
  static Font lbFont = mjaFont.SansSerif.deriveFont (Font.PLAIN, 15f);
  static Font pnFont = mjaFont.SansSerif.deriveFont (Font.PLAIN, 13f);
  static Font txFont = mjaFont.AWTMono.deriveFont (Font.PLAIN, 13f);

  /**
   * Base and light colour pairs for the three tabs; the base colour backs both a tab label and its
   * card, and the applet fields use the light one.
   */
  static final Color scColor        = new Color (0x88AAEE);
  static final Color scColorLight   = new Color (0xAABBFF);
  static final Color seColor        = new Color (0xAAE866);
  static final Color seColorLight   = new Color (0xBBFF88);
  static final Color apColor        = new Color (0xFFAA66);
  static final Color apColorLight   = new Color (0xFFDDBB);

  /**
   * cL switches CP between the cards "scene", "series" and "applet"; mouseEntered chooses the
   * card.
   */
  CardLayout cL;
  Panel CP;

  DescartesA    M;
  ExerciseEditor EE;

  /**
   * Working series array, empty until readDescartesACfg fills it. applyChanges assigns it to
   * M.serie, after which both names refer to the same array until an add, copy or delete builds a
   * new one.
   */
  SeriesConfig[] SCA = new SeriesConfig[0];

  TextArea   TA;

  TextField  tf_nombre, tf_codebase, tf_ancho, tf_alto;
  Button     b_apply, b_close, b_accept, b_appletApply, b_saveAs;
  Label      lb_scene, lb_series, lb_applet;
  Panel      P_scene, P_series, P_applet;
  List       LS, LE;

  /**
   * Positions of the scene parameters in paramName, paramOptions and paramDefault; they must keep
   * the order of those arrays.
   */
  static final int ix_controles = 0;
  static final int ix_arbol = 1;
  static final int ix_arbol_sensible = 2;
  static final int ix_altura_paso = 3;
  static final int ix_fuente_tipo = 4;
  static final int ix_fuente_puntos = 5;
  static final int ix_por = 6;
  static final int ix_paréntesisSiempre = 7;
  static final int ix_decimales = 8;


  /**
   * M is assigned first because build_P_series passes it to ExercisePanel. The lists are created
   * before the panels because build_P_series places LS and LE inside the series card.
   */
  DescartesAConfig (DescartesA Mom)
  {
    super ();
    M = Mom;
    // Reassigns the shared static fonts on each construction; txFont is derived here from
    // Monospaced rather than the AWTMono of the static initializer.
    lbFont = mjaFont.SansSerif.deriveFont (Font.PLAIN, 15f);
    pnFont = mjaFont.SansSerif.deriveFont (Font.PLAIN, 13f);
    txFont = mjaFont.Monospaced.deriveFont (Font.PLAIN, 13f);
    setTitle ("Editor de configuraciones del Manipulador de Expresiones");
    setFont (pnFont);
    setLayout (new BorderLayout ());
    // LS lists the series and LE the exercises of the selected series; both report to
    // itemStateChanged.
    LS = new List (10);  LS.setSize (120,120);  LS.addItemListener (this);
    LE = new List (10);  LE.setSize (120,120);  LE.addItemListener (this);

    // 1st row

    Panel p1 = new Panel ();
    p1.setBackground (java.awt.Color.gray);
    p1.setFont (lbFont);
    p1.setLayout (new FlowLayout (FlowLayout.LEFT,1,0));

    lb_scene = new Label ("Escena");
    lb_scene.setAlignment (Label.CENTER);
    lb_scene.setForeground (java.awt.Color.black);
    lb_scene.setBackground (scColor);
    // The tab labels react to the mouse entering them, not to clicks: mouseEntered shows the
    // matching card.
    lb_scene.addMouseListener (this);
    p1.add (lb_scene);

    lb_series = new Label ("Ejercicios");
    lb_series.setAlignment (Label.CENTER);
    lb_series.setForeground (java.awt.Color.black);
    lb_series.setBackground (seColor);
    lb_series.addMouseListener (this);
    p1.add (lb_series);

    lb_applet = new Label ("Applet");
    lb_applet.setAlignment (Label.CENTER);
    lb_applet.setForeground (java.awt.Color.black);
    lb_applet.setBackground (apColor);
    lb_applet.addMouseListener (this);
    p1.add (lb_applet);


    add ("North", p1);

    // Central panel

    CP = new Panel ();
    // Card names must match the strings passed to cL.show in mouseEntered.
    CP.setLayout (cL = new CardLayout());

    build_P_scene();    CP.add (P_scene, "scene");
    build_P_series();   CP.add (P_series, "series");
    build_P_applet();   CP.add (P_applet, "applet");

    add ("Center", CP);

    // las tres teclas de control

    Panel px = new Panel();
    px.setBackground (java.awt.Color.gray);
    px.setLayout (new FlowLayout(FlowLayout.CENTER,64,8));
    px.add (b_accept = new Button ("  aceptar  "));
    px.add (b_close  = new Button ("  cerrar  "));
    px.add (b_apply  = new Button ("  aplicar  "));
    b_apply.addActionListener (this);
    b_close.addActionListener (this);
    b_accept.addActionListener (this);
    add ("South", px);

    // pack must come before center, which reads getSize; with a zero size the window's corner
    // would land at the screen centre.
    pack();
    center();
    addWindowListener (this);
  }


  /**
   * Disposes the exercise editor only if editExercise ever created it, then this frame.
   */
  void destroy ()
  {
    if (EE!=null)
    { EE.setVisible (false);
      EE.dispose();
    }
    super.dispose();
  }


  /**
   * Centres on the screen, e.g. a 1920x1080 screen and an 800x600 frame give location (560, 240).
   */
  void center()
  {
    Dimension d  = Toolkit.getDefaultToolkit().getScreenSize ();
    Dimension dc = this.getSize ();
    this.setLocation ((d.width - dc.width) /2, (d.height - dc.height) /2);
  }


  // -----------------------------------
  // Panel P_scene
  // -----------------------------------

  public static final String paramName[]=
  { "controles",
    "árbol",
    "árbol_sensible",
    "altura_paso",
    "fuente_tipo",
    "fuente_puntos",
    "por",
    "paréntesisSiempre",
    "decimales"
  };

  /**
   * Current scene parameter values, parallel to paramName. Null until readDescartesACfg runs, so
   * applyChanges and toApplet need that call first.
   */
  private String paramContent[];

  private Choice ch_scene[]= new Choice[paramName.length];
  private Choice ch_anode[]= new Choice[ANodeConfig.paramName.length];
  private Choice ch_series[]= new Choice[SeriesConfig.attrName.length];
  private TextField tf_fileName;

  /**
   * Row i lists the choices for paramName[i]. Only the "no","sí" row has two items starting with
   * "no", so select treats only that parameter as a yes/no switch; the three-item "árbol_sensible"
   * row, which starts with "", uses exact matching.
   */
  private static final String paramOptions[][]=
  { {"arriba", "abajo","no"},
    {"no", "izquierda", "derecha", "solo"},
    {"","no", "sí"},
    {"1","2","3","4","5","6","7","8"},
    {"Monospaced", "Serif", "SansSerif"},
    {"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
      "21", "22","23", "24", "25", "26", "27", "28", "29", "30",
      "32","34", "36","38","40","45","50","60","80"},
    {"punto,siempre","punto,no siempre","aspas,siempre","aspas,no siempre"},
    {"no","sí"},
    {"0","1","2","3","4","5","6","7","8"}
  };

  /**
   * Fallbacks for missing or empty parameters, parallel to paramName. toApplet writes only values
   * that differ from these.
   */
  private static final String paramDefault[]=
  { "arriba", "no", "", "1","SansSerif","25","punto,siempre","sí","2"
  };

  /**
   * The first six parameters of each group go to the upper panel and the rest to the lower one;
   * with nine scene parameters that is six rows above and three below.
   */
  private static final int sep_L= 6;
  private static final int sep_R= 6;

  /**
   * Builds a 2x2 grid: column 0 holds the scene parameters and column 1 the tree parameters, each
   * split at sep_L. Every sub-panel is a two-column GridLayout, so labels and choices alternate
   * and pair up row by row.
   */
  private
  void build_P_scene()
  {
    int i,j;
    Label label;

    P_scene= new Panel();
    P_scene.setBackground (scColor);
    P_scene.setLayout (new GridBagLayout());
    GridBagConstraints g= new GridBagConstraints();
    g.insets= new Insets(30,5,30,10);
    g.anchor= GridBagConstraints.CENTER;

    Panel P_SL= new Panel();
    Panel P_SR= new Panel();
    Panel P_AL= new Panel();
    Panel P_AR= new Panel();

    g.gridx=0; g.gridy=0;
    P_scene.add(P_SL,g);

    g.gridx=1; g.gridy=0;
    P_scene.add(P_AL,g);

    g.gridx=0; g.gridy=1;
    P_scene.add(P_SR,g);

    g.gridx=1; g.gridy=1;
    P_scene.add(P_AR,g);

    // Escena
    P_SL.setLayout (new GridLayout(sep_L,2,5,5));
    P_SR.setLayout (new GridLayout(paramName.length-sep_L, 2,5,5));
    for (i=0;i<paramName.length;i++)
    { label=new Label(paramName[i]+"  ");
      label.setAlignment (Label.RIGHT);
      if (i<sep_L) P_SL.add(label);
      else         P_SR.add(label);

      ch_scene[i]= new Choice();
      ch_scene[i].setFont (txFont);
      for (j=0;j<paramOptions[i].length;j++) ch_scene[i].add(paramOptions[i][j]);
      if (i<sep_L) P_SL.add(ch_scene[i]);
      else P_SR.add(ch_scene[i]);
    }

    // Árbol
    P_AL.setLayout (new GridLayout(sep_L,2,5,5));
    // sep_R and sep_L are both 6, so the lower tree panel's row count matches the parameters the
    // loop places after the split.
    P_AR.setLayout (new GridLayout(ANodeConfig.paramName.length-sep_R, 2,5,5));

    for (i=0;i<ANodeConfig.paramName.length;i++)
    { label=new Label(ANodeConfig.paramName[i]+"  ");
      label.setAlignment (Label.RIGHT);
      if (i<sep_L) P_AL.add(label);
      else         P_AR.add(label);

      ch_anode[i]= new Choice();
      ch_anode[i].setFont (txFont);
      for (j=0;j<ANodeConfig.paramOptions[i].length;j++)
        ch_anode[i].add(ANodeConfig.paramOptions[i][j]);
      if (i<sep_L) P_AL.add(ch_anode[i]);
      else         P_AR.add(ch_anode[i]);
    }
  }


  // -----------------------------------
  // Panel P_series
  // -----------------------------------

  spinnerControl Ssc= new spinnerControl();
  /**
   * Ssc is a spinner: pressing its upper half moves the selected series up and its lower half
   * moves it down (see mousePressed); Esc does the same for exercises.
   */
  Button bLS_new, bLS_cpy, bLS_del;

  spinnerControl Esc= new spinnerControl();
  Button bLE_new, bLE_cpy, bLE_del;
  TextField TF_instructions;
  /**
   * Letters A to Z naming the random variable shown in the min/max fields.
   */
  Choice ch_var= new Choice();
  Checkbox chb_active= new Checkbox(" ");
  TextField TF_min= new TextField(3);
  TextField TF_max= new TextField(3);
  /**
   * Shows one exercise; edit loads it and apply writes the panel back into the exercise passed.
   */
  ExercisePanel exerP;

  private Panel RP;

  /**
   * Lays out the series and exercise lists with their buttons on the left, and the series
   * attributes, description, random-variable fields and exercise panel on the right.
   */
  private
  void build_P_series()
  {
    int i,j;

    // Contenedor de elementos
    Panel P_root= new Panel();
    P_root.setLayout(new BorderLayout(8,8));

    Panel P_L= new Panel(new GridLayout(2,1));
    Panel P_LS= new Panel();
    P_LS.setLayout(new BorderLayout());

    // Lista superior
    Panel P_ = new Panel();
    P_.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    bLS_new=new Button("+");
    bLS_cpy=new Button("*");
    bLS_del=new Button("-");
    bLS_new.setFont (txFont);
    bLS_cpy.setFont (txFont);
    bLS_del.setFont (txFont);
    bLS_new.addActionListener (this);
    bLS_cpy.addActionListener (this);
    bLS_del.addActionListener (this);
    P_.add(bLS_new);
    P_.add(bLS_cpy);
    P_.add(Ssc);
    Ssc.addMouseListener (this);
    P_.add(bLS_del);
    Label label_a= new Label("    Series    ");
    label_a.setFont (lbFont);
    label_a.setAlignment(Label.CENTER);
    label_a.setBackground(new Color(0x222288));
    label_a.setForeground(java.awt.Color.white);
    P_.add(label_a);
    P_LS.add("North",P_);
    P_LS.add("Center",LS);

    // Listas inferiores
    Panel P_LE= new Panel();
    P_LE.setLayout(new BorderLayout());

    // Lista inferior
    P_= new Panel();
    P_.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    bLE_new=new Button("+");
    bLE_cpy=new Button("*");
    bLE_del=new Button("-");
    bLE_new.setFont (txFont);
    bLE_cpy.setFont (txFont);
    bLE_del.setFont (txFont);
    bLE_new.addActionListener (this);
    bLE_cpy.addActionListener (this);
    bLE_del.addActionListener (this);
    P_.add(bLE_new);
    P_.add(bLE_cpy);
    P_.add(Esc);
    Esc.addMouseListener (this);
    P_.add(bLE_del);
    label_a= new Label("  Ejercicios  ");
    label_a.setFont (lbFont);
    label_a.setAlignment(Label.CENTER);
    label_a.setBackground(new Color(0x222288));
    label_a.setForeground(java.awt.Color.white);
    P_.add(label_a);
    P_LE.add("North",P_);
    P_LE.add("Center",LE);

    P_L.add(P_LS);
    P_L.add(P_LE);
    P_root.add("West",P_L);

    // **********************************

    Panel P_r= new Panel (new BorderLayout (4,4));
    RP=new Panel();
    RP.setLayout (new GridLayout(SeriesConfig.attrName.length,2,2,2));
    for (i=0;i<SeriesConfig.attrName.length;i++)
    { ch_series[i]= new Choice();
      ch_series[i].setFont (txFont);
      for (j=0;j<SeriesConfig.attrOptions[i].length;j++)
        ch_series[i].add(SeriesConfig.attrOptions[i][j]);
      // Every attribute choice notifies itemStateChanged, which stores the panel through
      // updateSeriesFromPanel; only ch_series[6] has a branch of its own there.
      ch_series[i].addItemListener (this);
      Label label=new Label(SeriesConfig.attrName[i]+"  ");
      label.setAlignment (Label.RIGHT);
      RP.add(label);
      // Index 6, the last attribute, is the exercise file. Its label is placed now, but editSeries
      // later adds either tf_fileName or ch_series[6] into the free cell after it, depending on
      // whether the applet runs on the web.
      if (i!=6) RP.add(ch_series[i]);
    }
    tf_fileName= new TextField(16);
    tf_fileName.addActionListener (this);

    P_r.add("North",RP);

    Panel P_center= new Panel();
    P_center.setLayout (new GridLayout(2,1,0,0));
    Panel Pd= new Panel(new FlowLayout(FlowLayout.CENTER,2,2));
    Pd.add(new Label("Descripción"));
    TF_instructions= new TextField(36);
    TF_instructions.setFont (txFont);
    Pd.add(TF_instructions);
    b_saveAs= new Button("guardar como");
    b_saveAs.addActionListener (this);
    Pd.add(b_saveAs);

    Panel P_V= new Panel(new FlowLayout(FlowLayout.CENTER,2,2));
    for (char ch='A';ch<='Z';ch++) ch_var.add(""+ch);
    ch_var.addItemListener (this);
    chb_active.addItemListener (this);
    TF_min.addActionListener (this);
    TF_max.addActionListener (this);

    P_V.add(new Label("Variables aleatorias"));
    P_V.add(ch_var);
    P_V.add(new Label("activa"));
    P_V.add(chb_active);
    P_V.add(new Label("min"));
    P_V.add(TF_min);
    P_V.add(new Label("max"));
    P_V.add(TF_max);

    P_center.add(Pd);
    P_center.add(P_V);
    P_r.add("Center",P_center);

    // Needs M already set, which is why the constructor assigns it before building the panels.
    exerP= new ExercisePanel(M);
    P_r.add("South",exerP);

    P_root.add("Center",P_r);

    // *************************
    // Contenedor general

    P_= new Panel();
    P_.setLayout(new FlowLayout(FlowLayout.CENTER,25,4));

    P_series= new Panel();
    P_series.setBackground (seColor);
    P_series.setLayout(new FlowLayout(FlowLayout.CENTER,16,16));
    P_series.add(P_root);

    // preselecciona...
    LS.select(0);
  }

  // -----------------------------------
  // Panel P_applet
  // -----------------------------------

  private String codebase= "../../";
  private String nombre= "";
  /**
   * Only affects toApplet, which adds the LMS_Learner archive when this has content.
   */
  private String course= "";
  /**
   * Null until updateSize, the applet "aplicar" button or toApplet with a non-null dimension sets
   * them.
   */
  private String s_width= null;
  private String s_height= null;

  /**
   * The text fields edit name, codebase, width and height. The read-only text area shows the
   * generated tag, and its "aplicar" button is appended to the same row as the fields.
   */
  private
  void build_P_applet()
  {
    Label label;

    P_applet= new Panel();
    P_applet.setBackground (apColor);
    P_applet.setLayout (new BorderLayout());
    Panel P_= new Panel();
    P_.setLayout (new FlowLayout(FlowLayout.LEFT,5,3));

    label= new Label("nombre");
    label.setAlignment(Label.CENTER);
    P_.add(label);
    tf_nombre= new TextField(12);
    tf_nombre.setBackground (apColorLight);
    tf_nombre.setFont (txFont);
    P_.add(tf_nombre);

    label= new Label("codebase");
    label.setAlignment(Label.CENTER);
    P_.add(label);
    tf_codebase= new TextField(8);
    tf_codebase.setBackground (apColorLight);
    tf_codebase.setFont (txFont);
    P_.add(tf_codebase);

    label= new Label("ancho");
    label.setAlignment(Label.CENTER);
    P_.add(label);
    tf_ancho= new TextField(4);
    tf_ancho.setBackground (apColorLight);
    tf_ancho.setFont (txFont);
    P_.add(tf_ancho);

    label= new Label("alto");
    label.setAlignment(Label.CENTER);
    P_.add(label);
    tf_alto= new TextField(4);
    tf_alto.setBackground (apColorLight);
    tf_alto.setFont (txFont);
    P_.add(tf_alto);

    P_applet.add("North",P_);

    TA= new TextArea (16,80);
    TA.setEditable (false);
    TA.setBackground (apColorLight);
    TA.setFont (txFont);
    b_appletApply= new Button("aplicar");
    b_appletApply.addActionListener (this);
    P_.add(b_appletApply);
    P_applet.add("Center",TA);
    label= new Label("Puede copiar este texto y pegarlo en una página web");
    label.setAlignment(Label.CENTER);
    P_applet.add("South",label);
  }


  /**
   * For a two-item choice starting with "no", any value beginning with n or f picks item 0 and
   * anything else picks item 1, e.g. "False" gives 0 and "true" or "sí" gives 1. Other choices use
   * Choice.select(String), which leaves the selection unchanged when no item matches.
   */
  static void select(Choice ch, String v)
  {
    if (ch.getItemCount()==2&&
        ch.getItem(0).equals("no"))
    { String vs=v.toLowerCase();
      if (vs.startsWith("n")||
          vs.startsWith("f"))
             ch.select(0);
      else   ch.select(1);
    } else ch.select(v);
  }

  // -----------------------------------
  // métodos
  // -----------------------------------

  private boolean firstTime= true;
  private int exer_num;

  /**
   * Only the first call copies M's size into the width and height fields and regenerates the tag;
   * later calls leave values the user typed alone.
   */
  void updateSize()
  {
    if (firstTime)
    { firstTime= false;
      s_width=Integer.toString(M.getSize().width);
      s_height=Integer.toString(M.getSize().height);
      tf_ancho.setText(s_width);
      tf_alto.setText(s_height);
      updateTA();
    }
  }


  /**
   * A parameter that is missing or lacks content falls back to its default before the choice is
   * selected. The series are replaced by what cloneSeriesConfig returns, and the first series is
   * selected before the configuration is applied.
   */
  void readDescartesACfg()
  {
    int i;


    codebase= getReducedCodeBase(M); tf_codebase.setText(codebase);
    nombre= M.getParameter("nombre"); tf_nombre.setText(nombre);
    paramContent= new String[paramName.length];
    for (i=0;i<paramName.length;i++)
    { paramContent[i]= M.getParameter (paramName[i]);
      if (!BasicStr.hasContent(paramContent[i]))
           paramContent[i]= paramDefault[i];
      select(ch_scene[i],paramContent[i]);
    }

    for (i=0;i<ANodeConfig.paramName.length;i++)
    { M.an_cfg.paramContent[i]= M.getParameter (ANodeConfig.paramName[i]);
      if (!BasicStr.hasContent(M.an_cfg.paramContent[i]))
           M.an_cfg.paramContent[i]= ANodeConfig.paramDefault[i];
      select(ch_anode[i],M.an_cfg.paramContent[i]);
    }

    SCA= new SeriesConfig[M.serie.length];
    for (i=0;i<SCA.length;i++)
    { SCA[i]=M.serie[i].cloneSeriesConfig(M,M.parser,M.decimales);
    }
    refreshListS(0);
    applyDescartesACfg();
  }


  /**
   * Rebuilds LS with two-digit numbers ("01 ", "02 "...). ix is clamped to the last entry, e.g.
   * three series and ix 5 give sel_ix 2. With no series the exercise list is cleared through
   * refreshListE.
   */
  void refreshListS(int ix)
  { int i;
    LS.removeAll();
    for (i=0;i<SCA.length;i++)
    { String h= Integer.toString(i+1);
      while (h.length()<2) h="0"+h;
      LS.add (h+" " + SCA[i].getIndicator());
    }
    if (SCA.length>0)
    { sel_ix= Math.min(SCA.length-1,ix);
      LS.select(sel_ix);
      SCA[sel_ix].applyConfig(true);
      updateSeriesTFs();
    } else
    { refreshListE(0);
    }
  }


  /**
   * Lists the exercises of series sel_ix, so sel_ix must be valid when SCA is not empty. The
   * clamped index is loaded into exerP. With no series or no exercises, exer_num becomes -1 and
   * the panel gets null.
   */
  void refreshListE (int ix)
  { int j;
    // LE
    LE.removeAll();
    if (SCA.length>0)
    { for (j=0;j<SCA[sel_ix].countExercises();j++)
      { String h= Integer.toString(j+1);
        while (h.length()<2) h="0"+h;
        LE.add (h + " " + SCA[sel_ix].getExercise(j).getIndicator());
      }
      if (SCA[sel_ix].countExercises()>0)
      { exer_num= Math.min(SCA[sel_ix].countExercises()-1,ix);
        LE.select(exer_num);
        exerP.edit(SCA[sel_ix].getExercise(exer_num));
      } else
      { exerP.apply(null); exer_num=-1;
      }
    } else
    { exerP.apply(null); exer_num=-1;
    }
  }


  // común a aplicar y a exportar
  void applyChanges()
  {
    int i;
    for (i=0;i<paramName.length;i++)
    { paramContent[i]= ch_scene[i].getSelectedItem();
      if (!BasicStr.hasContent(paramContent[i])) paramContent[i]= paramDefault[i];
    }

    for (i=0;i<ANodeConfig.paramName.length;i++)
    { M.an_cfg.paramContent[i]= ch_anode[i].getSelectedItem();
      if (!BasicStr.hasContent(M.an_cfg.paramContent[i])) M.an_cfg.paramContent[i]= ANodeConfig.paramDefault[i];
    }
    M.an_cfg.applyANodeCfg();
    M.serie=SCA;
    applyDescartesACfg();
  }


  /**
   * Pushes the scene values into M, then reloads the series fields and the tag text.
   */
  void applyDescartesACfg()
  {
    M.setConfig (paramContent);
    updateSeriesTFs();
    updateTA();
  }

  void updateTA()
  {
    // Passing null keeps toApplet from taking width and height from a dimension; all text is
    // selected so it can be copied.
    TA.setText (toApplet (null));
    TA.setSelectionStart (0);
    TA.setSelectionEnd (TA.getText().length());
    TA.requestFocus ();
  }

  /**
   * Index of the selected series, -1 when none; set by refreshListS and updateSeriesTFs.
   */
  int sel_ix=-1;

  /**
   * Off the web, fn is the series' own file name, so the in-place branch always runs. On the web,
   * a changed name in tf_fileName rebuilds the series from a string of name='value' pairs built
   * from the choices plus the file. Afterwards the instructions, random variable and panel
   * exercise are written and the content is reset.
   */
  void updateSeriesFromPanel()
  {
    int i;
    String s="", fn;
    if (SCA.length==0)
    { exerP.apply(null);
    } else
    { if (sel_ix>=0)
      { if (M.inWeb())
        { fn= tf_fileName.getText();
        } else fn= SCA[sel_ix].getFileName();
        if (!(SCA[sel_ix].getFileName().equals(fn)))
        { s= "";
          for (i=0;i<ch_series.length-1;i++)
            s+=SeriesConfig.attrName[i]+"='"+ch_series[i].getSelectedItem()+"' ";
          s+= " ejercicios='"+fn+"'";
          SCA[sel_ix]= new SeriesConfig (M,M.Tr,M.parser,s,M.decimales,M.inWeb());
        } else
        { for (i=0;i<ch_series.length-1;i++)
            SCA[sel_ix].updateAttribute (i,ch_series[i].getSelectedItem());
          SCA[sel_ix].applyConfig(false);
        }
        // Instrucciones
        SCA[sel_ix].setInstructions(TF_instructions.getText());
        // Valores aleatorios
        if (chb_active.getState())
        { double min=BasicStr.parseDouble(TF_min.getText(),0,0);
          double max=BasicStr.parseDouble(TF_max.getText(),0,0);
          // Stores the bounds under Vname, the letter that was shown when the fields were filled,
          // not necessarily the one ch_var now shows.
          SCA[sel_ix].resetRandomVar(Vname,min,max,0,false);
        } else SCA[sel_ix].deleteRandomVar(Vname);

        exerP.apply(SCA[sel_ix].getExercise(exer_num));
        SCA[sel_ix].resetContent();
      }
    }
  }

  /**
   * Set only by updateRandomVarFields. Because handlers store the panel before calling that
   * method, switching ch_var first saves min/max under the old letter and then loads the new one.
   */
  private String Vname="A";

  /**
   * On the web, if M's copy of the selected series differs from the working copy, the user is
   * asked before losing the changes. A "No" restores the previous LS selection and returns false.
   * Otherwise it loads series LS's selection into the controls and returns true.
   */
  boolean updateSeriesTFs()
  {
    int i;
    boolean b=false;
    if (M.inWeb()&&
        0<=sel_ix && sel_ix<M.serie.length)
    { if (!(M.serie[sel_ix].getContents().
          equals(SCA[sel_ix].getContents())))
      { if (mjaText.ask("¡Cuidado!",6,50,
             "Perderá los cambios a la serie si continúa.\n"+
             "Para no perder los cambios responda no,\n"+
             "pulse <ver contenido> y copie el texto\n"+
             "en el archivo "+SCA[sel_ix].getFileName()+".\n"+
             "¿Aún así desea continuar?", "Sí","No")) b=true;
      } else { b=true; }
    } else { b=true; }

    if (b)
    { // en cualquier otro caso
      sel_ix= LS.getSelectedIndex();
      if (sel_ix>=0)
      { for (i=0;i<SeriesConfig.attrName.length;i++)
          select(ch_series[i],SCA[sel_ix]. attrValue[i]);
        tf_fileName.setText(SCA[sel_ix].getFileName());
        // tratamiento especial para el segundo parámetro...
        String h= SCA[sel_ix].getModos();
        // Only the first character of getModos counts, with "2" when it is null; e.g. "31" becomes
        // "3", which selects item 2 of ch_series[1].
        if (h!=null)
        { if (h.length()>1) h=h.substring(0,1);
        } else h="2";
        for (i=0;i<SeriesConfig.attrOptions[1].length;i++)
        { if (h.equals(Integer.toString(i+1))) ch_series[1].select(i);
        }
        updateRandomVarFields();
        TF_instructions.setText(SCA[sel_ix].getInstructions());

        // y la lista de ejercicios
        refreshListE(0);
      }
    } else
    { // deselecciona y reseleciona...
      // The listener is detached around the restore so it is not handled as a new user choice.
      LS.removeItemListener (this);
      LS.select(sel_ix);
      LS.addItemListener (this);
    }
    return b;
  }


  /**
   * The checkbox shows whether the letter has a random variable; the bounds are formatted with
   * that variable's own decimal count, otherwise the fields are emptied.
   */
  void updateRandomVarFields()
  {
    Vname= ch_var.getSelectedItem ();
    boolean b= SCA[sel_ix].isRandomVar (Vname);
    chb_active.setState(b);
    if (b)
    { RandomNumber rv= SCA[sel_ix].getRandomVar(Vname);
      TF_min.setText(BasicStr.DoubleToString(rv.getMin(), rv.getDecimals(),false));
      TF_max.setText(BasicStr.DoubleToString(rv.getMax(), rv.getDecimals(),false));
    } else { TF_min.setText(""); TF_max.setText(""); }
  }

  // -----------------------------------
  // exportación
  // -----------------------------------


  public
  Dimension proposedDimension ()
  { Dimension d= M.getSize();
    // The applet's current size is passed as the fallback values when the stored width and height
    // strings are parsed.
    d.width= BasicStr.parseInteger(s_width,d.width,d.width);
    d.height=BasicStr.parseInteger(s_height,d.height,d.height);
    return d;
  }


  /**
   * Builds the tag from the stored fields. d_ supplies width and height only while one of them is
   * still null. Scene parameters are written only when they differ from their defaults, and series
   * come from M.serie, so unapplied edits in SCA are not included. The result goes through
   * mjaHtml.getHTMLEncoding.
   */
  public
  String toApplet (Dimension d_)
  { String h= "<applet ";
    if (BasicStr.hasContent(nombre))
    h+= "name=\""+nombre+"\"\n        ";
    h+= "code=\"DescartesA.class\"\n";
    h+= "        codebase=\""+codebase+"\"\n";
    h+= "        archive=\"DescartesA.jar";
    if (BasicStr.hasContent(course)) h+=",classes/LMS_Learner.jar";
    h+= "\"\n        MAYSCRIPT\n";
    if (d_!=null&&(s_width==null||s_height==null))
    {  s_width=Integer.toString(d_.width);
        s_height=Integer.toString(d_.height);
    }
    h+= "        width="+s_width+" "+
        "height="+s_height+">\n";

    h+= "   <param name=\"Version\" value=\"1.00\">\n";

    if (BasicStr.hasContent(nombre))
      h+= "   <param name=\"nombre\" value=\""+nombre+"\">\n";
    // The decimal_symbol parameter is written only when the decimal symbol is a point.
    if (".".equals (BasicStr.decimal_symbol)) h+=
      "   <param name=\"decimal_symbol\" value=\".\">\n";

    for (int i=0;i<paramName.length;i++)
    { if (!paramDefault[i].equals(paramContent[i]))
      h+= "   <param name=\""+paramName[i]+
        "\" value=\""+paramContent[i]+"\">\n";
    }
    h+= M.an_cfg.toAppletParams();

    for (int i=0;i<M.serie.length;i++)
    { String s=Integer.toString(i+1); while(s.length()<2) s="0"+s;
      h+= "   <param name=\"SERIE_"+s+"\" "+
          "value=\""+M.serie[i].getHeader()+"\">\n";
    }

    h+= "</applet>\n";

    return mjaHtml.getHTMLEncoding(h);
  }


  /**
   * Off the web, fills ch_series[6] with the default file first, then every .txt file in the
   * "ejercicios" folder under DocPath. The extension test ignores case, so "A.TXT" is listed, and
   * the folder is created if absent. The default is not added twice.
   */
  void updateFiles ()
  {
    if (M.inWeb())
    { // no hay selección
    } else
    { File f= new File (BasicStr.DocPath(M)+File.separator+"ejercicios"+File.separator);
      if (!f.exists()) f.mkdirs();
      File[] fa=f.listFiles();
      ch_series[6].removeAll();
      ch_series[6].add(SeriesConfig.attrDefault[6]);
      for (int i=0;i<fa.length;i++)
      { if (fa[i].getName().toLowerCase().endsWith(".txt") &&
           !fa[i].getName().equals(SeriesConfig.attrDefault[6]))
            ch_series[6].add(fa[i].getName());
      }
      if (sel_ix>=0&&sel_ix<SCA.length)
        ch_series[6].select(SCA[sel_ix].getFileName()); // puede que no esté
    }
  }


  /**
   * Separate from firstTime, which updateSize uses.
   */
  boolean firsttime=true;

  /**
   * On the first call the file component goes into the free RP cell: on the web the typed name and
   * a "ver contenido" button, otherwise the file choice with "guardar como". updateFiles runs
   * first so the choice holds the current files.
   */
  void editSeries()
  {
    // adaptación al entorno web
    updateFiles();
    if (firsttime)
    { if (M.inWeb())
      { b_saveAs.setLabel ("ver contenido");
        RP.add(tf_fileName);
      } else
      { b_saveAs.setLabel ("guardar como");
        RP.add(ch_series[6]);
      }
      firsttime=false;
    }

    updateSeriesTFs();  // inicializa
    setVisible(true);
    toFront();
    requestFocus();
  }

  /**
   * Expresses the code base relative to the document's directory: equal gives "./"; a code base
   * below it gives the remainder, e.g. "lib/". When the document lies deeper, one "../" is added
   * per extra level, e.g. document directory .../a/b/c/ and code base .../a/ give "../../".
   * Anything else returns the full code base.
   */
  public static String getReducedCodeBase (Applet a)
  {
    String ds = a.getDocumentBase().toExternalForm();
    String dd = ds.substring(0, ds.lastIndexOf('/')+1);
    String cd = a.getCodeBase().toExternalForm();

    // Normalize codeBase to a relative URL, if possible:
    if (dd.equals(cd)) cd= "./";
    else if (cd.startsWith(dd))
           cd= cd.substring(dd.length());  // codeBase inside docBase
    else if (dd.startsWith(cd))
    { ds= dd.substring(0, dd.lastIndexOf('/'));
      cd= cd.substring(0, cd.lastIndexOf('/'));
      String h="";
      while (ds.length()>cd.length())
      { ds= ds.substring(0, ds.lastIndexOf('/'));
        h+="../";
      }
      return h;
    }
    return cd;
  }

  // -----------------------------------
  // Interacción
  // -----------------------------------

  public
  void actionPerformed(ActionEvent e)
  {
    // Runs before any button acts, so e.g. copying a series duplicates what the panel currently
    // shows; j is read before the lists change.
    updateSeriesFromPanel();
    int i,k;
    int j= LE.getSelectedIndex();

    if (e.getSource()==b_appletApply)
    { nombre= tf_nombre.getText();
      codebase= tf_codebase.getText();
      s_width=  tf_ancho.getText();
      s_height= tf_alto.getText();
      applyChanges();
    } else if (e.getSource()==b_accept)
    { setVisible(false);
      applyChanges();
      M.configApplied();
      M.restart();
    } else if (e.getSource()==b_close)
    { setVisible(false);
    } else if (e.getSource()==b_apply)
    { applyChanges();
      M.restart();
    } else if (e.getSource()==bLS_new)
    { SeriesConfig h[]= SCA;
      SCA=new SeriesConfig[h.length+1];
      for (i=0;i<h.length;i++) SCA[i]=h[i].cloneSeriesConfig(M,M.parser,M.decimales);
      SCA[SCA.length-1]= new SeriesConfig(M,M.parser,M.decimales,M.inWeb());
      refreshListS(SCA.length-1);
    } else if (e.getSource()==bLS_cpy)
    { i= LS.getSelectedIndex();
      if (i>=0)
      { SeriesConfig h[]= SCA;
        SCA=new SeriesConfig[h.length+1];
        for (k=0;k<h.length;k++) SCA[k]=h[k].cloneSeriesConfig(M,M.parser,M.decimales);
        SCA[SCA.length-1]= h[i].cloneSeriesConfig(M,M.parser,M.decimales);
        refreshListS(SCA.length-1);
      }
    } else if (e.getSource()==bLS_del)
    { i= LS.getSelectedIndex();
      if (i>=0)
      { SeriesConfig h[]= SCA;
        SCA=new SeriesConfig[h.length-1];
        for (k=0;k<SCA.length;k++)
          if (k<i) SCA[k]=h[k].cloneSeriesConfig(M,M.parser,M.decimales);
          else     SCA[k]=h[k+1].cloneSeriesConfig(M,M.parser,M.decimales);
        refreshListS(i);
      }
    } else if (e.getSource()==bLE_del && j>=0)
    { ExerciseConfig hc[]= SCA[sel_ix].exercise;
      SCA[sel_ix].exercise=new ExerciseConfig[hc.length-1];
      for (i=0,k=0;k<SCA[sel_ix].exercise.length;k++)
      { if (i==j) i++;
        SCA[sel_ix].exercise[k]=hc[i++];
      }
      SCA[sel_ix].resetContent();
      refreshListE(Math.min(j,SCA[sel_ix].countExercises()-1));
    } else if (e.getSource()==bLE_new)
    { ExerciseConfig hc[]= SCA[sel_ix].exercise;
      SCA[sel_ix].exercise=new ExerciseConfig[hc.length+1];
      for (i=0;i<hc.length;i++) SCA[sel_ix].exercise[i]= hc[i];
      SCA[sel_ix].exercise[hc.length]= new ExerciseConfig(
        SCA[sel_ix].getRandomVector(),
        SCA[sel_ix].parser,M.decimales);
      SCA[sel_ix].exercise[hc.length].setValues ("Instrucciones","x=0","");
      SCA[sel_ix].resetContent();
      refreshListE(hc.length);
    } else if (e.getSource()==bLE_cpy && j>=0)
    { ExerciseConfig hc[]= SCA[sel_ix].exercise;
      SCA[sel_ix].exercise=new ExerciseConfig[hc.length+1];
      for (i=0;i<hc.length;i++) SCA[sel_ix].exercise[i]= hc[i];
      SCA[sel_ix].exercise[hc.length]= SCA[sel_ix].
        getExercise(LE.getSelectedIndex()).cloneExercise();
      SCA[sel_ix].resetContent();
      refreshListE(hc.length);
    } else if (e.getSource()==b_saveAs)
    { if (M.inWeb())
      { mjaText.showPlainTextFrame ("ejercicios/"+SCA[sel_ix].getFileName(),"aceptar",
          SCA[sel_ix].getContents(), 25,100,false);
      } else
      { String s= mjaText.getInfo("Guardar como...","Guardar:",
          "aceptar","cancelar", false, SCA[sel_ix].getFileName());
        if (BasicStr.hasContent(s))
        { SCA[sel_ix].setFileName(s);
          if (exer_num>=0&&exer_num<SCA[sel_ix].countExercises())
            exerP.apply(SCA[sel_ix].getExercise(exer_num));
          if (SCA[sel_ix].saveContents())
          { updateFiles();
            SCA[sel_ix].setFileName(s);
            refreshListS(sel_ix);
          }
        }
      }
    } else if (e.getSource()==tf_fileName)
    { String s;
      s="";
      for (i=0;i<ch_series.length-1;i++)
        s+=SeriesConfig.attrName[i]+"='"+ch_series[i].getSelectedItem()+"' ";
      s+= SeriesConfig.attrName[6]+"='"+tf_fileName.getText()+"'";
      SCA[sel_ix]= new SeriesConfig (M,M.Tr,M.parser,s,M.decimales,M.inWeb());
      refreshListS(sel_ix);
    } else if (e.getSource()==TF_min||e.getSource()==TF_max)
    { updateSeriesFromPanel();
    }
  }


  /**
   * The editor is created on first use. If it reports the exercise accepted, the series content is
   * reset, the exercise reselected and all changes applied; the result tells whether that
   * happened.
   */
  boolean editExercise(int ix,int iy)
  {
    if (EE==null) EE=new ExerciseEditor(M);
    EE.edit(SCA[ix].getExercise(iy));
    if (EE.accepted()) { SCA[ix].resetContent(); refreshListE(iy); applyChanges(); return true; }
    else return false;
  }

  /**
   * Only SELECTED events act. A new series is loaded only if updateSeriesTFs proceeds. A new
   * exercise first has the panel written into the one still in exer_num. Picking another file
   * renames the series before applyConfig(true), while the same file calls applyConfig(false).
   */
  public
  void itemStateChanged (ItemEvent e)
  {
    updateSeriesFromPanel();

    if (e.getStateChange()==ItemEvent.SELECTED)
    { if (e.getSource()==LS)
      { if (sel_ix != LS.getSelectedIndex())
        { if (updateSeriesTFs()) refreshListS(sel_ix);
        }
      } else if (e.getSource()==LE)
      { exerP.apply(SCA[sel_ix].getExercise(exer_num));
        SCA[sel_ix].resetContent();
        refreshListE(LE.getSelectedIndex());
      } else if (e.getSource()==ch_series[6])
      { boolean b= !SCA[sel_ix].getFileName().equals(ch_series[6].getSelectedItem());
        if  (b)
        { SCA[sel_ix].setFileName(ch_series[6].getSelectedItem());
          SCA[sel_ix].applyConfig(true);
        } else SCA[sel_ix].applyConfig(false);
        refreshListS(sel_ix);
      } else if (e.getSource()==ch_var)
      { updateRandomVarFields();
      }
    }
  }


  public
  void mouseClicked(MouseEvent e)
  {
  }


  /**
   * The spinners split at half height, e.g. a 20-pixel spinner pressed at y=5 moves up. The
   * selected series or exercise is swapped with its neighbour and the selection follows it; moves
   * past either end do nothing.
   */
  public
  void mousePressed(MouseEvent e)
  {
    updateSeriesFromPanel();
    if (e.getSource()==Ssc)
    { if (e.getY() < Ssc.getSize().height/2)
      { if (sel_ix>0&&sel_ix<SCA.length)
        { SeriesConfig si= SCA[sel_ix-1];
          SCA[sel_ix-1]=SCA[sel_ix];
          SCA[sel_ix]=si;
          sel_ix--;
          refreshListS(sel_ix);
        }
      } else
      { if (sel_ix>=0&&sel_ix+1<SCA.length)
        { SeriesConfig si= SCA[sel_ix+1];
          SCA[sel_ix+1]=SCA[sel_ix];
          SCA[sel_ix]=si;
          sel_ix++;
          refreshListS(sel_ix);
        }
      }
    } else if (e.getSource()==Esc)
    { int j= LE.getSelectedIndex();
      if (e.getY() < Esc.getSize().height/2)
      { if (j>0)
        { ExerciseConfig si= SCA[sel_ix].exercise[j-1];
          SCA[sel_ix].exercise[j-1]=SCA[sel_ix].exercise[j];
          SCA[sel_ix].exercise[j]=si;
          SCA[sel_ix].resetContent();
          refreshListE(j-1);
        }
      } else
      { if (j+1<SCA[sel_ix].countExercises())
        { ExerciseConfig si= SCA[sel_ix].exercise[j+1];
          SCA[sel_ix].exercise[j+1]=SCA[sel_ix].exercise[j];
          SCA[sel_ix].exercise[j]=si;
          SCA[sel_ix].resetContent();
          refreshListE(j+1);
        }
      }
    }
  }


  public
  void mouseReleased(MouseEvent e)
  {
  }


  /**
   * Also fires for the spinners, which share this listener, so hovering over them stores the panel
   * too.
   */
  public
  void mouseEntered(MouseEvent e)
  {
    updateSeriesFromPanel();
    if (e.getSource() == lb_scene)
    { cL.show (CP, "scene");
    } else if (e.getSource() == lb_series)
    { cL.show (CP, "series");
    } else if (e.getSource() == lb_applet)
    { cL.show (CP, "applet");
    }
  }


  public
  void mouseExited(MouseEvent e) { }


  public
  void windowOpened(WindowEvent e) { }

  public
  void windowClosed (WindowEvent e) { }

  /**
   * Closing only hides the frame so it can be shown again; destroy disposes it.
   */
  public
  void windowClosing(WindowEvent e) { setVisible(false); }

  public
  void windowActivated(WindowEvent e) {}


  public
  void windowDeactivated(WindowEvent e) {}


  public
  void windowIconified(WindowEvent e) {}


  public
  void windowDeiconified(WindowEvent e) {}
}
