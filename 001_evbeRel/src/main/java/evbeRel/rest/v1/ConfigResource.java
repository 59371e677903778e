package evbeRel.rest.v1;

public class ConfigResource extends AbstractResource {

}
