package evbeRel.model.dto;

import lombok.Data;

/**
 * A recipe in a list: what a list of recipes shows of it.
 */
@Data
public class RecipeDTO {

	private String id;
	private String name;
	private Integer rating;
	private String country;
}
