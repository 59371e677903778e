/*
 * Carries one planned recipe of a user's calendar as a HAL resource; Lombok supplies accessors,
 * builder and both constructors, equals ignores the inherited links, and unknown JSON fields are
 * skipped.
 */
package de.melneno.evberel.domain;

import java.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import de.otto.edison.hal.HalRepresentation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.hateoas.server.core.Relation;

/**<p>A recipe planned for a day of the user's calendar</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@Relation(collectionRelation = "recipeCalendarItemList")
public class RecipeCalendarItemTO extends HalRepresentation {

	private String id;
	private String userId;
	/**
	 * Id of the planned recipe.
	 */
	private String recipeRef;
	private String recipeName;
	/**
	 * A calendar day with no time or zone.
	 */
	private LocalDate date;

}
