package evbeRel.fx.ui.ctrl;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.fxml.FXML;
import javafx.scene.Node;

import evbeRel.fx.ui.LayoutEditor;
import evbeRel.fx.ui.LayoutPreview;
import evbeRel.fx.ui.ctrl.RecipePrintController.LayoutChange;
import evbeRel.fx.ui.service.Utils;
import evbeRel.model.BOPage;
import evbeRel.service.util.Dimension;

/**
 * Controller of the layout manager: the page preview, the layout editor and their buttons. A page
 * can be edited; a ready PDF is only shown. Saving or cancelling an edit is told through the
 * change property the page came with, and its owner stores or reloads the page.
 */
public class LayoutManagerController {

	@FXML
	private LayoutPreview layoutPreview;
	@FXML
	private LayoutEditor layoutEditor;
	@FXML
	private Node editButton;
	@FXML
	private Node editButtons;
	@FXML
	private Node maximizeButton;
	@FXML
	private Node minimizeButton;

	private BOPage page;
	private SimpleObjectProperty<LayoutChange> changeListener;
	private boolean editorOpened;

	private final SimpleBooleanProperty editableProperty = new SimpleBooleanProperty();
	private final SimpleBooleanProperty editingProperty = new SimpleBooleanProperty();
	private final SimpleBooleanProperty maximizedProperty = new SimpleBooleanProperty();

	/**
	 * A page can be edited while the editor is not open; save, default and cancel show while it is.
	 */
	@FXML
	void initialize() {
		bindShown(editButton, editableProperty.and(editingProperty.not()));
		bindShown(editButtons, editingProperty);
		bindShown(maximizeButton, maximizedProperty.not());
		bindShown(minimizeButton, maximizedProperty);
	}

	private static void bindShown(final Node node, final ObservableBooleanValue shown) {
		node.visibleProperty().bind(shown);
		node.managedProperty().bind(shown);
	}

	public void pageChanged(final BOPage page, final SimpleObjectProperty<LayoutChange> changeListener) {
		this.page = page;
		this.changeListener = changeListener;
		editableProperty.set(true);
		if (editingProperty.get()) {
			layoutEditor.updateEditor(page);
		} else {
			layoutPreview.updatePreview(page);
		}
	}

	public void pageChanged(final byte[] pagePdfData) {
		page = null;
		editableProperty.set(false);
		showPreview();
		layoutPreview.updatePreview(pagePdfData);
	}

	public void fitPreview() {
		// after the layout pass, when the preview has its new size
		Platform.runLater(() -> layoutPreview.fitPreview(maximizedProperty.get() ? Dimension.HEIGHT : Dimension.WIDTH));
	}

	public void repaint() {
		if (editingProperty.get()) {
			layoutEditor.repaint();
		} else {
			fitPreview();
		}
	}

	@FXML
	void editClicked() {
		editingProperty.set(true);
		Utils.animateVisibilitySwitch(layoutEditor, layoutPreview);
		layoutEditor.editLayoutClicked(page);
		if (editorOpened) {
			layoutEditor.updateEditor(page);
		}
		editorOpened = true;
	}

	@FXML
	void saveClicked() {
		saveLayout(LayoutChange.RECIPE);
	}

	@FXML
	void defaultClicked() {
		saveLayout(LayoutChange.DEFAULT);
	}

	@FXML
	void cancelClicked() {
		showPreview();
		// the owner reloads the stored page and hands it on with pageChanged
		changeListener.set(LayoutChange.CANCEL);
	}

	private void saveLayout(final LayoutChange change) {
		layoutEditor.saveLayout();
		showPreview();
		changeListener.set(change);
		layoutPreview.updatePreview(page);
	}

	private void showPreview() {
		if (editingProperty.get()) {
			editingProperty.set(false);
			Utils.animateVisibilitySwitch(layoutPreview, layoutEditor);
		}
	}

	@FXML
	void maximizeClicked() {
		maximizedProperty.set(true);
		layoutPreview.maximizePreview();
		if (editorOpened) {
			layoutEditor.maximizeEditor();
		}
	}

	@FXML
	void minimizeClicked() {
		maximizedProperty.set(false);
		layoutPreview.minimizePreview();
		if (editorOpened) {
			layoutEditor.minimizeEditor();
		}
	}
}
