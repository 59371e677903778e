package de.melneno.evberel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import de.otto.edison.hal.HalRepresentation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.hateoas.server.core.Relation;

/**<p>A recipe category of a user</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@Relation(collectionRelation = "categoryList")
public class CategoryTO extends HalRepresentation {

	private String id;
	private String userId;
	private String externalId;
	private String name;
	/**
	 * Position of the category in the user's list; null when the server has none.
	 */
	private Long index;

}
