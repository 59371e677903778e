/*
 * Checks that, with cloud storage, the week calendar loads only the selected week's entries from
 * the server and that deleting an entry removes it on the server too. The single test starts its
 * own CloudServer with one account and points the settings at it through TestDatabase.useCloud. It
 * then starts the database and plans two recipes eight days apart. Finally it reads the results
 * back through CalendarEntryService and through RecipeCalendarClient. The server and the
 * preferences node are torn down after all tests.
 */
package evbeRel.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.apache.cayenne.ObjectContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import evbeRel.TestDatabase;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.service.CalendarEntryService;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.layout.RecipeCalendarClient;
import stubs.CloudServer;

/**
 * The week calendar with the cloud storage, against the stand-in.
 */
class CloudCalendarTest {

	private static CloudServer cloud;

	@AfterAll
	static void stop() throws Exception {
		Preferences.userRoot().node("rezeptsuite6").clear();
		cloud.stop();
	}

	private static BORezept recipe(String name, BOKategorie category) {
		ObjectContext context = PersistenceService.getInstance().getContext();
		BORezept recipe = context.newObject(BORezept.class);
		recipe.setName(name);
		recipe.setToZubereitung(context.newObject(BOZubereitung.class));
		BOKategorieRez link = context.newObject(BOKategorieRez.class);
		link.setToKategorie(category);
		recipe.addToKategorieRezArray(link);
		PersistenceService.getInstance().save(recipe, DbOperation.INSERT);
		// Reads the saved recipe back by the remote id its save assigned, so the planned entry
		// refers to the recipe as the cloud store returns it.
		return PersistenceService.getInstance().findRecipe(recipe.getRemoteId());
	}

	@Test
	void theSelectedWeekIsLoadedFromTheCloudAndEntriesAreDeletedThere() throws Exception {
		// The server is started inside the test, and useCloud writes this account into the
		// preferences node that stop clears afterwards.
		cloud = CloudServer.start(0, 60, 600);
		cloud.addAccount("koch", "geheim", Instant.now());
		TestDatabase.useCloud(cloud, "koch", "geheim");
		EvbeRel.startDatabase();
		BOKategorie soups = PersistenceService.getInstance().createCategory("Suppen");
		PersistenceService.getInstance().save(soups, DbOperation.INSERT);
		LocalDate monday = LocalDate.of(2025, 3, 10);

		TestDatabase.plan(recipe("Linsensuppe", soups), monday);
		TestDatabase.plan(recipe("Tomatensuppe", soups), monday.plusDays(8));
		// GregorianCalendar counts months from zero, so this selects the day nine days after
		// monday, in the following week: that week holds the Tomatensuppe entry at monday plus
		// eight, while monday's Linsensuppe lies outside it.
		CalendarEntryService.getInstance().setSelectedDate(new GregorianCalendar(2025, 2, 19));
		assertEquals(List.of("Tomatensuppe"), CalendarEntryService.getInstance().getEntries().stream().map(e -> e.getRecipe().getName()).collect(Collectors.toList()));

		// as the calendar screen deletes: the entry of the week shown
		CalendarEntryService.getInstance().deleteEntry(CalendarEntryService.getInstance().getEntries().get(0));
		assertEquals(List.of(), CalendarEntryService.getInstance().getEntries());
		// The range from monday to monday plus thirteen covers both planned days, so finding one
		// entry shows that the server still has monday's entry and only the deleted one is gone.
		assertEquals(1, RecipeCalendarClient.getInstance().loadCalendarEntries(monday, monday.plusDays(13)).size());
	}
}
