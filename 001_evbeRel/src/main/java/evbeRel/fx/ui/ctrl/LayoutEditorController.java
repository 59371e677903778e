package evbeRel.fx.ui.ctrl;

import evbeRel.fx.ui.LayoutEditor;
import evbeRel.model.BOPage;

/**
 * Holds the page the layout editor panel edits.
 */
public class LayoutEditorController {

	public LayoutEditorController(final LayoutEditor editor, final BOPage page) {
		throw new UnsupportedOperationException("issue 7");
	}

	public void setPreviewOnly(final boolean previewOnly) {
		throw new UnsupportedOperationException("issue 7");
	}

	public void saveLayout() {
		throw new UnsupportedOperationException("issue 7");
	}

	public void setNewPage(final BOPage page) {
		throw new UnsupportedOperationException("issue 7");
	}
}
