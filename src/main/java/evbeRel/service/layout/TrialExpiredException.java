package evbeRel.service.layout;

/**
 * The cloud account's trial period is over: the API refuses its data.
 */
public class TrialExpiredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TrialExpiredException() {
		super("TRIAL_PERIOD_EXPIRED");
	}
}
