// LXSelectionManager: the selected shapes of a view and the undo manager every change of the plan goes to.
package jlx;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Between beginGroupEdit and endGroupEdit (a press and its release) edits are gathered into one,
 * so a whole drag is undone at once.
 */
public class LXSelectionManager {
	LXView _view;
	/**
	 * A shape appears at most once when added through addToSelection, and selectOnly replaces the
	 * whole selection with one shape.
	 */
	Vector<LXShape> _selection;
	UndoManager _undoManager;
	/**
	 * Non-null only between beginGroupEdit and endGroupEdit or cancelGroupEdit. While it is set,
	 * every edit goes into it instead of into the undo manager.
	 */
	CompoundEdit _group;

	public LXSelectionManager(LXView v) {
		_view = v;
		_selection = new Vector<LXShape>();
		_undoManager = new UndoManager();
		_group = null;
	}

	public LXView view() { return _view; }
	/**
	 * Returns the live vector, so a caller that changes it changes the selection without
	 * selectionChange being called.
	 */
	public Vector<LXShape> selection() { return _selection; }

	public boolean isShapeSelected(LXShape s) {
		return _selection.contains(s);
	}

	/**
	 * None of the selection changers notify anyone, so callers call selectionChange when they are
	 * done.
	 */
	public void selectOnly(LXShape s) {
		_selection.removeAllElements();
		_selection.addElement(s);
	}

	public void addToSelection(LXShape s) {
		if (!_selection.contains(s)) _selection.addElement(s);
	}

	public void removeFromSelection(LXShape s) {
		_selection.removeElement(s);
	}

	public void clearSelection() {
		_selection.removeAllElements();
	}

	/**
	 * Tells the inspector and redraws the plan.
	 */
	public void selectionChange() {
		// Without a frame, only the repaint happens.
		if (_view.frame() != null) _view.frame().inspector().selectionChanged();
		_view.repaint();
	}

	//undo//
	public void addEdit(UndoableEdit e) {
		if (_group != null) _group.addEdit(e);
		else _undoManager.addEdit(e);
	}

	public void beginGroupEdit() {
		// A second begin without an end replaces the open group, and the edits gathered in that
		// group never reach the undo manager.
		_group = new CompoundEdit();
	}

	/**
	 * A group with no edit in it is dropped.
	 */
	public void endGroupEdit() {
		if (_group == null) return;
		CompoundEdit ce = _group;
		// The field is cleared before end, so any edit added from here on goes straight to the
		// undo manager.
		_group = null;
		ce.end();
		if (ce.isSignificant()) _undoManager.addEdit(ce);
	}

	/**
	 * Drops the edits gathered since beginGroupEdit without undoing them.
	 */
	public void cancelGroupEdit() {
		_group = null;
	}

	public void undo() {
		if (_undoManager.canUndo()) {
			_undoManager.undo();
			// The selection is pruned before notifying, so the inspector never sees a shape that
			// the undo took out.
			pruneSelection();
			selectionChange();
		}
	}

	public void redo() {
		if (_undoManager.canRedo()) {
			_undoManager.redo();
			pruneSelection();
			selectionChange();
		}
	}

	/**
	 * Shapes that an undo or redo took out of their container leave the selection.
	 */
	void pruneSelection() {
		for (int i = _selection.size() - 1; i >= 0; i--) {
			LXShape s = _selection.elementAt(i);
			// A shape counts as gone when it has no container or its container no longer lists it.
			// Walking backwards keeps the remaining indexes valid while removing.
			if (s.container() == null || s.container().indexOfShape(s) < 0) _selection.removeElementAt(i);
		}
	}

