/*
 * Holds one part of a channel: an ordered list of subchannels plus fixture details such as type,
 * mode, base address, color note and group. Its number and label come from the owning template, so
 * owner must be set before they are asked for. The subchannel with subindex 0 serves as intensity:
 * use, the plain patch line, the EOS row and intensityAddress all look it up. The rest of the part
 * feeds inspector values, summary strings, patch lines and tab-separated EOS/Lightwright rows.
 */
package velvedex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import jlx.CTStringUtil;
import jlx.LXDatabaseManager;

public class LXChannelPart {
	public LXChannelTemplate owner;
	public Vector<LXSubchannel> subchannels = new Vector<LXSubchannel>();

	public String kind = null;
	public String modelMode = null;
	public String typeName = null;
	public int baseAddress = 0;
	public String mixType = null;
	public String group = null;
	public String note = null;
	public String a3DInfo = null;
	public boolean intensityIsVirtual = false;

	
	/**
	 * Subchannels are cloned one by one, while owner and the string fields are shared references.
	 */
	public Object clone() {
		LXChannelPart ncp = new LXChannelPart();
		ncp.owner = owner;
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc = en.nextElement();
			ncp.subchannels.add((LXSubchannel)sc.clone());
		}
		ncp.kind = kind;
		ncp.modelMode = modelMode;
		ncp.typeName = typeName;
		ncp.baseAddress = baseAddress;
		ncp.mixType = mixType;
		ncp.group = group;
		ncp.note = note;
		ncp.a3DInfo = a3DInfo;
		ncp.intensityIsVirtual = intensityIsVirtual;
		return ncp;
	}
	
	public int partNumber() {
		 return owner.numberForPart(this);
	}
	
	public String partNumberString() {
		return Integer.toString(partNumber());
	}
	
	/**
	 * The "p" suffix appears only when the channel has more than one part, e.g. "12p2"; a
	 * single-part channel gives "12".
	 */
	public String channelPartString() {
		if (owner.numberOfParts() > 1) {
			return owner.channelNumberString()+"p"+partNumberString();
		}
		else {
			return owner.channelNumberString();
		}
	}
	
	/**
	 * With several subchannels, the intensity use wins, then the first non-null use in list order;
	 * a single subchannel returns its own use. Null comes back when no subchannel has a use or the
	 * list is empty.
	 */
	public String use() {
		if (subchannels.size()>0) {
			LXSubchannel sc = null;
			if (subchannels.size()>1) {
				sc = subchannelForSubindex(0);
				if (sc != null && sc.use != null) {
					return sc.use;
				}
				else {
					Enumeration<LXSubchannel> en = subchannels.elements();
					while (en.hasMoreElements()) {
						 sc = en.nextElement();
						if (sc.use != null) {
							return sc.use;
						}
					}
				}
			}
			if (sc == null) {
				sc = subchannels.firstElement();
			}
			return sc.use;
		}
		return null;
	}
	
	
	/**
	 * Builds one label per subchannel joined by ", ": the database abbreviation if non-empty, else
	 * use or key for non-zero subindexes, else use or "Intensity" for subindex 0. Example: a lone
	 * subindex-0 subchannel with no use gives "Intensity".
	 */
	public String useStringForSummary(LXDatabaseManager dbm) {
		boolean first = true;
		String value;
		String rs = "";
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc=en.nextElement();
			if (first) {
				first = false;
			}
			else {
				rs += ", ";
			}
			// A lone intensity subchannel skips the abbreviation lookup and falls through to its
			// use or "Intensity".
			if (subchannels.size()==1 && sc.subindex==0){
				value = null;
			}
			else {
				value = dbm.abbreviationForSubindex(sc.subindex);
			}
			if (value != null && value.length()>0) {
				rs += value;
			}
			else if (sc.subindex!=0) {
				if (sc.use !=null) {
					rs += sc.use;
				}
				else if (sc.key != null) {
					rs += sc.key;
				}
			}
			else if (sc.use != null) {
				rs += sc.use;
			}
			else {
				rs += "Intensity";
			}
		}
		return rs;
	}
	
	
	public void addPatchToArray(Vector<String> arr,Vector<String> larr, int cn,boolean hex) {
		AtomicBoolean created = new AtomicBoolean(false);
		// create is false, so a part with no intensity subchannel adds nothing and gains no
		// subchannel.
		LXSubchannel sc = subchannelForSubindex(0,false,null,created);
		if (sc != null) {
			sc.addPatchToArray(arr,larr,cn,hex);
		}
	}
	
	/**
	 * Extended patch lines come from every subchannel except intensity, in list order.
	 */
	public void addExtendedPatchToArray(Vector<String> arr,Vector<String> larr, int cn,boolean hex) {
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			 LXSubchannel sc = en.nextElement();
			 if (sc.subindex!=0) {
				 sc.addExtendedPatchToArray(arr,larr,cn,hex);
			 }
		}
	}
	
	/**
	 * Parts with base address 0 write nothing. Otherwise one CRLF-ended row is written: channel,
	 * address, type, mode, intensity use and note, each tab-separated even when empty, plus a 3D
	 * column when option bit 2 is set.
	 */
	public void addEOSLightwrightToString(StringBuffer sb, String channel, int options) {
		if (baseAddress != 0) {
			sb.append(channel);
			sb.append("\t");
			String address = CTStringUtil.encodeUniverseNotation(baseAddress, false);

			String usep = CTStringUtil.universeSeparator();
			// When the universe separator is not "/", it is replaced with "/" in the address text.
			if (!usep.equals("/")) {
				int dotrng = address.indexOf(usep);
				if (dotrng>0) {
					address = CTStringUtil.replaceInStringAtString(address,usep,"/");
				}
			}
			sb.append(address);
			sb.append("\t");
			if (typeName != null) {
				sb.append(typeName);
			}
			sb.append("\t");
			if (modelMode != null) {
				sb.append(modelMode);
			}
			sb.append("\t");
			LXSubchannel sc = subchannelForSubindex(0);
			if (sc!=null && sc.use != null) {
				sb.append(sc.use);
			}
			sb.append("\t");
			if (note != null) {
				// Both bits 0x02 and 0x20 must be set to convert the color prefix; 0x02 alone only
				// adds the 3D column.
				if ((options & 0x0022) == 0x0022) {
					sb.append(convertColorPrefixForEOS(note));
				}
				else {
					sb.append(note);
				}
			}
			if ((options & 2)>0) {
 				sb.append("\t");
 				if (a3DInfo != null) {
 					sb.append(a3DInfo);
 				}				
			}
			sb.append("\r\n");
		}
	}
	
	/**
	 * A note starting with "R" has R replaced by "CC", e.g. "R02" to "CC02"; a four-character
	 * all-numeric note gets "AP" in front, e.g. "1234" to "AP1234"; others pass through.
	 */
	public String convertColorPrefixForEOS(String cs) {
		if (cs.startsWith("R")) {
			return CTStringUtil.replaceInStringAtString(cs, "R", "CC");
		}
		if(cs.length()==4 && !CTStringUtil.containsNonNumericCharacter(cs)) {
			return "AP"+cs;
		}
		else {
			return cs;
		}
	}
	
	
	/**
	 * Unknown or null keys give ""; "grp" and "color" can return null; "patch" gives the base
	 * address as a plain decimal; "INPUT" yields an HTML input tag only when an intensity
	 * subchannel exists.
	 */
	public String infoForKey(String key,LXDatabaseManager dbm) {
		if (key != null) {
			if (key.equals("chan")) {
				return channelPartString();
			}
			else if(key.equals("grp")) {
				return group;
			}
			else if(key.equals("use")) {
				return useStringForSummary(dbm);
			}
			else if(key.equals("color")) {
				return note;
			}
			else if(key.equals("patch")) {
				return Integer.toString(baseAddress);
			}
			else if(key.equals("INPUT")) {
				LXSubchannel sc = subchannelForSubindex(0);
				if (sc != null) {
					return "<input type=text size=4>";
				}
			}
		}
		return "";
	}
	
	
	/**
	 * Returns the first subchannel in list order with that subindex, or null.
	 */
	public LXSubchannel subchannelForSubindex(int si) {
		 Enumeration<LXSubchannel> en = subchannels.elements();
		 while (en.hasMoreElements()) {
			 LXSubchannel sc = en.nextElement();
			 if(sc.subindex == si) {
				 return sc;
			 }
		 }
		 return null;
	}
	
	
	/**
	 * Appends without checking for an existing subchannel with the same subindex.
	 */
	public LXSubchannel addSubchannelWithSubindex(int si, String k) {
		 LXSubchannel sc = LXSubchannel.subchannelWithSubindex(si);
		 sc.key = k;
		 subchannels.add(sc);
		 return sc;
	}
	
	
	public boolean containsSubindex(int si) {
		if (subchannelForSubindex(si) != null) {
			return true;
		}
		return false;
	}

	public boolean containsSubchannel(LXSubchannel sc) {
		if (subchannels.indexOf(sc)>=0) {
			return true;
		}
		return false;
	}
	
    /**
     * created is set on every path, so it must not be null; it tells the caller whether a
     * subchannel was added.
     */
    public LXSubchannel subchannelForSubindex(int si,boolean create,String k,AtomicBoolean created) {
    	LXSubchannel sc=subchannelForSubindex(si);
    	if (sc != null) {
			created.set(false);
			return sc;
    	}
    	if (create) {
    		created.set(true);
		    return addSubchannelWithSubindex(si,k);
    	}
		created.set(false);
		return null;
	}
 
    /**
     * Only the intensity subchannel moves, to index 0; the others keep their order.
     */
    public void moveIntensitySubchannelToTop() {
 	   LXSubchannel isc = subchannelForSubindex(0);
 	   if (isc != null) {
 		   subchannels.remove(isc);
 		   subchannels.add(0, isc);
 	   }
    }
    
    public void sortSubchannels() {
	    Collections.sort(subchannels, new LXSubchannelComparator());
    }
    
	/**
	 * Every subchannel is tried even after one fails; the result is false if any returned false.
	 */
	public boolean patchAddress(int address,double level,LXSubchannel sc) {
		boolean rv = true;
		 Enumeration<LXSubchannel> en = subchannels.elements();
		 while (en.hasMoreElements()) {
			 LXSubchannel csc = en.nextElement();
			 if (csc.patchAddress(address,level,sc)==false) {
				 rv = false;
			 }
		 }
		return rv;
	}

	/**
	 * Address of the first intensity subchannel, or -1 when there is none.
	 */
	int intensityAddress() {
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel csc = en.nextElement();
			if(csc.subindex==0) {
				return csc.address;
			}
		}
		return -1;
	}
}
