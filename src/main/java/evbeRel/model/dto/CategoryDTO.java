package evbeRel.model.dto;

import lombok.Data;

/**
 * A category as the REST resources answer with it.
 */
@Data
public class CategoryDTO {

	private String id;
	private String name;
	private int position;
}
