package com.torvotia.descgui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** An up arrow over a down arrow; its owner reads which half was pressed. */
public class spinnerControl extends Canvas
{
  public Dimension getPreferredSize ()
  { return new Dimension (16, 24);
  }

  public void paint (Graphics g)
  { Dimension d= getSize ();
    int m= d.width/2, h= d.height/2;
    g.setColor (Color.darkGray);
    // The up triangle fills the top half and the down triangle the bottom, each inset 2 pixels
    // from the edges and the middle.
    g.fillPolygon (new int[] {2, m, d.width-2}, new int[] {h-2, 2, h-2}, 3);
    g.fillPolygon (new int[] {2, m, d.width-2}, new int[] {h+2, d.height-2, h+2}, 3);
  }
}
