/*
 * Holds one series: attributes parsed from its header and exercises read from a text file under
 * ejercicios relative to the page. Each file line is a set of name='value' pairs classified by its
 * first known key. All exercises share the series' randomVector, so newRandomValues changes the
 * values every exercise substitutes. resetContent writes the same line format back into contents,
 * and saveContents writes it to disk only outside the web.
 */
package com.torvotia.algebra;

import com.torvotia.lang.translator;
import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A series of exercises: its attributes, and the contents of its file in the folder ejercicios
 * beside the page: a description, random variables and exercises, a line each.
 */
public class SeriesConfig
{
  /**
   * attrName, attrOptions and attrDefault run in parallel by attribute index; index 6 holds the
   * file name.
   */
  public static final String attrName[]=
  { "orden", "modos", "pasos", "repetir", "instrucciones", "comprobar", "ejercicios"
  };

  public static final String attrOptions[][]=
  { {"secuencial","aleatorio"}, {"1","2"}, {"todos","último"}, {"no","sí"}, {"no","sí"}, {"no","sí"},
    {"ejercicios.txt"}
  };

  public static final String attrDefault[]=
  { "secuencial", "2", "todos", "sí", "sí", "sí", "ejercicios.txt"
  };

  /**
   * Matches name='value' with no whitespace, '=' or quote in the name and no quote in the value,
   * so "orden='aleatorio' pasos='último'" gives two pairs and unquoted values are skipped.
   */
  private static final Pattern PAIR= Pattern.compile ("([^\\s=']+)\\s*=\\s*'([^']*)'");

  /**
   * A copy per series, so updateAttribute never alters the defaults.
   */
  public String attrValue[]= attrDefault.clone ();
  public ExerciseConfig exercise[]= new ExerciseConfig[0];
  public Parser parser;

  private DescartesA da;
  private int decimales;
  private boolean inWeb;
  private String instructions= "";
  private String contents= "";
  /**
   * Passed by reference to each exercise, never copied.
   */
  private Vector<RandomNumber> randomVector= new Vector<RandomNumber> ();

  public SeriesConfig (DescartesA da, Parser parser, int decimales, boolean inWeb)
  { this.da= da;
    this.parser= parser;
    this.decimales= decimales;
    this.inWeb= inWeb;
  }

  /** A series from its header, name='value' pairs of its attributes. */
  public SeriesConfig (DescartesA da, translator tr, Parser parser, String header, int decimales, boolean inWeb)
  { this (da, parser, decimales, inWeb);
    Map<String,String> h= pairs (header);
    // Only values BasicStr.hasContent accepts replace defaults; unknown names are ignored.
    for (int i=0;i<attrName.length;i++)
      if (BasicStr.hasContent (h.get (attrName[i]))) attrValue[i]= h.get (attrName[i]);
  }

  static Map<String,String> pairs (String line)
  { Map<String,String> m= new HashMap<String,String> ();
    Matcher mt= PAIR.matcher (line);
    while (mt.find ()) m.put (mt.group (1), mt.group (2));
    return m;
  }

  public SeriesConfig cloneSeriesConfig (DescartesA da, Parser parser, int decimales)
  { SeriesConfig s= new SeriesConfig (da, parser, decimales, inWeb);
    s.attrValue= attrValue.clone ();
    s.instructions= instructions;
    // The copy gets its own variables with the same drawn values, and its exercises are bound to
    // that new vector, so drawing in one series leaves the other untouched.
    for (RandomNumber r : randomVector) s.randomVector.add (r.cloneRandomNumber ());
    s.exercise= new ExerciseConfig[exercise.length];
    for (int i=0;i<exercise.length;i++)
    { s.exercise[i]= new ExerciseConfig (s.randomVector, parser, decimales);
      s.exercise[i].setValues (exercise[i].getInstructions (), exercise[i].getEquation (), exercise[i].getSolution ());
    }
    s.contents= contents;
    return s;
  }

  public String getHeader ()
  { String h= "";
    // Produces the same name='value' form that pairs reads back.
    for (int i=0;i<attrName.length;i++) h+= (i>0 ? " " : "")+attrName[i]+"='"+attrValue[i]+"'";
    return h;
  }

  public String getIndicator ()
  { return getFileName ()+"  "+instructions;
  }

  public String getFileName () { return attrValue[6]; }
  public void setFileName (String s) { attrValue[6]= s; }
  public String getModos () { return attrValue[1]; }
  public void updateAttribute (int i, String v) { attrValue[i]= v; }

  /** Reads the file when asked; with modos 1 the random values are drawn here, once. */
  public void applyConfig (boolean readFile)
  { if (readFile) readContents ();
    // With modos "1" the values are drawn only here; showExercise does not redraw them.
    if ("1".equals (getModos ())) newRandomValues ();
  }

