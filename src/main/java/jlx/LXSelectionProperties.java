// LXSelectionProperties: the inspector entries a selection gives (addToInspectableProperties), in order.
package jlx;

import java.util.Vector;

public class LXSelectionProperties
{
	/**
	 * Entries keep the order they were added in, and a repeated key is not merged. properties()
	 * returns this live vector.
	 */
	Vector<LXSelectionProperty> _properties = new Vector<LXSelectionProperty>();

	public void addSelectionProperty(LXSelectionProperty sp) {
		_properties.addElement(sp);
	}

	public Vector<LXSelectionProperty> properties() { return _properties; }
}
