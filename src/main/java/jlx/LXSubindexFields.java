/*
 * Keeps the fields in a Vector in the order they were added and finds one with a linear scan, so
 * the first match wins when keys or subindexes repeat; addCustomSubindexField marks each field it
 * appends as custom.
 */
package jlx;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The subindex fields a database manager knows: the standard ones first, then custom ones added
 * for keys the standard table lacks. Lookups answer the first field that matches, or null.
 */
public class LXSubindexFields {
	Vector<LXSubindexField> _fields = new Vector<LXSubindexField>();

	/**
	 * The live list itself, so adding to or removing from it changes what the lookups find.
	 */
	public Vector<LXSubindexField> fields() {
		return _fields;
	}

	public void addCustomSubindexField(LXSubindexField sf) {
		sf.setCustom(true);
		_fields.addElement(sf);
	}

	public LXSubindexField fieldForKey(String k) {
		Enumeration<LXSubindexField> en = _fields.elements();
		LXSubindexField sf;
		while (en.hasMoreElements()) {
			sf = en.nextElement();
			// equals is called on the stored key, so a field with a null key throws
			// NullPointerException, while a null k simply never matches.
			if (sf.key().equals(k)) return sf;
		}
		return null;
	}

	public LXSubindexField fieldForHumanKey(String hk) {
		Enumeration<LXSubindexField> en = _fields.elements();
		LXSubindexField sf;
		while (en.hasMoreElements()) {
			sf = en.nextElement();
			if (sf.humanKey().equals(hk)) return sf;
		}
		return null;
	}

	public LXSubindexField fieldForSubindex(int si) {
		Enumeration<LXSubindexField> en = _fields.elements();
		LXSubindexField sf;
		while (en.hasMoreElements()) {
			sf = en.nextElement();
			if (sf.subindex() == si) return sf;
		}
		return null;
	}
}
