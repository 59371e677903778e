package evbeRel.model;

import java.awt.Image;
import java.awt.geom.Point2D;

/**
 * One box of a page layout, in PDF points from the top left corner of an A4 page. The layouts are
 * written by XStream; the loaded image, the snap lines and the selection only live in the editor
 * and are left out of the files.
 */
public class BOBox {

	private BoxType boxType;
	private double x;
	private double y;
	private double width;
	private double height;
	private String text;
	private String imageId;
	private String imagePath;

	private transient Image image;
	private Point2D snapLineLeftStart;
	private Point2D snapLineLeftEnd;
	private Point2D snapLineRightStart;
	private Point2D snapLineRightEnd;
	private Point2D snapLineTopStart;
	private Point2D snapLineTopEnd;
	private Point2D snapLineBottomStart;
	private Point2D snapLineBottomEnd;
	private boolean selected;

	public BOBox() {
	}

	public BOBox(final BoxType boxType, final double x, final double y, final double width, final double height) {
		this.boxType = boxType;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public BoxType getBoxType() {
		return boxType;
	}

	public void setBoxType(final BoxType boxType) {
		this.boxType = boxType;
	}

	public double getX() {
		return x;
	}

	public void setX(final double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(final double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(final double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(final double height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(final String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(final String imagePath) {
		this.imagePath = imagePath;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(final Image image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * The guides shown while the box is moved: one line along each edge, from start to end.
	 */
	public void setSnapLines(final Point2D leftStart, final Point2D leftEnd, final Point2D rightStart, final Point2D rightEnd,
			final Point2D topStart, final Point2D topEnd, final Point2D bottomStart, final Point2D bottomEnd) {
		snapLineLeftStart = leftStart;
		snapLineLeftEnd = leftEnd;
		snapLineRightStart = rightStart;
		snapLineRightEnd = rightEnd;
		snapLineTopStart = topStart;
		snapLineTopEnd = topEnd;
		snapLineBottomStart = bottomStart;
		snapLineBottomEnd = bottomEnd;
	}

	public Point2D[] getSnapLines() {
		return new Point2D[] { snapLineLeftStart, snapLineLeftEnd, snapLineRightStart, snapLineRightEnd, snapLineTopStart, snapLineTopEnd,
				snapLineBottomStart, snapLineBottomEnd };
	}
}
