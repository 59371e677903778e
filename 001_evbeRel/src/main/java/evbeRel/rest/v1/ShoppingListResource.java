package evbeRel.rest.v1;

import evbeRel.model.dto.DTOFactory;

public class ShoppingListResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public ShoppingListResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}
}
