// LXPathShape: a shape whose path is its data (any GeneralPath); the box follows the path's bounds
// and every geometry change transforms the path itself.
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * The path is the only geometry. After every change createPath recomputes _x, _y, _width and
 * _height from its bounds, and each move, scale, rotate or mirror goes through transformPath,
 * which repaints the old and the new area.
 */
public class LXPathShape extends LXShape
{
	public LXPathShape(LXShapeContainer c) {
		super(c);
	}

	public LXPathShape(XMLObject r, LXShapeContainer c) {
		super(r, c);
		XMLObject x = r.queryOne("<shape><path>");
		// Without a path child, the path set by the superclass stays.
		if (x != null) setPath(pathWithString(x.getData()));
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		if (path() != null) root.addChild("path", stringWithPath(path()));
		return root;
	}

	/**
	 * Segments as letters and numbers, y through the layer's flip: "M x y", "L x y",
	 * "Q x1 y1 x y", "C x1 y1 x2 y2 x y", "Z".
	 */
	public String stringWithPath(GeneralPath p) {
		StringBuffer sb = new StringBuffer();
		PathIterator pit = p.getPathIterator(null);
		float[] coords = new float[6];
		// Indexed by PathIterator's segment constants: MOVETO 0, LINETO 1, QUADTO 2, CUBICTO 3 and
		// CLOSE 4. counts is the number of points per segment. For example, a line from (0,0) to
		// (10,5) with no flip is written "M 0.0 0.0 L 10.0 5.0".
		String[] ops = {"M", "L", "Q", "C", "Z"};
		int[] counts = {1, 1, 2, 3, 0};
		while (!pit.isDone()) {
			int seg = pit.currentSegment(coords);
			if (sb.length() > 0) sb.append(' ');
			sb.append(ops[seg]);
			for (int i = 0; i < counts[seg]; i++) {
				// coords holds x, y pairs, so only the odd entries are flipped.
				sb.append(' ').append(coords[2 * i]).append(' ').append(flipY(coords[2 * i + 1]));
			}
			pit.next();
		}
		return sb.toString();
	}

