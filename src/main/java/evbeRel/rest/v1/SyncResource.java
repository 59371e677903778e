/*
 * Answers GET v1/sync from the last row of DbVersion, adding the changed objects when since is
 * given.
 */
package evbeRel.rest.v1;

import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.cayenne.DataRow;

import evbeRel.model.dto.SyncDTO;
import evbeRel.service.db.DbVersion;

/**
 * The database's change state from SA.DBVERSION; with since, also the objects stored after that
 * number.
 */
@Path("v1/sync")
@Produces(MediaType.APPLICATION_JSON)
public class SyncResource extends AbstractResource {

	@GET
	public SyncDTO getState(@QueryParam("since") final Long since) {
		final SyncDTO state = new SyncDTO();
		final DataRow last = DbVersion.last(persistence().getContext());
		// With no version row yet, version stays 0 and the change date stays null.
		if (last != null) {
			// Read through Number, so any integer type the database returns for ID gives the long.
			state.setVersion(((Number) last.get("ID")).longValue());
			state.setChangeDate((Date) last.get("CHANGEDATE"));
		}
		// Without since, changedObjects stays null and only the state is sent.
		if (since != null) {
			state.setChangedObjects(DbVersion.changedSince(persistence().getContext(), since));
		}
		return state;
	}
}
