package evbeRel.service.db;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.cayenne.DataRow;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.ObjectId;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.query.SQLExec;
import org.apache.cayenne.query.SQLSelect;

/**
 * The change log of the database (SA.DBVERSION): a row for each save, numbered in order, naming the
 * object saved. Its last number is the change state that server mode answers with, so a client sees
 * when and what another program changed.
 */
public final class DbVersion {

	private DbVersion() {
	}

	/**
	 * Adds a row for the object just stored, as "entity:id".
	 */
	static void record(final ObjectContext context, final Object object) {
		final String name;
		if (object instanceof Persistent) {
			final ObjectId id = ((Persistent) object).getObjectId();
			name = id.getEntityName() + ":" + id.getIdSnapshot().get("ID");
		} else {
			name = String.valueOf(object);
		}
		SQLExec.query("INSERT INTO SA.DBVERSION (CHANGEDATE, CHANGED_OBJECTS) VALUES (#bind($date 'TIMESTAMP'), #bind($objects 'VARCHAR'))")
				.params("date", new Timestamp(System.currentTimeMillis())).params("objects", name).update(context);
	}

	/**
	 * The last row with its ID and CHANGEDATE, or null before the first save.
	 */
	public static DataRow last(final ObjectContext context) {
		return SQLSelect.dataRowQuery("SELECT ID, CHANGEDATE FROM SA.DBVERSION ORDER BY ID DESC LIMIT 1").upperColumnNames()
				.selectFirst(context);
	}

	/**
	 * The objects stored after the given number, each once, in the order of their first change.
	 */
	public static List<String> changedSince(final ObjectContext context, final long version) {
		return SQLSelect.scalarQuery(String.class, "SELECT CHANGED_OBJECTS FROM SA.DBVERSION WHERE ID > #bind($version) ORDER BY ID")
				.params("version", version).select(context).stream().distinct().collect(Collectors.toList());
	}
}
