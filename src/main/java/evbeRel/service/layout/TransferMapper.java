/*
 * Converts between the cloud API's transfer objects and the program's model in both directions:
 * recipes, print layouts with their boxes, and calendar items. toCayenneRecipe writes into an
 * existing recipe object and replaces its dependent rows inside the recipe's object context.
 * toRecipeTO reads a recipe into a new transfer object. Both pair category ids with positions by
 * list index. Layout boxes travel as one flat list tagged with a group number and are rebuilt into
 * a four-slot array of lists, while box types and dates are translated by the private helpers at
 * the end.
 */
package evbeRel.service.layout;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.ObjectId;
import org.apache.commons.lang3.StringUtils;

import de.melneno.evberel.domain.PrintLayoutBoxTO;
import de.melneno.evberel.domain.PrintLayoutTO;
import de.melneno.evberel.domain.RecipeCalendarItemTO;
import de.melneno.evberel.domain.RecipeTO;
import de.otto.edison.hal.Link;

import evbeRel.model.BOBox;
import evbeRel.model.BOCalendarEntry;
import evbeRel.model.BOPage;
import evbeRel.model.BoxType;
import evbeRel.model.RecipeFormatter;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOKategorieRez;
import evbeRel.model.cayenne.BORezeptdetails;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.db.PersistenceService;

/**
 * Turns the API's transfer objects into the program's model and back.
 */
final class TransferMapper {

	private TransferMapper() {
	}

	/**
	 * Fills the recipe with the transfer object: its fields, ingredients, categories and the given
	 * image addresses replace what it held. A recipe not yet in an object context joins the one
	 * PersistenceService gives (in cloud mode one without a database), so the screens can change its
	 * relationships as they do with local recipes.
	 */
	static CayenneRecipe toCayenneRecipe(final CayenneRecipe recipe, final RecipeTO recipeTO, final List<String> images) {
		// A recipe built outside any context gets a temporary id for the BORezept entity and is
		// registered as new, so the newObject and deleteObjects calls below have a context to work
		// in.
		if (recipe.getObjectContext() == null) {
			recipe.setObjectId(ObjectId.of("BORezept"));
			PersistenceService.getInstance().getContext().registerNewObject(recipe);
		}
		final ObjectContext context = recipe.getObjectContext();
		recipe.setRemoteId(recipeTO.getId());
		recipe.setExternalId(recipeTO.getExternalId());
		// The self link becomes the recipe's url; without one the url keeps the value it had.
		recipeTO.getLinks().getLinkBy("self").ifPresent(self -> recipe.setUrl(self.getHref()));
		recipe.setName(recipeTO.getName());
		recipe.setRating(recipeTO.getRating());
		recipe.setCountry(recipeTO.getCountry());
		final String defaultImage = recipeTO.getLinks().getLinkBy("defaultImage").map(Link::getHref).orElse(null);
		// Only the last path segment of the default image link is kept as id, e.g. a href ending
		// in /images/abc gives abc; with no link the href is null and so is the id.
		recipe.setDefaultImageId(StringUtils.substringAfterLast(defaultImage, "/"));

		// Preparation and details rows are reused when present and only created when missing, so
		// mapping the same recipe again updates the same rows.
		if (recipe.getToZubereitung() == null) {
			recipe.setToZubereitung(context.newObject(BOZubereitung.class));
		}
		final BOZubereitung preparation = recipe.getToZubereitung();
		preparation.setText(recipeTO.getPreparation());
		preparation.setAnzahl(recipeTO.getServings());
		preparation.setAnzahltyp(recipeTO.getServingsType());
		preparation.setZubereitungszeit(recipeTO.getPreparationTime());
		preparation.setZubereitungseinheit(recipeTO.getPreparationTimeUnit());
		preparation.setSonstiges(recipeTO.getNotes());

		if (recipe.getToRezeptdetails() == null) {
			recipe.setToRezeptdetails(context.newObject(BORezeptdetails.class));
		}
		final BORezeptdetails details = recipe.getToRezeptdetails();
		details.setCreateuser(recipeTO.getCreateUser());
		details.setCreatedate(toDate(recipeTO.getCreateDate()));
		details.setChangedate(toDate(recipeTO.getChangeDate()));

		// Ingredients are replaced wholesale: the old rows are deleted through a copy of the
		// relationship list, then one new row is added per transfer ingredient; a null ingredient
		// list leaves the recipe with none.
		context.deleteObjects(new ArrayList<>(recipe.getZutateArray()));
		for (final RecipeTO.IngredientTO ingredientTO : Optional.ofNullable(recipeTO.getIngredients()).orElse(List.of())) {
			final BOZutate ingredient = context.newObject(BOZutate.class);
			ingredient.setMenge(ingredientTO.getAmount());
			ingredient.setEinheit(ingredientTO.getUnit());
			ingredient.setName(ingredientTO.getName());
			ingredient.setLabel(ingredientTO.getLabel());
			ingredient.setPosition(ingredientTO.getPosition());
			recipe.addToZutateArray(ingredient);
		}

		// Images are rebuilt from the given addresses, not from the transfer object; each takes
		// the address's last segment as both remote and external id, and is marked default only
		// when its address equals the default image link exactly.
		context.deleteObjects(new ArrayList<>(recipe.getImageArray()));
		for (final String url : images) {
			final BOImage image = context.newObject(BOImage.class);
			image.setImagepath(url);
			image.setRemoteId(StringUtils.substringAfterLast(url, "/"));
			image.setExternalId(image.getRemoteId());
			image.setRecipeId(recipeTO.getId());
			image.setDefault(url.equals(defaultImage));
			recipe.addToImageArray(image);
		}

		// Only the categories the program knows are linked, each with the recipe's place in it.
		context.deleteObjects(new ArrayList<>(recipe.getKategorieRezArray()));
		// Categories are matched against the category data the persistence service holds; with no
		// such data every id is skipped.
		final List<BOKategorie> categories = Optional.ofNullable(PersistenceService.getInstance().getCategoryData())
				.map(RecipeFormatter::getCategories).orElse(List.of());
		final List<String> categoryIds = Optional.ofNullable(recipeTO.getCategoryIds()).orElse(List.of());
		// Index i pairs an id with the position at the same index, so a skipped unknown id does
		// not shift later positions. Example: ids [a, x, b] with positions [3, 9] and x unknown
		// link a at 3 and b at 0, since index 2 has no position.
		for (int i = 0; i < categoryIds.size(); i++) {
			final String categoryId = categoryIds.get(i);
			final Optional<BOKategorie> category = categories.stream().filter(c -> categoryId.equals(c.getId())).findFirst();
			if (category.isPresent()) {
				final BOKategorieRez link = context.newObject(BOKategorieRez.class);
				recipe.addToKategorieRezArray(link);
				link.setToKategorie(category.get());
				link.setRezPos(recipeTO.getCategoryPositions() != null && i < recipeTO.getCategoryPositions().size()
						? recipeTO.getCategoryPositions().get(i) : 0);
			}
		}
		return recipe;
	}

