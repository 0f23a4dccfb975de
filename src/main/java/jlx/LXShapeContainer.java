// LXShapeContainer: what holds shapes (a layer, a group): a shape's place in it, taking out and putting in.
package jlx;

/**
 * Implemented by what holds shapes; LXView removes a just-made shape through it.
 */
public interface LXShapeContainer
{
	public int indexOfShape(LXShape s);
	public void removeObject(LXShape s);
	/**
	 * index counts positions the same way indexOfShape does.
	 */
	public void addObject(LXShape s, int index);
}
