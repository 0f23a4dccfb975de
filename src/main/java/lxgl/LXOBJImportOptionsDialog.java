/*
 * Modal dialog that collects OBJ import options: a scale percentage, the source axes that count as
 * forward and up, and whether to mirror X. showObjImportOptionsDialog blocks in setVisible until
 * the OK or Cancel button hides the dialog. It hands back the dialog only when OK was pressed, so
 * the caller reads scale, forward, up and invertx from it afterwards. The axis accessors return
 * 1-based codes in the list order X, Y, Z, -X, -Y, -Z, which line up with the importer's LX_OBJ_
 * constants.
 */
package lxgl;

import CJT.StdMainFrame;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jlx.GraphicUtil;

public class LXOBJImportOptionsDialog extends JDialog {

  JTextField _scalefield;
  JComboBox<String> _jcbForward;
  JComboBox<String> _jcbUp;
  JCheckBox _jcbInvertx;
  /**
   * Set only by the two dismiss methods; closing the window any other way leaves it false.
   */
  boolean _ok;

  public LXOBJImportOptionsDialog(JFrame parent, String title) {
    // The true argument makes the dialog modal, which is what lets the static show method wait for
    // the user's answer.
    super(parent, title, true);
    _scalefield = new JTextField();
    _ok = false;
    initComponents();
  }

  public LXOBJImportOptionsDialog(JFrame parent) {
    this(parent, "Scale");
  }

  public static LXOBJImportOptionsDialog showObjImportOptionsDialog(JFrame parent, String title) {
    LXOBJImportOptionsDialog dialog = new LXOBJImportOptionsDialog(parent, title);
    StdMainFrame.centerDialogOnScreen(dialog);
    dialog.setVisible(true);
    // Returns null when the user cancels or closes the window, because _ok stays false in both
    // cases.
    if (dialog.OK()) {
      return (dialog);
    } else {
      return (null);
    }
  }

  public void initComponents() {
    // With a null layout, every component is placed only by the explicit sizes and locations
    // below.
    setLayout(null);

    setSize(new Dimension(300, 210));

    _scalefield.setSize(new Dimension(75, 25));
    _scalefield.setLocation(new Point(100, 20));
    _scalefield.setText("100");
    getContentPane().add(_scalefield);

    JLabel scaleLabel = new JLabel();
    scaleLabel.setText("Scale:");
    scaleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    scaleLabel.setSize(new Dimension(75, 25));
    scaleLabel.setLocation(new Point(20, 20));
    getContentPane().add(scaleLabel);

    Vector<String> items = new Vector<String>();

    items.add("X");
    items.add("Y");
    items.add("Z");
    items.add("-X");
    items.add("-Y");
    items.add("-Z");

    _jcbForward = new JComboBox<String>(items);
    _jcbUp = new JComboBox<String>(items);

    _jcbForward.setFont(GraphicUtil.sansFontWithSize(9));
    _jcbForward.setSize(new Dimension(75, 20));
    _jcbForward.setLocation(new Point(100, 50));
    // Index 4 is "-Y", which forward() reports as 5.
    _jcbForward.setSelectedIndex(4);
    getContentPane().add(_jcbForward);

    JLabel forwardLabel = new JLabel();
    forwardLabel.setText("Forward:");
    forwardLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    forwardLabel.setSize(new Dimension(75, 25));
    forwardLabel.setLocation(new Point(20, 48));
    getContentPane().add(forwardLabel);

    _jcbUp.setFont(GraphicUtil.sansFontWithSize(9));
    _jcbUp.setSize(new Dimension(75, 20));
    _jcbUp.setLocation(new Point(100, 75));
    // Index 2 is "Z", which up() reports as 3; together with the forward default this matches the
    // importer constructor's defaults.
    _jcbUp.setSelectedIndex(2);
    getContentPane().add(_jcbUp);

    JLabel upLabel = new JLabel();
    upLabel.setText("Up:");
    upLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    upLabel.setSize(new Dimension(75, 25));
    upLabel.setLocation(new Point(20, 73));
    getContentPane().add(upLabel);

    _jcbInvertx = new JCheckBox();
    _jcbInvertx.setSize(new Dimension(75, 20));
    _jcbInvertx.setLocation(new Point(100, 100));
    getContentPane().add(_jcbInvertx);

    JLabel invertxLabel = new JLabel();
    invertxLabel.setText("Invert X:");
    invertxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    invertxLabel.setSize(new Dimension(75, 25));
    invertxLabel.setLocation(new Point(20, 98));
    getContentPane().add(invertxLabel);

    JButton okbutton = new JButton("OK");
    okbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dismissWithOK();
      }
    });
    okbutton.setSize(new Dimension(100, 20));
    okbutton.setLocation(new Point(175, 140));
    getContentPane().add(okbutton);

    JButton cancelbutton = new JButton("Cancel");
    cancelbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dismissWithCancel();
      }
    });
    cancelbutton.setSize(new Dimension(100, 20));
    cancelbutton.setLocation(new Point(50, 140));
    getContentPane().add(cancelbutton);
  }

  public boolean OK() {
    return (_ok);
  }

  /**
   * The field holds a percentage, so "100" gives 1.0 and "250" gives 2.5.
   */
  public float scale() {
    return (XMLObject.safeParseFloat(_scalefield.getText()) / 100.0f);
  }

  public int forward() {
    // Adding 1 maps the list index to codes 1 to 6, e.g. "-X" at index 3 becomes 4.
    return (_jcbForward.getSelectedIndex() + 1);
  }

  public int up() {
    return (_jcbUp.getSelectedIndex() + 1);
  }

  public boolean invertx() {
    return (_jcbInvertx.isSelected());
  }

  public void dismissWithOK() {
    _ok = true;
    setVisible(false);
  }

  public void dismissWithCancel() {
    _ok = false;
    setVisible(false);
  }

}
