// LXSelectionLocationProperty: a move of a shape or of one of its handles ("dloc": dx, dy on a
// handle, 0 for the whole shape), with the constrain key state.
package jlx;

public class LXSelectionLocationProperty extends LXSelectionProperty
{
	float _x;
	float _y;
	int _handle;
	boolean _constrain;

	public LXSelectionLocationProperty(String key, float x, float y, int handle, boolean constrain) {
		// The value text is built from the two floats, so 5.0 and -3.0 give "5.0,-3.0". The floats
		// are also kept as fields so the move can be applied without parsing the text.
		super(key, x + "," + y);
		_x = x;
		_y = y;
		_handle = handle;
		_constrain = constrain;
	}

	public float getX() { return _x; }
	public float getY() { return _y; }
	public int getHandle() { return _handle; }
	public boolean constrain() { return _constrain; }
}
