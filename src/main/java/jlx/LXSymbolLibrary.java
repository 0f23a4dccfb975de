/*
 * Keeps an ordered list of symbols loaded from the <symbol> children of a <symbols> root and finds
 * them by index or identifier. As a symbol provider it lays each symbol's path out in a grid for
 * the palette and gives identifiers as tooltips. It keeps no selection: it reports index 0 and
 * ignores selection and double-click events.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Vector;

public class LXSymbolLibrary implements LXSymbolProvider
{
	Vector<LXSymbol> _symbols;

	public LXSymbolLibrary ()
	{

		this._symbols = new Vector<LXSymbol> ();
	}

	/**
	 * Replaces any list with the symbols found in xo; addSymbolsWithXMLRoot appends to the list
	 * instead.
	 */
	public LXSymbolLibrary (XMLObject xo)
	{

		Vector<XMLObject> lx = xo.query ("<symbols><symbol>");
		Vector<LXSymbol> nv = new Vector<LXSymbol> ();
		for (int i = 0; i < lx.size (); i++)
		{
			XMLObject px = lx.elementAt (i);
			LXSymbol ls = new LXSymbol (px);
			nv.addElement (ls);
		}
		setSymbols (nv);
	}

	public void addSymbolsWithXMLRoot (XMLObject xo)
	{

		Vector<XMLObject> lx = xo.query ("<symbols><symbol>");
		Vector<LXSymbol> nv = new Vector<LXSymbol> ();
		for (int i = 0; i < lx.size (); i++)
		{
			XMLObject px = lx.elementAt (i);
			LXSymbol ls = new LXSymbol (px);
			nv.addElement (ls);
		}
		addSymbolsFromVector (nv);
	}

	public Vector<LXSymbol> symbols ()
	{
		return this._symbols;
	}

	public void setSymbols (Vector<LXSymbol> v)
	{
		this._symbols = v;
	}

	public void addSymbolsFromVector (Vector<LXSymbol> sv)
	{
		symbols ().addAll (sv);
	}

	public LXSymbol symbolAtIndex (int i)
	{
		return symbols ().elementAt (i);
	}

	/**
	 * Returns the first match, so with duplicate identifiers later symbols are never found; -1
	 * when none matches.
	 */
	public int indexOfSymbolWithID (String sid)
	{
		int n = symbols ().size ();
		for (int i = 0; i < n; i++)
		{
			LXSymbol s = symbols ().elementAt (i);
			if (sid.equals (s.ident ()))
			{
				return i;
			}
		}
		return -1;
	}

	public LXSymbol symbolForID (String sid)
	{
		int n = symbols ().size ();
		for (int i = 0; i < n; i++)
		{
			LXSymbol s = symbols ().elementAt (i);
			if (sid.equals (s.ident ()))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Each symbol is fitted into a square two units smaller than a cell, capped at scale, and
	 * centred at cp. After width symbols cp returns to the first column one row down: with ip
	 * (20.5, 20.5), width 4 and space 31 the fifth symbol lands at (20.5, 51.5).
	 */
	@Override
	public Vector<Object> pathArray (Point2D ip, int width, double space, double scale)
	{

		Vector<Object> pa = new Vector<Object> ();

		Point2D.Float cp = new Point2D.Float ();
		cp.setLocation (ip.getX (), ip.getY ());

		// The cast truncates space before subtracting 2, so 31.9 gives 29.
		Dimension dm = new Dimension ((int) space - 2, (int) space - 2);

		int cc = 0;
		for (int i = 0; i < this._symbols.size (); i++)
		{
			LXSymbol ps = this._symbols.elementAt (i);

			pa.addElement (ps.pathAtPointWithSize (cp, dm, (float) scale));

			if (++cc == width)
			{
				cp.setLocation (ip.getX (), cp.getY () + space);
				cc = 0;
			}
			else
			{
				cp.setLocation (cp.getX () + space, cp.getY ());
			}
		}

		return pa;

	}

	@Override
	public int indexOfSelectedSymbol ()
	{
		return 0;
	}

	@Override
	public void symbolSelectionChanged (int index)
	{
	}

	@Override
	public void symbolDoubleClicked ()
	{
	}

	/**
	 * Out-of-range indexes, such as a row past the last symbol, give null.
	 */
	@Override
	public String toolTipTextForIndex (int index) {
	    
	    if (index >= 0 && index < symbols().size())
	    {
	        return symbolAtIndex(index).ident();
	    }
        
        return null;
	}
}
