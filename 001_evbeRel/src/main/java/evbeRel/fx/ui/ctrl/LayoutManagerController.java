package evbeRel.fx.ui.ctrl;

import javafx.beans.property.SimpleObjectProperty;

import evbeRel.fx.ui.ctrl.RecipePrintController.LayoutChange;
import evbeRel.model.BOPage;

/**
 * Controller of the layout manager: the page preview, the layout editor and their buttons.
 */
public class LayoutManagerController {

	public void pageChanged(final BOPage page, final SimpleObjectProperty<LayoutChange> changeListener) {
		throw new UnsupportedOperationException("issue 7");
	}

	public void pageChanged(final byte[] pagePdfData) {
		throw new UnsupportedOperationException("issue 7");
	}

	public void fitPreview() {
		throw new UnsupportedOperationException("issue 7");
	}

	public void repaint() {
		throw new UnsupportedOperationException("issue 7");
	}
}
