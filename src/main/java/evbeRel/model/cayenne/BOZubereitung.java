/*
 * Preparation entity whose time unit falls back to a localized default.
 */
package evbeRel.model.cayenne;

import evbeRel.model.cayenne.auto._BOZubereitung;
import evbeRel.util.Messages;

public class BOZubereitung extends _BOZubereitung {
	
	// Standard-Zubereitungseinheit liefern, wenn Zeit ohne Einheit angegeben wurde
	@Override
	public String getZubereitungseinheit() {
		// The default unit applies only when a time is set but no unit is stored. A null time
		// keeps the null unit.
		if (getZubereitungszeit() != null && super.getZubereitungseinheit() == null) {
			return Messages.getMessage("BOZubereitung.1");
		}
		return super.getZubereitungseinheit();
	}
	
}
