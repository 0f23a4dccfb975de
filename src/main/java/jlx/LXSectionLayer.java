/*
 * Converts section coordinates into section page points. The page size is recomputed from the
 * document's world on every call, so baseLine and convertPoint follow any change of the plan size.
 * The front and reversed flags are fixed at construction and choose the across axis and the
 * mirroring.
 */
package jlx;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * The layer of a section view: it maps (across, z) pairs from the plan into the section page,
 * across to the right (mirrored when reversed) and z upward from a base line near the bottom.
 * Its own objects are drawn over the section shapes.
 */
public class LXSectionLayer extends LXLayer {

	// distance of the z = 0 base line above the bottom of the section page
	public static final float SECTION_BASE_MARGIN = 36.0f;

	boolean _front;		// front section: plan x across; side section: plan y across
	boolean _reversed;	// seen from the other side

	public LXSectionLayer(LXLayers layers, boolean front, boolean reversed) {
		super(layers);
		_front = front;
		_reversed = reversed;
		setName("Section");
	}

	public boolean isFront() { return _front; }
	public boolean isReversed() { return _reversed; }

	/**
	 * The section page: as wide as the plan is along the section's across axis (its width for a
	 * front section, its height for a side one) and as high as the plan page.
	 */
	public Dimension sectionSize() {
		Dimension ws = document().world().size();
		if (isFront())
			return new Dimension(ws.width, ws.height);
		// A side section uses the plan height for both the width and the height of the page.
		return new Dimension(ws.height, ws.height);
	}

	public float baseLine() {
		// Page y grows downward. With an 800-high page the base line lies at 764, and a larger z
		// gives a smaller y.
		return sectionSize().height - SECTION_BASE_MARGIN;
	}

	/**
	 * pt is (across, z). Example: on a 1000 x 800 front page, (100, 120) gives (100, 644), or
	 * (900, 644) when reversed.
	 */
	public Point2D.Float convertPoint(Point2D.Float pt) {
		float a = pt.x;
		if (isReversed())
			a = sectionSize().width - a;
		return new Point2D.Float(a, baseLine() - pt.y);
	}
}
