package evbeRel.model.dto;

import lombok.Data;

/**
 * The server's program version and language.
 */
@Data
public class ConfigDTO {

	private String version;
	private String language;
}
