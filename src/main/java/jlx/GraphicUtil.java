// GraphicUtil: 2-D geometry, font and colour helpers. Degrees: 0 along +x, positive turning from
// +x toward +y (atan2 of dy, dx); rotatePointAboutPointByDegrees alone turns the other way, from
// +x toward -y, as in the document's y-up world.
package jlx;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class GraphicUtil {

	public static Font sansFontWithSize(int size) {
		// Font.SANS_SERIF is a logical family, so the actual face depends on the platform.
		return new Font(Font.SANS_SERIF, Font.PLAIN, size);
	}

	public static double distanceBetweenPoints(Point2D.Float a, Point2D.Float b) {
		return Point2D.distance(a.x, a.y, b.x, b.y);
	}

	// direction from a to b
	public static float degreesBetweenPoints(Point2D.Float a, Point2D.Float b) {
		// atan2 gives values from -180 to 180; normalizeDegrees maps them to 0..360.
		return (float)Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
	}

	// p moved len along the direction deg
	public static Point2D.Float pointFromStartWithLengthDirection(Point2D.Float p, float len, float deg) {
		double r = Math.toRadians(deg);
		// p (0,0) with len 10 and deg 90 gives about (0,10). cos 90 is not exactly zero in double,
		// so expect tiny offsets.
		return new Point2D.Float((float)(p.x + len * Math.cos(r)), (float)(p.y + len * Math.sin(r)));
	}

	public static Point2D.Float rotatePointAboutPointByDegrees(float x, float y, Point2D.Float anchor, float deg) {
		double r = Math.toRadians(deg);
		double c = Math.cos(r), s = Math.sin(r);
		double dx = x - anchor.x, dy = y - anchor.y;
		// (1,0) about (0,0) by 90 gives c = 0 and s = 1, so x = 0 and y = -1.
		return new Point2D.Float((float)(anchor.x + dx * c + dy * s), (float)(anchor.y - dx * s + dy * c));
	}

	public static Point2D.Float rotatePointAboutPointByDegrees(Point2D.Float p, Point2D.Float anchor, float deg) {
		return rotatePointAboutPointByDegrees(p.x, p.y, anchor, deg);
	}

	// into 0 <= d < 360
	public static float normalizeDegrees(float d) {
		// Java's % keeps the sign of d, so -30 gives -30 here and 330 after the next line.
		float n = d % 360f;
		if (n < 0) n += 360f;
		// A tiny negative such as -0.00001 plus 360 rounds to 360f in float precision; this maps
		// it to 0.
		if (n >= 360f) n -= 360f;
		return n;
	}

	// the smallest whole-pixel rectangle holding both points
	public static Rectangle rectangleFromTwoPoints(Point2D.Float a, Point2D.Float b) {
		// floor and ceil widen to whole pixels: (1.5,2.2) and (3.1,0.4) give x 1, y 0, width 3,
		// height 3.
		int x0 = (int)Math.floor(Math.min(a.x, b.x));
		int y0 = (int)Math.floor(Math.min(a.y, b.y));
		int x1 = (int)Math.ceil(Math.max(a.x, b.x));
		int y1 = (int)Math.ceil(Math.max(a.y, b.y));
		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	public static Point2D.Float floatCenterOfRectangle(Rectangle r) {
		// Dividing by 2f keeps half pixels: a width of 5 puts the centre 2.5 from x.
		return new Point2D.Float(r.x + r.width / 2f, r.y + r.height / 2f);
	}

	public static Point2D.Float centerOfPoints(Point2D.Float a, Point2D.Float b) {
		return new Point2D.Float((a.x + b.x) / 2f, (a.y + b.y) / 2f);
	}

	/**
	 * One barb of an arrowhead at tip: len long, aimed from tip toward from, turned by deg.
	 */
	public static Point2D.Float arrowPointFromPoints(Point2D.Float tip, Point2D.Float from, float len, float deg) {
		// The direction from tip to from points back along the line. Calling with +deg and then
		// -deg gives the two barbs.
		return pointFromStartWithLengthDirection(tip, len, degreesBetweenPoints(tip, from) + deg);
	}

	public static boolean pointsAreEqual(Point2D.Float a, Point2D.Float b) {
		// Two nulls count as equal and one null as unequal; coordinates are compared exactly, with
		// no tolerance.
		if (a == null || b == null) return a == b;
		return a.x == b.x && a.y == b.y;
	}

	// c moved toward white by f (0 unchanged, 1 white); alpha kept
	public static Color lighterColor(Color c, float f) {
		// Red 100 with f 0.5 gives 100 + round(77.5) = 178. The min calls cap the sum when f is
		// above 1.
		int r = c.getRed() + Math.round((255 - c.getRed()) * f);
		int g = c.getGreen() + Math.round((255 - c.getGreen()) * f);
		int b = c.getBlue() + Math.round((255 - c.getBlue()) * f);
		return new Color(Math.min(255, r), Math.min(255, g), Math.min(255, b), c.getAlpha());
	}
}
