// LXSymbolProvider: what an LXSymbolPalettePanel draws from and reports to (LXSymbolLibrary).
package jlx;

import java.awt.geom.Point2D;
import java.util.Vector;

public interface LXSymbolProvider
{
	// one GeneralPath or LXGroup per symbol, cells of space wide, width to a row, from ip
	public Vector<Object> pathArray(Point2D ip, int width, double space, double scale);
	public int indexOfSelectedSymbol();
	/**
	 * Called with the newly chosen symbol's index.
	 */
	public void symbolSelectionChanged(int index);
	public void symbolDoubleClicked();
	public String toolTipTextForIndex(int index);
}
