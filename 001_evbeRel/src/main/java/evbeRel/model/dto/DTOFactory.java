package evbeRel.model.dto;

/**
 * Makes the objects the REST resources answer with, from the local recipe model.
 */
public class DTOFactory {

}
