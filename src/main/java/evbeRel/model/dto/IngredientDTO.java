package evbeRel.model.dto;

import lombok.Data;

/**
 * One ingredient line of a recipe; the label starts a group of lines.
 */
@Data
public class IngredientDTO {

	private String id;
	private String amount;
	private String unit;
	private String name;
	private String label;
}
