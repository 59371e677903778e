/*
 * Shows a single recipe in a read-only JavaFX view and handles that view's buttons. showRecipe
 * loads the FXML layout on first use, fills the controls through refreshUI, stores the recipe in
 * showRecipeProperty and registers the RECIPE_SHOW view with ApplicationContext; close reverses
 * the last two steps. Each action handler reads the recipe from showRecipeProperty, so it acts on
 * whatever was shown last and expects showRecipe to have run first. Editing goes through
 * ApplicationContext's edit-recipe property, and a one-shot listener redraws the view once that
 * property is cleared again.
 */
package evbeRel.fx.ui.ctrl;

import com.teldalor.fx.dialog.Dialogs;
import org.controlsfx.control.Rating;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.Notifications;

import evbeRel.fx.EvbeRel;
import evbeRel.fx.ui.ImageListItem;
import evbeRel.fx.ui.RecipeListItem;
import evbeRel.fx.ui.context.ApplicationContext;
import evbeRel.fx.ui.context.View;
import evbeRel.fx.ui.service.InjectingFXMLLoader;
import evbeRel.fx.ui.service.StartableController;
import evbeRel.fx.ui.service.Utils;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.model.ImageSize;
import evbeRel.model.Settings;
import evbeRel.model.RecipeFormatter;
import evbeRel.service.layout.RecipeClient;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.MailSender;

public class RecipeViewController implements StartableController {

	/**
	 * Holds the recipe currently on screen; it is null before the first showRecipe and after
	 * close. Every action handler reads it rather than keeping its own copy.
	 */
	final private SimpleObjectProperty<Recipe> showRecipeProperty = new SimpleObjectProperty<Recipe>();
	
	/**
	 * Package-private, like the two controllers below, so RecipeViewController_MembersInjector in
	 * the same package can assign it.
	 */
	MainController mainController;

	RecipeEditController recipeEditController;
	RecipePrintController recipePrintController;

	@FXML
	private Node recipeView;
	@FXML
	private Label lblTitle;
	@FXML
	private Rating rating;
	@FXML
	private VBox imagesPane;
	@FXML
	private TextArea taIngredients;
	@FXML
	private TextArea taPreparation;
	@FXML
	private TextFlow taDetails;

	@FXML
    private ImageView imgCountry;
    @FXML
    private Label lblCountry;
    @FXML
	private Node countryContainer;
    @FXML
   	private Node imagesContainer;
    
	@FXML
	private Node recipeShowActions;

	@Override
	public void postConstruct() {

	}

	public void showRecipe(Recipe recipe) {
		// recipeView stays null until the view's FXML has been loaded, so the first call loads
		// recipeView.fxml before refreshUI touches the @FXML controls.
		if (recipeView == null) {
			new InjectingFXMLLoader(EvbeRel.class.getClassLoader().getResource("fxml/recipeView.fxml")).load();
		}
		// The controls are filled before the property changes and before the view is registered,
		// so listeners on either see a populated view.
		refreshUI(recipe);
		showRecipeProperty.set(recipe);
		ApplicationContext.addView(View.RECIPE_SHOW);
	}

