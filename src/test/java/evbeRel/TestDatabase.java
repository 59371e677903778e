package evbeRel;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.cayenne.ObjectContext;

import evbeRel.model.BOCalendarEntry;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BORezeptdetails;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.service.CalendarEntryService;
import evbeRel.service.db.DatabaseLauncher;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.PersistenceService;

/**
 * Starts the program's database on an empty work directory (target/test-work) with fresh settings,
 * and fills it for the tests.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void start() throws Exception {
		Preferences.userRoot().node("rezeptsuite6").clear();
		FileUtils.deleteDirectory(new File(System.getProperty("workDirectory")));
		new File(System.getProperty("workDirectory")).mkdirs();
		DatabaseLauncher.getInstance().start();
	}

	/**
	 * Fresh settings and work directory, the program pointed at the cloud stand-in and signed in as
	 * the given account; the caller starts the storage.
	 */
	public static void useCloud(stubs.CloudServer cloud, String user, String password) throws Exception {
		Preferences.userRoot().node("rezeptsuite6").clear();
		FileUtils.deleteDirectory(new File(System.getProperty("workDirectory")));
		Settings.getInstance().setBoolean("useLocal", false);
		signInTo(cloud, user, password);
	}

	/** The program pointed at the cloud stand-in with the given account, the other settings kept. */
	public static void signInTo(stubs.CloudServer cloud, String user, String password) {
		System.setProperty("evberel.apiUrl", cloud.getApiUrl());
		System.setProperty("evberel.tokenUrl", cloud.getTokenUrl());
		Settings.getInstance().setString("cloudUser", user);
		Settings.getInstance().setString("cloudPass", password);
	}

	/** Plans the recipe on the day, as the calendar does. */
	public static BOCalendarEntry plan(BORezept recipe, LocalDate day) {
		BOCalendarEntry entry = new BOCalendarEntry();
		entry.setDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		entry.setRecipe(recipe);
		entry.setRecipeId(recipe.getId());
		CalendarEntryService.getInstance().addEntry(entry);
		return entry;
	}

	/** The names of the recipes planned in the days given. */
	public static List<String> planned(LocalDate from, LocalDate to) {
		return CalendarEntryService.getInstance().getEntries(from, to).stream().map(e -> e.getRecipe().getName()).collect(Collectors.toList());
	}

	public static BOKategorie category(String name) {
		BOKategorie category = PersistenceService.getInstance().createCategory(name);
		PersistenceService.getInstance().save(category, DbOperation.INSERT);
		return category;
	}

	/**
	 * A stored recipe with the given ingredient names, in the categories given, at the given
	 * position in each.
	 */
	public static BORezept recipe(String name, String preparation, int position, String[] ingredients, BOKategorie... categories) {
		ObjectContext context = PersistenceService.getInstance().getContext();
		BORezept recipe = context.newObject(BORezept.class);
		recipe.setName(name);
		BORezeptdetails details = context.newObject(BORezeptdetails.class);
		details.setCreatedate(new Date());
		details.setChangedate(new Date());
		recipe.setToRezeptdetails(details);
		BOZubereitung zubereitung = context.newObject(BOZubereitung.class);
		zubereitung.setText(preparation);
		recipe.setToZubereitung(zubereitung);
		for (int i = 0; i < ingredients.length; i++) {
			BOZutate zutat = context.newObject(BOZutate.class);
			zutat.setName(ingredients[i]);
			zutat.setPosition(i);
			recipe.addToZutateArray(zutat);
		}
		for (BOKategorie category : categories) {
			BOKategorieRez link = context.newObject(BOKategorieRez.class);
			link.setToKategorie(category);
			link.setRezPos(position);
			recipe.addToKategorieRezArray(link);
		}
		PersistenceService.getInstance().save(recipe, DbOperation.INSERT);
		return recipe;
	}
}
