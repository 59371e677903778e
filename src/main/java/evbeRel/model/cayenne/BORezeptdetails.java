/*
 * Recipe-details entity that adds nothing to its generated base.
 */
package evbeRel.model.cayenne;

import evbeRel.model.cayenne.auto._BORezeptdetails;

public class BORezeptdetails extends _BORezeptdetails {
	
}
