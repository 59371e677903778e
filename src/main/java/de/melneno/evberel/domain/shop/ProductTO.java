/*
 * Holds one product's data as a Lombok bean with getters, setters, a builder and both
 * constructors; HATEOAS collections of it are named productList.
 */
package de.melneno.evberel.domain.shop;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.hateoas.server.core.Relation;

/**<p>A product offered for sale</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Relation(collectionRelation = "productList")
public class ProductTO {

	private String id;
	private String name;
	private String currency;
	/**
	 * The price is stored as a double, which is binary floating point rather than an exact
	 * decimal.
	 */
	private double price;
	private int period;
	private String costDesc;
	private String paymentDesc;
	private String minimumTerm;
	private String desc1;
	private String desc2;

}
