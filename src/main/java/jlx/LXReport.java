/*
 * Subclasses supply the data through numberOfRows and stringForRowAndColumn, and the columns added
 * with addColumn fix the count, titles, widths and fonts. The model from tableModel asks these on
 * every call, so the table always shows current data. setupTable installs that model, a multi-line
 * renderer and the column widths. Border strings have the title and date filled in by
 * stringForBorderString before drawing.
 */
package jlx;

import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A report: rows of text under columns, with margins, row height, page height, printing scale and
 * header and footer border items. Subclasses give the rows; an LXTable shows them and
 * LXPDFBoxReportExporter prints them. Lengths are report units (points at printing_scale 1).
 */
public abstract class LXReport {
	/**
	 * Public and read on each call. A scale above 1 fits more report units on a page.
	 */
	public double printing_scale = 1.0;
	public LXReportBorderItems borderItems = new LXReportBorderItems();

	Vector<LXReportColumn> _columns = new Vector<LXReportColumn>();
	String _title = "";
	int _leftMargin = 0;
	int _rowHeight = 14;
	// Height for rows on a page in points: a letter page (792) less the exporter's top (72) and
	// bottom (54) margins.
	int _pageRowsHeight = 666;

	public abstract int numberOfRows();

	// The text of a cell, lines separated by "\n", or null.
	public abstract String stringForRowAndColumn(int r, int c);

	public Vector<LXReportColumn> columns() {
		return _columns;
	}

	public void addColumn(LXReportColumn rc) {
		_columns.add(rc);
	}

	public String title() {
		return _title;
	}

	public int leftMargin() {
		return _leftMargin;
	}

	public int rowHeight() {
		return _rowHeight;
	}

	public int heightPerPage() {
		// Example: with printing_scale 2.0, 666 / 2 gives 333.
		return (int)(_pageRowsHeight / printing_scale);
	}

	// Border strings may hold %TITLE% and %DATE%; %PAGE% alone is replaced by LXTable.
	public String stringForBorderString(String bs) {
		String rs = bs.replace("%TITLE%", title());
		// Both replacements are literal, not patterns. The date is today's at call time, in the
		// default locale's medium style.
		return rs.replace("%DATE%", DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
	}

	public TableModel tableModel() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = 1L;
			public int getRowCount() { return numberOfRows(); }
			public int getColumnCount() { return _columns.size(); }
			// c must be below the number of columns added.
			public String getColumnName(int c) { return _columns.elementAt(c).title(); }
			public Object getValueAt(int r, int c) { return stringForRowAndColumn(r, c); }
		};
	}

	// Shows this report in t: its rows, column widths and fonts, and rows as tall as their cells.
	public void setupTable(LXTable t) {
		t.setModel(tableModel());
		// Columns keep the widths set below instead of stretching to fill the view.
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// AbstractTableModel reports Object as every column's class, so this renderer draws every
		// cell.
		t.setDefaultRenderer(Object.class, new LXReportCellRenderer());
		for (int c = 0; c < _columns.size(); c++) {
			TableColumn tc = t.getColumnModel().getColumn(c);
			tc.setPreferredWidth(_columns.elementAt(c).width());
			// Sets both preferred and current width, so the columns start at the report's widths.
			tc.setWidth(_columns.elementAt(c).width());
		}
		t.setRowHeight(rowHeight());
		// The row height set above is the base that updateRowHeights starts from.
		t.updateRowHeights();
	}

	// Draws a cell on as many lines as its text has, in its column's font.
	class LXReportCellRenderer extends JTextArea implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable t, Object v, boolean selected, boolean focus, int row, int column) {
			// The view index is mapped back to the model, so a dragged column keeps its own font.
			LXReportColumn rc = _columns.elementAt(t.convertColumnIndexToModel(column));
			// The font size is cut to an int; for example, 9.5 becomes 9.
			setFont(new Font(rc.fontName(), rc.fontStyle(), (int)rc.fontSize()));
			setText(v == null ? "" : v.toString());
			setBackground(selected ? t.getSelectionBackground() : t.getBackground());
			setForeground(selected ? t.getSelectionForeground() : t.getForeground());
			// The one renderer object is reused for every cell, so every property is set on each
			// call.
			return this;
		}
	}
}
