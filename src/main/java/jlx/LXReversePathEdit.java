// LXReversePathEdit: the undoable record of Reverse Path on a line or curve. Undo and redo both
// swap the points back (start with end, control one with control two) and rebuild the path.
package jlx;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;

public class LXReversePathEdit extends AbstractUndoableEdit
{
	LXShape _shape;

	// the shape repaints itself, so the inspector, info and view are not kept
	public LXReversePathEdit(LXShape s, LXInspectorPanel clouseau, Object info, LXView v) {
		_shape = s;
	}

	void swapPoints() {
		_shape.repaint();
		// sp is taken before replaceStart overwrites the start. The replace methods swap the point
		// objects themselves, without rebuilding the path.
		if (_shape instanceof LXLineShape) {
			LXLineShape ls = (LXLineShape)_shape;
			Point2D.Float sp = ls.start();
			ls.replaceStart(ls.end());
			ls.replaceEnd(sp);
		}
		// A curve is also a line shape, so both branches run: its ends and its controls are
		// swapped.
		if (_shape instanceof LXCurveShape) {
			LXCurveShape cs = (LXCurveShape)_shape;
			Point2D.Float cp = cs.controlOne();
			cs.replaceControlOne(cs.controlTwo());
			cs.replaceControlTwo(cp);
		}
		// One rebuild after every swap. The repaints before and after cover the old and new
		// drawing.
		_shape.createPath();
		_shape.repaint();
	}

	public void undo() {
		// super.undo throws CannotUndoException when the edit cannot be undone, so no swap happens
		// then.
		super.undo();
		swapPoints();
	}

	public void redo() {
		super.redo();
		swapPoints();
	}

	public String getPresentationName() {
		return "Reverse Path";
	}
}
