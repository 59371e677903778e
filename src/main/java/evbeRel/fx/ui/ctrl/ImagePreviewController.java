/*
 * Shows a floating info pane for a BORezept and its image: showData fills the pane with the image
 * and with labels for whichever details are set, show also places the pane beside a parent node,
 * and stop() only hides it.
 */
package evbeRel.fx.ui.ctrl;

import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import evbeRel.model.cayenne.BORezept;

public class ImagePreviewController {

	@FXML
	private StackPane imageInfoPane;

	@FXML
	private VBox imageInfoContainer;

	public void show(BORezept rezept, Image image, Node parent) {
		showData(rezept, image);

		Bounds bounds = parent.localToScene(parent.getBoundsInLocal());

		this.imageInfoPane.translateXProperty().unbind();
		// Bound, not set, so the position follows the pane's width once the new content is laid
		// out. Example: parent minX 400 and width 200 give translateX 400 - 200 + 25 = 225, so the
		// pane ends 25 px right of the parent's left edge.
		this.imageInfoPane.translateXProperty().bind(
				this.imageInfoPane.widthProperty().multiply(-1).add(25).add(bounds.getMinX())
		);
		this.imageInfoPane.setTranslateY(bounds.getMinY());
		this.imageInfoPane.setVisible(true);
	}

	public void showData(BORezept rezept, Image image) {
		this.imageInfoContainer.getChildren().clear();
		this.imageInfoContainer.getChildren().add(new ImageView(image));

		// Each label is added only when its value is non-null, so absent details leave no empty
		// rows.
		if (rezept.getToRezeptdetails().getCreateuser() != null) {
			this.imageInfoContainer.getChildren().add(new Label("Erstellt von: " + rezept.getToRezeptdetails().getCreateuser()));
		}

		if (rezept.getToRezeptdetails().getCreatedate() != null) {
			this.imageInfoContainer.getChildren().add(new Label("Erstellt am: " + BORezept.DATEFORMAT.format(rezept.getToRezeptdetails().getCreatedate().getTime())));
		}

		if (rezept.getToRezeptdetails().getChangedate() != null) {
			this.imageInfoContainer.getChildren().add(new Label("Zuletzt geändert: " + BORezept.DATEFORMAT.format(rezept.getToRezeptdetails().getChangedate().getTime())));
		}

		if (rezept.getToZubereitung() != null && rezept.getToZubereitung().getSonstiges() != null) {
			this.imageInfoContainer.getChildren().add(new Label("Sonstiges: " + rezept.getToZubereitung().getSonstiges()));
		}
	}

	public void stop() {
		this.imageInfoPane.setVisible(false);

	}
}
