/*
 * Shows one week of calendar entries as clickable recipe labels in seven day columns and keeps a
 * printable week-plan page in step with the selected week. start loads the view once and routes
 * date picker changes, entry list changes and layout editor changes to dateChanged, which relabels
 * the days, refills the columns and drops the cached page. getPage then rebuilds that page lazily,
 * either from a local XML layout or from the remote client, depending on the "useLocal" setting.
 * savePage follows the same setting: it writes weekPlan.xml, or it uploads missing pictures and
 * sends the layout. A shared static popup offers show and delete actions for a clicked entry.
 */
package evbeRel.fx.ui.ctrl;

import com.teldalor.fx.ui.cal.DatePicker;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.LayoutManager;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.model.BOBox;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOPage;
import evbeRel.model.BoxType;
import evbeRel.model.Settings;
import evbeRel.service.CalendarEntryService;
import evbeRel.service.db.LayoutBoxWriter;
import evbeRel.service.layout.ImageService;
import evbeRel.service.layout.RecipeCalendarClient;

public class CalendarController implements StartableController {

	private static final Logger log = LoggerFactory.getLogger(CalendarController.class);
	/**
	 * Custom layout file: createPage prefers it over the bundled default, and the local branch of
	 * savePage overwrites it. If the workDirectory property is unset, the parent is null and the
	 * file resolves against the process working directory.
	 */
	private static final File weekPlanCustomFile = new File(System.getProperty("workDirectory"), "weekPlan.xml");

	/**
	 * Static and replaced on every showPopup, so it refers to the popup opened last; the label
	 * click handler checks it to wait until an open popup has hidden.
	 */
	static PopOver actionsPopup;

	/**
	 * Content node of the latest popover; showPopup looks up its show and delete buttons right
	 * after createPopOver sets it.
	 */
	private static Node actionsNode;
	private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private final DateTimeFormatter weekDayFormat = DateTimeFormatter.ofPattern("EEEE");
	/**
	 * Handed to the layout manager with every page; a value set here is handled by the listener in
	 * start, which resets it to null afterwards.
	 */
	private final SimpleObjectProperty<RecipePrintController.LayoutChange> layoutChangedProperty = new SimpleObjectProperty<>();
	MainController mainController;
	@FXML
	private GridPane calendarView;
	@FXML
	private GridPane recipesContainer;
	@FXML
	private ScrollPane recipesScrollPane;
	@FXML
	private DatePicker datePicker;
	@FXML
	private Label lblMon;
	@FXML
	private Label lblDateMon;
	@FXML
	private FlowPane recipesMon;
	@FXML
	private Label lblTue;
	@FXML
	private Label lblDateTue;
	@FXML
	private FlowPane recipesTue;
	@FXML
	private Label lblWed;
	@FXML
	private Label lblDateWed;
	@FXML
	private FlowPane recipesWed;
	@FXML
	private Label lblThu;
	@FXML
	private Label lblDateThu;
	@FXML
	private FlowPane recipesThu;
	@FXML
	private Label lblFri;
	@FXML
	private Label lblDateFri;
	@FXML
	private FlowPane recipesFri;
	@FXML
	private Label lblSat;
	@FXML
	private Label lblDateSat;
	@FXML
	private FlowPane recipesSat;
	@FXML
	private Label lblSun;
	@FXML
	private Label lblDateSun;
	@FXML
	private FlowPane recipesSun;
	@FXML
	private LayoutManager layoutManager;
	/**
	 * Page cached for the selected week; null means getPage must build it again.
	 */
	private BOPage page;

	public CalendarController()
	{
	}

	/**
	 * Builds a fresh popover on each click, binds its buttons to the entry kept in the label's
	 * user data, and anchors the arrow under the label's centre; for a label at screen x 100,
	 * width 80, y 200 and height 20 it shows at (140, 220).
	 */
	static void showPopup(Label ref)
	{
		actionsPopup = createPopOver();
		actionsNode.lookup("#showButton").setOnMouseClicked(event -> {
			ApplicationContext.getUI_APP_COMPONENT().recipeViewController().showRecipe(((BOCalendarEntry) ref.getUserData()).getRecipe());
			actionsPopup.hide();
		});

		actionsNode.lookup("#deleteButton").setOnMouseClicked(event -> {
			CalendarEntryService.getInstance().deleteEntry((BOCalendarEntry) ref.getUserData());
			actionsPopup.hide();
		});

		// Converted to screen coordinates because the show call used here takes screen positions.
		Bounds bounds = ref.localToScreen(ref.getBoundsInLocal());
		actionsPopup.show(ref, bounds.getMinX() + bounds.getWidth() / 2, bounds.getMinY() + bounds.getHeight());

	}

