/*
 * Serves GET v1/shoppinglist by reloading the shared ShoppingList singleton and converting each of
 * its entries with the injected DTOFactory.
 */
package evbeRel.rest.v1;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import evbeRel.model.dto.DTOFactory;
import evbeRel.model.dto.ShoppingEntryDTO;
import evbeRel.service.ShoppingList;

/**
 * The shopping list of the work directory, read anew on each request.
 */
@Path("v1/shoppinglist")
@Produces(MediaType.APPLICATION_JSON)
public class ShoppingListResource extends AbstractResource {

	private final DTOFactory dtoFactory;

	public ShoppingListResource(final DTOFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

	@GET
	public List<ShoppingEntryDTO> getEntries() {
		// Must come before getEntries: it pulls in changes made to the list since the last
		// request, which the shared singleton would not otherwise show.
		ShoppingList.getInstance().reload();
		// Each entry needs its recipe resolved for createShoppingEntry to read the name.
		return ShoppingList.getInstance().getEntries().stream().map(dtoFactory::createShoppingEntry).collect(Collectors.toList());
	}
}
