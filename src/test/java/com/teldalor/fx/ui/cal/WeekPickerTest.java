/*
 * Checks on the JavaFX thread that a new WeekPicker starts its week on a Monday under the German
 * locale, shows that day first in its text, and moves by exactly seven days per step.
 */
package com.teldalor.fx.ui.cal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;

class WeekPickerTest {

	@Test
	void showsTheWeekFromItsFirstDayAndMovesByWeeks() throws Exception {
		Locale saved = Locale.getDefault();
		// The locale decides the week's first day and the date format, so it is set for the run
		// and restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			String[] texts = FxToolkit.onFx(() -> {
				WeekPicker picker = new WeekPicker();
				Calendar start = picker.firstDayOfWeekProperty().get();
				String first = picker.getText();
				picker.moveToNextWeek();
				// The milliseconds between the two first days, divided by a day's length, give
				// whole days.
				long days = (picker.firstDayOfWeekProperty().get().getTimeInMillis() - start.getTimeInMillis()) / 86_400_000L;
				picker.moveToPreviousWeek();
				picker.moveToPreviousWeek();
				return new String[] { String.valueOf(start.get(Calendar.DAY_OF_WEEK)), first, String.valueOf(days), picker.getText(),
						new SimpleDateFormat("dd.MM").format(start.getTime()) };
			});
			assertEquals(String.valueOf(Calendar.MONDAY), texts[0]);
			assertEquals(texts[4], texts[1].substring(0, 5));
			assertEquals("7", texts[2]);

			Calendar lastWeek = Calendar.getInstance();
			// The text from index 8 parses as a full date; one step forward and two back leave the
			// picker a week before the start, so that date must be seven days earlier.
			lastWeek.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(texts[1].substring(8)));
			lastWeek.add(Calendar.DATE, -7);
			assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(lastWeek.getTime()), texts[3].substring(8));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
