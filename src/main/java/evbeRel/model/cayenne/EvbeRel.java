/*
 * Single shared instance of the generated base class.
 */
package evbeRel.model.cayenne;

import evbeRel.model.cayenne.auto._EvbeRel;

public class EvbeRel extends _EvbeRel {
	
	private static EvbeRel instance = null;
	
	private EvbeRel() {

	}

	public static EvbeRel getInstance() {
		// Created on the first call and returned again on every later call.
		if (instance == null) {
			instance = new EvbeRel();
		}
		return instance;
	}
	
}