	final void refreshUI(Recipe recipe) {
		// Cayenne-backed recipes have their details loaded before any field of the recipe is read
		// below.
		if (recipe instanceof CayenneRecipe) {
			RecipeClient.getInstance().loadRecipeDetails((CayenneRecipe) recipe, true);
		}
		lblTitle.setText(recipe.getName());
		// Each hidden block is also set unmanaged, so the layout gives it no space instead of
		// leaving a gap; the same visible/managed pair repeats for every optional block below.
		if (recipe.getImageArray().isEmpty()) {
			imagesContainer.setVisible(false);
			imagesContainer.setManaged(false);
		} else {
			imagesContainer.setVisible(true);
			imagesContainer.setManaged(true);
		}
		taIngredients.setText(RecipeFormatter
				.calculatedIngredientsText(recipe.getZutateArray()));
		if (StringUtils.isEmpty(taIngredients.getText())) {
			taIngredients.setVisible(false);
			taIngredients.setManaged(false);
		} else {
			
			// One row per line, e.g. three lines joined by two breaks give 3 rows.
			taIngredients.setPrefRowCount(StringUtils.countMatches(taIngredients.getText(), "\n") + 1);
			taIngredients.setVisible(true);
			taIngredients.setManaged(true);
		}
		taPreparation.setText(recipe.getToZubereitung().getText());
		taDetails.getChildren().clear();
		// -1 marks that no multiplier is known: the list is null or empty, or the first
		// ingredient's multiplicator is not positive. With a first multiplicator of 4, the value 4
		// is passed to preparationToText.
		float sourceMultiplier = -1;
		if (recipe.getZutateArray() != null && !recipe.getZutateArray().isEmpty()
				&& recipe.getZutateArray().get(0).getMultiplicator() > 0) {
			sourceMultiplier = recipe.getZutateArray().get(0).getMultiplicator();
		}
		String detailsText;
		// The flow was cleared above and gets at most one Text node here, so repeated calls never
		// stack old detail text.
		if (StringUtils.isEmpty((detailsText = RecipeFormatter.preparationToText(
				sourceMultiplier, recipe.getToZubereitung())))) {
			taDetails.setVisible(false);
			taDetails.setManaged(false);
		} else {
			taDetails.getChildren().add(new Text(detailsText));
			taDetails.setVisible(true);
			taDetails.setManaged(true);
		}
		// A null rating counts as 0, and a rating of 0 hides the control entirely.
		rating.setRating(recipe.getRating() != null ? recipe.getRating().intValue() : 0);
		rating.setVisible(rating.getRating() > 0);
		rating.setManaged(rating.getRating() > 0);
		imagesPane.getChildren().clear();
		// default image first
		recipe.getImageArray().sort((o1,o2) -> Boolean.compare(o2.isDefault(), o1.isDefault()));
		for (BOImage image : recipe.getImageArray()) {
			// Each image becomes one preview-size item fitted within 280 by 280; the pane was
			// cleared above, so items from the previous recipe are gone.
			imagesPane.getChildren().add(ImageListItem.create(image, ImageSize.PREVIEW, null, new Dimension2D(280, 280), false));
		}
		// Hovering an image shows it beside, with the recipe's creator, dates and notes.
		imagesPane.getChildren().forEach(item -> {
			// lookup returns the first node inside the item with the image-view style class, which
			// an ImageView carries by default; the image is read at hover time, not when the
			// handler is set.
			item.setOnMouseEntered(e -> ApplicationContext.getUI_APP_COMPONENT().imagePreviewController()
					.show((BORezept) recipe, ((ImageView) item.lookup(".image-view")).getImage(), item));
			item.setOnMouseExited(e -> ApplicationContext.getUI_APP_COMPONENT().imagePreviewController().stop());
		});
		// A null country or the code "aa" hides the flag and name. Otherwise the name is shown in
		// the default language: country DE with a German default locale gives Deutschland.
		if (recipe.getCountry() != null && !recipe.getCountry().equals("aa")) {
			imgCountry.setImage(Utils.getCountryImage(recipe.getCountry()));
			lblCountry.setText(new Locale(Locale.getDefault().getLanguage(),
					recipe.getCountry()).getDisplayCountry());
			countryContainer.setVisible(true);
			countryContainer.setManaged(true);
		} else {
			countryContainer.setVisible(false);
			countryContainer.setManaged(false);
		}
	}

	public void printClicked() {
		// Only hands the shown recipe to the print controller; no printing happens in this method.
		recipePrintController.setRecipe(showRecipeProperty().get());
	}

	public void addToShoppingCartClicked() {
		// Both list actions pass recipeView along with the shown recipe and leave the work to
		// RecipeListItem.
		RecipeListItem.addToShoppingList(recipeView,
				showRecipeProperty.get());
	}

	public void addToCalendarClicked() {
		RecipeListItem.askForCalendarEntry(recipeView,
				showRecipeProperty.get());
	}

