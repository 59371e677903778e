/*
 * Serves v1/recipes: the recipes of one category, and one recipe with its details. Both look the
 * object up first and pass it through found(), so an unknown category or recipe id answers 404
 * before any DTO is built by the injected DTOFactory.
 */
package evbeRel.rest.v1;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.dto.DTOFactory;
import evbeRel.model.dto.RecipeDTO;
import evbeRel.model.dto.RecipeDetailsDTO;

/**
 * The recipes of a category, and one recipe with its details.
 */
@Path("v1/recipes")
@Produces(MediaType.APPLICATION_JSON)
public class RecipesResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public RecipesResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

	/**
	 * In their order within the category.
	 */
	@GET
	@Path("category/{categoryId}")
	public List<RecipeDTO> getRecipesByCategory(@PathParam("categoryId") final String categoryId) {
		// Compares the id against every category, freshly queried; when none matches, found throws
		// NotFoundException.
		final BOKategorie category = found(categories().stream()
				.filter(c -> categoryId.equals(c.getId())).findFirst().orElse(null));
		// Each list entry carries only id, name, rating and country.
		return persistence().getRecipesByCategory(category).stream().map(dtoFactory::createRecipe).collect(Collectors.toList());
	}

	@GET
	@Path("{id}")
	public RecipeDetailsDTO getRecipe(@PathParam("id") final String id) {
		// A null from findRecipe answers 404; otherwise the full details are built.
		return dtoFactory.createRecipeDetails(found(persistence().findRecipe(id)));
	}
}
