package evbeRel.rest.v1;

import evbeRel.model.dto.DTOFactory;

public class CategoriesResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public CategoriesResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}
}