	/**
	 * Auto-hide closes the popover on a click elsewhere, and detachable lets it be pulled off its
	 * anchor.
	 */
	private static PopOver createPopOver()
	{
		PopOver popOver = new PopOver();
		popOver.setAutoHide(true);
		popOver.setCornerRadius(0);
		popOver.setArrowSize(6);
		popOver.setArrowLocation(ArrowLocation.TOP_CENTER);

		popOver.getScene().getStylesheets().addAll("/css/Main.css");
		try
		{
			// A failed load is only logged, and the popover is returned without content.
			actionsNode = FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/calendarActions.fxml"));
			popOver.setContentNode(actionsNode);
		} catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
		popOver.setDetachable(true);

		return popOver;
	}

	@Override
	public void postConstruct()
	{

	}

	/**
	 * A null calendarView marks that calendar.fxml has not been loaded yet, so the loading and
	 * listener wiring run only on the first call. Later calls only repaint the layout and register
	 * the view again.
	 */
	public void start()
	{
		if (calendarView == null)
		{
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/calendar.fxml")).load();

			Calendar cal = Calendar.getInstance();
			// Which Monday it lands on follows the default locale's first day of week.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

			datePicker.setSelectedDate(cal);
			initCalendarView();
			initPreviewView();

			// Keeps the recipe grid 10 pixels shorter than the scroll pane as the pane resizes.
			recipesContainer.prefHeightProperty().bind(recipesScrollPane.heightProperty().subtract(10));
			// Fills the first week directly, because the date picker listener is attached only
			// below and the setSelectedDate call above triggers nothing here.
			dateChanged(datePicker.getSelectedDate(), null);
			layoutManager.pageChanged(getPage(), layoutChangedProperty);
			// A real change saves the page, while CANCEL reloads the week and gives the editor a
			// freshly read page. Setting null at the end fires this listener once more with null,
			// which takes neither branch, and lets the same value count as a new change next time.
			layoutChangedProperty.addListener((observable, oldChange, newChange) -> {
				if (newChange != null && newChange != RecipePrintController.LayoutChange.CANCEL)
				{
					savePage();
				} else {
					if (newChange == RecipePrintController.LayoutChange.CANCEL) {
						dateChanged(datePicker.getSelectedDate(),null);
						// the page read again replaces the one the editor changed
						layoutManager.pageChanged(getPage(), layoutChangedProperty);
					}
				}
				layoutChangedProperty.set(null);
			});
			datePicker.selectedDateProperty().addListener((observable, oldDate, newDate) -> {
				CalendarEntryService.getInstance().setSelectedDate(newDate);
				// in both storages: a week without entries changes no list, so the list listener
				// would leave the days of the week before
				dateChanged(newDate, null);
				layoutManager.pageChanged(getPage(), layoutChangedProperty);

			});
			// The service's current list is passed in, so dateChanged uses it instead of querying
			// the week again.
			CalendarEntryService.getInstance().getEntries().addListener((ListChangeListener) c -> {
				dateChanged(datePicker.getSelectedDate(), c.getList());
				layoutManager.pageChanged(getPage(), layoutChangedProperty);

			});

		}
		layoutManager.repaint();
		ApplicationContext.addView(View.CALENDAR);
	}

	/**
	 * Weekday names come from the current week in the default locale; they are the same for every
	 * week, so they are set only once.
	 */
	private void initCalendarView()
	{
		LocalDate now = LocalDate.now();
		LocalDate firstDay = now.with(DayOfWeek.MONDAY);
		lblMon.setText(weekDayFormat.format(firstDay));
		lblTue.setText(weekDayFormat.format(firstDay.plusDays(1)));
		lblWed.setText(weekDayFormat.format(firstDay.plusDays(2)));
		lblThu.setText(weekDayFormat.format(firstDay.plusDays(3)));
		lblFri.setText(weekDayFormat.format(firstDay.plusDays(4)));
		lblSat.setText(weekDayFormat.format(firstDay.plusDays(5)));
		lblSun.setText(weekDayFormat.format(firstDay.plusDays(6)));

	}

	/**
	 * Works on a clone so the selected date is replaced rather than changed in place. For a
	 * Wednesday, subtracting 7 days gives the Wednesday before, and the set moves it to that
	 * week's Monday.
	 */
	public void decrementWeek()
	{
		Calendar date = (Calendar) datePicker.getSelectedDate().clone();
		date.add(Calendar.DAY_OF_MONTH, -7);
		date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		datePicker.setSelectedDate(date);

	}

