/*
 * Keeps items in the order added; addItem stores the column and line as given, with no range
 * check.
 */
package jlx;

import java.util.Vector;

/**
 * The header and footer items drawn on every page of a report.
 */
public class LXReportBorderItems {
	Vector<LXReportBorderItem> _items = new Vector<LXReportBorderItem>();

	public Vector<LXReportBorderItem> items() {
		return _items;
	}

	public void addItem(String s, int column, int line) {
		_items.add(new LXReportBorderItem(s, column, line));
	}
}
