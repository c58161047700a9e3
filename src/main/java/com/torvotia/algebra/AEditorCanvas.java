/*
 * Lets the user solve an equation by dragging one of its terms with the mouse. mousePressed finds
 * the clicked sub-formula of the main formula and the operation or comparison it belongs to, and
 * builds two images of it, one for each side of a divider x (xe). mouseDragged hides the original
 * term, highlights the implicated node and draws the image for the pointer's side on this canvas,
 * on the other canvases in DA.VEC and on DA.MP. mouseReleased fires "formula_dragged" only when
 * the term ends on the opposite side from where it started. performDragOperation then builds the
 * rewritten tree from the node fields that press and release left set, so it relies on that order
 * of calls.
 */
package com.torvotia.algebra;

import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.textedit.EditorCanvas;
import com.torvotia.util.TFont;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class AEditorCanvas extends EditorCanvas
{
	/**
	 * Text colour for the implicated formula and the sister term while a drag is shown; their
	 * background is set to white.
	 */
	public static final Color darkBlue = new Color(0x224488);
	private ANodeConfig an_cfg;
	private Parser parser;
	/**
	 * Multiplication symbol passed to toFormula when the dragged node is turned into a formula;
	 * the constructor replaces this default.
	 */
	private String por_str = "\u00B7";
	private boolean por_siempre = false;
	private boolean parenthesis_always = true;
	private TFont tf;

	/** Creates an AEditorCanvas
	@param da DescartesA owning this canvas
	@param f Frame used to create the offscreen image
	@param trans translator required to construct Formula(s)
	@param p parser required to construct Formula(s)
	@param tf TFont
	@param c background color
	@param ac ANode configuration
	@param por_str multiplication symbol
	@param por_siempre true if multiplication operator must never be omitted
	@param parC true if parenthesis must always be drawn when required
	*/
	public AEditorCanvas(DescartesA da, Frame f, translator trans, Parser p, TFont tf, Color c, ANodeConfig ac, String por_str, boolean por_siempre, boolean parC)
	{
		super(da, f, trans, null, p, tf, c, false, true, true);
		this.DA = da;
		this.tf = tf;
		this.parser = p;
		this.an_cfg = ac;
		this.por_str = por_str;
		this.por_siempre = por_siempre;
		this.parenthesis_always = parC;
	}
	private DescartesA DA;
	private boolean mouseDragged;
	/**
	 * Offset of the press point from the clicked formula's top-left corner. Images are drawn at
	 * pointer minus this offset, so the grabbed spot stays under the pointer; it is widened when a
	 * sign is put in front of the image.
	 */
	private int dx0, dy0;
	private Formula PF; //Formula expresion matemática pulsada
	private Node MN, PN, PNparent, PNsister, RN, IN; //Main Node; Pressed Node; Parent and sister Node; Remaining node; Implicated Node
	private Formula auxFL, auxFR; //dragged formula as drawn on the left and on the right side

	/**
	 * ANode wrappers of the nodes above, built with an_cfg so that the algebra helpers (isComp,
	 * Sum, Div, Num...) can be used on them; ANR is built only on a successful release.
	 */
	private ANode AMN, ANP, ANparent, ANsister, ANR;

	/**
	 * xe is the x of the divider between the two sides: left of or on it means left, right of it
	 * means right.
	 */
	private int xe = 0, ye;
	/**
	 * startedLeft records the side the term was taken from; eraseSign makes the drag also hide the
	 * parent's sign and highlight the sister; isNegative marks a negated term whose operand is
	 * what gets moved.
	 */
	private boolean startedLeft, eraseSign, isNegative;
	/** Routine to start dragging the clicked (Node or Formula) part of Equation
	It also finds out the reference point (first approximation to 'editing area') of the equation
	@param r mouseEvent
	*/
	public void mousePressed(MouseEvent r)
	{
		if(!isEnabled())return;
		mouseDragged = false;

		eraseSign = false;
		PF = null; //no formula found yet
		// The drag logic runs only when no text is being edited and a main formula exists;
		// otherwise the parent canvas handles the press.
		if(!isEditing() && mainF != null)
		{
			IN = null;
			MN = mainF.getNode();
			AMN = new ANode(MN, an_cfg);
			PF = mainF.getFormulaAt(r.getX(), r.getY());
			if(PF!=null)
			{
				PN = PF.getNode(); //belonging to the formula clicked
				PNparent = MN.getParent(PN); //Node parent of it
				// Example: formula at x=40, click at x=52 gives dx0=12.
				dx0 = r.getX()-PF.getLocation().x;
				dy0 = r.getY()-PF.getLocation().y;
				boolean uR = false;
				// When the clicked node is the operand of a unary operator, the operator node is
				// taken instead, so the sign moves together with its term.
				if(PNparent!=null && PNparent.isUnaryOp()){ PN = PNparent; PF = PN.F; PNparent = MN.getParent(PN); uR = true;}
				if(PNparent!=null) //got SOMETHING good enough
				{
					ANparent = new ANode(PNparent, an_cfg);
					ANP = new ANode(PN, an_cfg);

					String symbPlus = "+", symbMinus = "-";
					boolean felicidades = false;
					// The image now starts with the operator, so the offset grows by the width of
					// "-" to keep the click point aligned.
					if(uR)dx0+=PNparent.F.getStringWidth(this, symbMinus);
					startedLeft = true;
					// Copy of the pressed node as a formula; it is used unchanged on both sides
					// unless a case below builds signed or reciprocal versions.
					Formula aux = (PN.cloneNode()).toFormula(parser, false, por_str, por_siempre, parenthesis_always);

					auxFL = aux;
					auxFR = aux;//se repara en el aux F solo cuando está implicado en algún cambio
					// For a comparison the whole comparison is the implicated node, and RN is set
					// to the side the term is not on.
					if(AMN.isComp()) //main node is a comparison
					 {
						IN = MN; // Implicated Node
                        // The pressed node is a whole side of the comparison, so it is moved as it
                        // is.
                        if( MN == PNparent )
                        {
                            if( PN == MN.getRight()[0] ){startedLeft = false; RN=MN.getLeft();}
							else{RN = MN.getRight()[0]; }
                            felicidades = true;
                        }
						else if( MN == MN.getParent(PNparent) )
						{
							// PNparent is a whole side; the term is one operand of it.
							if( PNparent == MN.getRight()[0] ){startedLeft = false; RN=MN.getLeft();}
							else{ RN=MN.getRight()[0]; }
							ANparent = new ANode(PNparent, an_cfg);
							// xe is cleared here and set again at the end only if a case matches.
							xe = 0;
							if( ANparent.isSum() || ANparent.isSub() ) {isNegative = false;
								// unary minus term
								if( PN.getType() == 13 && PN.getSymb() == 18) {isNegative = true; auxFL = (aux = (PN.getRight()[0].cloneNode()).toFormula(parser, false, por_str, por_siempre, parenthesis_always)); auxFR = aux; }
								if(ANparent.isSum())
								{
									eraseSign = true;
									if( PN == PNparent.getRight()[0] )
									{PNsister=PNparent.getLeft();}
									else if( PN == PNparent.getLeft() ){
										PNsister=PNparent.getRight()[0]; }
									// Each side gets its own signed copy. Example for a plain term
									// b in a+b: left image "+b", right image "-b"; a negated term
									// gets "-" and "+" instead.
									auxFL=new Formula(parser, tf); auxFR=new Formula(parser, tf);
									if(isNegative) { auxFL.insertString(symbMinus); auxFR.insertString(symbPlus); }
									else
									{ auxFL.insertString(symbPlus); auxFR.insertString(symbMinus);
									// Shifts by the average of the two sign widths, since either
									// sign may lead the image.
									dx0+=(PNparent.F.getStringWidth(this, symbPlus)+PNparent.F.getStringWidth(this, symbMinus))/2;
									}
									auxFL.insertFormula(aux, false); auxFR.insertFormula(aux, false);
									// Started on the right, so the images swap: the sign is kept
									// on the home side and flipped on the other.
									if(!startedLeft){ Formula aux0 = auxFR; auxFR=auxFL; auxFL=aux0;}
									felicidades=true;
								}
								else if(ANparent.isSub() )//si esta en el R de la Resta opuesto signo
								{
									// Subtrahend of a difference: the home side shows it with "-"
									// and the opposite side with "+" (reversed when negated),
									// whichever side it started on.
									if( PN == PNparent.getRight()[0] )
									{
										eraseSign = true;
										PNsister=PNparent.getLeft();
										if(startedLeft)
										{
											auxFL=new Formula(parser, tf);
                                            if(isNegative) auxFL.insertString(symbPlus);
                                            else { auxFL.insertString(symbMinus);
                                                dx0 += PNparent.F.getStringWidth(this, symbMinus);
                                            }
											auxFL.insertFormula(aux, false);
											auxFR=new Formula(parser, tf);
											if(isNegative) auxFR.insertString(symbMinus);
											else auxFR.insertString(symbPlus);
											auxFR.insertFormula(aux, false);
										}
										else
										{
											auxFR=new Formula(parser, tf);
                                            if(isNegative) auxFR.insertString(symbPlus);
                                            else { auxFR.insertString(symbMinus);
                                                dx0 += PNparent.F.getStringWidth(this, symbMinus);
                                            }
											auxFR.insertFormula(aux, false);
											auxFL=new Formula(parser, tf);
											if(isNegative) auxFL.insertString(symbMinus);
											else auxFL.insertString(symbPlus);
											auxFL.insertFormula(aux, false);
										}
										felicidades=true;
									}
									else if( PN == PNparent.getLeft() )
									{
										// Minuend of a difference: "+" on the home side and "-" on
										// the other. eraseSign stays false, so the parent and
										// sister stay visible.
										PNsister=PNparent.getRight()[0];
										if(startedLeft)
										{
											auxFL=new Formula(parser, tf);
                                            if(isNegative) auxFL.insertString(symbMinus);
                                            else { auxFL.insertString(symbPlus);
                                                dx0 += PNparent.F.getStringWidth(this, symbPlus);
                                            }
											auxFL.insertFormula(aux, false);
											auxFR=new Formula(parser, tf);
											if(isNegative) auxFR.insertString(symbPlus);
											else auxFR.insertString(symbMinus);
											auxFR.insertFormula(aux, false);
										}
										else
										{
											auxFR=new Formula(parser, tf);
											if(isNegative) auxFR.insertString(symbMinus);
											else auxFR.insertString(symbPlus);
											auxFR.insertFormula(aux, false);
											auxFL=new Formula(parser, tf);
                                            if(isNegative) auxFL.insertString(symbPlus);
                                            else { auxFL.insertString(symbMinus);
                                                dx0 += PNparent.F.getStringWidth(this, symbPlus);
                                            }
											auxFL.insertFormula(aux, false);
										}
										felicidades=true;
									}
								}
							}
                            else if(ANparent.isMul()) // el PN es factor y está solo, claro
                            {
                                // A factor of a product keeps its own image on the home side; the
                                // opposite side shows its reciprocal 1/PN.
                                eraseSign = true;
                                if( PN == PNparent.getLeft() )
                                {
                                    PNsister=PNparent.getRight()[0];
                                    if(startedLeft) auxFR = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    else auxFL = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
									felicidades=true;// esta caja hay que borrarla
                                }
                                else if( PN == PNparent.getRight()[0] ) {
                                    PNsister=PNparent.getLeft();
                                    if(startedLeft) auxFR = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    else auxFL = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    felicidades=true;// esta caja hay que borrarla
                                }
                            }
                            else if(ANparent.isDiv()) // el PN es factor y está solo, claro
                            {
                                // Quotients keep the sign visible. A numerator shows 1/PN on the
                                // opposite side, while a denominator shows 1/PN on its home side
                                // and PN itself on the other.
                                eraseSign = false;
                                if( PN == PNparent.getLeft() )
                                {
                                    PNsister=PNparent.getRight()[0];
                                    if(startedLeft) auxFR = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    else auxFL = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
									felicidades=true;
                                }
                                else if( PN == PNparent.getRight()[0] ) {
                                    PNsister=PNparent.getLeft();
                                    if(startedLeft) auxFL = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    else auxFR = (AMN.Div( AMN.Num(1), new ANode(PN, an_cfg) )).N.toFormula();
                                    felicidades=true;
                                }
                                // Raises the drawn image 12 pixels relative to the pointer, since
                                // images are located at pointer y minus dy0.
                                dy0 += 12;
                            }
                     }
					 // Divider is the midpoint of the gap between the two sides. Example: left
					 // side at x=10 with width 50 ends at 60, right side at 80, so
					 // xe=(80+10+50)/2=70.
					 if(felicidades) xe = (MN.getRight()[0].F.getLocation().x+MN.getLeft().F.getLocation().x+MN.getLeft().F.getFormulaWidth(this))/2;
					}
					
					// No comparison case applied, so the drag is treated as swapping the two
					// operands of the parent sum, difference or product; a quotient or any other
					// parent gives no drag.
					if(!felicidades) // try the parent operation itself
				    { //It is the parent that we are assuming
						if( ANparent.isSum() )
						{
							felicidades = true;
						}
						else if( ANparent.isSub() )
						{
							felicidades = true;
						}
						else if( ANparent.isMul() )
						{
							felicidades = true;
						}
						if(felicidades)
						{
							IN = PNparent;
							// Starts on the right when the term is the parent's right operand; RN
							// is the operand it swaps with.
							if( PN == PNparent.getRight()[0] ){ startedLeft = false; RN = PNparent.getLeft(); }
							else { RN = PNparent.getRight()[0]; }
							// Same midpoint rule as for a comparison, between the parent's left
							// operand and its right operand.
							xe = (PNparent.getRight()[0].F.getLocation().x+PNparent.getLeft().F.getLocation().x+PNparent.getLeft().F.getFormulaWidth(this))/2;
						}
					}
					// Both images take the clicked formula's fonts and black text. When no case
					// matched, PF is cleared instead, so dragging and releasing fall back to the
					// parent canvas.
					if(felicidades)
					{
						auxFL.setFonts( PF.getTFont() );
						auxFR.setFonts( PF.getTFont() );
						auxFL.setColors(null, Color.black);
						auxFR.setColors(null, Color.black);
						ye = r.getY();
					}
					else { PF = null; }
				}
			}
		}
		else super.mousePressed(r);
	}
	/** Render the implicated Formula highlighted and draw the dragged formula at the mouse position.
	@param m mouseEvent
	*/
	public void mouseDragged(MouseEvent m)
	{
		if(!isEnabled())return;

		// Only a drag prepared by mousePressed is drawn here; anything else goes to the parent
		// canvas.
		if(isEditing() || PF == null || IN == null) {super.mouseDragged(m);return;}
		mouseDragged = true;
		unmarkSegment();
		// setColors takes background then foreground: the implicated node is shown in dark blue on
		// white.
		IN.F.setColors(Color.white, darkBlue);
		// Hides the parent's operator by drawing it white on white, and highlights the remaining
		// sister operand.
		if(eraseSign){ PNparent.F.setColors(Color.white, Color.white); PNsister.F.setColors(Color.white, darkBlue);}
		// The original term is drawn white on white, so it appears lifted out while its image
		// follows the pointer.
		PF.setColors(Color.white, Color.white);

		Graphics g00 = DA.MP.getGraphics();
		Point pT = getLocation();
		int dY0 = 0;

		// The side of the pointer selects the image: auxFL on or left of xe, auxFR to its right.
		if(m.getX()<=xe){
			// Visits every canvas in DA.VEC except the last, redrawing each and drawing the image
			// in its coordinates. The y offset grows by each canvas's height, which places the
			// image as if those canvases lay stacked above this one, the nearest first.
			for(int i=DA.VEC.size()-2; i>=0; i--)
			{
				AEditorCanvas ec = (AEditorCanvas)DA.VEC.elementAt(i);
				Graphics g = ec.getGraphics();
				Dimension d = ec.getSize();
				dY0+=d.height;
				ec.updateScreen();
				auxFL.locate(this, m.getX()-dx0 , m.getY()-dy0+dY0);
				auxFL.doDraw(g);
				g.dispose();
			}
			updateScreen();
			auxFL.locate(this, m.getX()-dx0, m.getY()-dy0);
			Graphics g0 = this.getGraphics();
			auxFL.doDraw(g0);
			g0.dispose();

			// Clears DA.MP with the equation background colour before drawing the image there.
			g00.setColor(DescartesA.eqBC);
			g00.fillRect(0,0,DA.ScrP.getSize().width-18, DA.ScrP.getSize().height);

			// Converts the canvas position to DA.MP coordinates by adding this canvas's location
			// and the vertical term built from DA.H, DA.dH and the scroll bar value.
			auxFL.locate(this, (m.getX()-dx0)+pT.x+1, (m.getY()-dy0)+pT.y+(DA.H-DA.dH+1-DA.jsb.getValue()) );
			auxFL.doDraw(g00);
		}
		else
		{
			for(int i= DA.VEC.size()-2; i>=0; i--)
			{
				AEditorCanvas ec = (AEditorCanvas)DA.VEC.elementAt(i);
				Graphics g = ec.getGraphics();
				Dimension d = ec.getSize();
				dY0+=d.height;
				ec.updateScreen();
				auxFR.locate(this, m.getX()-dx0 , m.getY()-dy0+dY0);
				auxFR.doDraw(g);
				g.dispose();
			}
			updateScreen();
			auxFR.locate(this, m.getX()-dx0, m.getY()-dy0);
			Graphics g0 = this.getGraphics();
			auxFR.doDraw(g0);
			g0.dispose();

			g00.setColor(DescartesA.eqBC);
			g00.fillRect(0,0,DA.ScrP.getSize().width-18, DA.ScrP.getSize().height);

			auxFR.locate(this, (m.getX()-dx0)+pT.x+1, (m.getY()-dy0)+pT.y+(DA.H-DA.dH+1-DA.jsb.getValue()) );
			auxFR.doDraw(g00);
		}
		g00.dispose();
	} // End of mouseDragged...

	/** Check if the dragged Formula was dropped on the other side, in which case the "formula_dragged" action is fired.
	@param m mouseEvent
	*/
	public void mouseReleased(MouseEvent m)
	{
		if(!isEnabled())return;

		if(isEditing() || PF == null || IN == null) { super.mouseReleased(m); return; }
		// Restores the highlighted node to the normal background and black text before the full
		// redraw.
		IN.F.setColors( getBackground(), Color.black );
		updateScreen(true);

		if(mouseDragged)
		{
			DA.MP.repaint();
			boolean go = false;
			// A move counts only when it crosses xe. Example: with xe=70, a term taken from the
			// left and dropped at x=90 fires the action; dropped at x=65 it does not.
			if(m.getX()>xe && startedLeft) go = true;
			else if(m.getX()<=xe && !startedLeft) go = true;
			if(go)
			{
				// ANR is built here, just before the listeners are told, so performDragOperation
				// sees the node the term was dropped across.
				ANR = new ANode(RN, an_cfg);
				callActionListeners( "formula_dragged" );
			}
		}
	}

	/** Construct node for result operation between ANP and ANR
	*/
	public ANode performDragOperation(boolean generateSumPN1PN2, boolean generateSumPN1Minus, boolean mulByNegative, boolean generateExp2, int inicio_, int fin_, String reference)
	{
		ANode drop = null;
		// Comparison cases are tried first on the main node; if none applies, the operand-swap
		// cases below are used.
		ANode axiom = AMN;
		ANode dropRight = axiom.R;
		ANode dropLeft = axiom.L;

		if( axiom.isComp() )
        {
            // A whole side dropped on the other side leaves zero behind. Example: x = 5 with x
            // dragged right gives 0 = 5 - x; with 5 dragged left it gives x - 5 = 0.
            if( ANP.equals(dropLeft) && ANR.equals(dropRight) )
            { drop = axiom.Equal( axiom.Num(0),  axiom.Sub( dropRight, dropLeft ) ); }
            else if( ANP.equals(dropRight) && ANR.equals(dropLeft) )
            { drop = axiom.Equal( axiom.Sub( dropLeft, dropRight ), axiom.Num(0) ); }
            else if(ANR.equals(dropRight)) {
                // A term of the left side moves to the right with the inverse operation. Example:
                // a+b = c with b dragged gives a = c - b.
                if (dropLeft.isSum()) {
                    if (ANP.equals(dropLeft.R)) {
                        drop = axiom.Equal(dropLeft.L, axiom.Sub(dropRight, dropLeft.R));
                    } else if (ANP.equals(dropLeft.L)) {
                        drop = axiom.Equal(dropLeft.R, axiom.Sub(dropRight, dropLeft.L));
                    }
                } else if (dropLeft.isSub()) {
                    if (ANP.equals(dropLeft.R)) {
                        drop = axiom.Equal(dropLeft.L, axiom.Sum(dropRight, dropLeft.R));
                    } else if (ANP.equals(dropLeft.L)) {
                        // Moving the minuend of a-b = c gives -b = c - a.
                        drop = axiom.Equal(axiom.Minus(dropLeft.R), axiom.Sub(dropRight, dropLeft.L));
                    }
                } else if (dropLeft.isMul()) {
                    if (ANP.equals(dropLeft.L)) {
                        drop = axiom.Equal(dropLeft.R, axiom.Div(dropRight, dropLeft.L));
                    } else if (ANP.equals(dropLeft.R)) {
                        drop = axiom.Equal(dropLeft.L, axiom.Div(dropRight, dropLeft.R));
                    }
                } else if (dropLeft.isDiv()) {
                    if (ANP.equals(dropLeft.L)) {
                        // Moving the numerator of a/b = c gives 1/b = c/a; moving the denominator
                        // gives a = b·c.
                        drop = axiom.Equal(axiom.Div(axiom.Num(1), dropLeft.R), axiom.Div(dropRight, dropLeft.L));
                    } else if (ANP.equals(dropLeft.R)) {
                        drop = axiom.Equal(dropLeft.L, axiom.Mul(dropLeft.R, dropRight));
                    }
                }
            }else if(ANR.equals(dropLeft) ) //pasó algo del izquierdo ...
				{
					if(dropRight.isSum())
					{
						if( ANP.equals(dropRight.L) )
						{
						    // A term of the right side moves to the left. A negated term is added
						    // back as its negation (c + -a = b); otherwise it is subtracted (c - a
						    // = b).
						    if(isNegative)drop = axiom.Equal(   axiom.Sum(dropLeft, axiom.Minus(dropRight.L)), dropRight.R);
							else drop = axiom.Equal(   axiom.Sub(dropLeft, dropRight.L), dropRight.R);
						}
						else if( ANP.equals(dropRight.R) )
						{ drop = axiom.Equal(  axiom.Sub(dropLeft, dropRight.R), dropRight.L );}
					}
					else if(dropRight.isSub())
					{
						if( ANP.equals(dropRight.L) )
						{ drop = axiom.Equal(  axiom.Sub(dropLeft, dropRight.L), axiom.Minus(dropRight.R)); }
						else if( ANP.equals(dropRight.R) )
						{ drop = axiom.Equal(  axiom.Sum(dropLeft, dropRight.R), dropRight.L );}
					}
					else if(dropRight.isMul())
					{
						if( ANP.equals(dropRight.L) )
						{ drop = axiom.Equal(  axiom.Div(dropLeft, dropRight.L), dropRight.R); }
						else if( ANP.equals(dropRight.R) )
						{ drop = axiom.Equal(  axiom.Div(dropLeft, dropRight.R), dropRight.L );}
					}
					else if(dropRight.isDiv())
					{
						if( ANP.equals(dropRight.L) ) {
							// For c = a/b, moving the numerator gives c/a = 1/b; moving the
							// denominator gives c·b = a.
							drop = axiom.Equal(axiom.Div(dropLeft, dropRight.L), axiom.Div(axiom.Num(1), dropRight.R));
						}
						else if( ANP.equals(dropRight.R) )
						{ drop = axiom.Equal(axiom.Mul( dropLeft, dropRight.R),  dropRight.L); }
					}
				}
		}
		// A comparison match is returned as built, without cloning the main node.
		if(drop != null) return drop;

        Node MN0 = null;
        ANode operation = null;
        // Swapping within the parent: the main node is cloned with the parent replaced by the
        // reordered operation. Example: a+b becomes b+a.
        if(ANparent.isSum())
		{
			if( PN == PNparent.getLeft() && RN == PNparent.getRight()[0])
			{
				operation = axiom.Sum(ANR, ANP);
				MN0  = MN.cloneAndSubstitute(PNparent, operation.N);
				drop =  new ANode(MN0, an_cfg);
			}
			if( RN == PNparent.getLeft() && PN == PNparent.getRight()[0])
			{
				operation = axiom.Sum(ANP, ANR);
				MN0  = MN.cloneAndSubstitute(PNparent, operation.N);
				drop =  new ANode(MN0, an_cfg);
			}
		}
		else if(ANparent.isSub()) //combinatorias raras ... al mezclar (Left) negativo explicito
		{
			if( PN == PNparent.getLeft() && RN == PNparent.getRight()[0])
			{
				// A difference a-b is rewritten as -b+a, whichever of its operands was dragged.
				operation = axiom.Sum(axiom.Minus(ANR), ANP);
				MN0  = MN.cloneAndSubstitute(PNparent, operation.N);
				drop =  new ANode(MN0, an_cfg);
			}
			if( RN == PNparent.getLeft() && PN == PNparent.getRight()[0])
			{
				operation = axiom.Sum(axiom.Minus(ANP), ANR);
				MN0  = MN.cloneAndSubstitute(PNparent, operation.N);
				drop =  new ANode(MN0, an_cfg);
			}
		}
        else if(ANparent.isMul())
        {
            if( PN == PNparent.getLeft() && RN == PNparent.getRight()[0])
            {
                // Non-short-circuit OR: the factors swap unless the left one is a number and the
                // right one is not, so 3·x stays while x·3 becomes 3·x.
                if(!PN.isNumber() | RN.isNumber()) operation = axiom.Mul(ANR, ANP);
            }
            else if( RN == PNparent.getLeft() && PN == PNparent.getRight()[0] )
            {
                if(!RN.isNumber() | PN.isNumber()) operation = axiom.Mul(ANP, ANR);
            }
            if(operation!=null ) {
                MN0 = MN.cloneAndSubstitute(PNparent, operation.N);
                drop = new ANode(MN0, an_cfg);
            }
        }

		// Null when nothing matched, for example when the parent is a quotient or the operands are
		// not the ones recorded on release.
		return drop;
	}
}
