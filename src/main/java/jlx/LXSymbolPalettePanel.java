/*
 * Draws a provider's symbols in a grid of square cells, maps mouse presses and releases to cell
 * indexes for the provider, and shows per-cell tooltips. Columns, cell size, margin and scale are
 * shared by path layout, hit testing, painting and sizing. Paths are laid out once with the values
 * current at that time, so changes show only after setPathsWithSymbolProvider runs again. The
 * provider must be set before clicks, tooltips or setPalleteCellSize, which all call it.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JPanel;

public class LXSymbolPalettePanel extends JPanel {

	/**
	 * Provider output, GeneralPath or LXGroup objects in cell order; null until a provider is set.
	 */
	Vector<Object> _paths;
	/**
	 * Centre of the first cell, where the provider places symbol 0.
	 */
	Point2D _origin;
	int _cols;
	double _margin, _space, _scale;
	/**
	 * Cell outlined in paint; -1 means none. _mouseindex holds the cell of the last press until
	 * the release.
	 */
	int _selectindex = -1;
	int _mouseindex = -1;

	LXSymbolProvider _delegate;

	public LXSymbolPalettePanel()
	{

		// No layout manager, double buffered.
		super(null, true);
		_paths = null;
		_origin = new Point2D.Double();
		_cols = 4;
		_space = 31;
		_margin = 5;
		_scale = .5;

		adjustOrigin();

		addMouseListener(new MouseAdapter() {
			@Override
	    	public void mousePressed (MouseEvent e)
			{
				paletteMousePressed(e);
			}

			@Override
	    	public void mouseReleased (MouseEvent e)
			{
				paletteMouseReleased(e);
			}
		});

		// Registers with the tooltip manager so getToolTipText(MouseEvent) below is consulted.
		setToolTipText("");
	}

	public LXSymbolProvider delegate ()
	{
		return this._delegate;
	}

	/**
	 * Only resizes; existing paths keep their layout until rebuilt.
	 */
	public void setColumns(int r)
	{
		this._cols = r;
		adjustSize();
	}

	public int space()
	{
		return (int) this._space;
	}

	public void setSpace (double d)
	{
		this._space = d;
		adjustOrigin();
		adjustSize();
	}

	public void setMargin (double d)
	{
		this._margin = d;
		adjustOrigin();
		adjustSize();
	}

	/**
	 * Used at the next path build; nothing is redrawn here.
	 */
	public void setScale (double d)
	{
		this._scale = d;
	}

	public int selectedIndex ()
	{
		return this._selectindex;
	}

	public void setSelectedIndex (int i)
	{
		this._selectindex = i;
	}

	/**
	 * Margin 5 and space 31 give (20.5, 20.5).
	 */
	public void adjustOrigin ()
	{
		this._origin.setLocation(this._margin + this._space / 2, this._margin + this._space / 2);
	}

	/**
	 * Waits for _paths, which setPathsWithSymbolProvider sizes again. For 10 paths, 4 columns,
	 * space 31 and margin 5: 134 wide, 3 rows, 103 high.
	 */
	public void adjustSize ()
	{
		if (this._paths == null) return;

		int w = (int) (2 * this._margin + (this._cols * this._space));
		int rows = this._paths.size() / this._cols;
		if (this._paths.size() % this._cols != 0)
		{
			rows++;
		}
		int h = (int)(2 * this._margin + (rows * this._space));

		Dimension ds = new Dimension(w ,h);
		setSize(ds);
		setPreferredSize(ds);
	}

	/**
	 * Options 0, 1 and 2 pick cell size and scale; any other value keeps the current ones. Columns
	 * are then recomputed from the width and the paths rebuilt.
	 */
	public void setPalleteCellSize (int option)
	{
		switch (option)
		{
			case 0:
				this._space = 31;
				this._scale = .5;
				break;

			case 1:
				this._space = 40;
				this._scale = .75;
				break;

			case 2:
				this._space = 60;
				this._scale = 1.0;
				break;
		}
		adjustOrigin();

		// Adding 2 * margin cancels the subtraction in adjustSpaceForWidth, so columns come from
		// the full width: 134 wide with option 1 gives 134 / 40 = 3 columns.
		int w = (int)(getWidth()+2*this._margin);
		adjustSpaceForWidth(w);
		adjustSize();
		setPathsWithSymbolProvider(this._delegate);

		repaint();
	}

	/**
	 * Paths are built from sp before sp is stored as the delegate.
	 */
	public void setLXSymbolProvider (LXSymbolProvider sp)
	{
		setPathsWithSymbolProvider(sp);
		this._delegate = sp;
		repaint();
	}

	public void setPathsWithSymbolProvider (LXSymbolProvider sp)
	{
		this._paths = sp.pathArray(this._origin, this._cols, this._space, this._scale);
		adjustSize();
	}

	/**
	 * Fits as many whole cells as the width minus both margins allows, then rebuilds the paths
	 * with the current provider.
	 */
	public void adjustSpaceForWidth (int wd)
	{
		int w = wd - (int)(2*this._margin);
		this._cols = (int)(w/this._space);
		setLXSymbolProvider(this._delegate);
	}

	/**
	 * Index 5 with 4 columns is row 1, column 1, giving (36, 36, 31, 31) with margin 5 and space
	 * 31.
	 */
	public Rectangle rectangleForIndex (int index)
	{
		int row = index / this._cols;
		int column = index - (row * this._cols);

		int x = (int)Math.round(this._margin + column * this._space);
		int y = (int)Math.round(this._margin + row * this._space);

		return new Rectangle(x, y, (int) this._space, (int) this._space);
	}

	public void paletteMousePressed (MouseEvent e)
	{
		Point cp = e.getPoint ();

		// Floor before the cast so a point left of the margin gives column -1 rather than 0: x 3
		// with margin 5 and space 31 gives floor(-0.06) = -1.
		int column = (int)Math.round(Math.floor((cp.getX() - this._margin) / this._space));
		int row = (int)Math.round(Math.floor((cp.getY() - this._margin) / this._space));

		this._mouseindex = (row * this._cols) + column;
		if (column < 0 || column >= this._cols) this._mouseindex = -1;
	}

	public void paletteMouseReleased (MouseEvent e)
	{
		Point cp = e.getPoint ();

		int column = (int)Math.round(Math.floor((cp.getX() - this._margin) / this._space));
		int row = (int)Math.round(Math.floor((cp.getY() - this._margin) / this._space));

		int index = (row * this._cols) + column;
		if (column < 0 || column >= this._cols) index = -1;

		// Selection changes only when press and release fall in the same cell. The left and right
		// margins give -1; the row is not range-checked here.
		if (index == this._mouseindex)
		{
			delegate().symbolSelectionChanged(index);
			repaint();
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
			{
				delegate().symbolDoubleClicked();
			}
		}
		// Cleared so a later release cannot match this press.
		this._mouseindex = -1;
	}

	@Override
	public void paint (Graphics g)
	{

		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (this._paths != null )
		{
			for (int i = 0; i < this._paths.size(); i++)
			{
				Object p = this._paths.elementAt(i);
				// Paths are filled white before the black outline, so their inside hides anything
				// drawn beneath them.
				if (p instanceof GeneralPath)
				{
					GeneralPath gp = (GeneralPath) p;
					g.setColor(Color.WHITE);
					((Graphics2D) g).fill(gp);
					g.setColor(Color.BLACK);
					((Graphics2D) g).draw(gp);
				}
				else if (p instanceof LXGroup)
				{
					LXGroup pg = (LXGroup) p;
					pg.draw (g);
				}
			}
			// The selection outline is drawn last so it stays on top of the symbols.
			if (selectedIndex() >= 0)
			{
				g.setColor(Color.BLACK);
				((Graphics2D) g).draw(rectangleForIndex(selectedIndex()));
			}
		}
	}

	@Override
	public String getToolTipText (MouseEvent evt) {

        int column = (int)Math.round(Math.floor((evt.getX()-this._margin) / this._space));
        // Points in the left and right margins map to the first and last column; rows are not
        // clamped, so the provider range-checks the index.
        if (column > this._cols - 1)
        {
            column = this._cols - 1;
        }
        if (column < 0) column = 0;
        int row = (int)Math.round(Math.floor((evt.getY()-this._margin) / this._space));
        int index = (row * this._cols) + column;
        
        return _delegate.toolTipTextForIndex(index);
        
    }
}
