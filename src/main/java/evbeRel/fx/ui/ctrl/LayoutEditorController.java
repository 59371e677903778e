package evbeRel.fx.ui.ctrl;

import java.awt.geom.Point2D;
import java.util.List;

import com.lowagie.text.PageSize;

import evbeRel.fx.ui.LayoutEditor;
import evbeRel.model.BOBox;
import evbeRel.model.BOPage;

/**
 * Holds the page the layout editor panel edits. The panel hands on its mouse in page points (PDF
 * points from the top left): a press selects the top box under it, a drag moves the box, or
 * resizes it when the press was on the box's lower right corner. Edges that come near an edge of
 * another box snap to it, and the box shows that line while it is dragged.
 */
public class LayoutEditorController {

	/** How near, in points, an edge snaps to another box's edge. */
	private static final double SNAP_DISTANCE = 5;
	/** The size of the lower right corner that resizes a box. */
	public static final double HANDLE_SIZE = 8;
	private static final double MIN_SIZE = 10;

	private final LayoutEditor editor;
	private BOPage page;
	private boolean previewOnly;

	private BOBox draggedBox;
	private boolean resizing;
	private double offsetX;
	private double offsetY;

	public LayoutEditorController(final LayoutEditor editor, final BOPage page) {
		this.editor = editor;
		this.page = page;
	}

	public BOPage getPage() {
		return page;
	}

	/**
	 * A preview-only editor shows the page but takes no changes.
	 */
	public void setPreviewOnly(final boolean previewOnly) {
		this.previewOnly = previewOnly;
	}

	/**
	 * Ends the editing of the boxes (they already hold their new places): nothing stays selected.
	 */
	public void saveLayout() {
		for (final List<BOBox> group : page.getLayoutBoxes()) {
			for (final BOBox box : group) {
				box.setSelected(false);
				box.setSnapLines(null, null, null, null, null, null, null, null);
			}
		}
		draggedBox = null;
	}

	public void setNewPage(final BOPage page) {
		this.page = page;
		draggedBox = null;
		editor.repaint();
	}

	/**
	 * The box at the point: the selected one when the point is on its resize corner, else the top
	 * one (the later groups lie over the earlier ones); null when there is none.
	 */
	public BOBox boxAt(final double x, final double y) {
		BOBox top = null;
		for (final List<BOBox> group : page.getLayoutBoxes()) {
			for (final BOBox box : group) {
				if (isOnHandle(box, x, y)) {
					return box;
				}
				if (x >= box.getX() && x <= box.getX() + box.getWidth() && y >= box.getY() && y <= box.getY() + box.getHeight()) {
					top = box;
				}
			}
		}
		return top;
	}

	public boolean isOnHandle(final BOBox box, final double x, final double y) {
		return box != null && box.isSelected() && x >= box.getX() + box.getWidth() - HANDLE_SIZE && x <= box.getX() + box.getWidth()
				&& y >= box.getY() + box.getHeight() - HANDLE_SIZE && y <= box.getY() + box.getHeight();
	}

	public void mousePressed(final double x, final double y) {
		if (previewOnly) {
			return;
		}
		final BOBox box = boxAt(x, y);
		resizing = isOnHandle(box, x, y);
		saveLayout();
		draggedBox = box;
		if (box != null) {
			box.setSelected(true);
			offsetX = x - box.getX();
			offsetY = y - box.getY();
		}
	}

	public void mouseDragged(final double x, final double y) {
		if (draggedBox == null) {
			return;
		}
		final double pageWidth = PageSize.A4.getWidth();
		final double pageHeight = PageSize.A4.getHeight();
		if (resizing) {
			draggedBox.setWidth(Math.min(Math.max(MIN_SIZE, x - draggedBox.getX()), pageWidth - draggedBox.getX()));
			draggedBox.setHeight(Math.min(Math.max(MIN_SIZE, y - draggedBox.getY()), pageHeight - draggedBox.getY()));
		} else {
			draggedBox.setX(Math.min(Math.max(0, x - offsetX), pageWidth - draggedBox.getWidth()));
			draggedBox.setY(Math.min(Math.max(0, y - offsetY), pageHeight - draggedBox.getHeight()));
		}
		snap(draggedBox);
	}

	public void mouseReleased() {
		if (draggedBox != null) {
			draggedBox.setSnapLines(null, null, null, null, null, null, null, null);
		}
		draggedBox = null;
	}

	/**
	 * Moves (or, while resizing, widens) the box onto the edges of other boxes near its own, and
	 * keeps the lines along which it snapped.
	 */
	private void snap(final BOBox box) {
		final Point2D[] lines = new Point2D[8];
		for (final List<BOBox> group : page.getLayoutBoxes()) {
			for (final BOBox other : group) {
				if (other == box) {
					continue;
				}
				for (final double edge : new double[] { other.getX(), other.getX() + other.getWidth() }) {
					if (!resizing && Math.abs(box.getX() - edge) < SNAP_DISTANCE) {
						box.setX(edge);
						vertical(lines, 0, edge, box, other);
					}
					if (Math.abs(box.getX() + box.getWidth() - edge) < SNAP_DISTANCE) {
						if (resizing) {
							box.setWidth(edge - box.getX());
						} else {
							box.setX(edge - box.getWidth());
						}
						vertical(lines, 2, edge, box, other);
					}
				}
				for (final double edge : new double[] { other.getY(), other.getY() + other.getHeight() }) {
					if (!resizing && Math.abs(box.getY() - edge) < SNAP_DISTANCE) {
						box.setY(edge);
						horizontal(lines, 4, edge, box, other);
					}
					if (Math.abs(box.getY() + box.getHeight() - edge) < SNAP_DISTANCE) {
						if (resizing) {
							box.setHeight(edge - box.getY());
						} else {
							box.setY(edge - box.getHeight());
						}
						horizontal(lines, 6, edge, box, other);
					}
				}
			}
		}
		box.setSnapLines(lines[0], lines[1], lines[2], lines[3], lines[4], lines[5], lines[6], lines[7]);
	}

	private static void vertical(final Point2D[] lines, final int index, final double x, final BOBox box, final BOBox other) {
		lines[index] = new Point2D.Double(x, Math.min(box.getY(), other.getY()));
		lines[index + 1] = new Point2D.Double(x, Math.max(box.getY() + box.getHeight(), other.getY() + other.getHeight()));
	}

	private static void horizontal(final Point2D[] lines, final int index, final double y, final BOBox box, final BOBox other) {
		lines[index] = new Point2D.Double(Math.min(box.getX(), other.getX()), y);
		lines[index + 1] = new Point2D.Double(Math.max(box.getX() + box.getWidth(), other.getX() + other.getWidth()), y);
	}
}
