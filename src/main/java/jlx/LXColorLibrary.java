/*
 * Holds a list of named color entries read from XML color library files and answers lookups by
 * name, by comma-separated color text, by a multiplier form such as "3xR80", or by nearest color.
 * One process-wide instance is created by initSharedLXColorLibraryWithResourceAndCustomDirectory
 * and then read through the package-level shared* helpers, so that call must come before any of
 * them. The static levelsWith* methods turn a java.awt.Color into a Vector of LXIndexedLevelRef
 * values from 0 to 100, each paired with a fixed integer index. Most of them take the color's HSB
 * hue and saturation, find the two hue anchors the hue falls between, and shape those two levels
 * with proValue. Levels outside that pair keep a base value that shrinks as saturation rises.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Entries are kept in insertion order, and every lookup by name scans them from the front and
 * returns the first match.
 */
public class LXColorLibrary {

	/**
	 * entries() hands out this Vector itself rather than a copy, so a caller that adds or removes
	 * through it changes the library directly.
	 */
	Vector<LXColorEntry> _entries = new Vector<LXColorEntry>();
	
	public LXColorLibrary() {	
	}
	
	/**
	 * xr must be non-null, because addEntriesWithXMLRoot queries it without a check.
	 */
	public LXColorLibrary(XMLObject xr) {
		addEntriesWithXMLRoot(xr);
	}
	
	/**
	 * Classpath resources in cd are loaded before filesystem paths in ud. Because each batch
	 * replaces entries of the same name, an entry in a user file overrides a built-in entry with
	 * that name. Paths that do not end in ".lxcolors" are skipped without notice, and each array
	 * element must be non-null because endsWith is called on it.
	 */
	public LXColorLibrary(String[] cd, String[] ud) {
		if (cd != null) {
			int cdl = cd.length;
			for (int ci = 0; ci < cdl; ci++) {
				String cipath = cd[ci];
				if (cipath.endsWith(".lxcolors")) {
					// Class.getResourceAsStream resolves a relative path against this class's
					// package and a path starting with "/" from the classpath root. A null result
					// from readXML causes that path to be skipped.
					XMLObject croot = XMLObject.readXML(getClass().getResourceAsStream(cipath),null);	
					if (croot != null) addEntriesWithXMLRoot(croot);	
				}
			}
		}
		if (ud != null) {
			int udl = ud.length;
			for (int ui = 0; ui < udl; ui++) {
				String uipath = ud[ui];
				if (uipath.endsWith(".lxcolors")) {
					File cfile = new File(uipath);
					XMLObject croot = XMLObject.readXML(cfile,null);	
					if (croot != null) addEntriesWithXMLRoot(croot);	
				}
			}
		}
		// This only prints a warning. An empty library is still built and returned to the caller.
		if (entries().size() == 0) System.out.println("Warning:  No color libraries found.");
	}
	
	public Vector<LXColorEntry> entries() {
		return _entries;
	}
	
	public int numberOfEntries() {
		return entries().size();
	}
	
	/**
	 * When an incoming entry has the same name as an existing one, the old entry is removed and
	 * the new one is appended, so the replaced name moves to the end of the list. Duplicates
	 * inside v behave the same way: the later one wins, because the earlier one is already in the
	 * list when the later one arrives. Entries with a null name never match anything, so every one
	 * of them is kept.
	 */
	public void addEntriesFromVector(Vector<LXColorEntry> v) {
		Enumeration<LXColorEntry> en = v.elements();
		while (en.hasMoreElements()) {
			LXColorEntry ce = en.nextElement();
			LXColorEntry ece = colorEntryForName(ce.name());
			if (ece != null) entries().remove(ece);
			entries().addElement(ce);
		}
	}
	
	/**
	 * Builds one LXColorEntry per color element found under color_library, then merges them as a
	 * single batch through addEntriesFromVector so that the name-replacement rule applies.
	 */
	public void addEntriesWithXMLRoot(XMLObject xr) {
		Vector<XMLObject> xa = xr.query("<color_library><color>");
		Vector<LXColorEntry> vr = new Vector<LXColorEntry>();
		Enumeration<XMLObject> en = xa.elements();
		while (en.hasMoreElements()) {
			XMLObject nx = en.nextElement();
			vr.addElement(new LXColorEntry(nx));
		}
		addEntriesFromVector(vr);
	}
	
	/**
	 * Appends a default entry without checking its name, so it can duplicate a name that is
	 * already present.
	 */
	public void addNewEntry() {
		entries().add(new LXColorEntry());
	}
	
	/**
	 * i must lie in 0..size-1; Vector.remove throws ArrayIndexOutOfBoundsException otherwise.
	 */
	public void removeEntryAtIndex(int i) {
		entries().remove(i);
	}
	
	/**
	 * Follows the same index range rule as removeEntryAtIndex; elementAt throws when i is out of
	 * range.
	 */
	public LXColorEntry colorEntryAtIndex(int i) {
		return entries().elementAt(i);
	}
	
	/**
	 * A null name returns null at once instead of matching entries whose name is null.
	 */
	public LXColorEntry colorEntryForName(String name) {
		if (name != null) {
			Enumeration<LXColorEntry> en = entries().elements();
			while (en.hasMoreElements()) {
				LXColorEntry ce = en.nextElement();
				if (name.equals(ce.name())) return ce;	
			}
		}
		return null;
	}
	
	/**
	 * Scans in the same order as colorEntryForName, so the two methods agree on which duplicate
	 * counts as first. Returns -1 when there is no match or name is null.
	 */
	public int indexOfColorEntryForName(String name) {
		if (name != null) {
			int i = 0; 
			Enumeration<LXColorEntry> en = entries().elements();
			while (en.hasMoreElements()) {
				LXColorEntry ce = en.nextElement();
				if (name.equals(ce.name())) return i;	
				i++;
			}
		}
		return -1;
	}
	
