package evbeRel.service.db;

import java.sql.Types;
import java.util.UUID;

import org.apache.cayenne.access.DataNode;
import org.apache.cayenne.dba.h2.H2PkGenerator;
import org.apache.cayenne.map.DbAttribute;

/**
 * The keys of the recipe tables are VARCHAR(36) columns holding UUIDs that the program sets; other
 * keys are left to H2.
 */
public class UuidPkGenerator extends H2PkGenerator {

	@Override
	public Object generatePk(final DataNode node, final DbAttribute pk) throws Exception {
		if (pk.getType() == Types.VARCHAR) {
			return UUID.randomUUID().toString();
		}
		return super.generatePk(node, pk);
	}
}
