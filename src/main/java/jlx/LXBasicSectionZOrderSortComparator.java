/*
 * Sorts shapes by depth for drawing a section. The comparator reads each shape's depth from the
 * section layer it holds, and takes the sort direction from that layer's front and reversed flags.
 */
package jlx;

import java.util.Comparator;

/**
 * Orders shapes for a section from the farthest to the nearest, so that nearer shapes are drawn
 * over farther ones. z2DForSectionLayer gives each shape's near edge: the minimum (y for a front
 * section, x for a side one) when the viewer stands on the minimum side, the maximum otherwise.
 * Shapes at the same depth keep their order.
 */
public class LXBasicSectionZOrderSortComparator implements Comparator<LXShape> {

	LXSectionLayer _sl;

	public LXBasicSectionZOrderSortComparator(LXSectionLayer sl) {
		_sl = sl;
	}

	public int compare(LXShape a, LXShape b) {
		float za = a.z2DForSectionLayer(_sl);
		float zb = b.z2DForSectionLayer(_sl);
		// a front section not reversed and a reversed side section are seen from the minimum side:
		// there the farthest shape has the largest value and comes first
		if (_sl.isFront() != _sl.isReversed())
			return Float.compare(zb, za);
		// A side section that is not reversed, or a reversed front section, sorts ascending:
		// depths 2 and 5 give 2 first.
		return Float.compare(za, zb);
	}
}
