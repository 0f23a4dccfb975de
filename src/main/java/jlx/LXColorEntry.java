/*
 * Holds one gel of a colour library and converts it to and from a <color> element, with rgb stored
 * as a comma-separated string through colorWithString and stringWithColor. The name is split into
 * a leading letter prefix and the remaining number, and the prefix-list and search matching use
 * these to filter entries. A colour can also be dimmed by its transmission, or placed in an HSB
 * cone so that distances between points compare colours.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A named colour (gel) of the colour library: name such as "R02" (prefix "R", number "02"),
 * full name, colour and transmission in percent. Read from and written to <color>.
 */
public class LXColorEntry {

	String _name = "";
	String _fullName = "";
	Color _color = Color.white;
	float _transmission = 100.0f;
	
	public LXColorEntry() {
	}
	
	/**
	 * Every child is optional. A missing or unreadable rgb keeps white, and other missing fields
	 * keep the defaults above.
	 */
	public LXColorEntry(XMLObject xr) {
		XMLObject x = xr.oneChildWithIdent("name");
		if (x != null) _name = x.getData();
		x = xr.oneChildWithIdent("fullname");
		if (x != null) _fullName = x.getData();
		x = xr.oneChildWithIdent("rgb");
		if (x != null) {
			Color c = colorWithString(x.getData());
			if (c != null) _color = c;
		}
		x = xr.oneChildWithIdent("transmission");
		if (x != null) _transmission = x.getFloatData();
	}
	
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("color");
		root.addChild("name", name());
		root.addChild("fullname", fullName());
		root.addChild("rgb", stringWithColor(color()));
		root.addChild("transmission", transmission());
		return root;
	}
	
	public String name() {
		return _name;
	}
	
	public String fullName() {
		return _fullName;
	}
	
	public Color color() {
		return _color;
	}
	
	public float transmission() {
		return _transmission;
	}
	
	/**
	 * The colour as the gel passes light: each component scaled by the transmission, 0..100%.
	 */
	public Color colorWithTransmissionValues() {
		// Clamped to 0..1 so no component goes past 255 or below 0. At 40%, 200,100,50 becomes
		// 80,40,20. The result is always opaque.
		float t = Math.max(0.0f, Math.min(1.0f, transmission()/100.0f));
		Color c = color();
		return new Color(Math.round(c.getRed()*t), Math.round(c.getGreen()*t), Math.round(c.getBlue()*t));
	}
	
	/**
	 * The letters before the number of the name: "R" for "R02", "" for "Open" has no number.
	 */
	public String prefix() {
		// Scanning stops at the first digit. When there is no digit, the prefix is empty.
		String n = (name() == null) ? "" : name();
		int i = 0;
		while ((i < n.length()) && !Character.isDigit(n.charAt(i))) i++;
		return (i < n.length()) ? n.substring(0, i) : "";
	}
	
	/**
	 * The rest of the name after the prefix: "02" for "R02".
	 */
	public String number() {
		String n = (name() == null) ? "" : name();
		// With the empty prefix of a name that has no digit, the whole name comes back: "Open"
		// gives "Open".
		return n.substring(prefix().length());
	}
	
	/**
	 * True for an empty or null list, or when the prefix is one of the list (case ignored).
	 */
	public boolean matchesPrefixList(Vector<String> pfxlist) {
		if ((pfxlist == null) || (pfxlist.size() == 0)) return true;
		Enumeration<String> en = pfxlist.elements();
		while (en.hasMoreElements()) {
			if (prefix().equalsIgnoreCase(en.nextElement())) return true;
		}
		return false;
	}
	
	/**
	 * Within the prefix list, s (case ignored) begins the name, the number or "name fullName", or
	 * is found in the full name. An empty s matches every entry of the list.
	 */
	public boolean matchesStringAndPrefix(String s, Vector<String> pfxlist) {
		if (!matchesPrefixList(pfxlist)) return false;
		if ((s == null) || (s.length() == 0)) return true;
		if (name() == null) return false;
		String ls = s.toLowerCase();
		String fn = (fullName() == null) ? "" : fullName().toLowerCase();
		// For the entry R02 "Fire Red": "r0" matches by name, "02" by number, "r02 fire" by name
		// plus full name, and "red" anywhere in the full name.
		if (name().toLowerCase().startsWith(ls)) return true;
		if ((number().length() > 0) && number().startsWith(ls)) return true;
		if ((name().toLowerCase() + " " + fn).startsWith(ls)) return true;
		return fn.indexOf(ls) >= 0;
	}
	
	/**
	 * "r,g,b" or "r,g,b,a" with 0..255 integers (clamped); null when there are fewer than 3.
	 */
	public static Color colorWithString(String s) {
		if (s == null) return null;
		// Fewer than three parts, such as "255,0", give null, so the constructor keeps its current
		// colour. Parts after the fourth are ignored. "300,-5,10" gives 255,0,10.
		String[] parts = s.trim().split(",");
		if (parts.length < 3) return null;
		int[] v = new int[4];
		// Alpha stays opaque when only r,g,b are given.
		v[3] = 255;
		for (int i = 0; (i < 4) && (i < parts.length); i++) {
			v[i] = Math.max(0, Math.min(255, XMLObject.safeParseInt(parts[i].trim())));
		}
		return new Color(v[0], v[1], v[2], v[3]);
	}
	
	/**
	 * "r,g,b", with ",a" only when the colour is not opaque; read back by colorWithString.
	 */
	public static String stringWithColor(Color c) {
		if (c == null) c = Color.black;
		String s = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
		if (c.getAlpha() != 255) s = s + "," + c.getAlpha();
		return s;
	}
	
	/**
	 * A point in the HSB cone: hue as the angle, saturation*brightness as the radius and
	 * brightness as the height, so all greys lie on the axis and black is the tip.
	 */
	public static LXPoint3d cartesianRepresentationOfColor(Color c) {
		// RGBtoHSB gives hue, saturation and brightness in 0..1, and hue is turned into radians.
		// Pure red (hue 0, s 1, b 1) maps to (1, 0, 1), and black maps to (0, 0, 0).
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		double r = hsb[1]*hsb[2];
		double a = hsb[0]*2.0*Math.PI;
		return new LXPoint3d(r*Math.cos(a), r*Math.sin(a), (double) hsb[2]);
	}
	
	public double differenceWithCartesianRepresentationOfColor(LXPoint3d pt) {
		// Distance in the cone between this entry's colour and a point made by
		// cartesianRepresentationOfColor. A smaller value means a closer colour, so entries can be
		// ranked against a target.
		return LXPoint3d.distancePointToPoint(cartesianRepresentationOfColor(color()), pt);
	}
}
