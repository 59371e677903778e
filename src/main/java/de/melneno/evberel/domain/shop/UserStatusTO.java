/*
 * Groups a user's account dates with counts of recipes and images; outside this package, instances
 * are made only through the builder.
 */
package de.melneno.evberel.domain.shop;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserStatusTO {

	private LocalDateTime registrationDate;
	private LocalDateTime trialEndDate;
	private LocalDateTime orderDate;
	private LocalDateTime accountValidEndDate;
	private long countRecipes;
	private long countImages;

}
