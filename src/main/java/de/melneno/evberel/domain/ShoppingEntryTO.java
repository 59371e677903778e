package de.melneno.evberel.domain;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import de.otto.edison.hal.HalRepresentation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.hateoas.server.core.Relation;

/**<p>A recipe on the user's shopping list with the ingredients still to buy</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@Relation(collectionRelation = "shoppingEntryList")
public class ShoppingEntryTO extends HalRepresentation {

	private String id;
	private String userId;
	private String recipeId;
	private String recipeName;
	/**
	 * Factor for the amounts; -1 while the recipe is not scaled.
	 */
	private float multiplicator;
	private List<RecipeTO.IngredientTO> ingredients;

}
