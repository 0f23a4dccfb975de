/*
 * Holds one field's names and subindex for LXSubindexFields, which keeps these in a list, finds
 * them by key, human key or subindex, and flags each one it adds for an unknown key as custom.
 */
package jlx;

/**
 * One subindex field of the database: a channel key, its human-readable key, a short abbreviation
 * and the subindex number that device channels use for it. Custom fields are added for keys the
 * standard table does not know.
 */
public class LXSubindexField {
	String _key;
	String _humanKey;
	String _abbreviation;
	/**
	 * -1 until a subindex is given, so fieldForSubindex(-1) can match a field built with the
	 * no-argument constructor.
	 */
	int _subindex = -1;
	boolean _custom = false;
	boolean _markedToSave = false;

	/**
	 * Leaves every name null; the lookups in LXSubindexFields call equals on key() and humanKey(),
	 * so keys must be set before such a field is added.
	 */
	public LXSubindexField() {
		super();
	}

	public LXSubindexField(String k, String hk, String abbr, int si) {
		super();
		_key = k;
		_humanKey = hk;
		_abbreviation = abbr;
		_subindex = si;
	}

	public String key() {
		return _key;
	}
	public void setKey(String k) {
		_key = k;
	}
	public String humanKey() {
		return _humanKey;
	}
	public void setHumanKey(String hk) {
		_humanKey = hk;
	}
	public String abbreviation() {
		return _abbreviation;
	}
	public int subindex() {
		return _subindex;
	}
	public void setSubindex(int si) {
		_subindex = si;
	}
	public boolean isCustom() {
		return _custom;
	}
	public void setCustom(boolean c) {
		_custom = c;
	}
	public void setMarkedToSave(boolean m) {
		_markedToSave = m;
	}
}
