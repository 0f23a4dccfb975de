/*
 * Builds one row of report values for a channel part, walking the report's columns in their order.
 * This keeps value index c lined up with column c. The part is asked for each column's key
 * together with the setup's database manager, and any text it returns is wrapped to that column.
 */
package velvedex;

import java.util.Enumeration;
import java.util.Vector;

import jlx.LXChannelSummaryReport;
import jlx.LXReportColumn;

/**
 * One row of a channel summary report: a channel part's text for each report column, taken from
 * infoForKey with the column's key and wrapped to the column's width.
 */
public class LXChannelSummaryRow {
	public LXChannelPart part;
	/**
	 * Holds one entry per report column, in column order. An entry is null where the part had no
	 * text for that column's key.
	 */
	public Vector<String> values = new Vector<String>();

	public static LXChannelSummaryRow channelSummaryRowWithPart(LXChannelPart cp,LXChannelSummaryReport csr) {
		LXChannelSummaryRow row = new LXChannelSummaryRow();
		row.part = cp;
		Enumeration<LXReportColumn> en = csr.columns().elements();
		while (en.hasMoreElements()) {
			LXReportColumn rc = en.nextElement();
			String s = cp.infoForKey(rc.key(), csr.setup().databaseManager());
			// A null answer is stored as null, not wrapped. The row still gets an entry for every
			// column, so later indices do not shift.
			row.values.add(s == null ? null : rc.wrappedString(s));
		}
		return row;
	}

	public String valueForColumn(int c) {
		// Throws ArrayIndexOutOfBoundsException when c is not below the number of columns the row
		// was built with.
		return values.elementAt(c);
	}
}
