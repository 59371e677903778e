/*
 * Serves v1/search with two GET queries, by name and by text. Both read q, pass it to the matching
 * PersistenceService search, and convert each hit with the injected DTOFactory into the same short
 * list form as a category's recipe list.
 */
package evbeRel.rest.v1;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import evbeRel.model.dto.DTOFactory;
import evbeRel.model.dto.RecipeDTO;

/**
 * Recipes found by a part of their name, or of their preparation or ingredients (q, any case).
 */
@Path("v1/search")
@Produces(MediaType.APPLICATION_JSON)
public class RecipesSearchResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public RecipesSearchResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

	@GET
	@Path("name")
	public List<RecipeDTO> searchByName(@QueryParam("q") @DefaultValue("") final String text) {
		return persistence().searchRecipesByName(text).stream().map(dtoFactory::createRecipe).collect(Collectors.toList());
	}

	@GET
	@Path("text")
	public List<RecipeDTO> searchByText(@QueryParam("q") @DefaultValue("") final String text) {
		// Answers in the same list form as the name search, with only the short fields and no
		// details.
		return persistence().searchRecipesByText(text).stream().map(dtoFactory::createRecipe).collect(Collectors.toList());
	}
}
