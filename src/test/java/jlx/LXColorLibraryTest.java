/*
 * Loads the colour library from the bundled resource, sometimes joined with user files. It checks
 * name lookups and name forms such as "3xR02" and "r,g,b", prefix and text search, and
 * nearest-colour matching. It also checks the XML round trip and the per-emitter levels the mix
 * functions give for multi-LED fixtures. level picks one emitter's level out of a mix by its
 * index.
 */
package jlx;

import static jlx.LXColorLibrary.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The colour library from the shipped resource and a user file, lookups, matching and mixes.
 */
class LXColorLibraryTest {

	/**
	 * The shipped colour resource. The counts below show it holds 7 entries.
	 */
	static final String[] RES = {"/jlx/colors.lxcolors"};

	static float level(Vector<LXIndexedLevelRef> v, int index) {
		for (LXIndexedLevelRef r : v) if (r.index() == index) return r.level();
		// Returns -1 when the mix has no entry for the index. No level in these checks is expected
		// to be -1.
		return -1;
	}

	@Test
	void resourceAndUserFile(@TempDir File dir) throws Exception {
		File f = new File(dir, "mine.lxcolors");
		Files.writeString(f.toPath(), "<color_library><color><name>R02</name><fullname>My Amber</fullname>"
			+ "<rgb>250,180,120</rgb><transmission>50</transmission></color></color_library>");
		// The second user path does not exist, and loading must go on without it.
		String[] ud = {f.getPath(), new File(dir, "missing.lxcolors").getPath()};
		initSharedLXColorLibraryWithResourceAndCustomDirectory(RES, ud);
		LXColorLibrary l = sharedColorLibrary();
		// The user's R02 replaces the shipped R02 instead of adding a new entry, so the round trip
		// below still counts 7.
		assertEquals("My Amber", l.fullColorNameForName("R02"));
		// The "3x" form names the same colour as the plain name.
		assertEquals(new Color(250, 180, 120), l.colorForName("3xR02"));
		// The transmission colour is the RGB scaled by the transmission percentage. At 50 percent,
		// 250, 180, 120 becomes 125, 90, 60.
		assertEquals(new Color(125, 90, 60), l.transmissionColorForName("R02"));
		assertEquals(50f, l.transmissionForName("R02"));
		assertEquals("L106", l.findClosestEntryToColor(new Color(240, 10, 10)).name());
		// Rebuilding from xmlObject keeps all 7 entries and the user's full name, and "Open" comes
		// back white.
		LXColorLibrary back = new LXColorLibrary(l.xmlObject());
		assertEquals(7, back.numberOfEntries());
		assertEquals("My Amber", back.fullColorNameForName("R02"));
		assertEquals(Color.white, back.colorForName("Open"));
	}

	@Test
	void nameForms() {
		LXColorLibrary l = new LXColorLibrary(RES, null);
		// "9x" gives the same colour as the plain name, while "1x", "ax" and an unknown name give
		// null.
		assertEquals(l.colorForName("R02"), l.colorForName("9xR02"));
		assertNull(l.colorForName("1xR02"));
		assertNull(l.colorForName("axR02"));
		assertNull(l.colorForName("R99"));
		// An "r,g,b" name gives a colour directly, with each part clamped to 0-255, so 300 becomes
		// 255 and -4 becomes 0.
		assertEquals(new Color(10, 255, 0), l.colorForName("10,300,-4"));
		// The multiplier form has no transmission colour, and an unknown name has a transmission
		// of -1.
		assertNull(l.transmissionColorForName("3xR02"));
		assertEquals(-1f, l.transmissionForName("R99"));
		Color c = new Color(1, 2, 3, 4);
		// Alpha is written only when it is not 255, and a string needs at least three parts to
		// read as a colour.
		assertEquals("1,2,3,4", LXColorEntry.stringWithColor(c));
		assertEquals(c, LXColorEntry.colorWithString("1,2,3,4"));
		assertEquals("1,2,3", LXColorEntry.stringWithColor(new Color(1, 2, 3)));
		assertNull(LXColorEntry.colorWithString("1,2"));
	}

