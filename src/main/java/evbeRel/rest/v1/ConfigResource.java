/*
 * Answers GET v1/config, building a new ConfigDTO on each request.
 */
package evbeRel.rest.v1;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import evbeRel.fx.EvbeRel;
import evbeRel.model.Settings;
import evbeRel.model.dto.ConfigDTO;

/**
 * The server's program version and language.
 */
@Path("v1/config")
@Produces(MediaType.APPLICATION_JSON)
public class ConfigResource extends AbstractResource {

	@GET
	public ConfigDTO getConfig() {
		final ConfigDTO config = new ConfigDTO();
		// Only the element at index 1 of EvbeRel.VERSION is sent.
		config.setVersion(EvbeRel.VERSION[1]);
		// Read from the preferences on each request, so a changed language shows at once; "de"
		// when none is set.
		config.setLanguage(Settings.getInstance().getLanguage());
		return config;
	}
}
