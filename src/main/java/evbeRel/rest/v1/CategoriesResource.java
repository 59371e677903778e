/*
 * Answers GET v1/categories with every category as a CategoryDTO. The categories are queried anew
 * on each request and converted with the injected DTOFactory.
 */
package evbeRel.rest.v1;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import evbeRel.model.dto.CategoryDTO;
import evbeRel.model.dto.DTOFactory;

/**
 * The categories of the database, in their order.
 */
@Path("v1/categories")
@Produces(MediaType.APPLICATION_JSON)
public class CategoriesResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public CategoriesResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

	@GET
	public List<CategoryDTO> getCategories() {
		// Keeps the position order of the query; a database without categories answers an empty
		// list, not 404.
		return categories().stream().map(dtoFactory::createCategory).collect(Collectors.toList());
	}
}