	@Test
	void prefixAndStringMatching() {
		Vector<LXColorEntry> e = new LXColorLibrary(RES, null).entries();
		Vector<String> r = new Vector<String>(List.of("r")), l = new Vector<String>(List.of("L"));
		// A prefix match ignores case, so "r" finds the 3 R entries. A null prefix list keeps all
		// 7 entries.
		assertEquals(3, entriesFromVectorMatchingPrefixList(e, r).size());
		assertEquals(7, entriesFromVectorMatchingPrefixList(e, null).size());
		// The text "02" with prefix "r" finds R02, and with prefix "L" it finds nothing.
		assertEquals("R02", entriesFromVectorMatchingStringAndPrefixList(e, "02", r).get(0).name());
		assertEquals(0, entriesFromVectorMatchingStringAndPrefixList(e, "02", l).size());
		// Text search ignores case. "PRIMARY" matches 3 entries, only 2 of which start with L, and
		// the two-word "r26 light" matches exactly 1.
		assertEquals(3, entriesFromVectorMatchingStringAndPrefixList(e, "PRIMARY", null).size());
		assertEquals(2, entriesFromVectorMatchingStringAndPrefixList(e, "primary", l).size());
		assertEquals(1, entriesFromVectorMatchingStringAndPrefixList(e, "r26 light", null).size());
	}

	@Test
	void closestEntry() {
		LXColorLibrary l = new LXColorLibrary();
		// An empty library has no closest entry and returns null.
		assertNull(l.findClosestEntryToColor(Color.red));
		l.addNewEntry();
		l.addNewEntry();
		// After two new entries are added, grey resolves to the entry at index 0.
		assertSame(l.colorEntryAtIndex(0), l.findClosestEntryToColor(Color.gray));
		Vector<LXColorEntry> aux = new LXColorLibrary(RES, null).entries();
		// hue 0.995 lies next to red (hue 0) across the wrap, not next to R26 (hue 0.97)
		assertEquals("L106", l.findClosestEntryToColor(new Color(255, 0, 8), aux).name());
		// Matching against the aux list searches those entries only and adds nothing, so the
		// library keeps its 2 entries.
		assertEquals(2, l.numberOfEntries());
	}

	@Test
	void pureRedLightsRedOnly() {
		// RGBA/RGBAW spanned red to amber backwards; RGBL/RGBIL gave full lime for red
		for (Vector<LXIndexedLevelRef> v : List.of(levelsWithRGBAColor(Color.red), levelsWithRGBAWColor(Color.red),
				levelsWithRGBLColor(Color.red), levelsWithRGBILColor(Color.red))) {
			// In all four mixes, pure red must put the emitter at index 23 at 100. Neither emitter
			// 27 nor emitter 32 may light.
			assertEquals(100f, level(v, 23), 0.1f);
			assertEquals(0f, Math.max(level(v, 27), level(v, 32)), 0.1f);
		}
	}

	@Test
	void pureGreenLightsGreenFully() {
		// RGBAWV spanned green to blue from cyan
		assertEquals(100f, level(levelsWithRGBAWVColor(Color.green), 24), 0.1f);
	}

	@Test
	void paleRedsMatchAcrossHueZero() {
		// blue (indigo in RGBIL) started from another emitter's value just below hue 1
		Color a = Color.getHSBColor(0.99f, 0.3f, 1f), b = Color.getHSBColor(0.01f, 0.3f, 1f);
		assertEquals(level(levelsWithSevenLEDTwoColor(b, false), 25), level(levelsWithSevenLEDTwoColor(a, false), 25), 3f);
		assertEquals(level(levelsWithEightLEDColor(b), 25), level(levelsWithEightLEDColor(a), 25), 3f);
		assertEquals(level(levelsWithRGBILColor(b), 28), level(levelsWithRGBILColor(a), 28), 3f);
	}

	@Test
	void paleBlueVioletKeepsItsBlue() {
		// at least blue's white share, 100*(1-0.3)^2, not green's
		assertTrue(level(levelsWithRGBILColor(Color.getHSBColor(0.7f, 0.3f, 1f)), 25) >= 49f);
	}
}
