/*
 * A pair of a level and the emitter index it applies to. Both are set once in the constructor and
 * only read afterwards.
 */
package jlx;

/**
 * One level (0..100) for one emitter index, as made by the LXColorLibrary levelsWith... mixes.
 */
public class LXIndexedLevelRef {

	float _level;
	int _index;
	
	public LXIndexedLevelRef(float level, int index) {
		_level = level;
		_index = index;
	}
	
	public float level() {
		return _level;
	}
	
	public int index() {
		return _index;
	}
}
