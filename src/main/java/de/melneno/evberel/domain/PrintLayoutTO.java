package de.melneno.evberel.domain;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import de.otto.edison.hal.HalRepresentation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**<p>A print layout of a recipe, or of the week plan</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintLayoutTO extends HalRepresentation {

	private String id;
	private String userId;
	private String name;
	/**
	 * True when the layout is the user's default for every recipe without its own.
	 */
	private boolean model;
	private List<PrintLayoutBoxTO> boxes;

}
