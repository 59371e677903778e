package com.teldalor.fx.ui.cal;

import java.util.Calendar;

import javafx.beans.property.ObjectProperty;
import javafx.scene.layout.VBox;

/**
 * A month calendar to pick a day from.
 */
public class CalendarView extends VBox {

	public void setShowTodayButton(final boolean show) {
		throw new UnsupportedOperationException("issue 8");
	}

	public ObjectProperty<Calendar> selectedDateProperty() {
		throw new UnsupportedOperationException("issue 8");
	}
}
