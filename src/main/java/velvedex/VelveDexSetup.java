/*
 * Stores channel templates in a list indexed by channel number minus one, and makes itself each
 * template's owner when the template is set. channelTemplateForNumber and numberOfChannelTemplate
 * use the same offset to look templates up in either direction. addToDataRowArray walks the list
 * in channel order to collect report rows.
 */
package velvedex;

import java.util.Enumeration;
import java.util.Vector;

import jlx.LXChannelSummaryReport;
import jlx.LXDatabaseManager;

/**
 * A setup: the channel templates of a show, each at its channel number, and the database manager
 * that names their subchannels.
 */
public class VelveDexSetup {
	// Index is channel number - 1; null where a channel has no template.
	Vector<LXChannelTemplate> templates = new Vector<LXChannelTemplate>();
	/**
	 * Kept as given to the constructor and never replaced; databaseManager() returns it.
	 */
	LXDatabaseManager _dbm;

	public VelveDexSetup(LXDatabaseManager dbm) {
		_dbm = dbm;
	}

	public LXDatabaseManager databaseManager() {
		return _dbm;
	}

	public void setChannelTemplate(int cn, LXChannelTemplate ct) {
		// Growing to cn fills the gap with nulls. Setting channel 5 in an empty setup leaves
		// channels 1 to 4 empty. When cn is below 1, the set call throws.
		if (templates.size() < cn) {
			templates.setSize(cn);
		}
		ct.owner = this;
		templates.set(cn-1, ct);
	}

	public LXChannelTemplate channelTemplateForNumber(int cn) {
		// Channel numbers out of range, including 0 and negatives, return null instead of
		// throwing.
		if (cn > 0 && cn <= templates.size()) {
			return templates.elementAt(cn-1);
		}
		return null;
	}

	// The channel number of ct, or -1 when it is not in this setup.
	public int numberOfChannelTemplate(LXChannelTemplate ct) {
		// indexOf uses equals and returns the first match. If one template is stored at two
		// numbers, the lower number comes back.
		int index = templates.indexOf(ct);
		if (index >= 0) {
			return index+1;
		}
		return -1;
	}

	// Summary rows of every template, in channel order.
	public void addToDataRowArray(Vector<LXChannelSummaryRow> drarr,LXChannelSummaryReport csr) {
		Enumeration<LXChannelTemplate> en = templates.elements();
		while (en.hasMoreElements()) {
			LXChannelTemplate ct = en.nextElement();
			// Skips the null gaps that setSize leaves for channels with no template.
			if (ct != null) {
				ct.addToDataRowArray(drarr,csr);
			}
		}
	}
}
