package evbeRel.service;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import javafx.collections.ObservableList;

import evbeRel.model.BOBox;
import evbeRel.model.BOCalendarEntry;

/**
 * Keeps the recipes planned in the week calendar.
 */
public final class CalendarEntryService {

	private static CalendarEntryService instance;

	private CalendarEntryService() {
	}

	public static synchronized CalendarEntryService getInstance() {
		if (instance == null) {
			instance = new CalendarEntryService();
		}
		return instance;
	}

	public void addEntry(final BOCalendarEntry entry) {
		throw new UnsupportedOperationException("issue 8");
	}

	public void deleteEntry(final BOCalendarEntry entry) {
		throw new UnsupportedOperationException("issue 8");
	}

	public ObservableList<BOCalendarEntry> getEntries() {
		throw new UnsupportedOperationException("issue 8");
	}

	public List<BOCalendarEntry> getEntries(final LocalDate from, final LocalDate to) {
		throw new UnsupportedOperationException("issue 8");
	}

	public void setSelectedDate(final Calendar date) {
		throw new UnsupportedOperationException("issue 8");
	}

	public void setBoxDate(final LocalDate date, final BOBox box) {
		throw new UnsupportedOperationException("issue 8");
	}
}