	/**
	 * Resolution order: text with a comma after its first character is parsed as a color string;
	 * failing that, an exact entry name; failing that, text with an "x" after its first character
	 * is tried as a multiplier form. For "3xR80" the part before the x is numeric and 3 lies in
	 * 2..9, so the entry named by the part after the x is returned. The method returns null when
	 * nothing resolves.
	 */
	public Color colorForName(String name) {
		if (name != null) {
			
			// Uses > 0 rather than >= 0, so a leading comma is not treated as a color string and
			// the text goes on to the name lookup.
			if (name.indexOf(",") > 0) 	return LXColorEntry.colorWithString(name);
			else {
				LXColorEntry ce = colorEntryForName(name);
				if (ce != null) 	{
					return ce.color();
				} else {
				
					String mcc = "x";
					if (name.indexOf(mcc) > 0) {
						String astr = CTStringUtil.substringBeforeSeperator(name,mcc);
						// A prefix with a non-numeric character skips the multiplier test. astr
						// keeps the prefix, and the lookup below tries it as a plain name.
						if (CTStringUtil.containsNonNumericCharacter(astr)) {
							
						} else {
							int m = XMLObject.safeParseInt(astr);
							// Only multipliers 2 through 9 are accepted. For m = 12, astr still
							// holds the text before the x when the lookup below runs.
							if ((m > 1) && (m < 10)) {
								astr = CTStringUtil.substringAfterSeperator(name,mcc);
								ce = colorEntryForName(astr);
								if (ce != null) return ce.color();
							}
						}
						// Reached when the multiplier path did not return. astr holds the text
						// after the x when m was in range, and the text before it otherwise.
						ce = colorEntryForName(astr);
						if (ce != null) return ce.color();
					}
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Applies the same comma rule as colorForName but has no multiplier form. For a named entry it
	 * returns the color built from that entry's transmission values.
	 */
	public Color transmissionColorForName(String name) {
		if (name != null) {
			if (name.indexOf(",") > 0) 	return LXColorEntry.colorWithString(name);
			else {
				Enumeration<LXColorEntry> en = entries().elements();
				while (en.hasMoreElements()) {
					LXColorEntry ce = en.nextElement();
					if (name.equals(ce.name())) return ce.colorWithTransmissionValues();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the sentinel -1.0f when name is null or no entry matches, so callers must test for a
	 * negative result before using the value.
	 */
	public float transmissionForName(String name) {
		if (name != null) {
			Enumeration<LXColorEntry> en = entries().elements();
			while (en.hasMoreElements()) {
				LXColorEntry ce = en.nextElement();
				if (name.equals(ce.name())) return ce.transmission();
			}
		}
		return(-1.0f);
	}
	
	/**
	 * Returns null both for an unknown name and for a null cn, because colorEntryForName handles
	 * null.
	 */
	public String fullColorNameForName(String cn) {
		LXColorEntry ce = colorEntryForName(cn);
		if (ce != null) return ce.fullName();
		return null;	
	}
	
	
	/**
	 * Stays null until initSharedLXColorLibraryWithResourceAndCustomDirectory runs. Every shared*
	 * helper dereferences it, so calling one earlier throws NullPointerException.
	 */
	static LXColorLibrary _sharedColorLibrary;
	
	static Color sharedColorForName(String name) {
		return _sharedColorLibrary.colorForName(name);
	}
	
	static String sharedFullColorNameForName(String cn) {
		return _sharedColorLibrary.fullColorNameForName(cn);
	}
	
	static Color sharedTransmissionColorForName(String name) {
		return _sharedColorLibrary.transmissionColorForName(name);
	}
	
	static float sharedTransmissionForName(String name) {
		return _sharedColorLibrary.transmissionForName(name);
	}
	
	static LXColorLibrary sharedColorLibrary() {
		return _sharedColorLibrary;
	}
	
	/**
	 * An exact match on the name, or on the name followed by a space and the full name, throws
	 * away the matches gathered so far and returns only that entry. Otherwise every entry that
	 * matchesStringAndPrefix accepts is returned in input order. If both "R802" and "R80" are
	 * accepted for s = "R80", the result is just "R80", wherever "R802" appears in the input.
	 */
	public static Vector<LXColorEntry> entriesFromVectorMatchingStringAndPrefixList(Vector<LXColorEntry> entries, String s, Vector<String> pfxlist) {
		Vector<LXColorEntry> rv = new Vector<LXColorEntry>();
		Iterator<LXColorEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			LXColorEntry ce = iter.next();
			if (ce.matchesStringAndPrefix(s,pfxlist)) {
				if (s.equals(ce.name())) {
					rv.removeAllElements();
					rv.add(ce);
					return rv;
				} else if (s.equals(ce.name() + " " + ce.fullName())) {
					rv.removeAllElements();
					rv.add(ce);
					return rv;
				}
				else rv.add(ce);
			}
		}
		return rv;
	}
	
	/**
	 * Shared entries are placed before the given ones, so an exact name found in the shared
	 * library wins over the same name in entries. Only a bare name match short-circuits here; the
	 * name-plus-full-name form is not checked. The shared library must already be initialized.
	 */
	public static Vector<LXColorEntry> entriesFromSharedVectorMatchingStringAndPrefixList(Vector<LXColorEntry> entries, String s, Vector<String> pfxlist) {
		Vector<LXColorEntry> total = new Vector<LXColorEntry>(sharedColorLibrary().entries());
		total.addAll(entries);
		Vector<LXColorEntry> rv = new Vector<LXColorEntry>();
		Iterator<LXColorEntry> iter = total.iterator();
		while (iter.hasNext()) {
			LXColorEntry ce = iter.next();
			if (ce.matchesStringAndPrefix(s,pfxlist)) {
				if (s.equals(ce.name())) {
					rv.removeAllElements();
					rv.add(ce);
					return rv;
				} else rv.add(ce);
			}
		}
		return rv;
	}
	
	/**
	 * Keeps input order and returns a new Vector, which is empty when nothing matches.
	 */
	public static Vector<LXColorEntry> entriesFromVectorMatchingPrefixList(Vector<LXColorEntry> entries, Vector<String> pfxlist) {
		Vector<LXColorEntry> rv = new Vector<LXColorEntry>();
		Iterator<LXColorEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			LXColorEntry ce = iter.next();
			if (ce.matchesPrefixList(pfxlist)) rv.add(ce);
		}
		return rv;
	}
	
	/**
	 * auxentries go after the library's own entries. Because findClosestToColor keeps the first of
	 * equal distances, a library entry wins a tie.
	 */
	public LXColorEntry findClosestEntryToColor(Color c, Vector<LXColorEntry> auxentries) {
		Vector<LXColorEntry> tentries = new Vector<LXColorEntry>(entries());
		tentries.addAll(auxentries);
		return findClosestToColor(c,tentries);
	}
	
	public LXColorEntry findClosestEntryToColor(Color c) {
		return findClosestToColor(c,entries());
	}
	
	/**
	 * Converts c to its cartesian form once and measures every entry against that point. The
	 * strict less-than keeps the earliest of equally close entries, and an empty vector returns
	 * null.
	 */
	public static LXColorEntry findClosestToColor(Color c, Vector<LXColorEntry> entries) {
	
		LXColorEntry closest = null;
		LXColorEntry ce;
		
		LXPoint3d tpt = LXColorEntry.cartesianRepresentationOfColor(c);
		// cf starts at zero, but the closest == null test makes the first entry set cf, so that
		// starting value never wins a comparison.
		double tf, cf = 0.0f;
		
		Iterator<LXColorEntry> iter = entries.iterator();
		while (iter.hasNext()) {
		
			ce = iter.next();
			tf = ce.differenceWithCartesianRepresentationOfColor(tpt);
			
			if ((tf < cf) || (closest == null)) {
				closest = ce;
				cf = tf;
			}
		
		}	
		
		return closest;
	}
	
	
	
	/**
	 * Replaces any earlier shared library. The old instance is dropped, and later shared lookups
	 * see only the new one.
	 */
	public static void initSharedLXColorLibraryWithResourceAndCustomDirectory(String[] cd, String[] ud) {
	  _sharedColorLibrary = new LXColorLibrary(cd,ud);
	}

	/**
	 * Builds a new tree on each call, with one child per entry in the current list order.
	 */
	public XMLObject xmlObject() {
		XMLObject root;
		root = new XMLObject("color_library");
		Enumeration<LXColorEntry> en = entries().elements();
		while (en.hasMoreElements()) {
			LXColorEntry ce = en.nextElement();
			root.adoptChild(ce.xmlobject());
		}
		return root;
	}
	
	
	
	/**
	 * Puts hue and saturation as percentages at indexes 18 and 19 and ignores brightness. Pure red
	 * (255,0,0) gives hue 0 and saturation 100.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithHSIColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		rarr.add(new LXIndexedLevelRef(Math.min(hsbArr[0]*100.0f,100.0f),18));
		rarr.add(new LXIndexedLevelRef(Math.min(hsbArr[1]*100.0f,100.0f),19)); 
		return rarr;
	}
	
	/**
	 * Each level is 100 minus the RGB component percentage. Orange (255,128,0) gives 0, about 49.8
	 * and 100 at indexes 20, 21 and 22.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithCMYColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] rgbArr = color.getRGBColorComponents(null);
		rarr.add(new LXIndexedLevelRef(Math.min((1.0f-rgbArr[0])*100.0f,100.0f),20));
		rarr.add(new LXIndexedLevelRef(Math.min((1.0f-rgbArr[1])*100.0f,100.0f),21));
		rarr.add(new LXIndexedLevelRef(Math.min((1.0f-rgbArr[2])*100.0f,100.0f),22));
		return rarr;
	}
	
	/**
	 * Puts each RGB component as a percentage at indexes 23 to 25; Math.min only guards against
	 * rounding above 100.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] rgbArr = color.getRGBColorComponents(null);
		rarr.add(new LXIndexedLevelRef(Math.min((rgbArr[0])*100.0f,100.0f),23));
		rarr.add(new LXIndexedLevelRef(Math.min((rgbArr[1])*100.0f,100.0f),24));
		rarr.add(new LXIndexedLevelRef(Math.min((rgbArr[2])*100.0f,100.0f),25));
		return rarr;
	}
	
	/**
	 * Takes the larger of two curves and clamps it to 0..100. rv is a saturation ramp: with sat 1
	 * it gives 0 at dp 0, 37.5 at dp 0.25, 100 at dp 0.5 and 100 at dp 1. av moves value toward wv
	 * by the fraction dp. With dp 0 the result is value, and with sat 0 it is only av. The clamp
	 * also bounds the result when a hue segment yields dp outside 0..1.
	 */
	static float proValue(float value, float sat, float dp, float wv) {
		float rv, av; rv = (float) (sat*dp*(100.0 + 200.0*(0.5 - Math.abs(dp - 0.5)))); av = value + (wv - value)*dp; return Math.min(100.0f,Math.max(0.0f,Math.max(rv,av))); }

	/**
	 * Hue anchors on the 0..1 HSB wheel for the seven-level mapping. A hue between two neighboring
	 * anchors blends only those two levels.
	 */
	static float REDORANGE_HUE_7 = 0.02f; 
	static float	AMBER_HUE_7 = 0.083f;
	static float						GREEN_HUE_7 = 0.333f;
	static float						CYAN_HUE_7 = 0.416f;
	static float						BLUE_HUE_7 = 0.677f;
	static float						INDIGO_HUE_7 = 0.708f;
	static float	RED_HUE_7 =0.975f;

	/**
	 * Target and base levels for a gray input. With sat 0, isat is 1, so each level starts at its
	 * WV and proValue's av leaves it at WV.
	 */
	static float	REDORANGE_WV = 100.0f;
	static float	AMBER_WV = 68.0f;
	static float	GREEN_WV = 68.0f;	
	static float	CYAN_WV = 72.0f;
	static float	BLUE_WV = 75.0f;
	static float	INDIGO_WV = 40.0f;
	static float	RED_WV =  92.0f;  
	
	/**
	 * Hue anchors for the four-level mappings. RED_HUE_4 is 1.0, so the red-to-amber segment
	 * starts at hue 0.
	 */
	static float	AMBER_HUE_4 = 0.083f;
	static float						GREEN_HUE_4 = 0.333f; 
	static float				BLUE_HUE_4 = 0.677f; 
	static float	RED_HUE_4 = 1.0f;	
	
	/**
	 * Hue anchors used only by levelsWithRGBALColor.
	 */
	static float AMBER_HUE_5 = 0.125f;
	static float GREEN_HUE_5 = 0.333f;
	static float BLUE_HUE_5 = 0.75f;
	
	static float RED_HUE_5 = 1.0f;
	
	/**
	 * Gray-input levels shared by levelsWithRGBAColor and levelsWithRGBAWColor.
	 */
	static float	RED_RGBA_WV = 75.0f;
	static float	GREEN_RGBA_WV = 50.0f;
	static float	BLUE_RGBA_WV = 100.0f;	
	static float	AMBER_RGBA_WV = 50.0f;
	
	/**
	 * Gray-input levels for levelsWithRGBWColor, also used as base levels by
	 * levelsWithRGBAWVColor.
	 */
	static float	RED_RGBW_WV = 75.0f;
	static float	GREEN_RGBW_WV = 68.0f;
	static float	BLUE_RGBW_WV = 92.0f;
	
	
	/**
	 * Returns four levels at indexes 23, 24, 25 and 27. dp is 1 at a segment's lower anchor and 0
	 * at its upper anchor, so the lower level gets dp and the upper level gets 1 - dp. Trace for
	 * pure red: hue 0 and sat 1 give isat 0 and dp 1, so red = proValue(0,1,1,75) = 100 and amber
	 * = proValue(0,1,0,50) = 0.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBAColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		// Squaring makes the gray base fall off faster: sat 0.5 gives isat 0.25, so the red base
		// is 18.75.
		float isat = 1.0f - sat; isat *= isat;
		float rdv = RED_RGBA_WV*isat, gnv = GREEN_RGBA_WV*isat, blv = BLUE_RGBA_WV*isat, amv = 0;
		float dhue, dhues, dp; float dsat = sat;
		// With RED_HUE_4 at 1.0 this span is 0.083. Hue 0 gives dp 1, which is full red, and dp
		// falls to 0 at the amber anchor.
		if (hue < AMBER_HUE_4) {
			dhues = (1.0f - RED_HUE_4) + AMBER_HUE_4;
			dhue = AMBER_HUE_4 - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBA_WV); amv = proValue(amv,dsat,1.0f-dp,AMBER_RGBA_WV); }
		else if (hue < GREEN_HUE_4) {
			// The span uses AMBER_HUE_7, which holds the same 0.083 as AMBER_HUE_4.
			dhues = GREEN_HUE_4 - AMBER_HUE_7;
			dhue = GREEN_HUE_4 - hue;
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_RGBA_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBA_WV); }
		else if (hue < BLUE_HUE_4) {
			dhues = BLUE_HUE_4 - GREEN_HUE_4;
			dhue = BLUE_HUE_4 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_RGBA_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_RGBA_WV); }
		else if (hue < RED_HUE_4) {
			dhues = RED_HUE_4 - BLUE_HUE_4;
			dhue = RED_HUE_4 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_RGBA_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_RGBA_WV); }
		else {
			dhues = (1.0f - RED_HUE_4) + AMBER_HUE_4;
			dhue = AMBER_HUE_4 + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBA_WV); amv = proValue(amv,dsat,1.0f-dp,AMBER_RGBA_WV); }
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		return rarr;	
	}
	
	/**
	 * Returns four levels at indexes 23, 24, 25 and 29. isat is linear here, and white is (1 -
	 * sat) * 100. A gray input gives red 75, green 68, blue 92 and white 100. Branches are chosen
	 * at the _7 anchors, so the blue-to-red segment ends at 0.975.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBWColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat;
		float whv = isat*100.0f, rdv = RED_RGBW_WV*isat, gnv = GREEN_RGBW_WV*isat, blv = BLUE_RGBW_WV*isat;
		float dhue, dhues, dp; float dsat = sat;
		// The first segment blends red directly into green over 0.333 of hue, with no amber step.
		// dp is 1 at hue 0.
		if (hue < GREEN_HUE_7) {
			dhues = (1.0f - RED_HUE_4) + GREEN_HUE_4;
			dhue = GREEN_HUE_4 - hue + (1.0f - RED_HUE_4);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBW_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBW_WV); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_4 - GREEN_HUE_4;
			dhue = BLUE_HUE_4 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_RGBW_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_RGBW_WV); }
		else if (hue < RED_HUE_7) {
			dhues = RED_HUE_4 - BLUE_HUE_4;
			dhue = RED_HUE_4 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_RGBW_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_RGBW_WV); }
		else {
			dhues = (1.0f - RED_HUE_4) + GREEN_HUE_4;
			dhue = GREEN_HUE_4 + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBW_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBW_WV); }
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(whv,29));
		return rarr;	
	}
	
	/**
	 * Uses the same hue segments as levelsWithRGBAColor but with linear isat and a white level at
	 * index 29. Sat 0.5 gives white 50 and a red base of 37.5.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBAWColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat;
		float whv = isat*100.0f, rdv = RED_RGBA_WV*isat, gnv = GREEN_RGBA_WV*isat, blv = BLUE_RGBA_WV*isat, amv = 0;
		float dhue, dhues, dp; float dsat = sat;
		if (hue < AMBER_HUE_4) {
			dhues = (1.0f - RED_HUE_4) + AMBER_HUE_4;
			dhue = AMBER_HUE_4 - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBA_WV); amv = proValue(amv,dsat,1.0f-dp,AMBER_RGBA_WV); }
		else if (hue < GREEN_HUE_4) {
			dhues = GREEN_HUE_4 - AMBER_HUE_7;
			dhue = GREEN_HUE_4 - hue;
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_RGBA_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBA_WV); }
		else if (hue < BLUE_HUE_4) {
			dhues = BLUE_HUE_4 - GREEN_HUE_4;
			dhue = BLUE_HUE_4 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_RGBA_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_RGBA_WV); }
		else if (hue < RED_HUE_4) {
			dhues = RED_HUE_4 - BLUE_HUE_4;
			dhue = RED_HUE_4 - hue;
			dp = dhue/dhues;	
			blv = proValue(blv,dsat,dp,BLUE_RGBA_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_RGBA_WV); }
		else {
			dhues = (1.0f - RED_HUE_4) + AMBER_HUE_4;
			dhue = AMBER_HUE_4 + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBA_WV); amv = proValue(amv,dsat,1.0f-dp,AMBER_RGBA_WV); }
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(whv,29));
		return rarr;	
	}
	
	/**
	 * Returns seven levels at indexes 20 and 23 to 28, with squared isat. Trace for hue 0.2 and
	 * sat 1: it falls between amber 0.083 and green 0.333, so dp = 0.133 / 0.25 = 0.532. Amber =
	 * proValue(0,1,0.532,68), where rv is about 103 and is clamped to 100. Green =
	 * proValue(0,1,0.468,68) = about 90.6.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithSevenLEDColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat; isat *= isat;
		
		float cyv = CYAN_WV*isat;
		float rdv = RED_WV*isat;
		float gnv = GREEN_WV*isat;
		float blv = BLUE_WV*isat;	
		float rov = REDORANGE_WV*isat;
		float amv = AMBER_WV*isat;
		float igv = INDIGO_WV*isat;
		
		float dhue, dhues, dp; float dsat = sat;
		// This segment wraps past hue 0, so the span is 0.025 + 0.02 = 0.045. dhue is measured
		// only from 0.02, so hue 0 gives dp of about 0.444.
		if (hue < REDORANGE_HUE_7) {
			dhues = (1.0f - RED_HUE_7) + REDORANGE_HUE_7;
			dhue = REDORANGE_HUE_7 - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WV); rov = proValue(rov,dsat,1.0f-dp,REDORANGE_WV); }
		else if (hue < AMBER_HUE_7) {
			dhues = AMBER_HUE_7 - REDORANGE_HUE_7;
			dhue = AMBER_HUE_7 - hue;
			dp = dhue/dhues;
			rov = proValue(rov,dsat,dp,REDORANGE_WV); amv = proValue(amv,dsat,1.0f-dp,AMBER_WV); }
		else if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7 - AMBER_HUE_7;
			dhue = GREEN_HUE_7 - hue;
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WV); }
		else if (hue < CYAN_HUE_7) {
			dhues = CYAN_HUE_7 - GREEN_HUE_7;
			dhue = CYAN_HUE_7 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WV); cyv = proValue(cyv,dsat,1.0f-dp,CYAN_WV); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - CYAN_HUE_7;
			dhue = BLUE_HUE_7 - hue;
			dp = dhue/dhues;
			cyv = proValue(cyv,dsat,dp,CYAN_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_WV); }	
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7;
			dhue = INDIGO_HUE_7 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WV); igv = proValue(igv,dsat,1.0f-dp,INDIGO_WV); }
		else if (hue < RED_HUE_7) {
			dhues = RED_HUE_7 - INDIGO_HUE_7;
			dhue = RED_HUE_7 - hue;
			dp = dhue/dhues;	
			igv = proValue(igv,dsat,dp,INDIGO_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_WV); }
		else {
			dhues = (1.0f - RED_HUE_7) + REDORANGE_HUE_7;
			dhue = REDORANGE_HUE_7 + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WV); rov = proValue(rov,dsat,1.0f-dp,REDORANGE_WV); }
		rarr.add(new LXIndexedLevelRef(cyv,20));
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(rov,26));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(igv,28));
		return rarr;	
	}
	
	/**
	 * Gray-input levels for the cubed-white mappings. INDIGO_WVL is 0, so indigo starts at zero
	 * for grays.
	 */
	static float AMBER_WVL = 50.0f; 
	static float						GREEN_WVL = 68.0f; 
	static float				CYAN_WVL = 72.0f;
	static float						BLUE_WVL = 75.0f; 
	static float	INDIGO_WVL = 0.0f;
	static float	RED_WVL = 45.0f;
	
	/**
	 * Used only as the eight-level starting values. Its proValue targets still use RED_WVL and
	 * BLUE_WVL.
	 */
	static final float BLUE_WVL_8 = 72.0f;
	static final float RED_WVL_8 = 42.0f;   
	
	/**
	 * Base and target levels for levelsWithD6LEDColor.
	 */
	static final float MINT_WVL_D6 = 80.0f; 
	static final float CYAN_WVL_D6 = 65.0f;
	static final float BLUE_WVL_D6 = 60.0f;
	static final float INDIGO_WVL_D6 = 40.0f;
	static final float RED_WVL_D6 = 60.0f;
	static final float DARKRED_WVL_D6 = 60.0f;
	
		/**
		 * Target levels for levelsWithRGBALColor; RED_WVL5 is 0, so red gets no gray contribution.
		 */
		static final float RED_WVL5 = 0.0f;
		static final float GREEN_WVL5 = 22.0f;
		static final float BLUE_WVL5 = 85.0f;

		static final float AMBER_WVL5 = 85.0f;
		static final float LIME_WVL5 = 85.0f;

	
	/**
	 * Gray-input levels and hue anchors for levelsWithRGBLColor and levelsWithRGBILColor.
	 */
	static final float RED_RGBL_WV = 75.0f;
	static final float GREEN_RGBL_WV = 50.0f;
	static final float BLUE_RGBL_WV = 100.0f;	
	
	static final float LIME_RGBL_WV = 100.0f;
	static final float LIME_HUE_4L = 0.192f;
	static final float BLUE_HUE_4L = 0.681f;
	

	/**
	 * Gray-input and target levels for levelsWithRGBILColor. The indigo target is 0.
	 */
	static final float RED_RGBIL_WV = 80.0f;
	static final float GREEN_RGBIL_WV = 25.0f;
	static final float BLUE_RGBIL_WV = 100.0f;
	static final float INDIGO_RGBIL_WV = 0.0f;
	static final float LIME_RGBIL_WV = 90.0f;
	
	/**
	 * Returns seven levels at indexes 20, 23, 24, 25, 27, 28 and 29. There is no red-orange step:
	 * red blends into amber from hue 0. The last segment runs from indigo to red with indigo's dp
	 * squared. White is linear (1 - sat) * 100, so at sat 0.5 white is 50 while the cyan base is
	 * only 72 * 0.125 = 9.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithSevenLEDPlusColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		
		float isat = 1.0f - sat; isat = isat*isat*isat; // the cube for white waning
		
		float cyv = CYAN_WVL*isat;
		float rdv = RED_WVL*isat;
		float gnv = GREEN_WVL*isat;
		float blv = BLUE_WVL*isat;	
		float amv = AMBER_WVL*isat;
		float igv = INDIGO_WVL*isat;
		
		float dhue, dhues, dp, dpi; float dsat = sat;
		// The span is 0 to 0.083, so dp is 1 at hue 0, which is full red, and 0 at the amber
		// anchor.
		if (hue < AMBER_HUE_7) {
			dhues = AMBER_HUE_7;
			dhue = (AMBER_HUE_7 - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL);
			amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL); }
		else if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7 - AMBER_HUE_7; 
			dhue = (GREEN_HUE_7 - hue);
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WVL); 
			gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WVL); }
		else if (hue < CYAN_HUE_7) {
			dhues = CYAN_HUE_7 - GREEN_HUE_7;
			dhue = (CYAN_HUE_7 - hue);
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WVL); cyv = proValue(cyv,dsat,1.0f-dp,CYAN_WVL); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - CYAN_HUE_7; 
			dhue = (BLUE_HUE_7 - hue);
			dp = dhue/dhues;
			cyv = proValue(cyv,dsat,dp,CYAN_WVL);  blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL); }	
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7;
			dhue = (INDIGO_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL);	igv = proValue(igv,dsat,1.0f-dp,INDIGO_WVL); }
		else {
			// Trace for hue 0.854 and sat 1: dp = 0.146 / 0.292 = 0.5 and dpi = 0.25. Indigo =
			// proValue(0,1,0.25,0) = 37.5, and red = proValue(0,1,0.5,45) = 100.
			dhues = (1.0f - INDIGO_HUE_7); 
			dhue = (1.0f - hue);
			dp = dhue/dhues;
			dpi = dp*dp; // indigo weights more
			igv = proValue(igv,dsat,dpi,INDIGO_WVL);	rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL); }
		
		rarr.add(new LXIndexedLevelRef(cyv,20));
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(igv,28));
		rarr.add(new LXIndexedLevelRef((1.0f - sat)*100.0f,29));
		
		return rarr;	
	}
	
	/**
	 * Uses the same hue blend as levelsWithSevenLEDPlusColor, then adds a second white layer.
	 * hasIndigo decides whether hues from 0.677 up pass through indigo or blend straight from blue
	 * to red, and whether index 28 is emitted. The result therefore has six or seven entries.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithSevenLEDTwoColor(Color color, boolean hasIndigo) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];

		
		// wsat is the square and isat the cube of 1 - sat. wsat drives the second white layer
		// below, and isat drives the colored bases.
		float isat = 1.0f - sat; float wsat = isat*isat;	isat = isat*isat*isat; // the cube for white waning
		
		float cyv = CYAN_WVL*isat;
		float rdv = RED_WVL*isat;
		float gnv = GREEN_WVL*isat;
		float blv = BLUE_WVL*isat;	
		float amv = AMBER_WVL*isat;
		float igv = INDIGO_WVL*isat;
		
		float dhue, dhues, dp, dpi; float dsat = sat;
		if (hue < AMBER_HUE_7) {
			dhues = AMBER_HUE_7;
			dhue = (AMBER_HUE_7 - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL);
			amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL); }
		else if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7 - AMBER_HUE_7; 
			dhue = (GREEN_HUE_7 - hue);
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WVL); 
			gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WVL); }
		else if (hue < CYAN_HUE_7) {
			dhues = CYAN_HUE_7 - GREEN_HUE_7;
			dhue = (CYAN_HUE_7 - hue);
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WVL); cyv = proValue(cyv,dsat,1.0f-dp,CYAN_WVL); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - CYAN_HUE_7; 
			dhue = (BLUE_HUE_7 - hue);
			dp = dhue/dhues;
			cyv = proValue(cyv,dsat,dp,CYAN_WVL);  blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL); }	
		else if (hasIndigo) {
			if (hue < INDIGO_HUE_7) {
				dhues = INDIGO_HUE_7 - BLUE_HUE_7;
				dhue = (INDIGO_HUE_7 - hue);
				dp = dhue/dhues;
				blv = proValue(blv,dsat,dp,BLUE_WVL);	igv = proValue(igv,dsat,1.0f-dp,INDIGO_WVL); }
			else {
				dhues = (1.0f - INDIGO_HUE_7); 
				dhue = (1.0f - hue);
				dp = dhue/dhues;
				dpi = dp*dp; // indigo weights more
				igv = proValue(igv,dsat,dpi,INDIGO_WVL);	rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL); }
		}
		else {
			// Without indigo, blue blends into red across 0.677 to 0.975.
			dhues = RED_HUE_7 - BLUE_HUE_7;
			dhue = (RED_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL);	rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL); }
		
		//for the second level of white
		
		float indigoweight = 100.0f - igv; 
		// limeweight is taken from indigo's headroom before igv is raised. Trace for a gray input:
		// igv 0 gives lime 75 and raises igv to 100, amber goes from 50 to 100, and blue from 75
		// to 100.
		float limeweight = indigoweight*0.75f;
		
		igv += wsat*indigoweight; 
		
		if (igv > 100.0f) igv = 100.0f;
		
		float amberweight = 100.0f - amv;
		float blueweight = 100.0f - blv;
		// These stay at or below 100 because proValue already capped amv and blv and wsat is at
		// most 1.
		amv += wsat*amberweight; 
		blv += wsat*blueweight;
		
		rarr.add(new LXIndexedLevelRef(cyv,20));
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		
		// Indigo is still computed and still sets the lime level even when hasIndigo is false;
		// only its own entry is left out.
		if (hasIndigo) rarr.add(new LXIndexedLevelRef(igv,28));
		
		rarr.add(new LXIndexedLevelRef(wsat*limeweight,32));
		
		return rarr;	
	}
	
	/**
	 * Follows levelsWithSevenLEDTwoColor with indigo, except that hues from 0.708 up blend blue
	 * with red over the 0.677 to 0.975 span. It adds an eighth level at index 34 that is nonzero
	 * only near pure red, so the result always has eight entries.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithEightLEDColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];

		
		float isat = 1.0f - sat; float wsat = isat*isat;	isat = isat*isat*isat; // the cube for white waning
		
		float cyv = CYAN_WVL*isat;
		// Red and blue start from the _8 gray values, while proValue targets below use RED_WVL and
		// BLUE_WVL.
		float rdv = RED_WVL_8*isat;
		float gnv = GREEN_WVL*isat;
		float blv = BLUE_WVL_8*isat;	
		float amv = AMBER_WVL*isat;
		float igv = INDIGO_WVL*isat;
		
		float dhue, dhues, dp; float dsat = sat;
		if (hue < AMBER_HUE_7) {
			dhues = AMBER_HUE_7;
			dhue = (AMBER_HUE_7 - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL);
			amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL); }
		else if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7 - AMBER_HUE_7; 
			dhue = (GREEN_HUE_7 - hue);
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WVL); 
			gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WVL); }
		else if (hue < CYAN_HUE_7) {
			dhues = CYAN_HUE_7 - GREEN_HUE_7;
			dhue = (CYAN_HUE_7 - hue);
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WVL); cyv = proValue(cyv,dsat,1.0f-dp,CYAN_WVL); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - CYAN_HUE_7; 
			dhue = (BLUE_HUE_7 - hue);
			dp = dhue/dhues;
			cyv = proValue(cyv,dsat,dp,CYAN_WVL);  blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL); }	
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7;
			dhue = (INDIGO_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL);	igv = proValue(igv,dsat,1.0f-dp,INDIGO_WVL); }

		else {
			dhues = RED_HUE_7 - BLUE_HUE_7;
			dhue = (RED_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL);	rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL); }
		
		//for the second level of white
		
		float indigoweight = 100.0f - igv;
		float limeweight = indigoweight*0.75f;
		
		igv += wsat*indigoweight; 
		
		if (igv > 100.0f) igv = 100.0f;
		
		float amberweight = 100.0f - amv;
		float blueweight = 100.0f - blv;
		amv += wsat*amberweight; 
		blv += wsat*blueweight;
		
		rarr.add(new LXIndexedLevelRef(cyv,20));
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(igv,28));
		rarr.add(new LXIndexedLevelRef(wsat*limeweight,32));
		
		// The index 34 level is red scaled by a ramp that is 0 at hue 0.975 and at 0.02 and grows
		// toward pure red. Hue 0.01 gives (0.02 - 0.01) / 0.02 = 0.5, and hue 0.99 gives 0.015 /
		// 0.025 = 0.6.
		if ((hue > RED_HUE_7) || (hue < REDORANGE_HUE_7)) {
			float dradj;
			if (hue > RED_HUE_7) dradj = (hue - RED_HUE_7)/(1.0f - RED_HUE_7);
			else dradj = (REDORANGE_HUE_7 - hue)/(REDORANGE_HUE_7);
			rarr.add(new LXIndexedLevelRef(rdv*dradj,34));
		} else rarr.add(new LXIndexedLevelRef(0.0f,34));
	
		return rarr;	
	}
	
	/**
	 * Returns six levels at indexes 20, 23, 25, 28, 35 and 34, with cubed isat and no green or
	 * amber. Red blends into the level at 35 over hue 0 to 0.333. The dark-red level at 34 uses
	 * the same near-red ramp as levelsWithEightLEDColor.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithD6LEDColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];

		
		float isat = 1.0f - sat;
		isat = isat*isat*isat; // the cube for white waning
		
		float cyv = CYAN_WVL_D6*isat;
		float rdv = RED_WVL_D6*isat;
		float drv = DARKRED_WVL_D6*isat;
		float mtv = MINT_WVL_D6*isat;	
		float blv = BLUE_WVL_D6*isat;
		float igv = INDIGO_WVL_D6*isat;
		
		float dhue, dhues, dp, dpi; float dsat = sat;
		// The span is the whole 0 to 0.333 range, so at hue 0.1665 dp is 0.5 and both levels reach
		// 100 when sat is 1.
		if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7;
			dhue = (GREEN_HUE_7 - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL_D6);
			mtv = proValue(mtv,dsat,1.0f-dp,MINT_WVL_D6); }
		else if (hue < CYAN_HUE_7) {
			dhues = CYAN_HUE_7 - GREEN_HUE_7; 
			dhue = (CYAN_HUE_7 - hue);
			dp = dhue/dhues;
			mtv = proValue(mtv,dsat,dp,MINT_WVL_D6); 
			cyv = proValue(cyv,dsat,1.0f-dp,CYAN_WVL_D6); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - CYAN_HUE_7;
			dhue = (BLUE_HUE_7 - hue);
			dp = dhue/dhues;
			cyv = proValue(cyv,dsat,dp,CYAN_WVL_D6); blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL_D6); }
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7; 
			dhue = (INDIGO_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL_D6);  igv = proValue(igv,dsat,1.0f-dp,INDIGO_WVL_D6); }	
		else {
			dhues = (1.0f - INDIGO_HUE_7);
			dhue = (1.0f - hue);
			dp = dhue/dhues;
			dpi = dp*dp; // indigo weights more
			igv = proValue(igv,dsat,dpi,INDIGO_WVL_D6);	
			rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL_D6); }

		rarr.add(new LXIndexedLevelRef(cyv,20));
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(igv,28));
		rarr.add(new LXIndexedLevelRef(mtv,35));
		
		if ((hue > RED_HUE_7) || (hue < REDORANGE_HUE_7)) {
			float dradj;
			if (hue > RED_HUE_7) dradj = (hue - RED_HUE_7)/(1.0f - RED_HUE_7);
			else dradj = (REDORANGE_HUE_7 - hue)/(REDORANGE_HUE_7);
			rarr.add(new LXIndexedLevelRef(drv*dradj,34));
		} else rarr.add(new LXIndexedLevelRef(0.0f,34));
	
		return rarr;	
	}
	
	/**
	 * Returns five levels at indexes 23, 24, 25, 27 and 32, with squared isat. The gray bases are
	 * red 0, green 0.44 * 50 = 22, blue 0.85 * 100 = 85, and amber and lime 85 each. No hue branch
	 * changes lmv, so lime depends only on saturation: 85 at sat 0 and 0 at sat 1.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBALColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat;
		isat *= isat;
		float rdv = RED_RGBL_WV*0.0f*isat, gnv = GREEN_RGBL_WV*0.44f*isat, blv = BLUE_RGBL_WV*0.85f*isat;
		float amv = AMBER_WVL5*isat;
		float lmv = LIME_WVL5*isat;
		
		float dhue, dhues, dp; float dsat = sat;
		if (hue < AMBER_HUE_5) {
			dhues = AMBER_HUE_5;
			dhue = AMBER_HUE_5 - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL5);
			amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL5); }
		else if (hue < GREEN_HUE_5) {
			dhues = GREEN_HUE_5 - AMBER_HUE_5;
			dhue = GREEN_HUE_5 - hue;
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WVL5);
			gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WVL5); }
		else if (hue < BLUE_HUE_5) {
			dhues = BLUE_HUE_5 - GREEN_HUE_5;
			dhue = BLUE_HUE_5 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WVL5); blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL5); }
		else if (hue <= RED_HUE_4) {
			dhues = RED_HUE_5 - BLUE_HUE_5;
			dhue = RED_HUE_5 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL5); rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL5); }
		else {
			dhues = (1.0f - RED_HUE_5) + AMBER_HUE_5;
			dhue = AMBER_HUE_5 + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL5); amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL5); }
			
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(lmv,32));
		return rarr;	
	}
	
	/**
	 * Returns four levels at indexes 23, 24, 25 and 32. Trace for hue 0.1 and sat 1: dp = 0.092 /
	 * 0.192 = 0.479. Red = proValue(0,1,0.479,75) = about 93.8, and lime at dp 0.521 gives about
	 * 102, clamped to 100.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBLColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat;
		isat *= isat;
		float rdv = RED_RGBL_WV*isat, gnv = GREEN_RGBL_WV*isat, blv = BLUE_RGBL_WV*isat;
		float lmv = LIME_RGBL_WV*isat;
		
		//0.192 lime, 0.681 blue, 1.0 red
		
		float dhue, dhues, dp; float dsat = sat;
		if (hue < LIME_HUE_4L) {
			dhues = LIME_HUE_4L;
			dhue = LIME_HUE_4L - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBL_WV); lmv = proValue(lmv,dsat,1.0f-dp,LIME_RGBL_WV); }
		else if (hue < GREEN_HUE_4) {
			dhues = GREEN_HUE_4 - LIME_HUE_4L;
			dhue = GREEN_HUE_4 - hue;
			dp = dhue/dhues;
			lmv = proValue(lmv,dsat,dp,LIME_RGBL_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBL_WV); }
		else if (hue < BLUE_HUE_4L) {
			dhues = BLUE_HUE_4L - GREEN_HUE_4;
			dhue = BLUE_HUE_4L - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_RGBL_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_RGBL_WV); }
		else if (hue <= RED_HUE_4) {
			dhues = RED_HUE_4 - BLUE_HUE_4L;
			dhue = RED_HUE_4 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_RGBL_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_RGBL_WV); }
		else {
			dhues = (1.0f - RED_HUE_4) + LIME_HUE_4L;
			dhue = LIME_HUE_4L + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBL_WV); lmv = proValue(lmv,dsat,1.0f-dp,LIME_RGBL_WV); }
			
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(lmv,32));
		return rarr;	
	}
	
	/**
	 * Returns five levels at indexes 23, 24, 25, 28 and 32 from anchors at lime 0.192, green
	 * 0.333, blue, indigo 0.708 and red 1.0. Because INDIGO_RGBIL_WV is 0, indigo never appears in
	 * a gray and rises only through proValue's rv ramp as saturation grows.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBILColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat;
		isat *= isat;
		float rdv = RED_RGBIL_WV*isat, gnv = GREEN_RGBIL_WV*isat, blv = BLUE_RGBIL_WV*isat;
		float igv = INDIGO_RGBIL_WV*isat;
		float lmv = LIME_RGBIL_WV*isat;
		
		float dhue, dhues, dp; float dsat = sat;
		if (hue < LIME_HUE_4L) {
			dhues = LIME_HUE_4L;
			dhue = LIME_HUE_4L - hue;
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBIL_WV); lmv = proValue(lmv,dsat,1.0f-dp,LIME_RGBIL_WV); }
		else if (hue < GREEN_HUE_4) {
			dhues = GREEN_HUE_4 - LIME_HUE_4L;
			dhue = GREEN_HUE_4 - hue;
			dp = dhue/dhues;
			lmv = proValue(lmv,dsat,dp,LIME_RGBIL_WV); gnv = proValue(gnv,dsat,1.0f-dp,GREEN_RGBIL_WV); }
		else if (hue < BLUE_HUE_4L) {
			dhues = BLUE_HUE_7 - GREEN_HUE_4;
			dhue = BLUE_HUE_7 - hue;
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_RGBIL_WV); blv = proValue(blv,dsat,1.0f-dp,BLUE_RGBIL_WV); }
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7;
			dhue = INDIGO_HUE_7 - hue;
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_RGBIL_WV); igv = proValue(igv,dsat,1.0f-dp,INDIGO_RGBIL_WV); }
		else if (hue <= RED_HUE_4) {
			dhues = RED_HUE_4 - INDIGO_HUE_7;
			dhue = RED_HUE_4 - hue;
			dp = dhue/dhues;
			igv = proValue(igv,dsat,dp,INDIGO_RGBIL_WV); rdv = proValue(rdv,dsat,1.0f-dp,RED_RGBIL_WV); }
		else {
			dhues = (1.0f - RED_HUE_4) + LIME_HUE_4L;
			dhue = LIME_HUE_4L + (1.0f - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_RGBIL_WV); lmv = proValue(lmv,dsat,1.0f-dp,LIME_RGBIL_WV); }
			
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(igv,28));
		rarr.add(new LXIndexedLevelRef(lmv,32));
		return rarr;	
	}
	
	/**
	 * Returns six levels at indexes 23, 24, 25, 27, 28 and 29. Colored bases use cubed isat, while
	 * white uses linear 1 - sat, so sat 0.5 gives white 50 and a red base of 9.375. There is no
	 * cyan: green blends straight into blue over 0.333 to 0.677. Targets come from the WVL table,
	 * while red, green and blue start from the RGBW gray values.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithRGBAWVColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float isat = 1.0f - sat; float wsat = isat; isat = isat*isat*isat;
		float rdv = RED_RGBW_WV*isat, gnv = GREEN_RGBW_WV*isat, blv = BLUE_RGBW_WV*isat;
		float amv = AMBER_WVL*isat;
		float igv = INDIGO_WVL*isat;
		
		float dhue, dhues, dp, dpi; float dsat = sat;
		if (hue < AMBER_HUE_7) {
			dhues = AMBER_HUE_7;
			dhue = (AMBER_HUE_7 - hue);
			dp = dhue/dhues;
			rdv = proValue(rdv,dsat,dp,RED_WVL); amv = proValue(amv,dsat,1.0f-dp,AMBER_WVL); }
		else if (hue < GREEN_HUE_7) {
			dhues = GREEN_HUE_7 - AMBER_HUE_7; 
			dhue = (GREEN_HUE_7 - hue);
			dp = dhue/dhues;
			amv = proValue(amv,dsat,dp,AMBER_WVL); 
			gnv = proValue(gnv,dsat,1.0f-dp,GREEN_WVL); }
		else if (hue < BLUE_HUE_7) {
			dhues = BLUE_HUE_7 - GREEN_HUE_7;
			dhue = (BLUE_HUE_7 - hue);
			dp = dhue/dhues;
			gnv = proValue(gnv,dsat,dp,GREEN_WVL); blv = proValue(blv,dsat,1.0f-dp,BLUE_WVL); }	
		else if (hue < INDIGO_HUE_7) {
			dhues = INDIGO_HUE_7 - BLUE_HUE_7;
			dhue = (INDIGO_HUE_7 - hue);
			dp = dhue/dhues;
			blv = proValue(blv,dsat,dp,BLUE_WVL);	igv = proValue(igv,dsat,1.0f-dp,INDIGO_WVL); }
		else {
			dhues = (1.0f - INDIGO_HUE_7); 
			dhue = (1.0f - hue);
			dp = dhue/dhues;
			dpi = dp*dp; // indigo weights more
			igv = proValue(igv,dsat,dpi,INDIGO_WVL);	rdv = proValue(rdv,dsat,1.0f-dp,RED_WVL); }
		rarr.add(new LXIndexedLevelRef(rdv,23));
		rarr.add(new LXIndexedLevelRef(gnv,24));
		rarr.add(new LXIndexedLevelRef(blv,25));
		rarr.add(new LXIndexedLevelRef(amv,27));
		rarr.add(new LXIndexedLevelRef(igv,28));
		rarr.add(new LXIndexedLevelRef(wsat*100.0f,29));
		return rarr;	
	}
	
	/**
	 * Returns two white levels. lone is brightness times 100, and ltwo is brightness times (1 -
	 * sat) times 100. When warm is set they go to indexes 29 and 30, otherwise to 29 and 31. Hues
	 * strictly between 0.33 and 0.67 swap which index gets lone. Trace for warm orange
	 * (255,128,0): brightness 1, sat 1 and hue near 0.084 give ltwo 0 at 29 and lone 100 at 30.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithWWColor(Color color, boolean warm) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float lone, ltwo;
		lone = hsbArr[2]*100.0f;  // ASSUMES LUMPED WHITE
		
		ltwo = hsbArr[2]*(1.0f-sat)*100.0f;
		if (warm) { // goes to amber
			if ((hue > 0.33) && (hue < 0.67))   {
				rarr.add(new LXIndexedLevelRef(lone,29)); rarr.add(new LXIndexedLevelRef(ltwo,30)); }
			else {
				rarr.add(new LXIndexedLevelRef(ltwo,29)); rarr.add(new LXIndexedLevelRef(lone,30)); }
			}
		 else {  // goes to blue
			if ((hue > 0.33) && (hue < 0.67))   {
				rarr.add(new LXIndexedLevelRef(ltwo,29)); rarr.add(new LXIndexedLevelRef(lone,31)); }
			else {
				rarr.add(new LXIndexedLevelRef(lone,29)); rarr.add(new LXIndexedLevelRef(ltwo,31)); }
			 }
		
		return rarr;	
	}
	
	/**
	 * Always returns three levels at indexes 30, 31 and 27. A gray input (sat exactly 0) gets the
	 * fixed levels 100, 80 and 10 whatever its brightness. Other inputs are split by hue band.
	 * Hues of exactly 0.33 or 0.67 match none of the first three tests and take the last branch.
	 */
	public static Vector<LXIndexedLevelRef> levelsWithWWCWAColor(Color color) {
		Vector<LXIndexedLevelRef> rarr = new Vector<LXIndexedLevelRef>();
		float[] hsbArr = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float hue = hsbArr[0], sat = hsbArr[1];
		float lone, ltwo;
		lone = hsbArr[2]*100.0f;
		 // ASSUMES LUMPED WHITE
		ltwo = hsbArr[2]*(1.0f-sat)*100.0f;
		
		if (sat == 0) {
			rarr.add(new LXIndexedLevelRef(100.0f,30));
			rarr.add(new LXIndexedLevelRef(80.0f,31));
			rarr.add(new LXIndexedLevelRef(10.0f,27)); }
		else {
			if ((hue > 0.33) && (hue < 0.67))   {
				rarr.add(new LXIndexedLevelRef(ltwo,30));
				rarr.add(new LXIndexedLevelRef(100.0f,31));
				rarr.add(new LXIndexedLevelRef(0.0f,27)); }
	
			else if ((hue > 0.76) || (hue < 0.125)) {
				rarr.add(new LXIndexedLevelRef(100.0f,30));
				rarr.add(new LXIndexedLevelRef(0.75f*ltwo,31));
				rarr.add(new LXIndexedLevelRef(100.0f,27)); }
			else if (hue < 0.33) {
				rarr.add(new LXIndexedLevelRef(lone*0.75f,30));
				rarr.add(new LXIndexedLevelRef(lone,31));
				rarr.add(new LXIndexedLevelRef(ltwo,27)); }
			else {
				rarr.add(new LXIndexedLevelRef(100.0f,30));
				rarr.add(new LXIndexedLevelRef(0.75f*ltwo,31));
				rarr.add(new LXIndexedLevelRef(0.0f,27)); }
			
				
			 }
		
		return rarr;	
	}
	
	
}