	/**
	 * Builds a new transfer object from a recipe; category ids and positions both come from the
	 * same getCategories order, so they line up by index as toCayenneRecipe expects, and an
	 * ingredient without a position is sent as 0.
	 */
	static RecipeTO toRecipeTO(final Recipe recipe, final String userId) {
		final RecipeTO.RecipeTOBuilder builder = RecipeTO.builder()
				.id(recipe.getRemoteId())
				.userId(userId)
				.name(recipe.getName())
				.rating(recipe.getRating())
				.country(recipe.getCountry())
				.categoryIds(recipe.getCategories().stream().map(BOKategorie::getId).collect(Collectors.toList()))
				.categoryPositions(recipe.getCategories().stream().map(c -> recipe.getRezeptIndex(c.getId())).collect(Collectors.toList()))
				.ingredients(recipe.getZutateArray().stream().map(ingredient -> RecipeTO.IngredientTO.builder()
						.amount(ingredient.getMenge())
						.unit(ingredient.getEinheit())
						.name(ingredient.getName())
						.label(ingredient.getLabel())
						.position(Optional.ofNullable(ingredient.getPosition()).orElse(0))
						.build()).collect(Collectors.toList()));
		final BOZubereitung preparation = recipe.getToZubereitung();
		// Without a preparation row the preparation, servings, time and notes fields stay unset in
		// the builder; the same holds for the details block below.
		if (preparation != null) {
			builder.preparation(preparation.getText())
					.servings(preparation.getAnzahl())
					.servingsType(preparation.getAnzahltyp())
					.preparationTime(preparation.getZubereitungszeit())
					.preparationTimeUnit(preparation.getZubereitungseinheit())
					.notes(preparation.getSonstiges());
		}
		final BORezeptdetails details = recipe.getToRezeptdetails();
		if (details != null) {
			builder.createUser(details.getCreateuser())
					.createDate(toLocalDateTime(details.getCreatedate()))
					.changeDate(toLocalDateTime(details.getChangedate()));
		}
		return builder.build();
	}

