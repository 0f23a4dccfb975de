/*
 * Holds the ordered channel list of one device profile, together with its name and colour mix
 * type, and round-trips it through XML. Loading builds each channel from a devicechan child, then
 * folds separate fine channels into the coarse channel before them as 2-byte resolution. Saving
 * does the reverse and writes a derived fine channel after each multi-byte one. The list is also
 * searched by index, offset and key, used to lay out DMX offsets, used to pick and check
 * subindexes through the key entry's database manager, and used to route a level change to the
 * channel at a list position.
 */
package jlx;

import LXXML.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.undo.UndoManager;

public class LXDeviceChannels {
 LXDeviceInfo _owner;
 /**
  * List order is channel order: offset layout, fine merging and key lookups (first match wins) all
  * depend on it.
  */
 Vector<LXDeviceChannel> _channels = new Vector<LXDeviceChannel>();
 String profileName;
 String colorMixType;
 
 public LXDeviceChannels(LXDeviceInfo deviceinfo) {
  super();
  _owner = deviceinfo;
  profileName = "";
  colorMixType = null;
 }
 
 public LXDeviceChannels(LXDeviceInfo deviceinfo,XMLObject xo) {
  super();
  _owner = deviceinfo;
  
  Vector<XMLObject> v = xo.allChildrenWithIdent("devicechan");
  XMLObject cx;
  if (v.size()>0) {
   Enumeration<XMLObject> en = v.elements();
   while (en.hasMoreElements()) {
    cx = en.nextElement();
    LXDeviceChannel nc = new LXDeviceChannel(this,cx);
    channels().addElement(nc);
   }
  }
  
  cx = xo.oneChildWithIdent("name");
  if (cx != null) profileName = cx.getData();
  else profileName = "";
  
  cx = xo.oneChildWithIdent("mixtype");
  if (cx != null) {
	  colorMixType = cx.getData();
  }
  
  else colorMixType = null;
  //deprecate fines and go to high resolution
  upgradeFromFineToResolution();
 }
 
 public XMLObject xmlobject() {
  XMLObject root;
  
  root = new XMLObject("dchans");
  Enumeration<LXDeviceChannel> en = channels().elements();
  LXDeviceChannel cc;
  while (en.hasMoreElements()) {
   cc = en.nextElement();
   root.adoptChild(cc.xmlobject());
   //add any fine channels//
   if (cc.resolution > 1) {
     LXDeviceChannel fdc = new LXDeviceChannel(cc);
     fdc.setSubindex(fdc.subindex()+500);
     fdc.fine_flag = true;
     fdc.resolution = 0;
     fdc.setMax((cc.max()-cc.min())/256f);
     root.adoptChild(fdc.xmlobject());
   }
  }
  
  // An empty name and a null mix type are left out.
  if (profileName.length()>0) root.addAttributeChild("name",profileName);
  if (colorMixType != null) root.addAttributeChild("mixtype", colorMixType);
  return root;
 }
 
 /**
  * A fine channel upgrades only the last kept non-fine channel, and only if the keys match, so it
  * must follow its coarse channel. Every fine channel is dropped, matched or not: [pan, pan fine,
  * tilt] becomes [pan with 2 bytes, tilt].
  */
 public void upgradeFromFineToResolution() {
   LXDeviceChannel lxdc;
   LXDeviceChannel lastdc=null;
   Vector<LXDeviceChannel> newChannels = new Vector<LXDeviceChannel>();
   Enumeration<LXDeviceChannel> en = channels().elements();
   
   while (en.hasMoreElements()) {
     lxdc = en.nextElement();
     if (lxdc.fine_flag) {
       if (lastdc != null) {
         if (lastdc.key().equals(lxdc.key())) lastdc.resolution = 2;          
       }
     } else {
       newChannels.add(lxdc);
       lastdc = lxdc;
     }
   }
   setChannels(newChannels);
 }
 //do not serialize //
 public LXDeviceInfo owner() {
  return _owner;
 }
 public LXKeyEntry keyEntry() {
  return _owner.owner();
 }
 public void setOwner(LXDeviceInfo boss) {
  _owner = boss;
 }
 
