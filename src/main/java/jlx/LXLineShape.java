// LXLineShape: a straight line from a start point to an end point; its box is the box of the two
// points. The base of LXLine3d and LXCurveShape, whose extra points come in through handlePoint.
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The two points are the data: the path is rebuilt from them by createPath, and the box (getX,
 * width and so on) is computed from them on each call.
 */
public class LXLineShape extends LXShape
{
	Point2D.Float _startPt = new Point2D.Float(0, 0);
	Point2D.Float _endPt = new Point2D.Float(0, 0);

	// a line is not filled unless asked to
	public LXLineShape(LXShapeContainer c) {
		super(c);
		_drawFill = false;
	}

	public LXLineShape(LXShapeContainer c, LXInspectorPanel clouseau) {
		super(c, clouseau);
		_drawFill = false;
	}

	public LXLineShape(XMLObject r, LXShapeContainer c) {
		super(r, c);
		// A file without drawFl loads unfilled, whatever the superclass read.
		if (r.queryOne("<shape><drawFl>") == null) _drawFill = false;
		XMLObject x = r.queryOne("<shape><stx>");
		if (x != null) _startPt.x = x.getFloatData();
		x = r.queryOne("<shape><sty>");
		// y is read through the same flipY that xmlobject writes it with.
		if (x != null) _startPt.y = flipY(x.getFloatData());
		x = r.queryOne("<shape><edx>");
		if (x != null) _endPt.x = x.getFloatData();
		x = r.queryOne("<shape><edy>");
		if (x != null) _endPt.y = flipY(x.getFloatData());
		// Built once, after all four values are read, so the path matches the final points.
		createPath();
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("stx", start().x);
		root.addChild("sty", flipY(start().y));
		root.addChild("edx", end().x);
		root.addChild("edy", flipY(end().y));
		return root;
	}

	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		if (s instanceof LXLineShape) {
			// Clones so the two shapes never share point objects; without them, moving one shape's
			// start would move the other's too.
			_startPt = (Point2D.Float)((LXLineShape)s).start().clone();
			_endPt = (Point2D.Float)((LXLineShape)s).end().clone();
		}
		createPath();
	}

	public Point2D.Float start() { return _startPt; }
	public Point2D.Float end() { return _endPt; }

	public void setStart(float x, float y) {
		// A locked line ignores the call. The repaint before and after the change redraws both the
		// old and the new area.
		if (locked()) return;
		repaint();
		_startPt.setLocation(x, y);
		createPath();
		repaint();
	}

	public void setEnd(float x, float y) {
		if (locked()) return;
		repaint();
		_endPt.setLocation(x, y);
		createPath();
		repaint();
	}

	public void setStart(Point2D.Float p) { setStart(p.x, p.y); }
	public void setEnd(Point2D.Float p) { setEnd(p.x, p.y); }

	// keeps p itself, with no path rebuild: callers call createPath
	public void replaceStart(Point2D.Float p) { _startPt = p; }
	public void replaceEnd(Point2D.Float p) { _endPt = p; }

	public void createPath() {
		// replaceStart and replaceEnd accept any point, including null; no path is built while
		// either one is null.
		if (_startPt == null || _endPt == null) return;
		GeneralPath p = new GeneralPath();
		p.moveTo(_startPt.x, _startPt.y);
		p.lineTo(_endPt.x, _endPt.y);
		setPath(p);
	}

	/**
	 * Example: start (10, 40) and end (30, 20) give x 10, y 20, width 20 and height 20.
	 */
	public float getX() { return Math.min(start().x, end().x); }
	public float getY() { return Math.min(start().y, end().y); }
	public float width() { return Math.abs(end().x - start().x); }
	public float height() { return Math.abs(end().y - start().y); }

	public void setLocation(float x, float y) {
		// Moves the box's top-left corner to (x, y). For example, a box at (10, 20) moved to (0,
		// 0) offsets both points by (-10, -20).
		offsetLocation(x - getX(), y - getY());
	}

	public void offsetLocation(float dx, float dy) {
		// Each endpoint goes through its own lock check and path rebuild, so the path is built
		// twice.
		setStart(start().x + dx, start().y + dy);
		setEnd(end().x + dx, end().y + dy);
	}

	// every handle point (start, end and a curve's controls) is moved in place
	void transformPoints(AffineTransform at) {
		repaint();
		// Handles are numbered from 1. handlePoint must return the stored point objects, because
		// at.transform(p, p) writes into them; a subclass with more handles has to do the same.
		for (int i = 1; i <= numberOfHandles(); i++) {
			Point2D.Float p = handlePoint(i, 0, 0);
			at.transform(p, p);
		}
		createPath();
		repaint();
	}

	// points are scaled from the top-left of the box; a flat side keeps its points
	public void setSize(float w, float h) {
		if (locked()) return;
		AffineTransform at = AffineTransform.getTranslateInstance(getX(), getY());
		// Example: box x 10, width 20, new width 40 gives a factor of 2, so a point at x 30 goes
		// to 10 + 2 × 20 = 50. A flat side uses factor 1 and so avoids dividing by zero.
		at.scale((width() == 0) ? 1.0f : w / width(), (height() == 0) ? 1.0f : h / height());
		at.translate(-getX(), -getY());
		transformPoints(at);
	}

	public void rotateAboutPointByDegrees(Point2D.Float rpt, float deg) {
		if (locked()) return;
		transformPoints(AffineTransform.getRotateInstance(Math.toRadians(deg), rpt.x, rpt.y));
		// The rotation angle adds up over calls; the points themselves carry the actual turn.
		_rotation += deg;
	}

	// mirrored even when locked, as a curve mirrors its controls
	public void mirrorAboutX(float mx) {
		repaint();
		_startPt.x = 2.0f * mx - _startPt.x;
		_endPt.x = 2.0f * mx - _endPt.x;
		createPath();
		repaint();
		// Mirroring reverses the sense of the turn, so the angle is negated.
		_rotation = -_rotation;
	}

	public void mirrorAboutY(float my) {
		repaint();
		_startPt.y = 2.0f * my - _startPt.y;
		_endPt.y = 2.0f * my - _endPt.y;
		createPath();
		repaint();
		_rotation = -_rotation;
	}

	// start and end scaled, then every point moved by -(x, y); done even when locked
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		_startPt.setLocation(_startPt.x * sc, _startPt.y * sc);
		_endPt.setLocation(_endPt.x * sc, _endPt.y * sc);
		transformPoints(AffineTransform.getTranslateInstance(-x, -y));
		repaintAll();
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		// scalePointFromRectToRect maps each point; both go through setStart and setEnd, so a
		// locked line stays as it is.
		setStart(scalePointFromRectToRect(start(), obr, nbr));
		setEnd(scalePointFromRectToRect(end(), obr, nbr));
	}

	//handles: 1 start, 2 end//
	public int numberOfHandles() { return 2; }

	public Point2D.Float handlePoint(int which, float x, float y) {
		// Returns the live stored points; any other number gets a new point at (x, y) that is not
		// kept.
		if (which == 1) return start();
		if (which == 2) return end();
		return new Point2D.Float(x, y);
	}

	public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
		if (locked()) return;
		int h = slp.getHandle();
		// Handle 0 drags the whole line by the delta, handles 1 and 2 move one end, and other
		// handle numbers do nothing.
		if (h == 0) offsetLocation(slp.getX(), slp.getY());
		else if (h == 1) setStart(start().x + slp.getX(), start().y + slp.getY());
		else if (h == 2) setEnd(end().x + slp.getX(), end().y + slp.getY());
	}

	//EOS magic sheet//
	public String keyForEOSMagicSheetExport() { return "Line"; }
	public Dimension sizeForETCMagicRect() { return path().getBounds().getSize(); }
	public float rotationForETCMagic() { return 0.0f; }

	public void addToEOSMagicSheetItemData(XMLObject datax) {
		LXPathShape.addPathAsFlattenedPolyToEOSMagicSheetItemData(path(), datax);
	}
}
