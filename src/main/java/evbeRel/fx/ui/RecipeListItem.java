/*
 * Builds or refills one recipe list row with the recipe's name, a web-size thumbnail and a rating,
 * and wires its show and actions buttons. The actions button opens a pop-over whose print,
 * shopping-list, calendar, edit and delete buttons act on that row's recipe. The pop-over and its
 * content node are static, so all rows share one, and each opening replaces both.
 */
package evbeRel.fx.ui;

import com.teldalor.fx.dialog.Dialog;
import com.teldalor.fx.dialog.Dialogs;
import org.controlsfx.control.Rating;
import com.teldalor.fx.ui.DraggableImageView;
import com.teldalor.fx.ui.ImageWrapPane;
import com.teldalor.fx.ui.cal.CalendarView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;
import org.controlsfx.control.action.Action;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOShoppingEntry;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.auto._BOImage;
import evbeRel.model.ImageSize;
import evbeRel.presentation.custom.EvbeRelCustom;
import evbeRel.service.layout.AuthService;
import evbeRel.service.layout.BaseApiService;
import evbeRel.service.layout.RecipeClient;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.CalendarEntryService;
import evbeRel.service.ShoppingList;

public class RecipeListItem extends HBox {
	
	/**
	 * Shared by every row; handlers hide it before acting, and a press on the actions button waits
	 * for it to close before opening a new one.
	 */
	static PopOver actionsPopup; 

	/**
	 * Reloaded by each createPopOver call; showPopup wires its buttons right after, so they act on
	 * the row that opened it.
	 */
	private static Node actionsNode;
	
	/**
	 * Cleared on every create, so a reused row never keeps the previous recipe's image.
	 */
	private Pane imagePane;
	private ImageWrapPane imageWrapPane;

	Recipe dataObject;
	
	private final EventHandler<MouseEvent> showRecipeHandler = new EventHandler<MouseEvent>() {
		 
        @Override
        public void handle(MouseEvent mouseEvent) {
        	if (actionsPopup!= null)
        		actionsPopup.hide();
        	
        	ApplicationContext.getUI_APP_COMPONENT().recipeViewController().showRecipe(dataObject);
        }
    };

