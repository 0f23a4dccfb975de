// LXSelectionProperty: one inspector entry of the selection, a key and its value as text.
package jlx;

public class LXSelectionProperty
{
	String _key;
	String _value;

	/**
	 * Key and value are fixed at construction. The value is the text form a shape reports or
	 * parses.
	 */
	public LXSelectionProperty(String key, String value) {
		_key = key;
		_value = value;
	}

	public String key() { return _key; }
	public String value() { return _value; }
}
