package evbeRel.model.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A recipe on the shopping list with the ingredients still to buy; the multiplicator is -1 while the
 * amounts are not scaled.
 */
@Data
public class ShoppingEntryDTO {

	private String recipeId;
	private String recipeName;
	private float multiplicator;
	private List<IngredientDTO> ingredients = new ArrayList<>();
}
