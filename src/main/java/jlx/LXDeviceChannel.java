/*
 * Describes one channel of a device profile: its DMX offset, subindex, key, value range, byte
 * resolution and a table of named levels, loaded from and written back to XML. Level changes enter
 * through setDeviceChannelLevel, which picks a string, 8-bit or 16-bit path. Each path converts a
 * 0 to 100 percent into a value in min..max, sends it through the shared LXOSCInterface when one
 * exists, and returns the value string that is stored on the light under the channel key. The
 * reverse path, getDevicePercent, turns the light's stored string back into a percent, so the
 * interface receives both the new and the current level.
 */
package jlx;

import LXXML.XMLObject;

import javax.swing.undo.UndoManager;

public class LXDeviceChannel {
 /**
  * _offset is the channel's slot relative to the device; _subindex stays -1 until it is set or
  * read from XML.
  */
 int _offset = 0;
 int _subindex = -1;
 /**
  * Number of bytes: 1 sends a single slot, and any other value takes the 16-bit path. fineOffset
  * is the distance from the coarse slot to the low byte's slot.
  */
 int resolution = 1;
 int fineOffset = 1;
 String _key;
 boolean fine_flag = false;
 
 /**
  * Range used by every percent conversion; if max equals min, those divisions yield infinity or
  * NaN.
  */
 float _minv = 0f,_maxv = 100;
 LXDMXTable _dmxtable;
 LXDeviceChannels _owner;
 
 public LXDeviceChannel(LXDeviceChannels owner) {
  super();
  _owner = owner;
  setDMXTable(new LXDMXTable(this));
 }
 
 /**
  * Copies offset, subindex, range, key, resolution and fineOffset and shares the owner; fine_flag
  * is not copied and starts false, and the copy gets a new DMX table built for itself.
  */
 public LXDeviceChannel(LXDeviceChannel dc) {
	 super();
	  _owner = dc._owner;
	  setDMXTable(new LXDMXTable(this));
	  setOffset(dc.offset());
	  setSubindex(dc.subindex());
	  setMin(dc.min());
	  setMax(dc.max());
	  setKey(dc.key());
	  resolution = dc.resolution;
    fineOffset = dc.fineOffset;
 }
 
 /**
  * A missing child keeps the field default, except bytes and fos, which fall back to 1, and
  * dmxtable, which falls back to a table built without XML.
  */
 public LXDeviceChannel(LXDeviceChannels owner,XMLObject r) {
  super();
  _owner = owner;
  XMLObject vo;
  
  vo = r.oneChildWithIdent("os");
  if (vo != null) setOffset(vo.getIntData());
  
  vo = r.oneChildWithIdent("si");
  if (vo != null) setSubindex(vo.getIntData());
  
  vo = r.oneChildWithIdent("min");
  if (vo != null) setMin(vo.getFloatData());
  
  vo = r.oneChildWithIdent("max");
  if (vo != null) setMax(vo.getFloatData());
  
  vo = r.oneChildWithIdent("key");
  if (vo != null) setKey(vo.getData());
  
  vo = r.oneChildWithIdent("fine");
  if (vo != null) fine_flag = vo.getBooleanData();
  
  vo = r.oneChildWithIdent("bytes");
  if (vo != null) {
    resolution = vo.getIntData();
  }
  else resolution = 1;
  
  vo = r.oneChildWithIdent("fos");
  if (vo != null) {
    fineOffset = vo.getIntData();
  }
  else fineOffset = 1;
  
  vo = r.oneChildWithIdent("dmxtable");
  if (vo != null) setDMXTable(new LXDMXTable(this,vo));
  else setDMXTable(new LXDMXTable(this));
  
  // Colour names become mix keys, e.g. Red becomes mixRd; other keys pass through unchanged.
  _key = convertColorMixKey(_key);
 }
 
