/*
 * Represents one channel as an ordered list of parts belonging to a setup. The channel number
 * comes from the owning setup and each part's number is its 1-based position in the list. Patch,
 * summary and EOS export calls pass to each part in order. Parts gain their back-reference through
 * newPart or addChannelPart, and setNumberOfParts rebuilds the list from clones, so earlier part
 * objects drop out of it.
 */
package velvedex;

import java.util.Enumeration;
import java.util.Vector;

import jlx.LXChannelSummaryReport;

public class LXChannelTemplate {
	public VelveDexSetup owner;
	
	public Vector<LXChannelPart> parts = new Vector<LXChannelPart>();
	public boolean highlight;

	
	/**
	 * Parts are deep-cloned and re-owned by the copy; owner and highlight are left unset.
	 */
	public Object clone() {
		LXChannelTemplate ct = new LXChannelTemplate();
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			ct.addChannelPart((LXChannelPart) cp.clone());
		}
		return ct;
	}
	
	/**
	 * Parts with no subchannels produce no summary row.
	 */
	public void addToDataRowArray(Vector<LXChannelSummaryRow> drarr,LXChannelSummaryReport csr) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			if (cp.subchannels.size()>0) {
				drarr.add(LXChannelSummaryRow.channelSummaryRowWithPart(cp,csr));
			}
		}
	}
	

	public String channelNumberString() {
		int cn=owner.numberOfChannelTemplate(this);
		return Integer.toString(cn);
	}
	
	
	public void addPatchToArray(Vector<String> arr,Vector<String> larr,int cn, boolean hex) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			cp.addPatchToArray(arr,larr,cn,hex);
		}
	}
	 
	public void addExtendedPatchToArray(Vector<String> arr,Vector<String> larr,int cn, boolean hex) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			cp.addExtendedPatchToArray(arr,larr,cn,hex);
		}
	}
	

	
	public void addEOSLightwrightToString(StringBuffer sb, String channel, int options) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			cp.addEOSLightwrightToString(sb, channel, options);
		}
	}
	
	public int numberOfParts() {
		return parts.size();
	}
	
	public LXChannelPart newPart() {
		LXChannelPart ncp = new LXChannelPart();
		ncp.owner = this;
		return ncp;
	}
	
	/**
	 * The first min(nc, existing) parts are cloned and any extra slots get new empty parts, so a
	 * smaller nc truncates. Example: 2 parts and nc 4 give 2 clones and 2 new parts. Old part
	 * objects are no longer in the list, so numberForPart returns -1 for them.
	 */
	public void setNumberOfParts(int nc) {
		Vector<LXChannelPart> newparts = new Vector<LXChannelPart>();
		int nexisting = numberOfParts();
		for (int i = 0; i < nc; i++) {
			if (i<nexisting) {
				LXChannelPart ect = (LXChannelPart)parts.elementAt(i).clone();
				ect.owner = this;
				newparts.add(ect);
			}
			else {
				newparts.add(newPart());
			}
		}
		parts = newparts;
	}
	
	public void addChannelPart(LXChannelPart cp) {
		cp.owner = this;
		 parts.add(cp);
	}
	
	/**
	 * Reuses the first part without subchannels; if none exists, a new part is appended.
	 */
	public LXChannelPart emptyChannelPart() {
		 Enumeration<LXChannelPart> en = parts.elements();
		 while (en.hasMoreElements()) {
			 LXChannelPart cp = en.nextElement();
			 if (cp.subchannels.size()==0) {
				 return cp;
			 }
		 }
		 LXChannelPart cp = newPart();
		 addChannelPart(cp);
		 return cp;
	}
	
	/**
	 * Part numbers are 1-based list positions; -1 means the part is not in this template.
	 */
	public int numberForPart(LXChannelPart p) {
		int pindex=parts.indexOf(p);
		if (pindex>=0) {
			return pindex+1;
		}
		return -1;
	}
	
	public LXChannelPart existingPartForChannelNumber(int cn,String typeName,int baseAddress) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			// A match needs the same base address and a non-null typeName equal to the given one.
			if (cp.baseAddress==baseAddress && cp.typeName != null && cp.typeName.equals(typeName)) {
				return cp;
			}
		}
		return null;
	}
	
	public LXChannelPart partForNumber(int pn) {
		if (pn>0 && pn <= numberOfParts()){
			return parts.elementAt(pn-1);
		}
		return null;
	}
	
	/**
	 * A positive number returns the existing part or, with create, grows the list to that size and
	 * returns the last one; e.g. 1 part and pn 3 give 3 parts. With create, -1 reuses an empty
	 * part and other non-positive numbers append one. Without create a miss returns null.
	 */
	public LXChannelPart partForNumber(int pn,boolean create) {
		LXChannelPart rp=null;
		if (pn>0) {
		    rp=partForNumber(pn);
		    if (rp != null) {
			   return rp;
		    }
		    if (create) {
		    	setNumberOfParts(pn);
		    	rp=partForNumber(pn);
		    }
		}
		else if(create) {
			if (pn==-1) {
				return emptyChannelPart();
			}
			rp=newPart();
			addChannelPart(rp);
		}
		return rp;
	}

	/**
	 * Every part is visited even after a failure; the result is false if any part failed.
	 */
	public boolean patchAddress(int address,double level,LXSubchannel sc) {
		boolean rv=true;
		 Enumeration<LXChannelPart> en = parts.elements();
		 while (en.hasMoreElements()) {
			 LXChannelPart ccp = en.nextElement();
			 if (ccp.patchAddress(address,level,sc)==false) {
				 rv=false;
			 }
		 }
		 return rv;
	}

	/**
	 * Returns the highest intensity address above lower and at most lower plus maxAddresses, or -1
	 * if none. Example: lower 512 and max 512 accept 513 to 1024.
	 */
	public int highestIntensityAddressForUniverseStartingAddress(int lower,int maxAddresses) {
		  int highest = -1;
		  int current = 0;
		  int upper = lower + maxAddresses;
		   Enumeration<LXChannelPart> en = parts.elements();
		   while (en.hasMoreElements()) {
			     LXChannelPart ccp = en.nextElement();
			     current = ccp.intensityAddress();
			     // A negative lower bound disables the upper limit.
			     if (current > highest && current > lower) {
			    	 if (lower < 0 || current <= upper ) {
			    		 highest = current;
			    	 }
		         }
		   }
		   return highest;
	}
}
