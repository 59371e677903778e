package evbeRel.rest.v1;

import evbeRel.model.dto.DTOFactory;

public class RecipesResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public RecipesResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}
}
