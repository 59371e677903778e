package evbeRel.rest.v1;

import evbeRel.model.dto.DTOFactory;

public class RecipesSearchResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public RecipesSearchResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}
}