 public Vector<LXDeviceChannel> channels() {
  return _channels;
 }
 public void setChannels(Vector<LXDeviceChannel> v) {
  _channels = v;
 }
 public int numberOfChannels() {
  return channels().size();
 }
 
 /**
  * Lays channels out from 0. One byte takes one slot. Two bytes with fineOffset 1 take n and n+1,
  * and with fineOffset -1 the coarse byte goes at n+1 after its fine byte. Any other fineOffset
  * takes one slot and reserves offset+fineOffset for later channels to skip. Other resolutions do
  * not advance n. E.g. A (2 bytes, fos 3), B and C (1 byte) give A=0 with 3 reserved, B=1, C=2,
  * and the next channel 4.
  */
 public void autoAssignOffsets() {
  int n = 0;
  LXDeviceChannel dc;
  Enumeration<LXDeviceChannel> en = channels().elements();
  Vector<Integer>futureOffsets = new Vector<Integer>();
  Integer fo;
  while (en.hasMoreElements()) {
   dc = en.nextElement();
   dc.setOffset(n);
   if (dc.resolution == 1) n++;
   else if (dc.resolution == 2) {
     if (dc.fineOffset == 1) n += 2;
     else if (dc.fineOffset == -1) {
       n += 2;
       dc.setOffset(dc.offset()+1);
     } else {
       n++;
       futureOffsets.add(dc.offset()+dc.fineOffset);
     }
   }
   //skip offsets already reserved for fine channels
   while (futureOffsets.contains(n)) {
     Vector<Integer> newFutureOffsets = new Vector<Integer>();
     Enumeration<Integer> eni = futureOffsets.elements();
     while(eni.hasMoreElements()) {
       fo = eni.nextElement();
       if (n == fo.intValue()) n++;
       else newFutureOffsets.add(fo);
     }
     futureOffsets = newFutureOffsets;
   }
  }
 }
 
 /**
  * Returns -1 for an index past the end.
  */
 public int offsetForIndex(int i) {
  if (i < channels().size()) return channelAtIndex(i).offset();
  return -1;
 }
 /**
  * Returns the first channel at that offset, or -1.
  */
 public int indexOfOffset(int os) {
  int n = 0;
  LXDeviceChannel dc;
  Enumeration<LXDeviceChannel> en = channels().elements();
  while (en.hasMoreElements()) {
   dc = en.nextElement();
   if (dc.offset() == os) return n;
   n++;
  }
  return -1;
 }
 
 public LXDeviceChannel channelAtIndex(int i) {
  if (i >= 0 && (i<numberOfChannels()))
   return channels().elementAt(i);
  return null;
 } 
 
 public String keyForIndex(int i) {
  if (i >= 0 && (i<numberOfChannels()))
   return channelAtIndex(i).key();
  return "";
 }
 
 /**
  * First channel with the key, or -1; the overload below also requires a matching fine flag.
  */
 public int indexOfChannelForKey(String k) {
  int ic = channels().size();
  LXDeviceChannel dc;
  
  for (int i =0;i<ic;i++) {
   dc = channels().elementAt(i);
   if (dc.key().equals(k)) return i;
  }
  return -1;
 }
 public int indexOfChannelForKey(String k,boolean fine) {
	  int ic = channels().size();
	  LXDeviceChannel dc;
	  
	  for (int i =0;i<ic;i++) {
	   dc = channels().elementAt(i);
	   if (dc.key().equals(k) && (dc.isFine() == fine)) return i;
	  }
	  return -1;
}

