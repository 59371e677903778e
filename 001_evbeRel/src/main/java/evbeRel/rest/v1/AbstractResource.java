package evbeRel.rest.v1;

/**
 * Base of the REST resources of server mode.
 */
public abstract class AbstractResource {

}