	public void sendMailClicked() {
		// All four mail settings must be non-empty; if any is missing, only a notification is
		// shown and no dialog opens.
		if (!StringUtils.isEmpty(Settings.getInstance().getMailHost())
				&& !StringUtils.isEmpty(Settings.getInstance().getMailUser())
				&& !StringUtils.isEmpty(Settings.getInstance().getMailPassword())
				&& !StringUtils.isEmpty(Settings.getInstance().getMailFrom())) {
			// A button with the clean style class and a large question icon serves as the input
			// dialog's graphic.
			Button button = new Button();
			button.getStyleClass().add("clean");
			button.setGraphic(FontAwesomeIconFactory.get().createIcon(
					FontAwesomeIcon.QUESTION, "4em"));
			button.setStyle("-fx-padding: 0 20 0 5");
			Optional<String> emailAddress = Dialogs.create()
					.graphic(button).title("Rezept per E-Mail senden")
					.message("Empfänger Adresse:").owner(recipeView)
					.lightweight().showTextInput();
			// An empty Optional sends nothing and shows nothing further.
			if (emailAddress.isPresent()) {
				// Body is the recipe name, the ingredients and the preparation, each followed by a
				// blank line, then a fixed footer line.
				StringBuilder contentBuilder = new StringBuilder();
				contentBuilder.append(showRecipeProperty.get().getName()).append("\n\n");
				contentBuilder.append(RecipeFormatter.ingredientsToText(showRecipeProperty.get()
						.getZutateArray())).append("\n\n");
				contentBuilder.append(showRecipeProperty.get().getToZubereitung().getText()).append("\n\n");
				contentBuilder.append("Versendet mit EvbeRel - https://www.kochbuch-app.example");
				// Stays null unless the recipe resolves to an image whose preview file exists on
				// disk, so the mail may go out without an attachment.
				String attachmentPath = null;
				BOImage recipeImage;
				if ((recipeImage = ImageFileResolver.resolve(
						showRecipeProperty().get(), ImageSize.PREVIEW)) != null) {
					File previewImage = ImageFileResolver.resolve(ImageSize.PREVIEW,
							recipeImage.getImagepath());
					if(previewImage.exists()) {
						attachmentPath = previewImage.getAbsolutePath();
					}
				}
				// Any exception from sending is shown in an error dialog; the success notification
				// appears only when sendMail returns normally.
				try {
					MailSender.sendMail(
							emailAddress.get(),
							"Rezept: " + showRecipeProperty().get().getName(),
							contentBuilder.toString(), attachmentPath);
					Notifications.create()
							.text("Mail erfolgreich versendet!")
							.position(Pos.TOP_CENTER).owner(recipeView).show();
				} catch (Exception e) {
					Dialogs.create()
							.title("Beim Versenden der E-Mail ist ein Fehler aufgetreten")
							.owner(recipeView).lightweight().showException(e);
				}
			}
		} else {
			Notifications.create().text("E-Mail Einstellungen unvollständig!")
					.position(Pos.TOP_CENTER).owner(recipeView).show();
		}
	}

	/**
	 * The listener is added before the edit property is set, so it also sees the change to this
	 * recipe; it ignores every non-null value, redraws from showRecipeProperty once the property
	 * returns to null, and then removes itself. Each click adds one such listener.
	 */
	public void editClicked() {
		// refresh once editing has finished
		ApplicationContext.getEditRecipeProperty().addListener(
				new ChangeListener<Recipe>() {
					@Override
					public void changed(
							ObservableValue<? extends Recipe> observable,
							Recipe oldValue, Recipe newValue) {
						if (newValue == null) {
							refreshUI(showRecipeProperty().get());
							ApplicationContext.getEditRecipeProperty()
									.removeListener(this);
						}
					}
				});
		ApplicationContext.getEditRecipeProperty().set(
				showRecipeProperty().get());
	}

	public void deleteClicked() {
		// close is passed as the callback, so the view is cleared only if deleteRecipe invokes it.
		ApplicationContext.getUI_APP_COMPONENT().recipesController()
				.deleteRecipe(recipeView, showRecipeProperty.get(), e -> close());
	}

	Node getRecipeShowActions() {
		return recipeShowActions;
	}

	final SimpleObjectProperty<Recipe> showRecipeProperty() {
		return showRecipeProperty;
	}

	public void close() {
		// Clearing the property first means later handler calls see null until showRecipe runs
		// again.
		showRecipeProperty.set(null);
		ApplicationContext.removeView(View.RECIPE_SHOW);
	}

	public Node getRecipeView() {
		return recipeView;
	}

}
