package com.teldalor.fx.ui.cal;

import java.util.Calendar;

import javafx.beans.property.ObjectProperty;
import javafx.scene.layout.HBox;

/**
 * A date field with a calendar to pick from.
 */
public class DatePicker extends HBox {

	public ObjectProperty<Calendar> selectedDateProperty() {
		throw new UnsupportedOperationException("issue 8");
	}

	public Calendar getSelectedDate() {
		throw new UnsupportedOperationException("issue 8");
	}

	public void setSelectedDate(final Calendar date) {
		throw new UnsupportedOperationException("issue 8");
	}
}