	public void incrementWeek()
	{
		Calendar date = (Calendar) datePicker.getSelectedDate().clone();
		date.add(Calendar.DAY_OF_MONTH, 7);
		date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		datePicker.setSelectedDate(date);

	}

	/**
	 * Moves the selected date to the Monday of its ISO week; for a Thursday, start is three days
	 * earlier, and the labels run from that Monday to the following Sunday.
	 */
	private void dateChanged(Calendar newDate, List<? extends BOCalendarEntry> entries)
	{

		// Dropping the cache makes the next getPage build boxes dated for the new week.
		page = null;
		log.debug("new date selected: " + newDate.getTime());
		LocalDate start = newDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(DayOfWeek.MONDAY);
		lblDateMon.setText(start.format(dateFormat));
		lblDateTue.setText(start.plusDays(1).format(dateFormat));
		lblDateWed.setText(start.plusDays(2).format(dateFormat));
		lblDateThu.setText(start.plusDays(3).format(dateFormat));
		lblDateFri.setText(start.plusDays(4).format(dateFormat));
		lblDateSat.setText(start.plusDays(5).format(dateFormat));
		lblDateSun.setText(start.plusDays(6).format(dateFormat));

		recipesMon.getChildren().clear();
		recipesTue.getChildren().clear();
		recipesWed.getChildren().clear();
		recipesThu.getChildren().clear();
		recipesFri.getChildren().clear();
		recipesSat.getChildren().clear();
		recipesSun.getChildren().clear();

		// Without a list, the service is asked for Monday through Sunday inclusive.
		if (entries == null)
			entries = CalendarEntryService.getInstance().getEntries(start, start.plusDays(6));

		for (BOCalendarEntry entry : entries)
		{
			// Each entry goes into the column of its weekday.
			switch (entry.getLocalDate().getDayOfWeek())
			{
				case MONDAY:
					recipesMon.getChildren().add(createRecipeLabel(entry));
					break;
				case TUESDAY:
					recipesTue.getChildren().add(createRecipeLabel(entry));
					break;
				case WEDNESDAY:
					recipesWed.getChildren().add(createRecipeLabel(entry));
					break;
				case THURSDAY:
					recipesThu.getChildren().add(createRecipeLabel(entry));
					break;
				case FRIDAY:
					recipesFri.getChildren().add(createRecipeLabel(entry));
					break;
				case SATURDAY:
					recipesSat.getChildren().add(createRecipeLabel(entry));
					break;
				case SUNDAY:
					recipesSun.getChildren().add(createRecipeLabel(entry));
					break;
			}
		}

	}

