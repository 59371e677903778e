package evbeRel.model.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One recipe with its details: ingredients, preparation, categories and the paths of its images
 * (relative to the database's images/&lt;size&gt; folders).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RecipeDetailsDTO extends RecipeDTO {

	private List<IngredientDTO> ingredients = new ArrayList<>();
	private String preparation;
	private String servings;
	private String servingsType;
	private String preparationTime;
	private String preparationTimeUnit;
	private String notes;
	private List<CategoryDTO> categories = new ArrayList<>();
	private List<String> images = new ArrayList<>();
	private Date createDate;
	private Date changeDate;
}
