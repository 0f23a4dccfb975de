/*
 * Shows a device info's channels as a six-column Swing table, with one row per channel and no rows
 * while no device info is set. Reading a cell formats a channel field for display. Editing a cell
 * parses the text back into the channel, and subindex, resolution and key edits also update
 * related fields and refresh the whole table. Whether editing is allowed depends on
 * JLXFrame.hasFeatures().
 */
package jlx;

import LXXML.XMLObject;

import javax.swing.table.AbstractTableModel;

public class LXDeviceInfoTableModel extends AbstractTableModel {
	//member vars
	LXDeviceInfo _info;

	//methods
	public LXDeviceInfo deviceInfo(){ return _info; }

	/**
	 * Replacing the device info fires a full refresh, so the row count and every cell are read
	 * again.
	 */
	public void setDeviceInfo(LXDeviceInfo di){
		_info = di; 
		fireTableDataChanged();
	}
	
	public int getRowCount(){
		LXDeviceInfo di = deviceInfo();
		if (di!=null)
			return di.numberOfDeviceChannels();
		return 0;
	}
	
	public int getColumnCount(){ return 6; } //offset, subindex, resolution, key, min, max

	public Object getValueAt(int row, int column) {
		LXDeviceInfo di = deviceInfo();
		if (di!=null) {
			LXDeviceChannel dc = di.deviceChannelAtIndex(row);
			switch (column){
			case 0: //offset
				return dc.offset();
				
			case 1: //subindex
				// A negative subindex means none is set, so the channel's default subindex is
				// shown instead.
				int ri = dc.subindex();
				if (ri>=0) return ri;
				return di.deviceChannels().defaultSubindexForDeviceChannel(dc);

			case 2: //resolution
				// Resolution 2 with fine offset 3 shows as "2/3"; every other case shows only the
				// resolution.
				if (dc.resolution == 2 && dc.fineOffset != 1) {
					return "2/"+Integer.toString(dc.fineOffset);
				}
				return dc.resolution;

			case 3: //key
				return di.humanKeyForIndex(row);

			case 4: //min
				return dc.min();

			case 5: //max
				return dc.max();
			}
		}
		return null;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex){
		if (columnIndex==0) return false;
		return JLXFrame.hasFeatures();
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex){
		LXDeviceInfo di = deviceInfo();
		if (di!=null) {
			LXDatabaseManager dbm = di.owner().owner().databaseManager();
			LXDeviceChannel dc = di.deviceChannelAtIndex(rowIndex);
			String vs = aValue.toString();
			int nsi=0;
			switch (columnIndex){
			case 0: //offset
				dc.setOffset(XMLObject.safeParseInt(vs));
				break;
			case 1: //subindex
				nsi = XMLObject.safeParseInt(vs);
				dc.setSubindex(nsi);
				// If the new subindex has a human key, the channel key is changed to match it.
				String hk = dbm.humanKeyForSubindex(nsi);
				if (hk!=null) {
					dc.setKey(dbm.keyForHumanKey(hk));
				}
				fireTableDataChanged();
				break;
			
			case 2: //resolution
				String rstr = vs;
				// Accepts the "2/3" form that getValueAt shows: the text after the slash becomes
				// the fine offset.
				if (rstr.indexOf("/") >= 0) {
					String fostr = CTStringUtil.substringAfterSeperator(rstr, "/");
					rstr = CTStringUtil.substringBeforeSeperator(rstr, "/");
					dc.fineOffset = XMLObject.safeParseInt(fostr);
				}
				dc.resolution = XMLObject.safeParseInt(rstr);
				// Any resolution other than 1 or 2 becomes 1.
				if (dc.resolution != 2 && dc.resolution != 1) {
					dc.resolution = 1;
				}
				// Offsets are reassigned after the resolution changes, so any row may differ
				// afterwards.
				di.deviceChannels().autoAssignOffsets();
				fireTableDataChanged();
				break;
				
			case 3: //key
				String ks = dbm.keyForHumanKey(vs);
				// Text that is not a known human key is stored as typed, and the subindex then
				// resets to that key's default.
				if (ks==null) ks = vs;
				dc.setKey(ks);
				int si = di.deviceChannels().defaultSubindexForDeviceChannel(dc, ks);
				dc.setSubindex(si);
				fireTableDataChanged();
				break;
				
			case 4: //min
				dc.setMin(XMLObject.safeParseFloat(vs));
				break;
				
			case 5: //max
				dc.setMax(XMLObject.safeParseFloat(vs));
				break;
			}
		}
	}
	
	public String getColumnName(int column) {
		switch (column){
			case 0: return "+";
			case 1:	return ".";
			case 2:	return "R";
			case 3:	return "Key";
			case 4:	return "Min";
			case 5:	return "Max";
			default: return null;
		}
	}
}
