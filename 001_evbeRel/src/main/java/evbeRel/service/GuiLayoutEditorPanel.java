package evbeRel.service;

import javax.swing.JComponent;

import evbeRel.fx.ui.ctrl.LayoutEditorController;

/**
 * The Swing panel of the layout editor: draws the page and lets the user select, move and resize
 * its boxes.
 */
public class GuiLayoutEditorPanel {

	public GuiLayoutEditorPanel(final LayoutEditorController controller, final double width) {
		throw new UnsupportedOperationException("issue 7");
	}

	public JComponent getLayer() {
		throw new UnsupportedOperationException("issue 7");
	}

	public void setFitToPage(final EditorFitMode mode) {
		throw new UnsupportedOperationException("issue 7");
	}
}
