/*
 * Holds a symbol's identifier and its outline in one of two forms: a list of path points, or a
 * group of shapes kept either built or as raw XML until a container is supplied. A built group
 * takes precedence over group XML, and group XML over points, both when writing XML and when the
 * group is requested. setWithXML reads back what xmlobject writes, and the copy constructor uses
 * that round trip. Bounds, fit scales and edge coordinates come from the group when one is built
 * and from the points otherwise. Drawable output is either a GeneralPath from the points,
 * transformed to a point, or a positioned LXGroup copy.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

public class LXSymbol
{
	/**
	 * Identifier written as the <id> element and compared by the library's id lookups.
	 */
	String _ident;
	/**
	 * Outline points in drawing order; set to null by setGroup.
	 */
	Vector<LXSymbolPoint> _points;
	/**
	 * Built group; when set it wins over group_xml and the points in xmlobject, in the bounds and
	 * in the min and max methods.
	 */
	LXGroup group = null;
	/**
	 * Unparsed <shape> element, turned into group on the first group(c) call.
	 */
	XMLObject group_xml = null;

	public LXSymbol ()
	{

		this._ident = "";
		this._points = new Vector<LXSymbolPoint> ();
		this.group = null;
	}

	/**
	 * Starts from the empty state, then reads points, id and any group shape from x.
	 */
	public LXSymbol (XMLObject x)
	{

		this ();
		setWithXML (x);
	}

	/**
	 * Copies by writing s to XML and reading it back, so the copy receives exactly what xmlobject
	 * writes.
	 */
	public LXSymbol (LXSymbol s)
	{

		this ();
		setWithXML (s.xmlobject ());
	}

	/**
	 * The id is always written, then at most one of <group> or <points> in order of precedence;
	 * with no group and null points only the id is written.
	 */
	public XMLObject xmlobject ()
	{

		XMLObject root = new XMLObject ("symbol");

		XMLObject child = root.addChild ("id", ident ());

		if (group != null)
		{
			child = root.addChild ("group");
			child.adoptChild (group.xmlobject ());
		}
		else if (group_xml != null)
		{
			child = root.addChild ("group");
			child.adoptChild (group_xml);
		}
		else if (this.points () != null)
		{
			child = root.addChild ("points");
			Iterator<LXSymbolPoint> en = this.points ().iterator ();
    		while (en.hasNext ())
			{
				LXSymbolPoint cpt = en.next ();
				child.adoptChild (cpt.xmlobject ());
			}
			return root;
		}
		return root;
	}

	/**
	 * Points are replaced first; the id and group_xml change only when their elements exist, so
	 * missing ones keep old values and a group already built is not cleared.
	 */
	public void setWithXML (XMLObject x)
	{

		setPointsWithXMLObject (x);

		XMLObject xi = x.queryOne ("<symbol><id>");
		if (xi != null)
		{
			setIdent (xi.getData ());
		}

		xi = x.queryOne ("<symbol><group><shape>");
		if (xi != null)
		{
			this.group_xml = xi;
		}
	}

	/**
	 * With a group (built here from group_xml if needed, using c) the size comes from the group
	 * bounds; otherwise it is the box around all points. The default square gives (-10, -10, 20,
	 * 20); no points give an empty box at 0,0.
	 */
	public Rectangle2D.Float rectangleEnclosingPoints (LXShapeContainer c)
	{
		LXGroup g = group (c);
		if (g != null)
		{
			Rectangle2D.Float rr = new Rectangle2D.Float ();
			Rectangle br = g.bounds ();
			rr.setRect (br.getWidth () / 2, br.getHeight () / 2, br.getWidth (), br.getHeight ());
			return rr;
		}
		else
		{
			float mnx = 0, mny = 0, mxx = 0, mxy = 0;
			boolean first = true;
			Iterator<LXSymbolPoint> en = this.points ().iterator ();
	    	while (en.hasNext ())
			{
				LXSymbolPoint sp = en.next ();
				float cx = sp.x ();
				float cy = sp.y ();
				if (first)
				{
					mnx = cx;
					mny = cy;
					mxx = cx;
					mxy = cy;
					first = false;
				}
				else
				{
					// The else is enough: the first point set both bounds, so a value below the
					// minimum cannot also be above the maximum.
					if (cx < mnx) mnx = cx;
					else if (cx > mxx) mxx = cx;
					if (cy < mny) mny = cy;
					else if (cy > mxy) mxy = cy;
				}
			}
			return new Rectangle2D.Float (mnx, mny, mxx - mnx, mxy - mny);
		}
	}

	/**
	 * Takes the smaller of the height and width ratios so the whole box fits, then caps it at ms.
	 * A 20 by 20 box into 29 by 29 gives 1.45, capped to 0.5 when ms is 0.5; a zero side leaves
	 * its ratio at 1. No container is passed, so a group first built here from group_xml gets
	 * null.
	 */
	public float scaleToFitSize (Dimension ds, float ms)
	{

		Rectangle2D.Float r = rectangleEnclosingPoints (null);
		float h = (float) r.getHeight ();
		float w = (float) r.getWidth ();

		float hs = 1.0f, vs = 1.0f;

		if (h != 0)
		{
			vs = ds.height / h;
		}
		if (w != 0)
		{
			hs = ds.width / w;
		}

		if (vs < hs)
		{
			hs = vs;
		}
		if (hs > ms)
		{
			hs = ms;
		}

		return hs;
	}

	/**
	 * Same fit as scaleToFitSize but from the built group's bounds; this.group must already exist.
	 */
	public float scaleGroupToFitSize (Dimension ds, float ms)
	{
		Rectangle br = this.group.bounds ();
		float h = br.height;
		float w = br.width;

		float hs = 1.0f, vs = 1.0f;

		if (h != 0)
		{
			vs = ds.height / h;
		}
		if (w != 0)
		{
			hs = ds.width / w;
		}

		if (vs < hs)
		{
			hs = vs;
		}
		if (hs > ms)
		{
			hs = ms;
		}

		return hs;
	}

	public String ident ()
	{
		return this._ident;
	}

	public void setIdent (String s)
	{
		this._ident = s;
	}

	public Vector<LXSymbolPoint> points ()
	{
		return this._points;
	}

	public void setPoints (Vector<LXSymbolPoint> pts)
	{
		this._points = pts;
	}

	/**
	 * With no built group, the smallest x over the points, or 0 when there are none; with a group,
	 * minus half its width, as if the group were centred on the origin. maxX, minY and maxY follow
	 * the same pattern.
	 */
	public float minX ()
	{
		float mx = 0.0f;
		if (this.group == null)
		{
			boolean first = true;
			Iterator<LXSymbolPoint> en = this.points ().iterator ();
	    	while (en.hasNext ())
			{
				LXSymbolPoint sp = en.next ();
				if (first)
				{
					mx = sp.x ();
					first = false;
				}
				else
				{
					mx = Math.min (mx, sp.x ());
				}
			}
		}
		else
		{
			Rectangle r = this.group.bounds ();
			mx = (float) -(r.getWidth () / 2);
		}

		return mx;
	}

	public float maxX ()
	{
		float mx = 0.0f;
		if (this.group == null)
		{
			boolean first = true;
			Iterator<LXSymbolPoint> en = points ().iterator ();
	    	while (en.hasNext ())
			{
				LXSymbolPoint sp = en.next ();
				if (first)
				{
					mx = sp.x ();
					first = false;
				}
				else
				{
					mx = Math.max (mx, sp.x ());
				}
			}
		}
		else
		{
			Rectangle r = this.group.bounds ();
			mx = (float) (r.getWidth () / 2);
		}
		return mx;
	}

	public float minY ()
	{
		float mx = 0.0f;
		if (this.group == null)
		{
			boolean first = true;
			Iterator<LXSymbolPoint> en = points ().iterator ();
	    	while (en.hasNext ())
			{
				LXSymbolPoint sp = en.next ();
				if (first)
				{
					mx = sp.y ();
					first = false;
				}
				else
				{
					mx = Math.min (mx, sp.y ());
				}
			}
		}
		else
		{
			Rectangle r = this.group.bounds ();
			mx = (float) -(r.getHeight () / 2);
		}
		return mx;
	}

	public float maxY ()
	{
		float mx = 0.0f;
		if (this.group == null)
		{
			boolean first = true;
			Iterator<LXSymbolPoint> en = points ().iterator ();
	    	while (en.hasNext ())
			{
				LXSymbolPoint sp = en.next ();
				if (first)
				{
					mx = sp.y ();
					first = false;
				}
				else
				{
					mx = Math.max (mx, sp.y ());
				}
			}
		}
		else
		{
			Rectangle r = this.group.bounds ();
			mx = (float) (r.getHeight () / 2);
		}
		return mx;
	}

	/**
	 * Replaces the point list with a fresh one built from each <pt> under <symbol><points>, in
	 * document order.
	 */
	public void setPointsWithXMLObject (XMLObject xo)
	{
		Vector<XMLObject> pxa = xo.query ("<symbol><points><pt>");
		Vector<LXSymbolPoint> pa = new Vector<LXSymbolPoint> ();
		Iterator<XMLObject> en = pxa.iterator ();
    	while (en.hasNext ())
		{
			XMLObject px = en.next ();
			LXSymbolPoint sp = new LXSymbolPoint (px);
			pa.add (sp);
		}
		this.setPoints (pa);
	}

	/**
	 * Stores a copy of g made on g's container and drops group_xml and the points, so only the
	 * group remains.
	 */
	public void setGroup (LXGroup g)
	{
		LXGroup ng = new LXGroup (g.container ());
		ng.setWithShape (g);
		this.group = ng;
		this.group_xml = null;
		this.setPoints (null);
	}

	/**
	 * Builds the group from group_xml on the first call and caches it; later calls return the
	 * cached group whatever c they pass. Null when there is neither.
	 */
	public LXGroup group (LXShapeContainer c)
	{
		if (this.group != null)
		{
			return this.group;
		}
		else if (this.group_xml != null)
		{
			this.group = new LXGroup (this.group_xml, c);
			return this.group;
		}
		return null;
	}

	/**
	 * Centres and rotates a copy so the cached group is never moved; the rotation given is rotate
	 * minus 90. Null when there is no group.
	 */
	public LXGroup group (Point2D.Float pt, double rotate, LXShapeContainer c)
	{
		LXGroup g = group (c);
		LXGroup rg = g;
		if (g != null)
		{
			rg = new LXGroup (c);
			rg.setWithShape (g);
			rg.centerOnPoint (pt);
			rg.setRotation ((float) (rotate - 90.0));
		}
		return rg;
	}

	/**
	 * Scales the copy by its object bounds before rotating and centring, so centring uses the
	 * final size. Width and height are ints, so 40 times 0.5 gives 20 and 25 times 0.5 gives 12.
	 */
	public LXGroup group (Point2D.Float pt, double rotate, double scale, LXShapeContainer c)
	{
		LXGroup g = group (c);
		LXGroup rg = g;
		if (g != null)
		{
			rg = new LXGroup (c);
			rg.setWithShape (g);
			if (scale != 1.0)
			{
				Rectangle gr = rg.boundsFromObjects ();
				Rectangle grs = new Rectangle (gr);
				grs.width *= scale;
				grs.height *= scale;
				rg.scaleObjectFromRectToRect (gr, grs);
			}
			rg.setRotation ((float) (rotate - 90.0));
			rg.centerOnPoint (pt);
		}
		return rg;
	}

	/**
	 * Example: bounds 60 by 40 into 29 by 29 with min_scale 0.5 give ratios 0.725 and 0.483; the
	 * smaller wins and rounding yields 29 by 19.
	 */
	public LXGroup group (Point2D.Float pt, Dimension sz, float min_scale, LXShapeContainer c)
	{
		LXGroup g = group (c);
		LXGroup rg = g;
		if (g != null)
		{
			// The group(c) call above has built this.group, which scaleGroupToFitSize reads
			// directly.
			float sc = scaleGroupToFitSize (sz, min_scale);
			rg = new LXGroup (c);
			rg.setWithShape (g);

			Rectangle gr = rg.bounds ();
			Rectangle grs = new Rectangle (gr);
			if (sc != 1.0)
			{
				grs.width = Math.round (sc * grs.width);
				grs.height = Math.round (sc * grs.height);
				// Text-field resizing is switched on only for this one scaling call and off again
				// right after.
				LXTextField.setResizeOnScaleBounds (true);
				rg.scaleObjectFromRectToRect (gr, grs);
				LXTextField.setResizeOnScaleBounds (false);
			}

			rg.centerOnPoint (pt);
		}
		return rg;
	}

	/**
	 * Each point appends its own segment to one new path, so point order is drawing order.
	 */
	public GeneralPath path ()
	{

		GeneralPath gp = new GeneralPath ();

		Iterator<LXSymbolPoint> en = this.points ().iterator ();
    	while (en.hasNext ())
		{
			LXSymbolPoint sp = en.next ();
			sp.addToPath (gp);
		}
		return gp;
	}

	/**
	 * Same walk as path, using each point's DXF form.
	 */
	public GeneralPath pathForDXF ()
	{

		GeneralPath gp = new GeneralPath ();

		Iterator<LXSymbolPoint> en = this.points ().iterator ();
    	while (en.hasNext ())
		{
			LXSymbolPoint sp = en.next ();
			sp.addToPathForDXF (gp);
		}
		return gp;
	}

	public GeneralPath pathAtPointWithRotation (Point2D.Float pt, double rotate)
	{

		return pathAtPointWithRotation (path (), pt, rotate);
	}

	public GeneralPath pathForDXFAtPointWithRotation (Point2D.Float pt, double rotate)
	{

		return pathAtPointWithRotation (pathForDXF (), pt, rotate);
	}

	/**
	 * Rotates about the origin first, then translates, so the symbol turns about its own origin
	 * before moving to pt; rotate is in radians as AffineTransform expects. gp itself is changed
	 * and returned.
	 */
	public GeneralPath pathAtPointWithRotation (GeneralPath gp, Point2D.Float pt, double rotate)
	{

		AffineTransform at = AffineTransform.getRotateInstance (rotate);
		gp.transform (at);
		at = AffineTransform.getTranslateInstance (pt.getX (), pt.getY ());
		gp.transform (at);

		return gp;
	}

	/**
	 * Works on a fresh path; translating last keeps pt from being scaled or rotated, and a uniform
	 * scale about the origin gives the same result before or after the rotation.
	 */
	public GeneralPath pathAtPointWithRotationAndScale (Point2D.Float pt, double rotate, double scale)
	{

		GeneralPath gp = path ();
		AffineTransform at = AffineTransform.getRotateInstance (rotate);
		gp.transform (at);
		at = AffineTransform.getScaleInstance (scale, scale);
		gp.transform (at);
		at = AffineTransform.getTranslateInstance (pt.getX (), pt.getY ());
		gp.transform (at);

		return gp;
	}

	/**
	 * Fits the point box into sz, capped by min_scale, and places it unrotated at pt.
	 */
	public GeneralPath pathAtPointWithSize (Point2D.Float pt, Dimension sz, float min_scale)
	{

		float sc = scaleToFitSize (sz, min_scale);

		return pathAtPointWithRotationAndScale (pt, 0, sc);
	}

	/**
	 * A 20 by 20 square centred on the origin: a start point with the default op, then four LINE
	 * points, the last returning to (-10, -10).
	 */
	public static LXSymbol defaultSymbol ()
	{

		LXSymbol lxs = new LXSymbol ();
		LXSymbolPoint sp = new LXSymbolPoint ();
		sp.setX (-10);
		sp.setY (-10);
		lxs.points ().addElement (sp);

		sp = new LXSymbolPoint ();
		sp.setOp (LXSymbolPoint.LINE);
		sp.setX (10);
		sp.setY (-10);
		lxs.points ().addElement (sp);

		sp = new LXSymbolPoint ();
		sp.setOp (LXSymbolPoint.LINE);
		sp.setX (10);
		sp.setY (10);
		lxs.points ().addElement (sp);

		sp = new LXSymbolPoint ();
		sp.setOp (LXSymbolPoint.LINE);
		sp.setX (-10);
		sp.setY (10);
		lxs.points ().addElement (sp);

		sp = new LXSymbolPoint ();
		sp.setOp (LXSymbolPoint.LINE);
		sp.setX (-10);
		sp.setY (-10);
		lxs.points ().addElement (sp);

		return lxs;
	}

	/**
	 * Moves ps itself so its bounds centre sits at the origin, then copies its segments into
	 * points; ax and ay keep the last move-to so a close can return there.
	 */
	public static LXSymbol symbolWithPathShape (LXPathShape ps)
	{

		LXSymbol lxs = new LXSymbol ();

		Point2D.Float pscpt = GraphicUtil.floatCenterOfRectangle (ps.bounds ());
		ps.offsetLocation (-pscpt.x, -pscpt.y);

		PathIterator pit = ps.path ().getPathIterator (null);
		float coords[] = new float[6];

		float ax = 0, ay = 0;
		while (!pit.isDone ())
		{

			// coords holds up to three x,y pairs; which ones are valid depends on the segment
			// type.
			int seg = pit.currentSegment (coords);
			if (seg == PathIterator.SEG_MOVETO)
			{
				LXSymbolPoint sp = new LXSymbolPoint ();
				sp.setX (coords[0]);
				sp.setY (coords[1]);
				ax = coords[0];
				ay = coords[1];
				lxs.points ().addElement (sp);
			}
			else if (seg == PathIterator.SEG_LINETO)
			{
				LXSymbolPoint sp = new LXSymbolPoint ();
				sp.setOp (LXSymbolPoint.LINE);
				sp.setX (coords[0]);
				sp.setY (coords[1]);
				lxs.points ().addElement (sp);
			}
			else if (seg == PathIterator.SEG_CUBICTO)
			{
				// A cubic becomes three points: control one, control two and the curve end.
				// Quadratic segments add nothing.
				LXSymbolPoint sp = new LXSymbolPoint ();
				sp.setOp (LXSymbolPoint.CONTROL_ONE);
				sp.setX (coords[0]);
				sp.setY (coords[1]);
				lxs.points ().addElement (sp);
				sp = new LXSymbolPoint ();
				sp.setOp (LXSymbolPoint.CONTROL_TWO);
				sp.setX (coords[2]);
				sp.setY (coords[3]);
				lxs.points ().addElement (sp);
				sp = new LXSymbolPoint ();
				sp.setOp (LXSymbolPoint.CURVE_END);
				sp.setX (coords[4]);
				sp.setY (coords[5]);
				lxs.points ().addElement (sp);

			}
			else if (seg == PathIterator.SEG_CLOSE)
			{
				// close the subpath with a line back to its starting point
				LXSymbolPoint sp = new LXSymbolPoint ();
				sp.setOp (LXSymbolPoint.LINE);
				sp.setX (ax);
				sp.setY (ay);
				lxs.points ().addElement (sp);
			}

			pit.next ();
		}

		return lxs;
	}
}
