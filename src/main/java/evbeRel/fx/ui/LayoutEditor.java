/*
 * Hosts the Swing GuiLayoutEditorPanel inside JavaFX through a SwingNode in a ScrollPane, both
 * created on the first editLayoutClicked. Panel creation and content swaps run on the Swing event
 * dispatch thread via runOnEDT, while the FXML root and scroll pane stay on the JavaFX side.
 * saveLayout, updateEditor, maximizeEditor and minimizeEditor forward to the controller or panel
 * and need editLayoutClicked to have run first; maximizing fits the page to height, minimizing to
 * width.
 */
package evbeRel.fx.ui;

import javafx.embed.swing.SwingNode;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.ctrl.LayoutEditorController;
import evbeRel.model.BOPage;
import evbeRel.service.EditorFitMode;
import evbeRel.service.GuiLayoutEditorPanel;

public class LayoutEditor extends StackPane {

  private Node layoutEditorRoot;
  private Pane layoutEditorBox;
  private SwingNode editorSwingNode;
  private GuiLayoutEditorPanel editorPanel;

  private LayoutEditorController editorController;

  /**
   * If the FXML fails to load, the error is printed and layoutEditorBox stays null.
   */
  public LayoutEditor() {
    try {
      layoutEditorRoot =
          FXMLLoader.load(
              EvbeRel.class.getClassLoader().getResource("fxml/layoutEditor.fxml"));
      layoutEditorBox = (Pane) layoutEditorRoot.lookup("#layoutEditorBox");

      getChildren().add(layoutEditorRoot);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the task at once when already on the Swing thread and otherwise queues it, so the caller
   * never waits for the EDT.
   */
  static void runOnEDT(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void repaint() {
    // Hands the panel's current layer to the SwingNode again; before the panel exists this does
    // nothing.
    if (editorPanel != null) {
      runOnEDT(
          () -> {
            if (editorPanel != null) {
              editorSwingNode.setContent(editorPanel.getLayer());
            }
          });
    }
  }

  public void editLayoutClicked(BOPage page) {
    // An empty box means no editor yet, so later calls with another page do nothing here;
    // updateEditor switches pages instead.
    if (layoutEditorBox.getChildren().size() == 0) {
      editorSwingNode = new SwingNode();
      ScrollPane scrollPane = new ScrollPane(editorSwingNode);
      scrollPane.setFitToHeight(false);
      scrollPane.setFitToWidth(true);
      VBox.setVgrow(scrollPane, Priority.ALWAYS);
      layoutEditorBox.getChildren().add(scrollPane);

      editorController = new LayoutEditorController(this, page);
      editorController.setPreviewOnly(false);

      runOnEDT(
          () -> {
            editorPanel =
                new GuiLayoutEditorPanel(
                    editorController, layoutEditorBox.getWidth() - 30);
            editorSwingNode.setContent(editorPanel.getLayer());
          });
    }
  }

  public void saveLayout() {
    editorController.saveLayout();
  }

  public void updateEditor(BOPage page) {
    editorController.setNewPage(page);
  }

  public void maximizeEditor() {
    // The ScrollPane added by editLayoutClicked is the box's only child.
    ScrollPane scrollPane = (ScrollPane) layoutEditorBox.getChildren().get(0);
    scrollPane.setFitToHeight(true);
    scrollPane.setFitToWidth(false);

    editorPanel.setFitToPage(EditorFitMode.HEIGHT);
  }

  public void minimizeEditor() {
    ScrollPane scrollPane = (ScrollPane) layoutEditorBox.getChildren().get(0);
    scrollPane.setFitToHeight(false);
    scrollPane.setFitToWidth(true);

    editorPanel.setFitToPage(EditorFitMode.WIDTH);
  }
}