 public XMLObject xmlobject() {
  XMLObject root;
  
  root = new XMLObject("devicechan");
  
  root.addChild("os",offset());
  // A subindex of 0 or less is not written, so reloading leaves it at the default -1.
  if (subindex() > 0) root.addChild("si",subindex());
  root.addChild("min",min());
  root.addChild("max",max());
  root.addChild("key",key());
  root.addChild("bytes",resolution);
  // fine and fos are written only when they differ from the defaults the XML constructor assumes.
  if (fine_flag) root.addChild("fine",fine_flag);
  if (fineOffset != 1) root.addChild("fos",fineOffset);
  if (dmxTable() != null) root.adoptChild(dmxTable().xmlobject());
  
  return root;
 }
 
 public boolean isFine() {
	  return fine_flag;
 }
 //do not serialize //
 public LXDeviceChannels owner() {
  return _owner;
 }
 public void setOwner(LXDeviceChannels dcs) {
  _owner = dcs;
 }
 /**
  * Walks from channel to channels collection to device info to key entry, so all three owners must
  * be set.
  */
 public LXKeyEntry keyEntry() {
  return owner().owner().owner();
 }
 
 public int offset() {
  return _offset;
 }
 public void setOffset(int oi) {
  _offset = oi;
 }
 public int subindex() {
  return _subindex;
 }
 public void setSubindex(int si) {
  _subindex = si;
 }
 /**
  * The key entry's database manager decides the new subindex from the current one and the key.
  */
 public void checkSubindex() {
	   _subindex = keyEntry().databaseManager().checkSubindex(_subindex,_key);
 }
 public void markSubindex() {
	   keyEntry().databaseManager().markToSaveSubchannelWithKey(key());
 }
 public String key() {
  return _key;
 }
 
 public void setKey(String k) {
  _key = k;
 }
 public float min() {
  return _minv;
 }        
 public void setMin(float mv) {
  _minv = mv;
 }

 public float max() {
  return _maxv;
 }        
 public void setMax(float mv) {
  _maxv = mv;
 }
 public LXDMXTable dmxTable() {
  return _dmxtable;
 }
 public void setDMXTable(LXDMXTable dmxt) {
  _dmxtable = dmxt;
 }
 
 /**
  * Keys color and gobo are set by a named value from the DMX table instead of a numeric range.
  */
 public boolean setsLevelsForDeviceByString() {
	 if (key().equals("color")) return true;
	 if (key().equals("gobo")) return true;
	 return false;
 }
 
 //dmx table//
 public void addNewTableEntry(int insert) {
  // -1 appends. Any other index inserts just after that entry and gives the new entry that entry's
  // level plus 1, e.g. insert 2 puts it at index 3 with the level of entry 2 plus 1.
  LXDMXTableEntry nte = new LXDMXTableEntry();
  if (insert == -1) dmxTable().entries().addElement(nte);
  else {
   dmxTable().entries().insertElementAt(nte,insert+1);
   if (insert < dmxTable().entries().size()) nte.setLevel(dmxTable().entries().elementAt(insert).level()+1f);
  }
 }
 
 public void removeTableEntryAtIndex(int di) {
  dmxTable().entries().removeElementAt(di);
 }
 public void moveUpTableEntryAtIndex(int di) {
  // Index 0 cannot move up and the last index cannot move down; otherwise the entry trades places
  // with its neighbour by remove and reinsert.
  if (di > 0) {
   LXDMXTableEntry te = dmxTable().dmxTableEntryAtIndex(di);
   dmxTable().entries().removeElementAt(di);
   dmxTable().entries().insertElementAt(te,di-1);
  }
 }
 public void moveDownTableEntryAtIndex(int di) {
  if (di < (dmxTable().numberOfDMXEntries()-1)) {
   LXDMXTableEntry te = dmxTable().dmxTableEntryAtIndex(di);
   dmxTable().entries().removeElementAt(di);
   dmxTable().entries().insertElementAt(te,di+1);
  }
 }

 //send level to channel//
 public String handleLevelForDeviceByString(LXLight ld,String chan,float lv,UndoManager um) {
	  // Sends only when the level maps to a defined value, never inverted, and returns that value
	  // or null so the caller skips storing it.
	  String dv = definedValueForLevel(lv);
	  if (dv != null) {
	    if (resolution == 1)
	      handleLevelForDevice(ld,chan,lv,false,um);
	    else 
	      handleHighResLevelForDevice(ld,chan,lv,false,um);
	  }
	  return dv;
 }
 
