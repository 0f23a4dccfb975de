/*
 * Builds a printable channel list for a setup. The constructor defines five columns and the border
 * placeholders, then has the setup fill the row vector once. numberOfRows and
 * stringForRowAndColumn serve cells from that vector. stringForBorderString fills in %COUNT% here
 * and passes every other placeholder to the superclass.
 */
package jlx;

import java.awt.Font;
import java.util.Vector;

import velvedex.LXChannelSummaryRow;
import velvedex.VelveDexSetup;

/**
 * The channel summary of a setup: one row per channel part (channel, group, use, colour, patch),
 * the title and date above, the number of channels and parts, and the page number below.
 */
public class LXChannelSummaryReport extends LXReport {
	VelveDexSetup _setup;
	Vector<LXChannelSummaryRow> rows = new Vector<LXChannelSummaryRow>();

	public LXChannelSummaryReport(VelveDexSetup setup) {
		_setup = setup;
		_title = "Channel Summary";
		addColumn(new LXReportColumn("Channel", "chan", 50, "Helvetica", Font.BOLD, 10));
		addColumn(new LXReportColumn("Group", "grp", 60, "Helvetica", Font.PLAIN, 10));
		addColumn(new LXReportColumn("Use", "use", 200, "Helvetica", Font.PLAIN, 10));
		addColumn(new LXReportColumn("Color", "color", 80, "Helvetica", Font.PLAIN, 10));
		addColumn(new LXReportColumn("Patch", "patch", 60, "Helvetica", Font.PLAIN, 10));
		borderItems.addItem("%TITLE%", 0, 0);
		borderItems.addItem("%DATE%", 2, 0);
		borderItems.addItem("%COUNT%", 0, 2);
		borderItems.addItem("%PAGE%", 1, 4);
		// The rows are gathered once, after the columns exist, so the report shows the setup as it
		// was when the report was made.
		setup.addToDataRowArray(rows, this);
	}

	public VelveDexSetup setup() {
		return _setup;
	}

	public int numberOfRows() {
		return rows.size();
	}

	public String stringForRowAndColumn(int r, int c) {
		return rows.elementAt(r).valueForColumn(c);
	}

	// %COUNT% gives the number of channels and parts in the report, e.g. "3 channels, 4 parts".
	public String stringForBorderString(String bs) {
		// A channel is counted each time the part owner changes from one row to the next. For
		// example, owners A, A, B give 2 channels and 3 parts.
		int channels = 0;
		Object last = null;
		for (int r = 0; r < rows.size(); r++) {
			if (rows.elementAt(r).part.owner != last) {
				last = rows.elementAt(r).part.owner;
				channels++;
			}
		}
		// The replacement happens before the superclass sees the string. The count is computed
		// even when bs holds no %COUNT%.
		return super.stringForBorderString(bs.replace("%COUNT%", channels+" channels, "+rows.size()+" parts"));
	}
}
