package de.melneno.evberel.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**<p>The body of an error answer</p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MessagesTO {

	private List<MessageTO> messages;

}
