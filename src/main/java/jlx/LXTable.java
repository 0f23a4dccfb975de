/*
 * Sizes each row to fit its tallest rendered cell and draws the table's string cells either onto a
 * Graphics or through a PDF exporter. When an edit stops, every row height is recomputed from the
 * cell renderers' preferred sizes. draw2PDF walks the rows and starts a new page whenever the next
 * row would pass page_height_for_rows, handing each row to addPDFRow, which returns the y for the
 * following row. drawBorderItems places header and footer strings using the exporter's margins and
 * page size. Cell values are cast to String, so the model is expected to hold strings or nulls.
 */
package jlx;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class LXTable extends JTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row heights are recomputed after each finished edit, so a cell whose new text renders taller
	 * gets a taller row.
	 */
	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
		updateRowHeights();
	}

	public void updateRowHeights() {
		for (int row = 0; row < getRowCount(); row++) {
			setRowHeight(row, findHeightOfRow(row));
		}
	}

	/**
	 * Starts from the table's default row height and keeps the largest renderer preferred height
	 * in the row, so a row is never set below the default.
	 */
	public int findHeightOfRow(int row) {
		int rowHeight = getRowHeight();
		for (int column = 0; column < getColumnCount(); column++) {
			Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
			rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
		}	
		return rowHeight;
	}	

	/**
	 * Returns the smallest row height that is at least the default height; shorter rows are
	 * ignored. Example: default 16 and rows of 14, 20 and 18 give 18.
	 */
	public int findMinimumRowHeight() {
		int rowHeight = getRowHeight();
		int minHeight = rowHeight;

		if (getRowCount() > 0) {
			// With rows present, 1000 acts as the starting ceiling, so if no row is under 1000 the
			// result is 1000; with no rows the default height is returned.
			minHeight = 1000;
		}
		int rHeight = 0;
		for (int row = 0; row < getRowCount(); row++) {
			rHeight = getRowHeight(row);
			if (rHeight<minHeight) {
				if (rHeight >= rowHeight) {
					minHeight = rHeight;
				}
			}
		}
		return minHeight;
	}


	public void paintToPDF(Graphics g,LXReport lxr) {
		TableModel tableModel =  this.getModel();
		TableColumnModel tableColumnModel = this.getColumnModel();
		int rc=tableModel.getRowCount();
		int cc=this.getColumnCount();
		int y = 0;
		int x = 0;
		int ny = 0;
		for(int r = 0; r < rc; ++r) {
			x = 0;
			// The text baseline sits one default row height below the row top, while y advances by
			// the row's own, possibly enlarged, height.
			ny = y+this.getRowHeight();
			for(int c=0;c<cc;++c) {
				Object v = tableModel.getValueAt(r,c);
				if(v !=null) { 
					LXReportColumn lxrc=lxr.columns().elementAt(c);
					g.setFont(new Font(lxrc.fontName(), lxrc.fontStyle(),(int)lxrc.fontSize()));
					// A non-String value here throws ClassCastException.
					String str = (String) v;
					int nindex = str.indexOf("\n");
					if (nindex>=0) {
						Vector<String> vstr = CTStringUtil.substringsUsingSeperator(str,"\n");
						Enumeration<String> en = vstr.elements();
						int nny = ny;
						while (en.hasMoreElements()) {
							str = en.nextElement();
							g.drawString(str,x,nny);
							// Each extra line of a multiline cell drops by the default row height.
							nny += this.getRowHeight();
						}
					}
					else {
						g.drawString(str,x,ny);
					}
				}
				// x accumulates column widths, so each cell starts at the right edge of the column
				// before it.
				x += tableColumnModel.getColumn(c).getWidth();
			}
			y += this.getRowHeight(r);
		}
	}

	// draw2PDF() runs the loop where a row is drawn at a time and pages are added if necessary.
	
	public void draw2PDF(LXPDFBoxReportExporter ex,LXReport lxr) {

		TableModel tableModel =  this.getModel();
		int rc=tableModel.getRowCount();
		// Drawing starts one report row height down, and restarts there on every new page.
		float current_y = (float)lxr.rowHeight();
		for(int r = 0; r < rc; ++r) {
			// Example: page_height_for_rows 700, current_y 680 and a row height of 32 leave -12,
			// so a page is added before the row is drawn.
			float remaining = ex.page_height_for_rows - (current_y+(float)this.getRowHeight(r));
			if (remaining < 0.0) {
				ex.addNewPage();
				current_y = lxr.rowHeight();
			}
			current_y = addPDFRow(ex,lxr,r,current_y);			
		}
	}


	// addPDFRow() draws text for a single table row into pdf exporter object
	// Wrapped multiline fields are pre-encoded



	public float addPDFRow(LXPDFBoxReportExporter ex,LXReport lxr,int r,float y) {

		int cc=this.getColumnCount();
		TableModel tableModel =  this.getModel();
		TableColumnModel tableColumnModel = this.getColumnModel();
		int x = 0;
		for(int c=0;c<cc;++c) {
			String str = (String)tableModel.getValueAt(r,c);
			if(str != null) { 
				LXReportColumn lxrc=lxr.columns().elementAt(c);
				Font cfont = new Font(lxrc.fontName(), lxrc.fontStyle(),(int)lxrc.fontSize());
				int nindex = str.indexOf("\n");
			
				if (nindex>=0) {
					Vector<String> vstr = CTStringUtil.substringsUsingSeperator(str,"\n");
					Enumeration<String> en = vstr.elements();
					float nny = y;
					while (en.hasMoreElements()) {
						str = en.nextElement();
						ex.drawString(str,x,nny,cfont);
						// Lines within one cell step by the report row height minus 4, e.g. 10 for
						// a row height of 14, not by the table row height.
						nny += ((float)lxr.rowHeight()-4.0f);
					}
				}
				else {
					ex.drawString(str,x,y,cfont);
				}
			}
			x += tableColumnModel.getColumn(c).getWidth();
		}
		// The next row's y uses the table's row height, which updateRowHeights may have enlarged
		// for wrapped text.
		return y+(float)this.getRowHeight(r);
	}


	// Draws the header and footer border items of the report page.
	
	public void drawBorderItems(LXPDFBoxReportExporter ex,LXReport lxr) {
		int stringWidth;
		int bix = 0;
		int biy = 0;
		int tableWidthOnPage = ex.pagewidth;
		int headerLineHeight = 12;
		LXReportBorderItem crbi = null;
		Enumeration<LXReportBorderItem> en = lxr.borderItems.items().elements();
		Font f = new Font("Courier",Font.PLAIN,10);
		// Border text uses the first report column's font in bold at size 10; the Courier default
		// is kept only if that element is null.
		LXReportColumn lxrc=lxr.columns().elementAt(0);
		if (lxrc != null) {
			f = new Font(lxrc.fontName(),Font.BOLD,10);
		}
		
		while (en.hasMoreElements()) {
			crbi = en.nextElement();
			String rbs = crbi.string;
			// %PAGE% becomes the exporter's current page count; any other string is expanded by
			// the report.
			if(rbs.equals("%PAGE%")) {
				rbs = "Page: "+ex.pages;
			}
			else { 
				rbs = lxr.stringForBorderString(rbs);
			}
			// Width is estimated at 5 units per character, e.g. 10 characters give 50, not
			// measured from the font.
			stringWidth = rbs.length() * 5;

			// Column 0 is left-aligned, 1 centered and 2 right-aligned; any other value leaves bix
			// at the previous item's position.
			switch (crbi.column) {
			case 0:
				bix = ex.leftmargin;
				break;
			case 1:
				bix = (int)(tableWidthOnPage/2.0+ex.leftmargin-stringWidth/2.0);
				break;
			case 2:
				bix =tableWidthOnPage - (stringWidth+ex.leftmargin);
				break;
			}

			
			if (crbi.line<4) {
				biy = ex.pageheight-ex.topmargin+(3-crbi.line)*headerLineHeight+5;
				ex.drawBorderString(rbs, bix, biy, f);
			}
			else if (crbi.line==4) {
				ex.drawBorderString(rbs, bix, ex.bottommargin-headerLineHeight, f);
			}
		}
	}	
}