	/**
	 * The boxes go to the page's groups by their group number; a picture's image is read from the
	 * API's image address.
	 */
	@SuppressWarnings("unchecked")
	static BOPage toPage(final PrintLayoutTO layout) {
		final BOPage page = new BOPage(layout.getName());
		page.setRemoteId(layout.getId());
		// Four group lists, one per slot of the page's layout array; a box's group number must lie
		// between 0 and 3, or the indexing below throws.
		final List<BOBox>[] boxes = new List[] { new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>() };
		for (final PrintLayoutBoxTO boxTO : Optional.ofNullable(layout.getBoxes()).orElse(List.of())) {
			final BOBox box = new BOBox(toModelType(boxTO.getBoxType()), boxTO.getX(), boxTO.getY(), boxTO.getWidth(), boxTO.getHeight());
			box.setText(boxTO.getText());
			box.setImageId(boxTO.getImageId());
			if (boxTO.getImageId() != null) {
				// The image url is only looked up for boxes that name an image.
				box.setImagePath(ImageService.getInstance().getImageUrl(boxTO.getImageId()));
			}
			boxes[boxTO.getGroup()].add(box);
		}
		page.setLayoutBoxes(boxes);
		return page;
	}

	/**
	 * Flattens the page's group array and records each box's array index as its group, so toPage
	 * puts it back into the same slot; the model flag is passed through unchanged.
	 */
	static PrintLayoutTO toLayoutTO(final BOPage page, final boolean model) {
		final List<PrintLayoutBoxTO> boxes = new ArrayList<>();
		for (int group = 0; group < page.getLayoutBoxes().length; group++) {
			for (final BOBox box : page.getLayoutBoxes()[group]) {
				boxes.add(PrintLayoutBoxTO.builder()
						.boxType(toTransferType(box.getBoxType()))
						.group(group)
						.x(box.getX()).y(box.getY()).width(box.getWidth()).height(box.getHeight())
						.text(box.getText())
						.imageId(box.getImageId())
						.build());
			}
		}
		return PrintLayoutTO.builder().id(page.getRemoteId()).name(page.getName()).model(model).boxes(boxes).build();
	}

	/**
	 * The entry carries its recipe by name and address; the details load when it is shown.
	 */
	static BOCalendarEntry toCalendarEntry(final RecipeCalendarItemTO item) {
		final CayenneRecipe recipe = new CayenneRecipe(item.getRecipeName());
		recipe.setRemoteId(item.getRecipeRef());
		recipe.setUrl(RecipeClient.getInstance().getRecipeUrl(item.getRecipeRef()));
		final BOCalendarEntry entry = new BOCalendarEntry();
		// The calendar date is taken as midnight in the system time zone and stored as epoch
		// milliseconds.
		entry.setDate(item.getDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		entry.setRecipe(recipe);
		entry.setRecipeId(item.getRecipeRef());
		entry.setRemoteId(item.getId());
		return entry;
	}

	/**
	 * Both box type enums carry the same number per constant in BoxTypeSwitchMap.
	 */
	private static PrintLayoutBoxTO.BoxType toTransferType(final BoxType type) {
		// Looks up the number the model constant carries, then scans the transfer constants for
		// the first with the same number; if none carries it the result is null. toModelType is
		// the same lookup in the other direction.
		final int number = BoxTypeSwitchMap.modelBoxTypeMap[type.ordinal()];
		for (final PrintLayoutBoxTO.BoxType transferType : PrintLayoutBoxTO.BoxType.values()) {
			if (BoxTypeSwitchMap.boxTypeMap[transferType.ordinal()] == number) {
				return transferType;
			}
		}
		return null;
	}

	private static BoxType toModelType(final PrintLayoutBoxTO.BoxType transferType) {
		final int number = BoxTypeSwitchMap.boxTypeMap[transferType.ordinal()];
		for (final BoxType type : BoxType.values()) {
			if (BoxTypeSwitchMap.modelBoxTypeMap[type.ordinal()] == number) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Both date helpers use the system default zone, so they mirror each other, and null passes
	 * through as null.
	 */
	private static Date toDate(final LocalDateTime dateTime) {
		return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDateTime toLocalDateTime(final Date date) {
		return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}
}
