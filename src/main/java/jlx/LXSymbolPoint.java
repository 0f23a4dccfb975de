// LXSymbolPoint: one point of a symbol's outline with its op: 0 starts a subpath, 1 draws a line to
// it, 4 and 5 are the first and second control points of a cubic curve that 6 ends.
// XML: <pt><x>..</x><y>..</y><op>..</op></pt> (op left out for 0).
package jlx;

import LXXML.XMLObject;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class LXSymbolPoint
{
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int CONTROL_ONE = 4;
	public static final int CONTROL_TWO = 5;
	public static final int CURVE_END = 6;

	// control points waiting for the curve end; a symbol's points go into one path at a time
	static Point2D.Float pendingOne = new Point2D.Float();
	static Point2D.Float pendingTwo = new Point2D.Float();

	float _x;
	float _y;
	/**
	 * Defaults to MOVE, so a point read from XML without an op child starts a subpath, matching
	 * xmlobject, which leaves op out for MOVE.
	 */
	int _op = MOVE;

	public LXSymbolPoint() {
	}

	/**
	 * A missing x, y or op child leaves 0, 0 or MOVE.
	 */
	public LXSymbolPoint(XMLObject xo) {
		XMLObject x = xo.oneChildWithIdent("x");
		if (x != null) _x = x.getFloatData();
		x = xo.oneChildWithIdent("y");
		if (x != null) _y = x.getFloatData();
		x = xo.oneChildWithIdent("op");
		if (x != null) _op = x.getIntData();
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("pt");
		root.addChild("x", _x);
		root.addChild("y", _y);
		if (_op != MOVE) root.addChild("op", _op);
		return root;
	}

	public float x() { return _x; }
	public float y() { return _y; }
	public int op() { return _op; }
	public void setX(float x) { _x = x; }
	public void setY(float y) { _y = y; }
	public void setOp(int op) { _op = op; }

	/**
	 * Adds this point to p by its op; a line or curve end with nothing before it starts the path.
	 */
	public void addToPath(GeneralPath p) {
		// Control points only record their place in the shared pendingOne and pendingTwo; the
		// CURVE_END point then draws the curve from them, so a symbol's points must reach the path
		// in order: one, two, end.
		if (_op == CONTROL_ONE) pendingOne.setLocation(_x, _y);
		else if (_op == CONTROL_TWO) pendingTwo.setLocation(_x, _y);
		else if (_op == MOVE || p.getCurrentPoint() == null) p.moveTo(_x, _y);
		else if (_op == LINE) p.lineTo(_x, _y);
		else if (_op == CURVE_END) p.curveTo(pendingOne.x, pendingOne.y, pendingTwo.x, pendingTwo.y, _x, _y);
	}

	/**
	 * Like addToPath, but a curve becomes straight lines (DXF polylines hold no curves).
	 */
	public void addToPathForDXF(GeneralPath p) {
		// A curve end with no current point goes to addToPath, which moves there instead.
		if (_op == CURVE_END && p.getCurrentPoint() != null) {
			Point2D cp = p.getCurrentPoint();
			CubicCurve2D.Float cc = new CubicCurve2D.Float((float)cp.getX(), (float)cp.getY(), pendingOne.x, pendingOne.y, pendingTwo.x, pendingTwo.y, _x, _y);
			// A flatness of 0.5 splits the curve into straight segments that stay within 0.5 units
			// of it.
			PathIterator pit = cc.getPathIterator(null, 0.5);
			float[] coords = new float[6];
			// The first segment is the move to the curve's start, where the path already stands,
			// so it is skipped; each later segment is a line whose end lies in coords[0] and
			// coords[1].
			pit.next();
			while (!pit.isDone()) {
				pit.currentSegment(coords);
				p.lineTo(coords[0], coords[1]);
				pit.next();
			}
		} else {
			addToPath(p);
		}
	}
}
