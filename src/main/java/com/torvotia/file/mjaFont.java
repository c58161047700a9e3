package com.torvotia.file;

import java.awt.Font;

/** The fonts the configuration windows derive theirs from. */
public class mjaFont
{
  public static final Font SansSerif= new Font ("SansSerif", Font.PLAIN, 12);
  public static final Font Monospaced= new Font ("Monospaced", Font.PLAIN, 12);
  /** AWT's own monospaced font. */
  public static final Font AWTMono= new Font (Font.MONOSPACED, Font.PLAIN, 12);
}
