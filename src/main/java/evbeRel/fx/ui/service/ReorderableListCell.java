package evbeRel.fx.ui.service;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * A list cell whose items can be reordered by drag and drop. Before a drop is taken,
 * handleDragDrop() is asked whether reordering is allowed; after it, storeOrder() gets the list in
 * its new order to store the items' positions.
 */
public class ReorderableListCell<T> extends ListCell<T> {

	public ReorderableListCell() {
		setOnDragDetected(event -> {
			if (!isEmpty()) {
				final Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
				final ClipboardContent content = new ClipboardContent();
				content.putString(Integer.toString(getIndex()));
				dragboard.setContent(content);
				event.consume();
			}
		});
		// Only cells of the same list take the drop.
		setOnDragOver(event -> {
			if (event.getGestureSource() instanceof ReorderableListCell && event.getGestureSource() != this
					&& ((ReorderableListCell<?>) event.getGestureSource()).getListView() == getListView()) {
				event.acceptTransferModes(TransferMode.MOVE);
			}
			event.consume();
		});
		setOnDragDropped(event -> {
			boolean moved = false;
			if (event.getGestureSource() instanceof ReorderableListCell && handleDragDrop()) {
				final ObservableList<T> items = getListView().getItems();
				final T item = items.remove(((ReorderableListCell<?>) event.getGestureSource()).getIndex());
				// The dragged item takes the place of the one it was dropped on; dropped below the
				// last item, it goes to the end.
				final int target = Math.min(getIndex(), items.size());
				items.add(target, item);
				getListView().getSelectionModel().select(target);
				storeOrder(items);
				moved = true;
			}
			event.setDropCompleted(moved);
			event.consume();
		});
	}

	/**
	 * @return true when the dropped item may be moved
	 */
	public boolean handleDragDrop() {
		return true;
	}

	/**
	 * Stores the positions of the items after a move; each item's position is its index in the list.
	 */
	public void storeOrder(final List<T> items) {
	}
}