	public GeneralPath pathWithString(String s) {
		GeneralPath p = new GeneralPath();
		Vector<String> tokens = CTStringUtil.tokensSeparatedByWhitespaceFromString(s);
		int i = 0;
		while (i < tokens.size()) {
			String op = tokens.elementAt(i++);
			// Each op takes 2, 4, 6 or 0 numbers. An unknown token also takes 0 and adds nothing,
			// so it is skipped. A short tail stops parsing and keeps the segments already read.
			int n = op.equals("M") || op.equals("L") ? 2 : (op.equals("Q") ? 4 : (op.equals("C") ? 6 : 0));
			if (i + n > tokens.size()) break;
			float[] v = new float[n];
			for (int k = 0; k < n; k++) {
				v[k] = XMLObject.safeParseFloat(tokens.elementAt(i++));
				// Odd positions are y values, flipped the same way stringWithPath wrote them.
				if (k % 2 == 1) v[k] = flipY(v[k]);
			}
			if (op.equals("M")) p.moveTo(v[0], v[1]);
			else if (op.equals("L")) p.lineTo(v[0], v[1]);
			else if (op.equals("Q")) p.quadTo(v[0], v[1], v[2], v[3]);
			else if (op.equals("C")) p.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]);
			else if (op.equals("Z")) p.closePath();
		}
		return p;
	}

	public void setPath(GeneralPath p) {
		super.setPath(p);
		// The box must follow the new path, which the inherited setter does not do here.
		createPath();
	}

	// the path stays as it is; the box is set to its bounds
	public void createPath() {
		if (path() == null) return;
		Rectangle2D b = path().getBounds2D();
		_x = (float)b.getX();
		_y = (float)b.getY();
		_width = (float)b.getWidth();
		_height = (float)b.getHeight();
	}

	public void transformPath(AffineTransform at) {
		if (path() == null) return;
		repaint();
		// The path is changed in place and then the box is recomputed from it.
		path().transform(at);
		createPath();
		repaint();
	}

	public void offsetLocation(float dx, float dy) {
		if (locked()) return;
		transformPath(AffineTransform.getTranslateInstance(dx, dy));
	}

	public void setLocation(float x, float y) {
		offsetLocation(x - getX(), y - getY());
	}

	public void setSize(float w, float h) {
		if (locked()) return;
		AffineTransform at = AffineTransform.getTranslateInstance(getX(), getY());
		// Example: box x 10, width 20, new width 40 sends x 30 to 10 + 2 × 20 = 50. A zero side
		// keeps factor 1.
		at.scale((width() == 0) ? 1.0f : w / width(), (height() == 0) ? 1.0f : h / height());
		at.translate(-getX(), -getY());
		transformPath(at);
	}

	public void setRotation(float r) {
		if (locked()) return;
		// Rotates by the difference from the current angle about the centre. For example,
		// _rotation 30 with r 90 rotates by 60.
		rotateAboutPointByDegrees(new Point2D.Float(centerX(), centerY()), r - _rotation);
	}

	public void rotateAboutPointByDegrees(Point2D.Float rpt, float deg) {
		if (locked()) return;
		transformPath(AffineTransform.getRotateInstance(Math.toRadians(deg), rpt.x, rpt.y));
		_rotation += deg;
	}

	public void mirrorAboutX(float mx) {
		if (locked()) return;
		// Maps x to 2·mx − x; for example, with mx 50, x 20 goes to 80.
		transformPath(new AffineTransform(-1, 0, 0, 1, 2 * mx, 0));
		_rotation = -_rotation;
	}

	public void mirrorAboutY(float my) {
		if (locked()) return;
		transformPath(new AffineTransform(1, 0, 0, -1, 0, 2 * my));
		_rotation = -_rotation;
	}

	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		// Scales about the origin, then shifts: sc 2 with x 10 maps 15 to 20. There is no lock
		// check and no repaint of the old area before the change.
		if (path() != null) path().transform(new AffineTransform(sc, 0, 0, sc, -x, -y));
		createPath();
		repaintAll();
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		if (locked()) return;
		AffineTransform at = AffineTransform.getTranslateInstance(nbr.x, nbr.y);
		// Maps obr onto nbr. Example: obr (0,0,100,50) and nbr (10,10,200,50) send (50,25) to
		// (110,35). A zero-size side of obr keeps factor 1.
		at.scale((obr.width == 0) ? 1.0 : (double)nbr.width / obr.width, (obr.height == 0) ? 1.0 : (double)nbr.height / obr.height);
		at.translate(-obr.x, -obr.y);
		transformPath(at);
	}

	//EOS magic sheet: a filled path is a polygon, an open one a line//
	public String keyForEOSMagicSheetExport() { return drawFill() ? "Polygon" : "Line"; }
	public Dimension sizeForETCMagicRect() { return path().getBounds().getSize(); }
	public float rotationForETCMagic() { return 0.0f; }

	public void addToEOSMagicSheetItemData(XMLObject datax) {
		addPathAsFlattenedPolyToEOSMagicSheetItemData(path(), datax);
	}

	/**
	 * The path as straight segments, relative to the centre of its bounds (the item's centre):
	 * <m x y/> starts a subpath, <l x y/> draws to a point, <z/> closes.
	 */
	public static void addPathAsFlattenedPolyToEOSMagicSheetItemData(GeneralPath p, XMLObject datax) {
		Rectangle2D b = p.getBounds2D();
		// The flattened iterator gives only move, line and close segments, with curves replaced by
		// lines within 0.5 units.
		PathIterator pit = p.getPathIterator(null, 0.5);
		float[] coords = new float[6];
		while (!pit.isDone()) {
			int seg = pit.currentSegment(coords);
			if (seg == PathIterator.SEG_CLOSE) {
				datax.addChild("z");
			} else {
				XMLObject px = datax.addChild(seg == PathIterator.SEG_MOVETO ? "m" : "l");
				// Example: bounds (0,0,100,50) have centre (50,25), so (0,0) is written as
				// (-50,-25). y is not flipped here.
				px.addAttributeChild("x", (float)(coords[0] - b.getCenterX()));
				px.addAttributeChild("y", (float)(coords[1] - b.getCenterY()));
			}
			pit.next();
		}
	}
}