	//changes//
	/**
	 * Moves every unlocked selected shape, one undoable edit each.
	 */
	public void offsetSelection(float dx, float dy) {
		Enumeration<LXShape> en = _selection.elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			// Locked shapes are skipped, so no edit is recorded for them. Each move is handle 0
			// without constrain.
			if (!s.locked()) {
				LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, 0, false);
				s.setWithSelectionProperty(slp);
				addEdit(new LXSelectionPropertyEdit(s, slp));
			}
		}
		_view.repaint();
	}

	public void addShapeToLayer(LXShape s, LXLayer l) {
		l.addObject(s);
		LXShapesEdit se = new LXShapesEdit(true);
		// The index is taken after adding, so redo puts the shape back in the place it got.
		se.record(s, l, l.indexOfShape(s));
		addEdit(se);
	}

	/**
	 * Takes the selected shapes out of their containers as one undoable edit.
	 */
	public void deleteSelection() {
		if (_selection.size() == 0) return;
		LXShapesEdit se = new LXShapesEdit(false);
		Enumeration<LXShape> en = _selection.elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			LXShapeContainer c = s.container();
			// The index is read before removal because the edit needs the place the shape had. A
			// shape that its container no longer lists is skipped.
			int index = c.indexOfShape(s);
			if (index >= 0) {
				c.removeObject(s);
				se.record(s, c, index);
			}
		}
		clearSelection();
		addEdit(se);
		selectionChange();
	}

	/**
	 * Shapes added to or taken out of containers. Each index is the one at the time of the
	 * change, so shapes go back in the reverse order they were taken out.
	 */
	public static class LXShapesEdit extends AbstractUndoableEdit {
		boolean _added;
		Vector<LXShape> _shapes = new Vector<LXShape>();
		Vector<LXShapeContainer> _containers = new Vector<LXShapeContainer>();
		/**
		 * The three vectors run in parallel: entry i of each describes one recorded shape.
		 */
		Vector<Integer> _indexes = new Vector<Integer>();

		public LXShapesEdit(boolean added) {
			_added = added;
		}

		public void record(LXShape s, LXShapeContainer c, int index) {
			_shapes.addElement(s);
			_containers.addElement(c);
			_indexes.addElement(index);
		}

		public String getPresentationName() { return _added ? "Add" : "Delete"; }

		public void undo() {
			super.undo();
			if (_added) removeAll();
			else insertAll();
		}

		public void redo() {
			super.redo();
			if (_added) insertAll();
			else removeAll();
		}

		void removeAll() {
			// Shapes are taken out last-recorded first.
			for (int i = _shapes.size() - 1; i >= 0; i--) {
				_containers.elementAt(i).removeObject(_shapes.elementAt(i));
			}
		}

		void insertAll() {
			int n = _shapes.size();
			for (int j = 0; j < n; j++) {
				// Deletes are put back in reverse order. With a container [A, B, C] and a
				// selection of A then C, the delete records A at 0 (leaving [B, C]) and then C at
				// 1. Undo inserts C at 1 to give [B, C], then A at 0 to give [A, B, C].
				int i = _added ? j : n - 1 - j;
				_containers.elementAt(i).addObject(_shapes.elementAt(i), _indexes.elementAt(i));
			}
		}
	}

	/**
	 * One shape put in the place of another (a shape command's result).
	 */
	public static class LXReplaceShapeEdit extends AbstractUndoableEdit {
		LXShapeContainer _container;
		int _index;
		LXShape _old, _new;
		String _name;

		public LXReplaceShapeEdit(String name, LXShapeContainer c, int index, LXShape olds, LXShape news) {
			_name = name;
			_container = c;
			_index = index;
			_old = olds;
			_new = news;
		}

		public String getPresentationName() { return _name; }

		public void undo() {
			super.undo();
			// Undo and redo each remove one shape and put the other at the same index, so the
			// container keeps its order.
			_container.removeObject(_new);
			_container.addObject(_old, _index);
		}

		public void redo() {
			super.redo();
			_container.removeObject(_old);
			_container.addObject(_new, _index);
		}
	}

	/**
	 * A value typed into the inspector for one shape.
	 */
	public static class LXKeyValueEdit extends AbstractUndoableEdit {
		LXShape _shape;
		String _key, _oldv, _newv;

		public LXKeyValueEdit(LXShape s, String key, String oldv, String newv) {
			_shape = s;
			_key = key;
			_oldv = oldv;
			_newv = newv;
		}

		/**
		 * The key itself is the edit's presentation name.
		 */
		public String getPresentationName() { return _key; }

		public void undo() {
			super.undo();
			// Values go back as text through setValueForKey, so the shape parses them again the
			// same way as inspector input.
			_shape.setValueForKey(_key, _oldv);
		}

		public void redo() {
			super.redo();
			_shape.setValueForKey(_key, _newv);
		}
	}
}