 /**
  * Returns -1 when the light has no value or no channel has the key, unlike getDevicePercent,
  * which gives 0.
  */
 public float devicePercentForKey(LXLight ld,String k) {
  String v = ld.deviceValueForKey(k);
  if (v != null) {
	  LXDeviceChannel dc = this.deviceChannelForKey(k);
	  if (dc != null) return dc.getDevicePercentForValue(ld, v);
  }
  return -1f;
 }
 public LXDeviceChannel deviceChannelForKey(String k) {
	 int i = indexOfChannelForKey(k);
	 if (i>=0) return channelAtIndex(i);
	 return null;
 }
 public LXDeviceChannel deviceChannelForKey(String k, boolean fine) {
	 int i = indexOfChannelForKey(k, fine);
	 if (i>=0) return channelAtIndex(i);
	 return null;
 }
 /**
  * Tries, in order: a positive database subindex for the key, minus 1; then the subindex of the
  * first other channel with the same key, if not negative; then the next free custom subindex.
  */
 public int defaultSubindexForDeviceChannel(LXDeviceChannel dc) {
	  LXDeviceChannel cdc;
	  LXKeyEntry ke = keyEntry();
	  
	  int si = ke.databaseManager().subindexForKey(dc.key());
	  if (si > 0) return si-1;
	  //look for dc in other channels
	  cdc = deviceChannelForKey(dc.key());
	  if (cdc != dc) {
	    if (cdc.subindex() >= 0)
	      return cdc.subindex();
	  }
	  si = ke.databaseManager().nextAvailableCustomSubindex();
	  return si;
 }
 /**
  * Same search, but only when it reaches a new custom subindex is a subindex field registered,
  * with the given key as both key and human key.
  */
 public int defaultSubindexForDeviceChannel(LXDeviceChannel dc,String key) {
	  LXSubindexField sf;
	  LXDeviceChannel cdc;
	  LXKeyEntry ke = keyEntry();
	  
	  int si = ke.databaseManager().subindexForKey(dc.key());
	  if (si > 0) return si-1;
	  //look for dc in other channels
	  cdc = deviceChannelForKey(dc.key());
	  if (cdc != dc) {
	    if (cdc.subindex() >= 0)
	      return cdc.subindex();
	  }
	  si = ke.databaseManager().nextAvailableCustomSubindex();
	  //register a custom subindex field named after the given key
      sf = new LXSubindexField();
	    sf.setKey(key);
	    sf.setHumanKey(key);
	    sf.setSubindex(si);
	    ke.databaseManager().subindexFields().addCustomSubindexField(sf);
	  return si;
 }
 
 public void checkSubindexes() {
	  Enumeration<LXDeviceChannel> en = _channels.elements();
	  LXDeviceChannel dchannel;
	  while (en.hasMoreElements()) {
	   dchannel = en.nextElement();
	   dchannel.checkSubindex();
	  }
 }
 public void markSubindexes() {
	  Enumeration<LXDeviceChannel> en = _channels.elements();
	  LXDeviceChannel dchannel;
	  while (en.hasMoreElements()) {
	   dchannel = en.nextElement();
	   dchannel.markSubindex();
	  }
 }
 
 /**
  * os is used as a list index, not a DMX offset. For a fine channel, the non-fine channel with the
  * same key supplies the range and the fine channel's own offset is passed on; otherwise a fine
  * channel with the same key, if any, supplies that offset, else -1.
  */
 public void setDeviceChannelLevel(LXLight ld,String channel,int os,float lv,UndoManager um) {
  Vector<LXDeviceChannel> channels = channels();
  int fineOffset = -1;
  LXDeviceChannel cdc,mmdc,fdc;
  cdc = channels.elementAt(os);
  mmdc = cdc;
  if (cdc.isFine()) {
    mmdc = deviceChannelForKey(cdc.key(),false);
    fineOffset = cdc.offset();
  }
  else {
    fdc = deviceChannelForKey(cdc.key(),true);
    if (fdc != null) {
      fineOffset = fdc.offset();
    }
  }
  cdc.setDeviceChannelLevel(ld,channel,lv,fineOffset,mmdc.max(),mmdc.min(),um);
 }
}
