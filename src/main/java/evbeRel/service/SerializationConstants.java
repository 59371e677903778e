/*
 * Holds one constant string looked up from the message bundle at class load.
 */
package evbeRel.service;

import evbeRel.util.Messages;

public final class SerializationConstants {
    public final static String serializationConstant = Messages.getMessage("SerEvbeRelConstants.0");


}
