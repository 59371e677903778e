package com.teldalor.fx.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;

/**
 * Builds and shows the program's modal dialogs on JavaFX's own dialogs:
 * {@code Dialogs.create().title(..).message(..).owner(node).showConfirm()}. The show methods wait
 * until the dialog is closed and must run on the JavaFX thread.
 */
public final class Dialogs {

	private String title;
	private String message;
	private Node graphic;
	private Object owner;
	private boolean lightweight;
	private List<Action> actions = new ArrayList<>(Arrays.asList(Dialog.ACTION_OK, Dialog.ACTION_CANCEL));

	private Dialogs() {
	}

	public static Dialogs create() {
		return new Dialogs();
	}

	public Dialogs title(final String title) {
		this.title = title;
		return this;
	}

	public Dialogs message(final String message) {
		this.message = message;
		return this;
	}

	public Dialogs graphic(final Node graphic) {
		this.graphic = graphic;
		return this;
	}

	/**
	 * @param owner
	 *            a node or window the dialog belongs to, or null
	 */
	public Dialogs owner(final Object owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Shows the dialog as a plain panel without the window decorations of the system.
	 */
	public Dialogs lightweight() {
		this.lightweight = true;
		return this;
	}

	public Dialogs actions(final Action... actions) {
		this.actions = Arrays.asList(actions);
		return this;
	}

	/**
	 * @return the action of the button pressed, or ACTION_CANCEL when the dialog was closed
	 *         otherwise
	 */
	public Action showConfirm() {
		final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		final List<ButtonType> buttons = new ArrayList<>();
		for (final Action action : actions) {
			final boolean cancel = action == Dialog.ACTION_CANCEL || action == Dialog.ACTION_NO;
			buttons.add(new ButtonType(action.getText(), cancel ? ButtonData.CANCEL_CLOSE : ButtonData.OK_DONE));
		}
		alert.getButtonTypes().setAll(buttons);
		prepare(alert);
		if (graphic != null && message == null) {
			// the graphic leaves the header first, or taking it away there would take it out of the content too
			alert.setGraphic(null);
			alert.getDialogPane().setContent(graphic);
		}
		return alert.showAndWait().map(button -> actions.get(buttons.indexOf(button))).orElse(Dialog.ACTION_CANCEL);
	}

	public Optional<String> showTextInput() {
		return showTextInput("");
	}

	/**
	 * @return the text entered, or empty when the dialog was cancelled
	 */
	public Optional<String> showTextInput(final String defaultValue) {
		final TextInputDialog dialog = new TextInputDialog(defaultValue);
		prepare(dialog);
		return dialog.showAndWait();
	}

	/**
	 * Shows the exception's message, with its stack trace to unfold.
	 */
	public void showException(final Throwable exception) {
		final Alert alert = new Alert(Alert.AlertType.ERROR);
		prepare(alert);
		alert.setContentText(exception.getMessage() != null ? exception.getMessage() : exception.toString());
		final StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		final TextArea details = new TextArea(trace.toString());
		details.setEditable(false);
		alert.getDialogPane().setExpandableContent(details);
		alert.showAndWait();
	}

	private void prepare(final javafx.scene.control.Dialog<?> dialog) {
		dialog.setTitle(title);
		dialog.setHeaderText(null);
		if (message != null) {
			dialog.setContentText(message);
		}
		if (graphic != null) {
			dialog.setGraphic(graphic);
		}
		final Window window = ownerWindow();
		if (window != null) {
			dialog.initOwner(window);
		}
		if (lightweight) {
			dialog.initStyle(StageStyle.UTILITY);
		}
		if (window instanceof Stage && !((Stage) window).getIcons().isEmpty()) {
			((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().setAll(((Stage) window).getIcons());
		}
	}

	private Window ownerWindow() {
		if (owner instanceof Window) {
			return (Window) owner;
		}
		if (owner instanceof Node && ((Node) owner).getScene() != null) {
			return ((Node) owner).getScene().getWindow();
		}
		return null;
	}
}
