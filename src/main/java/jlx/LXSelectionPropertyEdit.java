// LXSelectionPropertyEdit: the undoable record of a handle or move drag: undo applies the opposite
// move on the same handle, redo the move again.
package jlx;

import javax.swing.undo.AbstractUndoableEdit;

public class LXSelectionPropertyEdit extends AbstractUndoableEdit
{
	LXShape _shape;
	LXSelectionLocationProperty _slp;

	public LXSelectionPropertyEdit(LXShape s, LXSelectionLocationProperty slp) {
		_shape = s;
		_slp = slp;
	}

	public void undo() {
		super.undo();
		// A fresh property is built on each undo, with the opposite move on the same handle and
		// the same constrain flag. For example, a move of (5, -3) on handle 8 is undone by (-5, 3)
		// on handle 8.
		_shape.setWithSelectionProperty(new LXSelectionLocationProperty(_slp.key(), -_slp.getX(), -_slp.getY(), _slp.getHandle(), _slp.constrain()));
	}

	public void redo() {
		super.redo();
		_shape.setWithSelectionProperty(_slp);
	}

	public String getPresentationName() {
		return (_slp.getHandle() == 0) ? "Move" : "Reshape";
	}
}
