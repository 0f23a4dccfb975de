/*
 * Turns key presses in an LXView into view, toolbar and inspector actions. Escape returns the view
 * to the arrow tool, Delete asks the frame to delete, shifted arrows nudge the selection by one
 * unit, digit keys 1 to 8 pick toolbar tools, and certain letters open or toggle inspector fields.
 * Only Escape and shifted arrows consume the event; the other keys are passed on after acting.
 */
package jlx;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class LXViewKeyListener extends KeyAdapter {
	/**
	 * The view whose frame, selection manager and toolbar receive the actions.
	 */
	LXView _view;
	
	public LXViewKeyListener(LXView lxv) {
		super();
		_view=lxv;
	}
	
	public LXView view() {
		return _view;
	}
	
	public void keyPressed(KeyEvent e) {
		 int kc = e.getKeyCode();

		 if (kc==KeyEvent.VK_ESCAPE) {
			 view().setNextClickSets(LXView.TOOL_ARROW);
			 e.consume();
		 }
		 else if (kc==KeyEvent.VK_DELETE) {
			 view().frame().performDelete();
		 }
		 else if ((kc==KeyEvent.VK_LEFT || kc==KeyEvent.VK_KP_LEFT) && e.isShiftDown()) {
			 // The selection is moved first and selectionChange is called after, so the change is
			 // reported once the offset is applied.
			 view().selectionManager().offsetSelection(-1.0f,0.0f);
			 view().selectionManager().selectionChange();
			 e.consume();
		 }
		 else if ((kc==KeyEvent.VK_RIGHT || kc==KeyEvent.VK_KP_RIGHT) && e.isShiftDown()) {
			 view().selectionManager().offsetSelection(1.0f,0.0f);
			 view().selectionManager().selectionChange();
			 e.consume();
		 }
		 else if ((kc==KeyEvent.VK_UP || kc==KeyEvent.VK_KP_UP) && e.isShiftDown()) {
			 view().selectionManager().offsetSelection(0.0f,-1.0f);
			 view().selectionManager().selectionChange();
			 e.consume();
		 }
		 else if ((kc==KeyEvent.VK_DOWN || kc==KeyEvent.VK_KP_DOWN) && e.isShiftDown()) {
			 view().selectionManager().offsetSelection(0.0f,1.0f);
			 view().selectionManager().selectionChange();
			 e.consume();
		 }
		 else if (kc>=KeyEvent.VK_1 && kc<=KeyEvent.VK_8) {
			 int ki = kc-KeyEvent.VK_1;
			 view().frame().toolbar().selectToolAtIndex(ki);
		 }
		 else {
			 // lower case edits the inspector field, upper case toggles its text field
			 char kh = e.getKeyChar();
			 if (kh == 'k') {
				 view().frame().inspector().editInfoForKey("color");
			 }
			 else if (kh == 'K') {
				 view().frame().inspector().toggleTextFieldForKey("color");
			 }
			 else if (kh == 'c') {
				 view().frame().inspector().editInfoForKey("chan");
			 }
			 else if (kh == 'C') {
				 view().frame().inspector().toggleTextFieldForKey("chan");
			 }
			 else if (kh == 'm') {
				 view().frame().inspector().editInfoForKey("dim");
			 }
			 else if (kh == 'M') {
				 view().frame().inspector().toggleTextFieldForKey("dim");
			 }
			 else if (kh == 'p') {
				 view().frame().inspector().editInfoForKey("cir");
			 }
			 else if (kh== 'P') {
				 view().frame().inspector().toggleTextFieldForKey("cir");
			 }
			 else if (kh == 'u') {
				 view().frame().inspector().editInfoForKey("use");
			 }
			 else if (kh== 'U') {
				 view().frame().inspector().toggleTextFieldForKey("use");
			 }
			 else if (kh == 't') {
				 view().frame().inspector().editInfoForKey("gobo");
			 }
			 else if (kh== 'T') {
				 view().frame().inspector().toggleTextFieldForKey("gobo");
			 }
			 else if (kh == 'g') {
				 view().frame().inspector().editInfoForKey("grp");
			 }
			 else if (kh== 'G') {
				 view().frame().inspector().toggleTextFieldForKey("grp");
			 }
		 }
	}
}
