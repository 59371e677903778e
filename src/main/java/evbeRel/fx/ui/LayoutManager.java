/*
 * Wraps the layout manager FXML, loaded with a LayoutManagerController, in a StackPane and
 * forwards page changes, fitting and repainting to that controller. The print button's visibility
 * and layout space both follow showPrintButtonProperty.
 */
package evbeRel.fx.ui;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import evbeRel.fx.ui.ctrl.LayoutManagerController;
import evbeRel.fx.ui.ctrl.RecipePrintController.LayoutChange;
import evbeRel.fx.ui.service.FXMLLoadService;
import evbeRel.model.BOPage;

public class LayoutManager extends StackPane {

  /**
   * Starts false, so the print button is hidden and takes no layout space.
   */
  private final SimpleBooleanProperty showPrintButtonProperty = new SimpleBooleanProperty();

  private final LayoutManagerController controller = new LayoutManagerController();

  public LayoutManager() {
    super();
    try {
      // If loading or the lookup fails, the error is printed and the print button stays unbound.
      getChildren().add((Node) FXMLLoadService.load("fxml/layoutManager.fxml", controller));
      Node printButton = lookup("#printButton");
      printButton.visibleProperty().bind(showPrintButtonProperty);
      printButton.managedProperty().bind(showPrintButtonProperty);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void pageChanged(BOPage newPage, SimpleObjectProperty<LayoutChange> changeListener) {
    controller.pageChanged(newPage, changeListener);
  }

  public void pageChanged(byte[] pagePdfData) {
    controller.pageChanged(pagePdfData);
  }

  public void fitPreview() {
    controller.fitPreview();
  }

  public void repaint() {
    controller.repaint();
  }
}
