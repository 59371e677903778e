/*
 * Runs one reusable overlay dialog. Callers fill a message row, a content box and a button row
 * inside a draggable pane. The whole view then fades in, and close() fades it out. Each show
 * method adds or removes rows among the draggable pane's children, so each first restores the rows
 * it needs: the message row goes back at index 0 and the button row at the end. postConstruct must
 * run after the FXML fields are set, because it wires dragging and the Escape key onto them.
 */
package evbeRel.fx.ui.ctrl;

import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;

import evbeRel.fx.ui.service.StartableController;

public class DialogController implements StartableController {

	private final ResourceBundle resourceBundle = ResourceBundle.getBundle("locale.messages");

	@FXML
	private Label messageText;

	@FXML
	private Pane contentBox;

	@FXML
	private HBox buttonsBox;

	@FXML
	private HBox messageBox;

	@FXML
	private Pane dialogPane;

	@FXML
	private Pane draggablePane;

	/**
	 * Pointer offset inside the draggable pane at the last non-middle press; dragging subtracts it
	 * so the pane keeps its grip point instead of jumping to the pointer.
	 */
	private double initialX;

	private double initialY;

	public void start() {
		animateVisibility(true);
	}

	@Override
	public void postConstruct() {

		if (getDraggablePane() != null) {
			getDraggablePane().setOnMousePressed(event -> {
				if (event.getButton() != MouseButton.MIDDLE) {
					this.initialX = event.getX();
					this.initialY = event.getY();
				}
			});

			getDraggablePane().setOnMouseDragged(event -> {
				if (event.getButton() != MouseButton.MIDDLE) {
					// Example: press at x 40 inside the pane, drag to scene x 300, and layoutX
					// becomes 300 - 40 - 15 = 245.
					getDraggablePane().setLayoutX(event.getSceneX() - this.initialX - 15.0);
					getDraggablePane().setLayoutY(event.getSceneY() - this.initialY - 15.0);
					event.consume();
				}
			});
		}

		// Set on the whole view, so Escape closes the dialog from whichever child inside it holds
		// focus.
		getView().setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				close();
			}
		});
	}

	public void showDialog(Node... nodes) {
		if (!this.draggablePane.getChildren().contains(this.buttonsBox)) {
			this.draggablePane.getChildren().add(this.buttonsBox);
		}
		this.contentBox.getChildren().clear();
		this.messageText.setVisible(false);

		this.buttonsBox.getChildren().clear();
		// The given nodes replace the buttons in order; the message row stays in the pane with its
		// text hidden.
		for (Node n : nodes) {
			this.buttonsBox.getChildren().add(n);
		}
		animateVisibility(true);
	}

	public void showErrorDialog(String message) {
		// Queued onto the JavaFX thread so any thread may call it; message is a resource key, and
		// the one button closes the dialog.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				showDialog(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						close();
					}
				}, message, "pbOk");
			}
		});
	}

	public void showDialog(EventHandler<ActionEvent> handler, String messageKey, String... buttonKeys) {

		if (!this.draggablePane.getChildren().contains(this.buttonsBox)) {
			this.draggablePane.getChildren().add(this.buttonsBox);
		}

		this.contentBox.setVisible(false);
		this.contentBox.getChildren().clear();

		if (messageKey != null) {
			this.messageText.setText(this.resourceBundle.getString(messageKey));
			this.messageText.setVisible(true);
			// showDialogWithContent and a dialog without message remove the message row.
			if (!this.draggablePane.getChildren().contains(this.messageBox)) {
				this.draggablePane.getChildren().add(0, this.messageBox);
			}
		} else {
			this.draggablePane.getChildren().remove(this.messageBox);
		}

		this.buttonsBox.getChildren().clear();
		// All buttons share handler and carry their key as id, so the handler tells them apart by
		// the source's id; null or empty keys are skipped.
		for (String key : buttonKeys) {
			if (!StringUtils.isEmpty(key)) {
				Button button = new Button(this.resourceBundle.getString(key));
				button.setId(key);
				button.setOnAction(handler);
				this.buttonsBox.getChildren().add(button);
			}
		}
		animateVisibility(true);
	}

	public void showDialogWithContent(Node content) {
		// Both rows leave the pane, so closing then relies on Escape or on the content itself.
		this.draggablePane.getChildren().remove(this.buttonsBox);
		this.draggablePane.getChildren().remove(this.messageBox);
		this.contentBox.getChildren().clear();

		this.contentBox.getChildren().add(content);
		this.contentBox.setVisible(true);
		animateVisibility(true);
	}

	public void showDialogWithContent(EventHandler<ActionEvent> handler, String messageKey, Node content, String... buttonKeys) {
		this.contentBox.getChildren().clear();
		// showDialog hides and clears contentBox, so content is added only after it returns; with
		// no keys the empty button row is removed too.
		showDialog(handler, messageKey, buttonKeys);
		this.contentBox.setVisible(true);
		this.contentBox.getChildren().add(content);
		if (buttonKeys.length == 0) {
			this.draggablePane.getChildren().remove(this.buttonsBox);
		}
		animateVisibility(true);
	}

	public void close() {
		animateVisibility(false);
	}

	/**
	 * A fade-in makes the node visible at once; a fade-out hides it only when the fade ends, so the
	 * view stays visible at falling opacity for 300 ms. The transition is returned so callers can
	 * add their own handling.
	 */
	public Transition animateVisibility(final boolean fadeIn) {
		FadeTransition fadeTransition = new FadeTransition(Duration.millis(300));
		fadeTransition.setAutoReverse(false);
		if (fadeIn) {
			fadeTransition.setFromValue(0.0);
			fadeTransition.setToValue(1.0);
		} else {
			fadeTransition.setFromValue(1.0);
			fadeTransition.setToValue(0.0);
		}
		fadeTransition.setCycleCount(1);

		fadeTransition.setNode(getView());
		if (fadeIn) {
			getView().setVisible(true);
		}
		fadeTransition.play();

		fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				getView().setVisible(fadeIn);
				getView().autosize();
				if (fadeIn) {
					// Focus on the view lets its Escape handler receive key presses.
					getView().requestFocus();
				}
			}
		});

		return fadeTransition;
	}

	public Node getDraggablePane() {
		return this.draggablePane;
	}

	public Pane getView() {
		return this.dialogPane;
	}
}
