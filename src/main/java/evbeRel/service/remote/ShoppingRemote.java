/*
 * Reads, replaces and deletes the user's cloud shopping list over REST. Each call fills the shared
 * url template with the user id from AuthService and sends that service's bearer token. The GET
 * and PUT answers both go through parseEntries, which turns the HAL list into model entries.
 * saveEntries sends the whole list and then copies the ids of the answer back onto the given
 * entries by position.
 */
package evbeRel.service.remote;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.melneno.evberel.domain.RecipeTO;
import de.melneno.evberel.domain.ShoppingEntryTO;
import de.otto.edison.hal.EmbeddedTypeInfo;
import de.otto.edison.hal.HalParser;
import de.otto.edison.hal.HalRepresentation;

import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BOShoppingZutatEntry;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.remote.CayenneRecipe;
import evbeRel.service.layout.AuthService;
import evbeRel.service.layout.BaseApiService;
import evbeRel.service.layout.RecipeClient;
import evbeRel.service.layout.RestClientFactory;

/**
 * Keeps the shopping list in the cloud.
 *
 * GET /users/{userid}/shoppinglist/ (the entries), PUT /users/{userid}/shoppinglist/ (replaces the
 * whole list and answers it with the entries' ids), DELETE /users/{userid}/shoppinglist/{entryid}
 */
public final class ShoppingRemote extends BaseApiService {

	private static final Logger log = LoggerFactory.getLogger(ShoppingRemote.class);

	/**
	 * Created on the first getInstance call; the method is synchronized so concurrent first calls
	 * share one instance.
	 */
	private static ShoppingRemote instance;

	/**
	 * The second placeholder is empty for the list itself and holds the entry id for a single
	 * entry, e.g. user u1 and entry e7 give /users/u1/shoppinglist/e7 after baseUrl.
	 */
	private final String shoppingUrl = baseUrl + "/users/%s/shoppinglist/%s";

	private ShoppingRemote() {
	}

	public static synchronized ShoppingRemote getInstance() {
		if (instance == null) {
			instance = new ShoppingRemote();
		}
		return instance;
	}

	public List<BOShoppingEntry> loadEntries() {
		final Response response = RestClientFactory.createClient().target(String.format(shoppingUrl, AuthService.getInstance().getUserId(), ""))
				.request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).get();
		log.info("shopping list GET status {}", response.getStatus());
		return parseEntries(response);
	}

	/**
	 * The entries get the ids the server gave them.
	 */
	public void saveEntries(final List<BOShoppingEntry> entries) {
		// Entries not yet saved carry no external id; ingredients go out with their amounts as
		// stored on the entry, and a missing position is sent as 0.
		final List<ShoppingEntryTO> entryTOs = entries.stream().map(entry -> ShoppingEntryTO.builder()
				.id(entry.getExternalId())
				.recipeId(entry.getRecipeId())
				.recipeName(entry.getRecipe().getName())
				.multiplicator(entry.getMultiplicator())
				.ingredients(entry.getIngredients().stream().map(BOShoppingZutatEntry::getIngredient).map(ingredient -> RecipeTO.IngredientTO.builder()
						.amount(ingredient.getMenge())
						.unit(ingredient.getEinheit())
						.name(ingredient.getName())
						.label(ingredient.getLabel())
						.position(ingredient.getPosition() != null ? ingredient.getPosition() : 0)
						.build()).collect(Collectors.toList()))
				.build()).collect(Collectors.toList());
		final Response response;
		try {
			response = RestClientFactory.createClient().target(String.format(shoppingUrl, AuthService.getInstance().getUserId(), ""))
					.request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken())
					.put(Entity.json(mapper.writeValueAsString(entryTOs)));
		} catch (IOException ex) {
			// Serialising the list can throw an IOException, which surfaces here as an unchecked
			// exception.
			throw new IllegalStateException(ex);
		}
		log.info("shopping list PUT status {}", response.getStatus());
		final List<BOShoppingEntry> saved = parseEntries(response);
		// Ids are matched by position, so the answer must keep the order of the sent list; if it
		// holds fewer entries, the extra local entries keep their previous ids.
		for (int i = 0; i < entries.size() && i < saved.size(); i++) {
			entries.get(i).setExternalId(saved.get(i).getExternalId());
		}
	}

	public void deleteEntry(final String externalId) {
		final Response response = RestClientFactory.createClient().target(String.format(shoppingUrl, AuthService.getInstance().getUserId(), externalId))
				.request().header(HttpHeaders.AUTHORIZATION, "Bearer " + AuthService.getInstance().getBearerToken()).delete();
		log.info("shopping entry DELETE status {}", response.getStatus());
		// Only 204 counts as success; any other status throws with the response attached.
		if (response.getStatus() != 204) {
			throw new WebApplicationException(response);
		}
	}

	/**
	 * Each entry holds its recipe by name and address (the details load when it is shown) and its
	 * ingredients as they were put on the list, scaled by the entry's factor.
	 */
	private static List<BOShoppingEntry> parseEntries(final Response response) {
		// Any status but 200 throws, so an error body is never parsed as a list.
		if (response.getStatus() != 200) {
			throw new WebApplicationException(response);
		}
		final List<ShoppingEntryTO> entryTOs;
		try {
			// The entries sit in the HAL document's embedded list named shoppingEntryList.
			entryTOs = HalParser.parse(response.readEntity(String.class), mapper)
					.as(HalRepresentation.class, EmbeddedTypeInfo.withEmbedded("shoppingEntryList", ShoppingEntryTO.class))
					.getEmbedded().getItemsBy("shoppingEntryList", ShoppingEntryTO.class);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return entryTOs.stream().map(entryTO -> {
			final CayenneRecipe recipe = new CayenneRecipe(entryTO.getRecipeName());
			recipe.setRemoteId(entryTO.getRecipeId());
			recipe.setUrl(RecipeClient.getInstance().getRecipeUrl(entryTO.getRecipeId()));
			final BOShoppingEntry entry = new BOShoppingEntry();
			entry.setRecipe(recipe);
			entry.setMultiplicator(entryTO.getMultiplicator());
			entry.setExternalId(entryTO.getId());
			for (final RecipeTO.IngredientTO ingredientTO : entryTO.getIngredients()) {
				final BOZutate ingredient = new BOZutate();
				ingredient.setMenge(ingredientTO.getAmount());
				ingredient.setEinheit(ingredientTO.getUnit());
				ingredient.setName(ingredientTO.getName());
				ingredient.setLabel(ingredientTO.getLabel());
				ingredient.setPosition(ingredientTO.getPosition());
				// A factor of 0 or below leaves the amounts as received; a positive one is applied
				// to each ingredient through reCalc.
				if (entry.getMultiplicator() > 0f) {
					ingredient.reCalc(entry.getMultiplicator());
				}
				entry.getIngredients().add(new BOShoppingZutatEntry(ingredient));
			}
			return entry;
		}).collect(Collectors.toList());
	}
}
