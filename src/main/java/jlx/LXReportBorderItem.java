/*
 * A plain value with public fields; the constructor only stores its three arguments.
 */
package jlx;

/**
 * A header or footer string of a report page. column: 0 left, 1 centre, 2 right; line: 0 to 3
 * are header lines (3 lowest), 4 is the footer.
 */
public class LXReportBorderItem {
	public String string;
	public int column;
	public int line;

	public LXReportBorderItem(String s, int c, int l) {
		string = s;
		column = c;
		line = l;
	}
}
