package com.teldalor.fx.ui.cal;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

/**
 * A date field with a calendar to pick from: the field shows the selected date, its button (or a
 * click into the field) opens a CalendarView below it, and a day picked there becomes the selected
 * date. The selected date starts at today.
 */
public class DatePicker extends HBox {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private final ObjectProperty<Calendar> selectedDate = new SimpleObjectProperty<>();
	private final TextField dateField = new TextField();
	private final CalendarView calendarView = new CalendarView();
	private final PopOver popOver = new PopOver(calendarView);

	public DatePicker() {
		setSpacing(2);
		setAlignment(Pos.CENTER_LEFT);
		dateField.setEditable(false);
		dateField.setPrefColumnCount(8);
		dateField.setOnMouseClicked(event -> showCalendar());
		Button button = new Button();
		button.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.CALENDAR));
		button.setOnAction(event -> showCalendar());
		getChildren().addAll(dateField, button);

		popOver.setAutoHide(true);
		popOver.setArrowLocation(ArrowLocation.TOP_CENTER);
		popOver.setDetachable(false);
		calendarView.setStyle("-fx-padding: 8;");
		calendarView.selectedDateProperty().addListener((observable, oldDate, newDate) -> {
			// only a day picked while the calendar is open is taken
			if (popOver.isShowing()) {
				popOver.hide();
				selectedDate.set(newDate);
			}
		});

		selectedDate.addListener((observable, oldDate, newDate) -> dateField.setText(newDate == null ? "" : dateFormat.format(newDate.getTime())));
		selectedDate.set(Calendar.getInstance());
	}

	private void showCalendar() {
		if (!popOver.isShowing()) {
			calendarView.selectedDateProperty().set(selectedDate.get());
			Bounds bounds = dateField.localToScreen(dateField.getBoundsInLocal());
			popOver.show(dateField, bounds.getMinX() + bounds.getWidth() / 2, bounds.getMaxY());
		}
	}

	public ObjectProperty<Calendar> selectedDateProperty() {
		return selectedDate;
	}

	public Calendar getSelectedDate() {
		return selectedDate.get();
	}

	public void setSelectedDate(final Calendar date) {
		selectedDate.set(date);
	}
}
