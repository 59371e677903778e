package de.melneno.evberel.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**<p>Moves a recipe to a new position within a category</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UpdateRecipeOrderTO {

	private String recipeId;
	private String categoryId;
	private int position;

}
