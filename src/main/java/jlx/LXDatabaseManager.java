/*
 * Keeps one LXSubindexFields registry for device-channel keys, seeded from STANDARD_FIELDS so that
 * each row's index is its subindex. The lookups translate between key, human key, abbreviation and
 * subindex. checkSubindex registers unknown keys as custom fields, numbered through
 * nextAvailableCustomSubindex, and markToSaveSubchannelWithKey flags custom fields that a saved
 * profile uses.
 */
package jlx;

import java.util.Enumeration;

/**
 * Knows the subindex fields of device channels: a small standard table (subindex 0 is intensity)
 * and the custom fields registered for other keys, numbered from FIRST_CUSTOM_SUBINDEX up.
 */
public class LXDatabaseManager {
	public static final int FIRST_CUSTOM_SUBINDEX = 100;

	// key, human key, abbreviation; the subindex is the row number
	static final String[][] STANDARD_FIELDS = {
		{"intensity", "Intensity", "I"},
		{"mpan", "Pan", "P"},
		{"mtilt", "Tilt", "T"},
		{"color", "Color", "C"},
		{"gobo", "Gobo", "G"},
		{"focus", "Focus", "F"},
		{"zoom", "Zoom", "Z"},
		{"iris", "Iris", "Ir"},
		{"strobe", "Strobe", "S"},
		{"mixRd", "Red", "R"},
		{"mixGn", "Green", "Gn"},
		{"mixBl", "Blue", "B"},
		{"mixWh", "White", "W"},
		{"mixAm", "Amber", "A"}
	};

	LXSubindexFields _fields = new LXSubindexFields();

	public LXDatabaseManager() {
		super();
		for (int i = 0; i < STANDARD_FIELDS.length; i++) {
			// Row i gets subindex i, so intensity is 0 and mixAm is 13. Custom fields start at
			// 100, which leaves a gap.
			_fields.fields().addElement(new LXSubindexField(STANDARD_FIELDS[i][0], STANDARD_FIELDS[i][1], STANDARD_FIELDS[i][2], i));
		}
	}

	public LXSubindexFields subindexFields() {
		return _fields;
	}

	public String abbreviationForSubindex(int si) {
		LXSubindexField sf = _fields.fieldForSubindex(si);
		if (sf != null) return sf.abbreviation();
		return null;
	}

	public String humanKeyForSubindex(int si) {
		LXSubindexField sf = _fields.fieldForSubindex(si);
		if (sf != null) return sf.humanKey();
		return null;
	}

	public String keyForHumanKey(String hk) {
		LXSubindexField sf = _fields.fieldForHumanKey(hk);
		if (sf != null) return sf.key();
		return null;
	}

	/**
	 * One more than the key's subindex, so that 0 says the key has no field.
	 */
	public int subindexForKey(String k) {
		LXSubindexField sf = _fields.fieldForKey(k);
		if (sf != null) return sf.subindex()+1;
		return 0;
	}

	/**
	 * Returns one past the highest registered subindex, but never less than 100. With custom
	 * fields 100 and 103 it gives 104; with only the standard fields it gives 100.
	 */
	public int nextAvailableCustomSubindex() {
		int si = FIRST_CUSTOM_SUBINDEX;
		Enumeration<LXSubindexField> en = _fields.fields().elements();
		LXSubindexField sf;
		while (en.hasMoreElements()) {
			sf = en.nextElement();
			if (sf.subindex() >= si) si = sf.subindex()+1;
		}
		return si;
	}

	/**
	 * The subindex a channel with key k should have: the field's when the key is known; otherwise si
	 * (or the next custom subindex when si is unset or belongs to another key), registered as a
	 * custom field for k.
	 */
	public int checkSubindex(int si, String k) {
		if (k == null) return si;
		LXSubindexField sf = _fields.fieldForKey(k);
		if (sf != null) return sf.subindex();
		// For an unknown key, si 5 (focus) is taken, so the key gets the next custom number, while
		// a free si of 120 is kept. The key is registered here, so the next call with the same key
		// returns from the known-key branch above.
		if (si < 0 || _fields.fieldForSubindex(si) != null) si = nextAvailableCustomSubindex();
		_fields.addCustomSubindexField(new LXSubindexField(k, k, null, si));
		return si;
	}

	/**
	 * Marks the custom field of key k as used by a saved profile.
	 */
	public void markToSaveSubchannelWithKey(String k) {
		LXSubindexField sf = _fields.fieldForKey(k);
		if (sf != null && sf.isCustom()) sf.setMarkedToSave(true);
	}
}
