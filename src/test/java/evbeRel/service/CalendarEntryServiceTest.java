/*
 * Plans four recipes over two weeks in the test database and checks which ones a date range
 * returns. It then deletes one entry directly and one planned recipe through PersistenceService,
 * and reloads to see what is kept.
 */
package evbeRel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.TestDatabase;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

class CalendarEntryServiceTest {

	/**
	 * A fixed start day, so the ranges do not depend on when the test runs: +6 days covers its
	 * week, +7 falls in the next.
	 */
	private static final LocalDate MONDAY = LocalDate.of(2024, 6, 3);

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	@Test
	void aWeekHoldsItsOwnEntriesAndTheFileKeepsThemWithoutDeletedOnes() throws Exception {
		BORezept soup = TestDatabase.recipe("Linsensuppe", "", 0, new String[0]);
		BORezept bread = TestDatabase.recipe("Brot", "", 0, new String[0]);
		BORezept cake = TestDatabase.recipe("Kuchen", "", 0, new String[0]);
		BORezept salad = TestDatabase.recipe("Salat", "", 0, new String[0]);
		TestDatabase.plan(soup, MONDAY);
		BOCalendarEntry breadEntry = TestDatabase.plan(bread, MONDAY.plusDays(2));
		TestDatabase.plan(cake, MONDAY.plusDays(2));
		TestDatabase.plan(salad, MONDAY.plusDays(7));
		// The salad on day 7 lies outside days 0 to 6; the two recipes on day 2 come back in the
		// order they were planned.
		assertEquals(List.of("Linsensuppe", "Brot", "Kuchen"), TestDatabase.planned(MONDAY, MONDAY.plusDays(6)));

		CalendarEntryService.getInstance().deleteEntry(breadEntry);
		PersistenceService.getInstance().save(cake, DbOperation.DELETE);
		CalendarEntryService.getInstance().reload();
		// The bread entry was deleted directly and the cake entry was dropped because its recipe
		// is gone, so over days 0 to 13 only the soup and the salad remain.
		assertEquals(List.of("Linsensuppe", "Salat"), TestDatabase.planned(MONDAY, MONDAY.plusDays(13)));
	}
}
