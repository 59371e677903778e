package de.melneno.evberel.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**<p>One message of an error answer: a key the client can switch on and a text for people</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MessageTO {

	private String key;
	private String message;

}
