/*
 * Builds the section layer once at construction. On request it opens a window whose panel rebuilds
 * the section from the document on every paint: shapes from visible layers, sorted with
 * LXBasicSectionZOrderSortComparator, then the section layer's own objects on top. The window's
 * menu hands export to LXPDFBoxSectionExporter, which receives this controller.
 */
package jlx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Front section of a document's plan: holds the section layer and shows the section in its own
 * window, from which it can be exported as a PDF.
 */
public class LXSectionController {

	LXDocument document;
	LXSectionLayer _sectionLayer;
	/**
	 * Replaced on each showSectionWindow; export dialogs use the newest window as their parent.
	 */
	JFrame _frame;

	public LXSectionController(LXDocument doc) {
		document = doc;
		_sectionLayer = new LXSectionLayer(doc.layers(), true, false);
	}

	public LXSectionLayer sectionLayer() { return _sectionLayer; }

	/**
	 * The shapes of the visible layers that can be drawn in the section, from the farthest to the
	 * nearest (the order LXPDFBoxSectionExporter draws them in).
	 */
	public Vector<LXShape> sortedSectionShapes() {
		Vector<LXShape> sv = new Vector<LXShape>();
		Enumeration<LXLayer> enl = document.layers().layers().elements();
		while (enl.hasMoreElements()) {
			LXLayer cl = enl.nextElement();
			// Hidden layers are skipped; dimmed ones still contribute their shapes.
			if (cl.show())
				cl.addShapesToBeDrawnInSectionToVector(sv);
		}
		// Sorts the new vector in place; Collections.sort is stable, so equal shapes keep their
		// layer order.
		Collections.sort(sv, new LXBasicSectionZOrderSortComparator(_sectionLayer));
		return sv;
	}

	public void showSectionWindow() {
		JPanel panel = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// the shapes set the stroke and colour of a copy, not of the panel's own graphics
				Graphics sg = g.create();
				// The list is rebuilt on each paint, so document changes appear at the next
				// repaint.
				Enumeration<LXShape> ens = sortedSectionShapes().elements();
				while (ens.hasMoreElements())
					ens.nextElement().drawInSection(sg, _sectionLayer);
				// the section layer's own objects go over the section shapes
				ens = _sectionLayer.objects().elements();
				while (ens.hasMoreElements())
					ens.nextElement().draw(sg);
				sg.dispose();
			}
		};
		panel.setBackground(Color.white);
		// The scroll pane scrolls when the section is larger than the window.
		panel.setPreferredSize(_sectionLayer.sectionSize());

		_frame = new JFrame("Section");
		JMenuBar mb = new JMenuBar();
		JMenu fm = new JMenu("File");
		JMenuItem mi = new JMenuItem("Export PDF...");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { exportPDF(); }
		});
		fm.add(mi);
		mb.add(fm);
		_frame.setJMenuBar(mb);
		_frame.getContentPane().add(new JScrollPane(panel));
		// as large as the section, within the screen, scrolled down to the base line
		_frame.pack();
		Rectangle sb = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// pack sizes the frame to the section; this clamps it to the usable screen area.
		_frame.setSize(Math.min(_frame.getWidth(), sb.width), Math.min(_frame.getHeight(), sb.height));
		_frame.setLocationRelativeTo(document.frame());
		_frame.setVisible(true);
		// A 1-pixel rectangle on the last row scrolls the view to the bottom.
		panel.scrollRectToVisible(new Rectangle(0, panel.getPreferredSize().height - 1, 1, 1));
	}

	/**
	 * File > Export PDF...: asks for a file, adding ".pdf" when the name has no extension.
	 */
	public void exportPDF() {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Export Section PDF");
		// Cancelling or closing the dialog exports nothing.
		if (fc.showSaveDialog(_frame) != JFileChooser.APPROVE_OPTION)
			return;
		File f = fc.getSelectedFile();
		// "plan" becomes "plan.pdf", while any name with a dot, such as "my.plan", is used
		// unchanged.
		if (f.getName().indexOf('.') < 0)
			f = new File(f.getParentFile(), f.getName() + ".pdf");
		// Only a false result from the exporter shows the message.
		if (!new LXPDFBoxSectionExporter(document).exportPDF(f, this))
			JOptionPane.showMessageDialog(_frame, "Not exported in full: " + f.getName());
	}
}
