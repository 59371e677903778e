package evbeRel.fx.ui.service;

import javafx.scene.control.ListCell;

/**
 * A list cell whose items can be reordered by drag and drop. Before a drop is taken,
 * handleDragDrop() is asked whether reordering is allowed.
 */
public class ListCellX2<T> extends ListCell<T> {

	/**
	 * @return true when the dropped item may be moved
	 */
	public boolean handleDragDrop() {
		return true;
	}
}
