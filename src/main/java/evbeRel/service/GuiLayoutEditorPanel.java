/*
 * Mouse positions are turned into page points by dividing by scale(), and the same factor is
 * applied to the Graphics2D before painting, so the screen and the page stay aligned. The
 * controller holds all box state. The panel repaints after each press, drag and release, and sets
 * the cursor on plain moves. setFitToPage switches which side of the page scale() fits.
 */
package evbeRel.service;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.lowagie.text.PageSize;

import evbeRel.fx.ui.ctrl.LayoutEditorController;
import evbeRel.model.BOBox;

/**
 * The Swing panel of the layout editor: draws the page and lets the user select, move and resize
 * its boxes. The page is scaled to the panel's width, or to its height; the mouse goes to the
 * controller in page points.
 */
public class GuiLayoutEditorPanel {

	private static final double PAGE_WIDTH = PageSize.A4.getWidth();
	private static final double PAGE_HEIGHT = PageSize.A4.getHeight();

	private final LayoutEditorController controller;
	private final double width;
	private final JComponent layer;
	private EditorFitMode fitMode = EditorFitMode.WIDTH;

	public GuiLayoutEditorPanel(final LayoutEditorController controller, final double width) {
		this.controller = controller;
		// A width of zero or less gives scale 1 until the layer is laid out.
		this.width = (width > 0) ? width : PAGE_WIDTH;
		layer = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(final Graphics g) {
				paintPage((Graphics2D) g);
			}

			@Override
			public Dimension getPreferredSize() {
				// Example: a 297.5-pixel-wide layer in width mode has scale 0.5, so its preferred
				// size is 297 by 421.
				return new Dimension((int) (PAGE_WIDTH * scale()), (int) (PAGE_HEIGHT * scale()));
			}
		};
		final MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Pixels to page points: at scale 0.5, x = 100 becomes point 200.
				controller.mousePressed(e.getX() / scale(), e.getY() / scale());
				layer.repaint();
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				controller.mouseDragged(e.getX() / scale(), e.getY() / scale());
				layer.repaint();
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				controller.mouseReleased();
				layer.repaint();
			}

			@Override
			public void mouseMoved(final MouseEvent e) {
				final BOBox box = controller.boxAt(e.getX() / scale(), e.getY() / scale());
				// The handle is tested first, so a point on a box's handle shows the resize cursor
				// rather than the move cursor.
				final int cursor = controller.isOnHandle(box, e.getX() / scale(), e.getY() / scale()) ? Cursor.SE_RESIZE_CURSOR
						: (box != null) ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR;
				layer.setCursor(Cursor.getPredefinedCursor(cursor));
			}
		};
		layer.addMouseListener(mouse);
		// Also registered as a motion listener, because drag and move events only reach
		// MouseMotionListeners.
		layer.addMouseMotionListener(mouse);
		// the preferred size follows the size the panel gets
		layer.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				// Revalidating makes the layout ask getPreferredSize again with the new scale.
				layer.revalidate();
			}
		});
	}

	public JComponent getLayer() {
		return layer;
	}

	public void setFitToPage(final EditorFitMode mode) {
		fitMode = mode;
		// The revalidate and repaint run on the Swing event thread, whichever thread calls this
		// method.
		SwingUtilities.invokeLater(() -> {
			layer.revalidate();
			layer.repaint();
		});
	}

	/**
	 * Pixels per page point; before the panel has a size, the width it was made with counts.
	 */
	private double scale() {
		// Height mode needs a laid-out height; otherwise width fitting is used. Example: a layer
		// 421 pixels high gives 421 / 842 = 0.5.
		if (fitMode == EditorFitMode.HEIGHT && layer.getHeight() > 0) {
			return layer.getHeight() / PAGE_HEIGHT;
		}
		return ((layer.getWidth() > 0) ? layer.getWidth() : width) / PAGE_WIDTH;
	}

	private void paintPage(final Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final double scale = scale();
		g.scale(scale, scale);
		g.setColor(Color.WHITE);
		g.fill(new Rectangle2D.Double(0, 0, PAGE_WIDTH, PAGE_HEIGHT));
		// A stroke of 1 / scale points stays one pixel wide on screen; at scale 0.5 it is 2
		// points.
		g.setStroke(new BasicStroke((float) (1 / scale)));
		// Groups are painted in list order, so later groups cover earlier ones.
		for (final List<BOBox> group : controller.getPage().getLayoutBoxes()) {
			for (final BOBox box : group) {
				paintBox(g, box, scale);
			}
		}
		g.setColor(Color.GRAY);
		g.draw(new Rectangle2D.Double(0, 0, PAGE_WIDTH - 1 / scale, PAGE_HEIGHT - 1 / scale));
	}

	private void paintBox(final Graphics2D g, final BOBox box, final double scale) {
		final Rectangle2D bounds = new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
		// The translucent fill lets boxes of earlier groups show through where boxes overlap.
		g.setColor(new Color(225, 235, 250, 160));
		g.fill(bounds);
		final Shape clip = g.getClip();
		// The clip keeps the image and text inside the box; the old clip is restored before the
		// frame is drawn.
		g.clip(bounds);
		final Image image = box.getImage();
		// A positive width means the image size is known; AWT returns -1 while it is not.
		if (image != null && image.getWidth(null) > 0) {
			// The smaller ratio keeps the aspect: a 200x100 image in a 100x100 box gets 0.5 and is
			// drawn 100x50.
			final double imageScale = Math.min(box.getWidth() / image.getWidth(null), box.getHeight() / image.getHeight(null));
			g.drawImage(image, (int) box.getX(), (int) box.getY(), (int) (image.getWidth(null) * imageScale),
					(int) (image.getHeight(null) * imageScale), null);
		}
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
		g.drawString(box.getBoxType().getTypeName(), (float) box.getX() + 3, (float) box.getY() + 11);
		if (box.getBoxType().isTextBox() && box.getText() != null) {
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
			// Text starts below the type name, at 11 points, and each line steps down 10; lines
			// past the bottom are cut by the clip.
			float y = (float) box.getY() + 22;
			for (final String line : box.getText().split("\n")) {
				g.drawString(line, (float) box.getX() + 3, y);
				y += 10;
			}
		}
		g.setClip(clip);
		g.setColor(box.isSelected() ? new Color(30, 100, 200) : Color.GRAY);
		g.setStroke(new BasicStroke((float) ((box.isSelected() ? 2 : 1) / scale)));
		g.draw(bounds);
		if (box.isSelected()) {
			final double handle = LayoutEditorController.HANDLE_SIZE;
			// The square at the bottom right is drawn with the controller's HANDLE_SIZE.
			g.fill(new Rectangle2D.Double(box.getX() + box.getWidth() - handle, box.getY() + box.getHeight() - handle, handle, handle));
			g.setColor(Color.RED);
			final Point2D[] lines = box.getSnapLines();
			// Snap lines come as pairs of start and end points; a pair with a null start is
			// skipped.
			for (int i = 0; i < lines.length; i += 2) {
				if (lines[i] != null) {
					g.draw(new Line2D.Double(lines[i], lines[i + 1]));
				}
			}
		}
	}
}
