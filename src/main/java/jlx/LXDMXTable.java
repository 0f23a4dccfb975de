/*
 * Holds the DMX value table of one device channel, read from and written to <dmxtable> with
 * <entry> children in list order. Lookups go both ways: valueForLevel maps a level to the entry
 * that covers it, and levelForDefinedValue maps a value name back to its starting level. Both scan
 * the whole list, so the entries need not be sorted.
 */
package jlx;

import LXXML.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The DMX table of a device channel: named values, each starting at a level (0-100) and lasting up
 * to the next higher level in the table.
 */
public class LXDMXTable {
	LXDeviceChannel _owner;
	Vector<LXDMXTableEntry> _entries = new Vector<LXDMXTableEntry>();

	public LXDMXTable(LXDeviceChannel owner) {
		super();
		_owner = owner;
	}

	public LXDMXTable(LXDeviceChannel owner, XMLObject r) {
		super();
		_owner = owner;
		// Each <entry> child becomes one entry, in document order.
		Enumeration<XMLObject> en = r.allChildrenWithIdent("entry").elements();
		while (en.hasMoreElements()) {
			_entries.addElement(new LXDMXTableEntry(en.nextElement()));
		}
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("dmxtable");
		Enumeration<LXDMXTableEntry> en = _entries.elements();
		while (en.hasMoreElements()) {
			root.adoptChild(en.nextElement().xmlobject());
		}
		return root;
	}

	public LXDeviceChannel owner() {
		return _owner;
	}
	/**
	 * Returns the live vector, so changes made by callers alter this table.
	 */
	public Vector<LXDMXTableEntry> entries() {
		return _entries;
	}
	public int numberOfDMXEntries() {
		return _entries.size();
	}
	public LXDMXTableEntry dmxTableEntryAtIndex(int i) {
		return _entries.elementAt(i);
	}

	/**
	 * The value of the entry with the highest level not above lv; below every entry, the value of
	 * the lowest one. Null for an empty table.
	 */
	public String valueForLevel(float lv) {
		LXDMXTableEntry found = null, lowest = null, te;
		Enumeration<LXDMXTableEntry> en = _entries.elements();
		while (en.hasMoreElements()) {
			te = en.nextElement();
			// With entries 0 Open, 20 Red and 40 Blue, level 30 gives Red and level 50 gives Blue.
			// With entries 10 Red and 40 Blue, level 5 gives Red through the lowest entry. Among
			// equal levels, the first one met wins.
			if (te.level() <= lv && (found == null || te.level() > found.level())) found = te;
			if (lowest == null || te.level() < lowest.level()) lowest = te;
		}
		if (found != null) return found.value();
		if (lowest != null) return lowest.value();
		return null;
	}

	/**
	 * The level of the first entry whose value is v, or -1 when none is. With quoted, the entry's
	 * value is compared without its surrounding double quotes.
	 */
	public float levelForDefinedValue(String v, boolean quoted) {
		Enumeration<LXDMXTableEntry> en = _entries.elements();
		LXDMXTableEntry te;
		String ev;
		while (en.hasMoreElements()) {
			te = en.nextElement();
			ev = te.value();
			// "\"Open\"" is compared as Open. A single quote character alone is left as it is,
			// because the length must exceed 1.
			if (quoted && ev.length() > 1 && ev.startsWith("\"") && ev.endsWith("\"")) ev = ev.substring(1, ev.length()-1);
			if (ev.equals(v)) return te.level();
		}
		// -1 lies outside 0..100, so it cannot be mistaken for a level.
		return -1f;
	}
}
