package evbeRel.rest.v1;

public class SyncResource extends AbstractResource {

}
