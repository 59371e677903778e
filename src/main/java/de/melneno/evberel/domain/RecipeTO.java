package de.melneno.evberel.domain;

import java.time.LocalDateTime;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import de.otto.edison.hal.HalRepresentation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.hateoas.server.core.Relation;

/**<p>A recipe of a user, with links to itself ("self"), its images ("images") and its default
 * image ("defaultImage")</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@Relation(collectionRelation = "recipeList")
public class RecipeTO extends HalRepresentation {

	/**<p>One ingredient line of a recipe</p>
	 */
	@Data
	@Builder
	@AllArgsConstructor
	@NoArgsConstructor
	public static class IngredientTO {
		private String amount;
		private String unit;
		private String name;
		private String label;
		private int position;
	}

	private String id;
	private String userId;
	private String externalId;
	private String name;
	private Integer rating;
	private String country;
	private String createUser;
	private LocalDateTime createDate;
	private LocalDateTime changeDate;
	private String servings;
	private String servingsType;
	private String preparationTime;
	private String preparationTimeUnit;
	private String notes;
	private String preparation;
	private List<String> categoryIds;
	/**
	 * Position of the recipe in each of its categories, in the order of categoryIds.
	 */
	private List<Integer> categoryPositions;
	private List<IngredientTO> ingredients;

}