 public String handleLevelForDevice(LXLight ld,String chan, float lv, boolean invert, UndoManager um) {  
  // clv is the light's current percent, read before the caller replaces the light's value, so the
  // interface gets both old and new levels.
  if (chan != null && LXOSCInterface.hasSharedInterface()) {
	  float clv = getDevicePercent(ld);
	  // With dimmer sending, the level goes to the device's dim info plus this channel's offset;
	  // otherwise it goes to the named channel.
	  if (LXOSCInterface.getSendDimmers()) {
	    LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"),offset(),lv,clv,um);
	  }
	  else LXOSCInterface.sharedOSCInterface().addChannelLevel(chan,lv,clv,null);
  }
  // With min 0, max 540 and lv 25 this returns 135.0, or 405.0 when inverted.
  return Float.toString(valueForLevelPercent(lv,invert));
 }

 public String handleHighResLevelForDevice(LXLight ld,String chan, float lv, boolean invert, UndoManager um) {
	  if (chan != null && LXOSCInterface.hasSharedInterface()) {
		  float clv = getDevicePercent(ld);
		  if (LXOSCInterface.getSendDimmers()) {
		    // Both calls apply the same invert, which cancels out, so hlv is lv scaled to
		    // 0..65535: lv 50 gives round(32767.5) = 32768, a coarse byte of 128 and a fine byte
		    // of 0.
		    int hlv = doubleHexLevelForFloatValue(valueForLevelPercent(lv,invert),this.max(),min(),invert);
		    float msl = CTStringUtil.integer2level((hlv >> 8) & 0xff);
		    float lsl = CTStringUtil.integer2level(hlv & 0xff);
		    int chlv = doubleHexLevelForFloatValue(valueForLevelPercent(clv,invert),this.max(),min(),invert);
		    float cmsl = CTStringUtil.integer2level((chlv >> 8) & 0xff);
		    float clsl = CTStringUtil.integer2level(chlv & 0xff);
		    LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"),offset(),msl,cmsl,null);
		    // The low byte goes to offset plus fineOffset, one slot after the coarse byte with the
		    // default fineOffset of 1.
		    LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"),offset()+fineOffset,lsl,clsl,null);
		  }
		  else LXOSCInterface.sharedOSCInterface().addChannelLevel(chan,lv,clv,null);
	  }
	  return Float.toString(valueForLevelPercent(lv,invert));
	 }
 
 public void setDeviceChannelLevel(LXLight ld, String chan, float lv,int obsoleteOffset,float max,float min,UndoManager um) {
  String dv = null;
  // String keys take the table path; other keys read invert from the light and choose the 8-bit or
  // 16-bit path by resolution.
  if (setsLevelsForDeviceByString()) {
	  dv=handleLevelForDeviceByString(ld,chan,lv,um);
  }
  else {
	  boolean invert = ld.invertDeviceParameterForKey(this.key());
	  if (resolution == 1)
		  dv=handleLevelForDevice(ld,chan,lv,invert,um);
	  else 
		  dv=handleHighResLevelForDevice(ld,chan,lv,invert,um);
  }
  // Only a non-null result is stored on the light under this key.
  if (dv != null) ld.setDeviceValueForKey(dv, key());
 }
 
