// LXInspectorPanel: a label and a text field for each property of the selection; Enter sets the value.
package jlx;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties come from the shapes' addToInspectableProperties (multiple is set when more
 * than one shape is selected; a value they do not share shows empty). A hidden key keeps its
 * field out until it is toggled back.
 */
public class LXInspectorPanel extends JPanel {
	JLXFrame _frame;
	JLabel _title;
	JPanel _fieldPanel;
	/**
	 * One text field per shown key, rebuilt by refresh.
	 */
	Hashtable<String, JTextField> _fields;
	/**
	 * The value each field showed when it was built. setValueForKey compares against it to skip
	 * unchanged entries.
	 */
	Hashtable<String, String> _shown;
	Vector<String> _hiddenKeys;

	public LXInspectorPanel(JLXFrame f) {
		super(new BorderLayout());
		_frame = f;
		_fields = new Hashtable<String, JTextField>();
		_shown = new Hashtable<String, String>();
		_hiddenKeys = new Vector<String>();
		_title = new JLabel();
		_title.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(_title, BorderLayout.NORTH);
		_fieldPanel = new JPanel(new GridBagLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.add(_fieldPanel, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Read from the frame's view each time, so the panel needs a frame that has a view.
	 */
	Vector<LXShape> selection() {
		return _frame.view().selectionManager().selection();
	}

	public JTextField fieldForKey(String key) {
		return _fields.get(key);
	}

	public void selectionChanged() {
		refresh();
	}

	public void layerWasAdded() {
		refresh();
	}

	/**
	 * The selection's properties in the order the shapes give them.
	 */
	public Vector<LXSelectionProperty> selectionProperties() {
		Vector<LXShape> sel = selection();
		LXSelectionProperties sps = new LXSelectionProperties();
		Vector<LXSelectionProperty> rv = new Vector<LXSelectionProperty>();
		if (sel.size() == 0) return rv;
		boolean multiple = sel.size() > 1;
		// Only the first shape's list sets the keys and their order. The other shapes are only
		// asked about those keys.
		sel.elementAt(0).addToInspectableProperties(sps, multiple);
		Enumeration<LXSelectionProperty> en = sps.properties().elements();
		while (en.hasMoreElements()) {
			LXSelectionProperty sp = en.nextElement();
			String v = sp.value();
			boolean shared = true;
			for (int i = 1; i < sel.size() && shared; i++) {
				String ov = sel.elementAt(i).getValueForKey(sp.key());
				// A key that another shape does not answer drops the property, and differing
				// values blank it. Widths 10 and 12 show "", while 10 and 10 show 10.
				if (ov == null) shared = false;
				else if (v != null && !v.equals(ov)) v = "";
			}
			if (shared) rv.addElement(new LXSelectionProperty(sp.key(), v == null ? "" : v));
		}
		return rv;
	}

	public void refresh() {
		_fieldPanel.removeAll();
		_fields.clear();
		_shown.clear();
		Vector<LXShape> sel = selection();
		if (sel.size() == 0) _title.setText("No selection");
		else if (sel.size() == 1) _title.setText(sel.elementAt(0).getClass().getSimpleName().substring(2));
		else _title.setText(sel.size() + " shapes");

		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(1, 4, 1, 4);
		gc.gridy = 0;
		Enumeration<LXSelectionProperty> en = selectionProperties().elements();
		while (en.hasMoreElements()) {
			LXSelectionProperty sp = en.nextElement();
			final String key = sp.key();
			// When a key repeats, only its first field is kept.
			if (_hiddenKeys.contains(key) || _fields.containsKey(key)) continue;
			final JTextField tf = new JTextField(sp.value(), 8);
			tf.addActionListener(new ActionListener() {
				// Each listener captures its own key, so Enter applies only that property.
				public void actionPerformed(ActionEvent e) { setValueForKey(key, tf.getText()); }
			});
			// Column 0 holds the right-aligned label, and column 1 holds the field, which
			// stretches with the panel. There is one row per key.
			gc.gridx = 0;
			gc.anchor = GridBagConstraints.EAST;
			gc.fill = GridBagConstraints.NONE;
			gc.weightx = 0;
			_fieldPanel.add(new JLabel(key), gc);
			gc.gridx = 1;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1;
			_fieldPanel.add(tf, gc);
			gc.gridy++;
			_fields.put(key, tf);
			_shown.put(key, sp.value());
		}
		// Components were removed and added, so the layout is redone.
		revalidate();
		repaint();
	}

	/**
	 * Sets the value on each selected shape as an undoable edit; a field left as it was shown
	 * changes nothing. The plan redraws and the field keeps the focus.
	 */
	public void setValueForKey(String key, String value) {
		// A field left unchanged, such as "" for mixed values, does nothing, so pressing Enter
		// does not blank the differing values.
		if (value.equals(_shown.get(key))) return;
		LXSelectionManager sm = _frame.view().selectionManager();
		Enumeration<LXShape> en = selection().elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			String oldv = s.getValueForKey(key);
			s.setValueForKey(key, value);
			String newv = s.getValueForKey(key);
			// An edit is recorded only when the shape's value really changed. A shape that had no
			// value, or kept its old one, adds no edit.
			if (oldv != null && !oldv.equals(newv)) sm.addEdit(new LXSelectionManager.LXKeyValueEdit(s, key, oldv, value));
		}
		sm.selectionChange();
		// The field is looked up again by key rather than reused.
		editInfoForKey(key);
	}

	/**
	 * Puts the focus in the key's field with its text selected, when the field is shown.
	 */
	public void editInfoForKey(String key) {
		JTextField tf = _fields.get(key);
		if (tf != null) {
			tf.requestFocusInWindow();
			tf.selectAll();
		}
	}

	public void toggleTextFieldForKey(String key) {
		if (_hiddenKeys.contains(key)) _hiddenKeys.removeElement(key);
		else _hiddenKeys.addElement(key);
		// The fields are rebuilt at once, so the field appears or disappears. The hidden set lasts
		// through refreshes and selection changes.
		refresh();
	}

	public boolean isTextFieldHiddenForKey(String key) {
		return _hiddenKeys.contains(key);
	}
}