  /** Draws every random variable's value anew. */
  public void newRandomValues ()
  { for (RandomNumber r : randomVector) r.draw ();
  }

  private void readContents ()
  { String text= "";
    // Resolved against the page's document base, inside the folder ejercicios.
    try (InputStream in= new URL (da.getDocumentBase (), "ejercicios/"+getFileName ()).openStream ())
    { text= new String (in.readAllBytes (), StandardCharsets.UTF_8);
    } catch (IOException e)
    { // no file: an empty series
    }
    // Description, variables and exercises are reset before parsing, so rereading does not
    // accumulate them; an unreadable file leaves the series empty.
    instructions= "";
    randomVector.clear ();
    Vector<ExerciseConfig> ex= new Vector<ExerciseConfig> ();
    // Accepts both \n and \r\n line ends.
    for (String line : text.split ("\\r?\\n"))
    { Map<String,String> m= pairs (line);
      // A line counts as a description, a variable or an exercise by the first of these keys it
      // holds, checked in that order; other lines are ignored, and a later description replaces an
      // earlier one.
      if (m.containsKey ("descripción")) instructions= m.get ("descripción");
      else if (m.containsKey ("variable"))
        resetRandomVar (m.get ("variable"), BasicStr.parseDouble (m.get ("min"), 0, 0),
          BasicStr.parseDouble (m.get ("max"), 0, 0), BasicStr.parseInteger (m.get ("decimales"), 0, 0),
          "sí".equals (m.get ("no_cero")));
      else if (m.containsKey ("ecuación"))
      { ExerciseConfig e= new ExerciseConfig (randomVector, parser, decimales);
        e.setValues (m.getOrDefault ("instrucciones", ""), m.get ("ecuación"), m.getOrDefault ("solución", ""));
        ex.add (e);
      }
    }
    exercise= ex.toArray (new ExerciseConfig[0]);
    // contents is regenerated from what was parsed, not kept as read.
    resetContent ();
  }

  public String getInstructions () { return instructions; }
  public void setInstructions (String s) { instructions= s; }
  public int countExercises () { return exercise.length; }

  /**
   * null outside the exercises' range.
   */
  public ExerciseConfig getExercise (int i)
  { return i>=0 && i<exercise.length ? exercise[i] : null;
  }

  /** Rebuilds the contents text from the description, the variables and the exercises. */
  public void resetContent ()
  { String h= "descripción='"+instructions+"'\n";
    for (RandomNumber r : randomVector)
      h+= "variable='"+r.getName ()+"' min='"+BasicStr.DoubleToString (r.getMin (), r.getDecimals (), false)
        +"' max='"+BasicStr.DoubleToString (r.getMax (), r.getDecimals (), false)+"' decimales='"+r.getDecimals ()
        +"' no_cero='"+(r.isNoZero () ? "sí" : "no")+"'\n";
    for (ExerciseConfig e : exercise)
      h+= "instrucciones='"+e.getInstructions ()+"' ecuación='"+e.getEquation ()+"' solución='"+e.getSolution ()+"'\n";
    contents= h;
  }

  public String getContents () { return contents; }

  /** Outside the web, writes the contents to the series' file. @return true when written */
  public boolean saveContents ()
  { if (inWeb) return false;
    resetContent ();
    try
    { File f= new File (BasicStr.DocPath (da)+File.separator+"ejercicios", getFileName ());
      // Creates the ejercicios folder if it is absent; an existing file is overwritten.
      f.getParentFile ().mkdirs ();
      Files.write (f.toPath (), contents.getBytes (StandardCharsets.UTF_8));
      return true;
    } catch (IOException e)
    { return false;
    }
  }

  public Vector<RandomNumber> getRandomVector () { return randomVector; }

  public boolean isRandomVar (String name) { return getRandomVar (name)!=null; }

  public RandomNumber getRandomVar (String name)
  { for (RandomNumber r : randomVector) if (r.getName ().equals (name)) return r;
    return null;
  }

  public void resetRandomVar (String name, double min, double max, int decimals, boolean noZero)
  { RandomNumber r= new RandomNumber (name, min, max, decimals, noZero);
    // An absent name gives indexOf(null), which is -1, so the variable is appended; an existing
    // one is replaced in place, keeping the order. The new object draws a fresh value.
    int i= randomVector.indexOf (getRandomVar (name));
    if (i>=0) randomVector.set (i, r);
    else randomVector.add (r);
  }

  /**
   * Removing an absent name removes nothing, since the vector holds no null.
   */
  public void deleteRandomVar (String name)
  { randomVector.remove (getRandomVar (name));
  }
}
