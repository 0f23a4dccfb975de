/*
 * One level/value pair of a DMX table. It is built empty or from an <entry> element whose optional
 * <level> and <value> children override the defaults of 0 and the empty string, and it is written
 * back in the same shape.
 */
package jlx;

import LXXML.XMLObject;

/**
 * One entry of a DMX table: the level (0-100) where a named value starts, and the value, e.g.
 * "Red" on a colour wheel or "\"Open\"" (quoted) for another channel.
 */
public class LXDMXTableEntry {
	float _level = 0f;
	String _value = "";

	public LXDMXTableEntry() {
		super();
	}

	public LXDMXTableEntry(XMLObject r) {
		super();
		XMLObject vo = r.oneChildWithIdent("level");
		if (vo != null) setLevel(vo.getFloatData());
		vo = r.oneChildWithIdent("value");
		if (vo != null) setValue(vo.getData());
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("entry");
		root.addChild("level", level());
		root.addChild("value", value());
		return root;
	}

	public float level() {
		return _level;
	}
	public void setLevel(float lv) {
		_level = lv;
	}
	public String value() {
		return _value;
	}
	public void setValue(String v) {
		_value = v;
	}
}
