package evbeRel.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOBox;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.RecipeFormatter;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.layout.RecipeCalendarClient;

/**
 * Keeps the recipes planned in the week calendar. getEntries() holds the entries of the selected
 * week (setSelectedDate, at first the current week), which the calendar screen shows. With the
 * "useLocal" setting all entries are kept in calendar.xml of the work directory (with the recipe
 * ids only), otherwise in the cloud through RecipeCalendarClient.
 */
public final class CalendarEntryService {

	private static final Logger logger = LoggerFactory.getLogger(CalendarEntryService.class);
	private static CalendarEntryService instance;

	private final File file = new File(System.getProperty("workDirectory"), "calendar.xml");
	private final DateTimeFormatter boxDateFormat = DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy");
	/**
	 * All entries of the file (local storage only).
	 */
	private final List<BOCalendarEntry> localEntries = new ArrayList<>();
	private final ObservableList<BOCalendarEntry> entries = FXCollections.observableArrayList();
	private LocalDate weekStart = LocalDate.now().with(DayOfWeek.MONDAY);

	private CalendarEntryService() {
		PersistenceService.getInstance().storageModeProperty().addListener((observable, oldValue, newValue) -> reload());
		// the recipes are found again once a database is open
		if (PersistenceService.getInstance().currentFormatterProperty().get() != null) {
			reload();
		} else {
			PersistenceService.getInstance().currentFormatterProperty().addListener(new ChangeListener<RecipeFormatter>() {
				@Override
				public void changed(final ObservableValue<? extends RecipeFormatter> observable, final RecipeFormatter oldValue, final RecipeFormatter newValue) {
					PersistenceService.getInstance().currentFormatterProperty().removeListener(this);
					reload();
				}
			});
		}
	}

	public static synchronized CalendarEntryService getInstance() {
		if (instance == null) {
			instance = new CalendarEntryService();
		}
		return instance;
	}

	private static boolean isLocal() {
		return Settings.getInstance().getBoolean("useLocal", true);
	}

	public void reload() {
		if (isLocal()) {
			loadFromFile();
		}
		entries.setAll(getEntries(weekStart, weekStart.plusDays(6)));
	}

	/**
	 * A missing file leaves no entries; entries whose recipe is gone are dropped.
	 */
	private void loadFromFile() {
		localEntries.clear();
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				XStream xStream = new XStream(new DomDriver("UTF-8"));
				xStream.allowTypesByWildcard(new String[] { "evbeRel.model.**" });
				for (BOCalendarEntry entry : (List<BOCalendarEntry>) xStream.fromXML(in)) {
					BORezept recipe = PersistenceService.getInstance().findRecipe(entry.getRecipeId());
					if (recipe != null) {
						entry.setRecipe(recipe);
						localEntries.add(entry);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private void saveFile() {
		XStream xStream = new XStream(new DomDriver("UTF-8"));
		// the recipe is found again by its id
		xStream.omitField(BOCalendarEntry.class, "recipe");
		try (FileOutputStream out = new FileOutputStream(file)) {
			xStream.toXML(new ArrayList<>(localEntries), out);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void addEntry(final BOCalendarEntry entry) {
		if (isLocal()) {
			localEntries.add(entry);
			saveFile();
		} else {
			RecipeCalendarClient.getInstance().addCalendarEntry(entry);
		}
		LocalDate date = entry.getLocalDate();
		if (!date.isBefore(weekStart) && !date.isAfter(weekStart.plusDays(6))) {
			entries.add(entry);
		}
	}

	public void deleteEntry(final BOCalendarEntry entry) {
		if (isLocal()) {
			localEntries.remove(entry);
			saveFile();
		} else {
			RecipeCalendarClient.getInstance().deleteCalendarEntry(entry.getRemoteId());
		}
		entries.remove(entry);
	}

	/**
	 * @return the entries of the selected week
	 */
	public ObservableList<BOCalendarEntry> getEntries() {
		return entries;
	}

	/**
	 * @return the entries from the first to the last day, both included
	 */
	public List<BOCalendarEntry> getEntries(final LocalDate from, final LocalDate to) {
		if (!isLocal()) {
			return RecipeCalendarClient.getInstance().loadCalendarEntries(from, to);
		}
		return localEntries.stream().filter(entry -> !entry.getLocalDate().isBefore(from) && !entry.getLocalDate().isAfter(to)).collect(Collectors.toList());
	}

	/**
	 * Selects the week of the date: getEntries() then holds its entries.
	 */
	public void setSelectedDate(final Calendar date) {
		weekStart = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(DayOfWeek.MONDAY);
		entries.setAll(getEntries(weekStart, weekStart.plusDays(6)));
	}

	/**
	 * Fills a weekday box of the week plan: the day and date, then the day's recipes, one a line.
	 */
	public void setBoxDate(final LocalDate date, final BOBox box) {
		StringBuilder text = new StringBuilder(date.format(boxDateFormat));
		for (BOCalendarEntry entry : getEntries(date, date)) {
			text.append('\n').append(entry.getRecipe().getName());
		}
		box.setText(text.toString());
	}
}
