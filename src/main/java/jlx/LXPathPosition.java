// LXPathPosition: a hanging position (a pipe or truss) laid along a path, made from a drawn line
// or curve (LXCurveShape.convertToPosition); it carries a name.
package jlx;

import LXXML.XMLObject;

/**
 * The name is the only state added to a path shape. It is saved as a "name" child, copied by
 * setWithShape, and edited through the "name" key.
 */
public class LXPathPosition extends LXPathShape
{
	String _name = "";

	public LXPathPosition(LXShapeContainer c) {
		super(c);
	}

	public LXPathPosition(XMLObject r, LXShapeContainer c) {
		super(r, c);
		XMLObject x = r.queryOne("<shape><name>");
		if (x != null) _name = x.getData();
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("name", name());
		return root;
	}

	public String name() { return _name; }
	public void setName(String s) { _name = s; }

	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		if (s instanceof LXPathPosition) _name = ((LXPathPosition)s).name();
	}

	/**
	 * Takes the look and the path (a copy) of s, a line or curve.
	 */
	public void setWithBasicShape(LXShape s) {
		// Calls the inherited copy directly, so a name is not taken from s.
		super.setWithShape(s);
		// Resets the box to the bounds of the path just taken.
		createPath();
	}

	// a new position: named, drawn as an unfilled heavy line
	public void setInitialInfo() {
		setName("Position");
		setDrawFill(false);
		setStrokeWidth(3.0f);
	}

	public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
		super.addToInspectableProperties(sps, multiple);
		// The name is offered only when a single shape is selected; with several selected there is
		// no name row.
		if (!multiple) sps.addSelectionProperty(new LXSelectionProperty("name", name()));
	}

	public String getValueForKey(String key) {
		// Only "name" is handled here; every other key, and null, goes to the superclass.
		if (key != null && key.equals("name")) return name();
		return super.getValueForKey(key);
	}

	public boolean setValueForKey(String key, String value) {
		if (key != null && key.equals("name")) {
			setName(value);
			return true;
		}
		return super.setValueForKey(key, value);
	}
}
