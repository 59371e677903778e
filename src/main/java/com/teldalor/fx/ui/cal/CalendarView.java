/*
 * Keeps a month grid of day buttons in step with one Calendar property. Each change of
 * selectedDate recomputes shownMonth and refills the grid, while the arrow buttons move only
 * shownMonth and refill. fillDays rebuilds every label and button on each call.
 */
package com.teldalor.fx.ui.cal;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import evbeRel.util.Messages;

/**
 * A month calendar to pick a day from: the month with buttons to the previous and next one, its
 * days in weeks from Monday to Sunday, and a button for today when shown. The selected date starts
 * at today; clicking a day selects it.
 */
public class CalendarView extends VBox {

	/**
	 * Starts at the moment of creation, time of day included; clicking a day keeps that time and
	 * changes only the date.
	 */
	private final ObjectProperty<Calendar> selectedDate = new SimpleObjectProperty<>(Calendar.getInstance());
	/**
	 * The first day of the month shown.
	 */
	private Calendar shownMonth;
	private final Label monthLabel = new Label();
	private final GridPane days = new GridPane();
	private final Button todayButton = new Button(Messages.getMessage("CalendarView.today"));

	public CalendarView() {
		setSpacing(5);
		setAlignment(Pos.CENTER);

		Button previous = new Button("<");
		previous.setOnAction(event -> showMonth(-1));
		Button next = new Button(">");
		next.setOnAction(event -> showMonth(1));
		Region space1 = new Region();
		Region space2 = new Region();
		HBox.setHgrow(space1, Priority.ALWAYS);
		HBox.setHgrow(space2, Priority.ALWAYS);
		monthLabel.setStyle("-fx-font-weight: bold;");
		HBox header = new HBox(5, previous, space1, monthLabel, space2, next);
		header.setAlignment(Pos.CENTER);

		days.setHgap(2);
		days.setVgap(2);
		todayButton.setOnAction(event -> selectedDate.set(Calendar.getInstance()));
		// Unmanaged while hidden, so setShowTodayButton(false) also frees the button's space in
		// the VBox.
		todayButton.managedProperty().bind(todayButton.visibleProperty());
		getChildren().addAll(header, days, todayButton);

		// a new selection shows its month
		selectedDate.addListener((observable, oldDate, newDate) -> showSelectedMonth());
		// The listener fires only on later changes, so this first call sets shownMonth; showMonth
		// clones it and would fail while it is null.
		showSelectedMonth();
	}

	private void showSelectedMonth() {
		shownMonth = (Calendar) selectedDate.get().clone();
		shownMonth.set(Calendar.DAY_OF_MONTH, 1);
		fillDays();
	}

	private void showMonth(final int step) {
		shownMonth = (Calendar) shownMonth.clone();
		// Day 1 never overflows, so a step changes only month and year: December plus 1 gives
		// January of the next year.
		shownMonth.add(Calendar.MONTH, step);
		fillDays();
	}

	private void fillDays() {
		Calendar month = shownMonth;
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		days.getChildren().clear();

		String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();
		// getShortWeekdays is indexed 1 for Sunday to 7 for Saturday: column 0 reads index 2,
		// Monday, and column 6 reads index 1, Sunday.
		for (int column = 0; column < 7; column++) {
			// Calendar counts Sunday as 1, the columns start with Monday
			Label weekDay = new Label(weekDays[(column + 1) % 7 + 1]);
			weekDay.setMinWidth(32);
			weekDay.setAlignment(Pos.CENTER);
			days.add(weekDay, column, 0);
		}

		Calendar today = Calendar.getInstance();
		Calendar selected = selectedDate.get();
		// Monday is column 0, Sunday column 6
		int column = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// A month starting on Sunday (DAY_OF_WEEK 1) begins in column 6, and one starting on
		// Monday (2) begins in column 0; row 0 holds the weekday names.
		int row = 1;
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			Button dayButton = new Button(String.valueOf(day));
			dayButton.setMinWidth(32);
			if (isDay(selected, month, day)) {
				dayButton.setStyle("-fx-base: #2a6ebb; -fx-font-weight: bold;");
			} else if (isDay(today, month, day)) {
				dayButton.setStyle("-fx-font-weight: bold;");
			}
			final int dayOfMonth = day;
			dayButton.setOnAction(event -> {
				// Cloning keeps the time of day of the current selection, and set replaces year,
				// month and day at once; setting the property then refills the grid.
				Calendar date = (Calendar) selectedDate.get().clone();
				date.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
				selectedDate.set(date);
			});
			days.add(dayButton, column, row);
			column++;
			// Seven columns per week: a 31-day month starting on Sunday fills six rows below the
			// weekday names.
			if (column == 7) {
				column = 0;
				row++;
			}
		}
	}

	private static boolean isDay(final Calendar date, final Calendar month, final int day) {
		return date.get(Calendar.YEAR) == month.get(Calendar.YEAR) && date.get(Calendar.MONTH) == month.get(Calendar.MONTH)
				&& date.get(Calendar.DAY_OF_MONTH) == day;
	}

	public void setShowTodayButton(final boolean show) {
		todayButton.setVisible(show);
	}

	/**
	 * Setting this property shows the month of the new date; the value must not be null, since the
	 * listener clones it.
	 */
	public ObjectProperty<Calendar> selectedDateProperty() {
		return selectedDate;
	}
}