 public String definedValueForLevel(float lv) {
  String dv;
  
  // An empty table gives no defined value. color and gobo return the table's value as it is; other
  // keys only accept a value wrapped in double quotes and longer than two characters, returned
  // without the quotes, so "Open" becomes Open and an unquoted number gives null.
  if (dmxTable().entries().size() > 0) {
	  dv = dmxTable().valueForLevel(lv);
	  if (key().equals("color")) {
		  return dv;
	  }
	  if (key().equals("gobo")) {
		  return dv;
	  }
	  int dvl = dv.length();
	  if (dvl>2) {
      if (dv.charAt(0) == '"' && dv.charAt(dvl-1) == '"') return dv.substring(1,dvl-1);
    }
  }
  return null;
 }
 public float normalizeDegreesForValue(float v) {
	 // Values inside the range, with min and max in either order, are kept; anything else is moved
	 // down by 360, e.g. with range 0..540, 600 becomes 240.
	 if (v >= min() && v<= max()) return v;
	 if (v >=max() && v<= min()) return v;
	 return v-360f;
 }
/**
 * Maps a value to 0..100 across the range, measured from max when inverted: range 0..270 and 90
 * give 33.33, or 66.67 inverted.
 */
public float levelPercentageForFloatValue(float v, boolean iv) {
	if (iv)
	 return 100f*(max()- v)/(max()-min());
	else
	 return 100f*(v - min())/(max()-min());

}

/**
 * Same mapping onto 0..65535 with rounding: range 0..100 and 25 give round(16383.75) = 16384.
 */
public  static int doubleHexLevelForFloatValue(float v, float max, float min, boolean invert) {
	if (invert)
		return (int)Math.round(65535.0*(max - v)/(max-min));
	else 
		return (int)Math.round(65535.0*(v - min)/(max-min));
}

public float getDevicePercentForValue(LXLight ld, String value) {
	  boolean invert = false;
	  
	  // Table keys return the table's level for the value, or 0 when the lookup is negative or
	  // there is no table.
	  if (setsLevelsForDeviceByString()) {
		  if (dmxTable() != null) {
			  float dlv=dmxTable().levelForDefinedValue(value,false);
			  if (dlv >= 0) return dlv;
		  }
		  return 0f;
	  }
	  
	  // Only mpan and mtilt use the light's invert and the degree wrap; other numeric keys are
	  // mapped without inverting.
	  float vf = XMLObject.safeParseFloat(value);
	  if (key().equals("mpan")) {
	      invert = ld.invertDeviceParameterForKey(key());
		  vf = normalizeDegreesForValue(vf);
	  }
	  if (key().equals("mtilt")) {
	      invert = ld.invertDeviceParameterForKey(key());
		  vf = normalizeDegreesForValue(vf);
	  }
	  return levelPercentageForFloatValue(vf,invert);

}

/**
 * Returns 0 when the light holds no value for this key.
 */
public float getDevicePercent(LXLight ld) {
  String v = ld.deviceValueForKey(key());
  if (v != null) return getDevicePercentForValue(ld,v);
  
  return 0f;
}

/**
 * Inverse of levelPercentageForFloatValue: range 0..540 and 25 give 135, or 405 inverted.
 */
public float valueForLevelPercent(float lv,boolean invert) {
	if (invert)
		return max() - (max() -min())*lv/100f;
	else
		return min() + (max()-min())*lv/100f;

}

/**
 * Merges one byte into the 16-bit value dv: a fine channel replaces the low byte and a coarse one
 * the high byte. For a byte 0xAB and dv 0x1234 that gives 0x12AB or 0xAB34, which is then scaled
 * to the range passed in, not this channel's.
 */
public float valueForLevelPercentAndCurrentDoubleValue(float lv,int dv, float max,float min,boolean invert) {
	  int hl = CTStringUtil.level2integer(lv);
	  if (this.isFine()) hl = (0xff00 & dv) + hl;
	  else hl = (hl << 8) + (0xff & dv);
	  float cl = hl/65535f;
	  if (invert)
			return max  - (max -min)*cl;
		else
			return min + (max-min)*cl;

}
 /**
  * Matches exact, case-sensitive names only; unmatched keys come back unchanged.
  */
 public static String convertColorMixKey(String k) {
	 if (k.equals("Red")) return "mixRd";
	 if (k.equals("Green")) return "mixGn";
	 if (k.equals("Blue")) return "mixBl";
	 if (k.equals("White")) return "mixWh";
	 if (k.equals("Cyan")) return "mixCy";
	 if (k.equals("Magenta")) return "mixMg";
	 if (k.equals("Yellow")) return "mixYl";
	 if (k.equals("Amber")) return "mixAm";
	 if (k.equals("Indigo")) return "mixIn";
	 if (k.equals("RedOrange")) return "mixRo";
	 if (k.equals("WarmWhite")) return "mixWW";
	 if (k.equals("CoolWhite")) return "mixCW";
	 if (k.equals("Lime")) return "mixLm";
	 if (k.equals("DarkRed")) return "mixDRd";
	 if (k.equals("Mint")) return "mixMint"; 
	 return k;
 }
}