	/**
	 * The entry is stored as user data so the popup's show and delete actions can reach it.
	 */
	private Label createRecipeLabel(BOCalendarEntry entry)
	{
		Label recipeLabel = new Label(entry.getRecipe().getName());
		recipeLabel.getStyleClass().add("link-label");
		recipeLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				if (actionsPopup != null && actionsPopup.isShowing())
				{
					// wait until the open popup is hidden before showing it for this label
					actionsPopup.showingProperty().addListener(new ChangeListener<Boolean>() {
						@Override
						public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
						{
							if (!newValue)
							{
								showPopup((Label) event.getSource());
								// The listener removes itself, so this label's popup opens only
								// once per click.
								actionsPopup.showingProperty().removeListener(this);
							}

						}
					});
				} else
				{
					showPopup((Label) event.getSource());
				}

			}
		});
		recipeLabel.setUserData(entry);

		return recipeLabel;
	}

	/**
	 * Refits the preview whenever the calendar view changes width or height.
	 */
	private void initPreviewView()
	{
		calendarView.widthProperty().addListener((observable, oldValue, newValue) -> {
			layoutManager.fitPreview();

		});
		calendarView.heightProperty().addListener((observable, oldValue, newValue) -> {
			layoutManager.fitPreview();

		});

	}

	/**
	 * Builds the page only when the cache is empty, and hands its recipe and boxes to
	 * LayoutBoxWriter once per build.
	 */
	private BOPage getPage()
	{
		if (page == null)
		{
			page = createPage();
			LayoutBoxWriter.write(page.getRezept(), page.getLayoutBoxes());
		}
		return page;
	}

	/**
	 * The local branch writes the box array as XML and leaves out the image, snap line and
	 * selection fields of each BOBox. The remote branch gives each picture box in list 2 that has
	 * no image id the id returned by uploading its image path, and only then sends the page. A
	 * missing image file becomes an IllegalStateException, which stops the save before the send.
	 */
	private void savePage()
	{
		if (Settings.getInstance().getBoolean("useLocal", true))
		{
			XStream xstream = new XStream(new DomDriver("UTF-8"));
			xstream.omitField(BOBox.class, "image");
			xstream.omitField(BOBox.class, "snapLineLeftStart");
			xstream.omitField(BOBox.class, "snapLineLeftEnd");
			xstream.omitField(BOBox.class, "snapLineRightStart");
			xstream.omitField(BOBox.class, "snapLineRightEnd");
			xstream.omitField(BOBox.class, "snapLineTopStart");
			xstream.omitField(BOBox.class, "snapLineTopEnd");
			xstream.omitField(BOBox.class, "snapLineBottomStart");
			xstream.omitField(BOBox.class, "snapLineBottomEnd");
			xstream.omitField(BOBox.class, "selected");
			// Try-with-resources closes the writer; a write failure is only logged.
			try (PrintWriter pw = new PrintWriter(weekPlanCustomFile, StandardCharsets.UTF_8);)
			{
				List[] boxes = getPage().getLayoutBoxes();
				xstream.toXML(boxes, pw);
			} catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
		} else
		{
			page.getLayoutBoxes()[2].stream()//
					.filter(box -> {
						if (box.getBoxType() == BoxType.BOXTYPE_PICTURE)
							return true;

						return false;
					}).filter(boBox -> {
				if (boBox.getImageId() == null)
					return true;
				return false;
			}).forEach(boBox -> {
				try
				{
					boBox.setImageId(ImageService.getInstance().uploadFile(boBox.getImagePath()));
				} catch (FileNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
			});
			RecipeCalendarClient.getInstance().savePrintLayout(page);
		}

	}

	/**
	 * Locally, the custom file is used when it exists, and the bundled default when it does not or
	 * when opening it fails. Each weekday box in list 3 is then dated within the selected week;
	 * for a selected Wednesday, a BOXTYPE_FRIDAY box gets the Friday two days later.
	 */
	private BOPage createPage()
	{

		BOPage page;
		List[] boxes;
		if (Settings.getInstance().getBoolean("useLocal", true))
		{
			if (!weekPlanCustomFile.exists())
			{
				boxes = loadDefaultLayout();

			} else
			{
				try
				{
					boxes = loadCustomLayout();
				} catch (FileNotFoundException e)
				{
					boxes = loadDefaultLayout();
				}
			}
			page = new BOPage("evberel-calendar");
			page.setLayoutBoxes(boxes);
		} else
		{
			page = RecipeCalendarClient.getInstance().loadPrintLayout();
		}
		page.setRezeptPage(false);
		page.setDate((Calendar) datePicker.getSelectedDate().clone());

		LocalDate dt = datePicker.getSelectedDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		for (BOBox box : page.getLayoutBoxes()[3])
		{
			switch (box.getBoxType())
			{
				case BOXTYPE_MONDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.MONDAY), box);
					break;
				case BOXTYPE_TUESDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.TUESDAY), box);
					break;
				case BOXTYPE_WEDNESDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.WEDNESDAY), box);
					break;
				case BOXTYPE_THURSDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.THURSDAY), box);
					break;
				case BOXTYPE_FRIDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.FRIDAY), box);
					break;
				case BOXTYPE_SATURDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.SATURDAY), box);
					break;
				case BOXTYPE_SUNDAY:
					CalendarEntryService.getInstance().setBoxDate(dt.with(DayOfWeek.SUNDAY), box);
					break;

			}
		}

		return page;
	}

	/**
	 * Reads the custom file as UTF-8 and casts the result to an array of box lists without
	 * checking it.
	 */
	private List<BOBox>[] loadCustomLayout() throws FileNotFoundException
	{
		XStream xStream = createLayoutReader();
		return (List<BOBox>[]) xStream.fromXML(new BufferedReader(new InputStreamReader(new FileInputStream(weekPlanCustomFile), StandardCharsets.UTF_8)));
	}

	/**
	 * Reads the default layout bundled on the class path with the same restricted reader.
	 */
	private List<BOBox>[] loadDefaultLayout()
	{
		XStream xStream = createLayoutReader();
		return (List<BOBox>[]) xStream.fromXML(//
				new BufferedReader(//
						new InputStreamReader(//
								getClass().getClassLoader().getResourceAsStream("resources/weekPlan.xml")//
								, StandardCharsets.UTF_8)//
				));
	}

	private static XStream createLayoutReader()
	{
		XStream xStream = new XStream(new DomDriver("UTF-8"));
		// Default security plus the evbeRel.** wildcard limits the types the XML may create to
		// XStream's defaults and the application's own classes.
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypesByWildcard(new String[] { "evbeRel.**" });
		return xStream;
	}

	/**
	 * Stays null until start has loaded the FXML.
	 */
	public Node getRootNode()
	{
		return calendarView;
	}

}
