// LXDocumentWorldSpace: the page of a document and how its coordinates are shown (origin, flip, units).
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Locale;

/**
 * Document units are points (72 to the inch). Shown values are measured from the origin, with y
 * counted up from the bottom of the page when flip is set. The 3D faces use document units
 * divided by the scale conversion factor.
 */
public class LXDocumentWorldSpace {
	/**
	 * Page size in document units. Width and height are ints, so sizes read from XML are whole
	 * points.
	 */
	Dimension _size;
	float _originx;
	float _originy;
	boolean _flip;
	float _lxglfactor;

	public LXDocumentWorldSpace() {
		// 17 x 11 inch at 72
		_size = new Dimension(1224, 792);
		_originx = 0.0f;
		_originy = 0.0f;
		_flip = true;
		_lxglfactor = 1.0f;
	}

	/**
	 * Missing children keep the defaults.
	 */
	public LXDocumentWorldSpace(XMLObject r) {
		this();
		XMLObject x = r.oneChildWithIdent("width");
		// Updates in place the Dimension that this() made.
		if (x != null) _size.width = x.getIntData();
		x = r.oneChildWithIdent("height");
		if (x != null) _size.height = x.getIntData();
		x = r.oneChildWithIdent("originx");
		if (x != null) _originx = x.getFloatData();
		x = r.oneChildWithIdent("originy");
		if (x != null) _originy = x.getFloatData();
		x = r.oneChildWithIdent("flip");
		if (x != null) _flip = x.getBooleanData();
		x = r.oneChildWithIdent("glscale");
		// A zero or negative scale is ignored and 1 is kept, since 3D units are divided by this
		// factor.
		if (x != null && x.getFloatData() > 0) _lxglfactor = x.getFloatData();
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("world");
		root.addChild("width", _size.width);
		root.addChild("height", _size.height);
		root.addChild("originx", _originx);
		root.addChild("originy", _originy);
		root.addChild("flip", _flip);
		root.addChild("glscale", _lxglfactor);
		return root;
	}

	public Dimension size() { return _size; }

	public float originX() { return _originx; }
	public float originY() { return _originy; }
	/**
	 * A new point on each call, so changing it does not move the origin.
	 */
	public Point2D.Float origin() { return new Point2D.Float(_originx, _originy); }

	public boolean flip() { return _flip; }

	/**
	 * Its own inverse: with a height of 792, 100 becomes 692 and 692 becomes 100.
	 */
	public float flipYIfNeeded(float y) {
		if (_flip) return _size.height - y;
		return y;
	}

	/**
	 * Document units for one unit of a 3D face.
	 */
	public float lxglScaleConversionFactor() { return _lxglfactor; }

	public String stringFromX(float x) {
		// With origin x 50, x 150 shows as "100.00".
		return rulerStringFromFloat(x - originX());
	}

	public String stringFromY(float y) {
		// The flip comes first, then the origin is subtracted. With height 792, flip on and origin
		// y 100, y 692 flips to 100 and shows as "0.00".
		return rulerStringFromFloat(flipYIfNeeded(y) - originY());
	}

	/**
	 * For example, 12.5 gives "12.50".
	 */
	public String rulerStringFromFloat(float f) {
		// Locale.US keeps the decimal mark a dot whatever the default locale is.
		return String.format(Locale.US, "%.2f", f);
	}

	/**
	 * Reads a value typed with units ("2in", "1'", "10mm", "36pt"); a plain number is in
	 * document units.
	 */
	public float floatWithUnitsString(String s) {
		return floatWithAnnotatedString(s, true);
	}

	/**
	 * Reads a plain number in document units; any annotation after it is ignored.
	 */
	public float floatFromDocUnitsString(String s) {
		return floatWithAnnotatedString(s, false);
	}

	/**
	 * The number at the start of s ("50.00%" gives 50). With units set, an inch, foot, mm, cm or
	 * pt annotation converts the number to points. Text with no number gives 0.
	 */
	public static float floatWithAnnotatedString(String s, boolean units) {
		if (s == null) return 0.0f;
		String t = s.trim();
		int i = 0;
		int n = t.length();
		// Only the leading numeric span is parsed: an optional sign, then digits and dots, then an
		// exponent only when e is followed by a digit or a minus. So "2em" stops before the e and
		// gives 2.
		if (i < n && (t.charAt(i) == '-' || t.charAt(i) == '+')) i++;
		while (i < n && (Character.isDigit(t.charAt(i)) || t.charAt(i) == '.')) i++;
		if (i < n && (t.charAt(i) == 'e' || t.charAt(i) == 'E') && i+1 < n && (Character.isDigit(t.charAt(i+1)) || t.charAt(i+1) == '-')) {
			i += 2;
			while (i < n && Character.isDigit(t.charAt(i))) i++;
		}
		float f = XMLObject.safeParseFloat(t.substring(0, i));
		if (!units) return f;
		// The rest after the number is trimmed, so "2 in" and "2in" both give 144.
		String u = t.substring(i).trim().toLowerCase(Locale.US);
		if (u.equals("\"") || u.equals("in")) return f * 72.0f;
		// A foot is 12 × 72 = 864 points. 10mm gives 10 × 72 / 25.4, about 28.35.
		if (u.equals("'") || u.equals("ft")) return f * 864.0f;
		if (u.equals("mm")) return f * 72.0f / 25.4f;
		if (u.equals("cm")) return f * 72.0f / 2.54f;
		// pt, or any unknown or empty suffix, leaves the number as it is.
		return f;
	}
}
