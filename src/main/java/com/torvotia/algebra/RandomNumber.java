package com.torvotia.algebra;

/** A named random variable and the value last drawn for it. */
public class RandomNumber
{
  private String name;
  private double min, max, value;
  private int decimals;
  private boolean noZero;

  public RandomNumber (String name, double min, double max, int decimals, boolean noZero)
  { this.name= name;
    this.min= min;
    this.max= max;
    this.decimals= decimals;
    this.noZero= noZero;
    // Drawn at construction, so value always holds a drawn number.
    draw ();
  }

  /** A value between min and max with the given decimals; not 0 when noZero and the range allows. */
  public void draw ()
  { double f= Math.pow (10, decimals);
    do
      value= Math.round ((min+Math.random ()*(max-min))*f)/f;
    while (noZero && value==0 && (min!=0 || max!=0));
  }

  public RandomNumber cloneRandomNumber ()
  { RandomNumber r= new RandomNumber (name, min, max, decimals, noZero);
    // The copy keeps this value instead of its own fresh draw.
    r.value= value;
    return r;
  }

  public String getName () { return name; }
  public double getMin () { return min; }
  public double getMax () { return max; }
  public int getDecimals () { return decimals; }
  public boolean isNoZero () { return noZero; }
  public double getValue () { return value; }
}