    /**
     * With no pop-over open, one opens at once. With one open, the same press triggers its
     * auto-hide, so opening waits until it reports it is no longer showing.
     */
    private final EventHandler<MouseEvent> actionsPopupHandler = new EventHandler<MouseEvent>() {
		 
        @Override
        public void handle(MouseEvent mouseEvent) {
        	// reopen the popup once the currently showing one has been hidden
        	if (actionsPopup != null && actionsPopup.isShowing()) {
        		actionsPopup.showingProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						// The listener removes itself from the popup it waited on after the first
						// hide; only the first of several waiting listeners reopens the popup.
						if (!newValue) {
							observable.removeListener(this);
							if (observable == actionsPopup.showingProperty())
								showPopup(0);
						}
					}
        		});
        	}
        	else
        		showPopup(0);
        }
    };
	
	/**
	 * Reuses container when non-null, so an existing row can be refreshed without reloading FXML.
	 * The label text comes from EvbeRelCustom.getRezeptName, given the recipe, pos and a fixed
	 * message.
	 */
	public static Pane create(Recipe dataObject, RecipeListItem container, int pos) {
		RecipeListItem node = createIfNull(container);

		node.setDataObject(dataObject);

		Label textItem = (Label) node.lookup("#name");
		textItem.setText(EvbeRelCustom.getRezeptName(dataObject, pos, "In Vollversion verfügbar"));

		// thumbnails are web images
		BOImage image = ImageFileResolver.resolve(dataObject, ImageSize.WEB);

		// show the web image, if its file exists
		node.imagePane.getChildren().clear();
		// No image, no path or a failed existence check leaves the pane empty, which the binding
		// from createIfNull then hides.
		Optional.ofNullable(image)
				.map(_BOImage::getImagepath)
				.map(imagePath -> {
					// Remote URLs are kept as they are; other paths are resolved to a local file
					// for the web size and turned into a file URI.
					if (imagePath.startsWith("http")) {
						return imagePath;
					}
					File imageFile = ImageFileResolver.resolve(ImageSize.WEB, imagePath); 
					return imageFile.toURI().toString();
				})
				.filter(path -> ImageFileResolver.exists(path))
				.ifPresent(imagepath -> {
					// image view scaled to the web image size
					DraggableImageView imv = new DraggableImageView();
					// The bearer token goes only to the cloud API's own images, so other hosts never
					// see it.
					imv.init(imagepath, imagepath.startsWith(BaseApiService.baseUrl) ? AuthService.getInstance().getBearerToken() : null, ImageSize.WEB.getWidth(), ImageSize.WEB.getHeight());
					imv.load();
					node.imageWrapPane = new ImageWrapPane(imv, 80, 80, new Insets(0));
					node.imagePane.getChildren().add(node.imageWrapPane);
				});

		// A missing rating becomes 0, which hides the control; otherwise intValue drops any
		// fraction, so 3.7 shows as 3.
		if (dataObject.getRating() != null) {
			Rating rating = (Rating) node.lookup("#rating");
			rating.setRating(dataObject.getRating().intValue());
		} else {
			Rating rating = (Rating) node.lookup("#rating");
			rating.setRating(0);
		}

		return node;
	}
	
	/**
	 * Only a freshly loaded row gets click handlers and visibility bindings, so these are set once
	 * and kept on reuse. A failed FXML load is rethrown unchecked.
	 */
	private static RecipeListItem createIfNull(RecipeListItem container) {
		return Optional.ofNullable(container).orElseGet(() -> {
			RecipeListItem node;
			try {
				node = (RecipeListItem) FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/recipeListItem.fxml"));
				
				node.lookup("#showButton").setOnMouseClicked(node.showRecipeHandler);
				node.lookup("#actionsButton").setOnMousePressed(node.actionsPopupHandler);
				node.imagePane = (Pane) node.lookup("#imagePane");
				// Pane always existing, but should be hided if no children there!
				node.imagePane.visibleProperty().bind(Bindings.size(node.imagePane.getChildren()).greaterThan(0));
				// Unmanaged while hidden, so an empty pane takes no layout space; the rating below
				// does the same at 0.
				node.imagePane.managedProperty().bind(node.imagePane.visibleProperty());
				
				// hide ratings if 0 
				Rating rating = (Rating) node.lookup("#rating");
				rating.visibleProperty().bind(rating.ratingProperty().greaterThan(0));
				rating.managedProperty().bind(rating.visibleProperty());
				
				return node;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}
	
	/**
	 * Adds the entry, saves the list at once and shows a notice above owner with the new entry
	 * count, e.g. 3 after adding to a list of two.
	 */
	public static  void  addToShoppingList(Node owner, Recipe recipe) {
		if (recipe instanceof CayenneRecipe && !((CayenneRecipe) recipe).isDetailsLoaded())   // load details before creating the shopping entry
			RecipeClient.getInstance().loadRecipeDetails((CayenneRecipe) recipe, true);
		
		ShoppingList.getInstance().addEntry(new BOShoppingEntry(recipe));
		ShoppingList.getInstance().saveEntries();
		// Notify that recipe has been added
		Notifications.create().owner(owner)
		.text(MessageFormat.format("Rezept zur Einkaufsliste hinzugefügt.\nIn der Einkaufsliste befinden sich {0} Rezept(e).", ShoppingList.getInstance().getEntries().size())).position(Pos.TOP_CENTER)
		.show();
	}
	
	/**
	 * Only the OK response creates and stores an entry; any other response does nothing.
	 */
	public static void askForCalendarEntry(Node owner, Recipe recipe) {
		// Add recipe to Calendar
		CalendarView calendarView = new CalendarView();
		calendarView.setShowTodayButton(false);
		// TODO localize
		Action response = Dialogs.create()
				.title("Datum auswählen").graphic(calendarView)
				.owner(owner)
				.lightweight()
				.actions(Dialog.ACTION_OK,Dialog.ACTION_CANCEL)
				.showConfirm();

		if (response == Dialog.ACTION_OK) {
			// add recipe to calendar (id!)
			BOCalendarEntry calendarEntry = new BOCalendarEntry();
			// Stored as epoch milliseconds of the selected calendar value, with the recipe kept
			// both as object and by id.
			calendarEntry.setDate(calendarView.selectedDateProperty().get().getTimeInMillis());
			calendarEntry.setRecipe(recipe);
			calendarEntry.setRecipeId(recipe.getId());

			CalendarEntryService.getInstance().addEntry(calendarEntry);
			// Notify that recipe has been added
			Notifications.create().owner(owner)
			.text("Rezept zum Kalender hinzugefügt.").position(Pos.TOP_CENTER)
			.show();
		} 
	}
	
	/**
	 * Places the pop-over below the actions button, centred on it. Example: a button at screen x
	 * 100, width 20, y 50, height 30, with yOffset 0, gives the anchor 109, 80.
	 */
	final void showPopup(double yOffset) {
		// Must come first, as it also replaces actionsNode, whose buttons are looked up next.
		actionsPopup = createPopOver();

		actionsNode.lookup("#printButton").setOnMouseClicked((e) -> {
			if (actionsPopup != null)
				actionsPopup.hide();

			ApplicationContext.getUI_APP_COMPONENT().recipePrintController().setRecipe(dataObject);
					

		});
		actionsNode.lookup("#cartButton").setOnMouseClicked((e) -> {
			if (actionsPopup != null)
				actionsPopup.hide();
			
			addToShoppingList(RecipeListItem.this, dataObject);
		});
		actionsNode.lookup("#calButton").setOnMouseClicked((e) -> {
			if (actionsPopup != null)
				actionsPopup.hide();
			
			// The calendar dialog is owned by the recipes view, not by this row.
			askForCalendarEntry(ApplicationContext.getUI_APP_COMPONENT().recipesController().getRecipesView(), dataObject);
		});
		actionsNode.lookup("#editButton").setOnMouseClicked((e) -> {
			if (actionsPopup != null)
				actionsPopup.hide();

			ApplicationContext.getEditRecipeProperty().set(dataObject);
		});
		actionsNode.lookup("#deleteButton").setOnMouseClicked((e) -> {
			if (actionsPopup != null)
				actionsPopup.hide();

			ApplicationContext.getUI_APP_COMPONENT().recipesController().deleteRecipe(null, dataObject, null);
		});

		Node node = lookup("#actionsButton");
		Bounds boundsInScreen = node.localToScreen(node.getBoundsInLocal());

		actionsPopup.show(RecipeListItem.this, boundsInScreen.getMinX() - 1d + boundsInScreen.getWidth() / 2,
				boundsInScreen.getMinY() + boundsInScreen.getHeight() - yOffset);
	}
	
	/**
	 * Auto-hides on outside clicks and can be detached. If the content FXML fails to load, the
	 * error is printed and the pop-over is returned without content.
	 */
	private PopOver createPopOver() {
		PopOver popOver = new PopOver();
		popOver.setAutoHide(true);
		popOver.setCornerRadius(0d);
		popOver.setArrowSize(6d);
		popOver.setArrowLocation(ArrowLocation.TOP_CENTER);
		
		try {
			actionsNode = FXMLLoader.load(EvbeRel.class.getClassLoader().getResource("fxml/recipeActions.fxml"));
			popOver.setContentNode(actionsNode);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		popOver.setDetachable(true);
		
		return popOver;
	}
	

	public Recipe getDataObject() {
		return dataObject;
	}

	public void setDataObject(Recipe dataObject) {
		this.dataObject = dataObject;
	}
}
