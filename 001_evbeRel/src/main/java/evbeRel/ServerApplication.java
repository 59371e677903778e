package evbeRel;

/**
 * Server mode: serves the local recipe database over REST.
 */
public final class ServerApplication {

	private static ServerApplication instance;

	private ServerApplication() {
	}

	public static synchronized ServerApplication getInstance() {
		if (instance == null) {
			instance = new ServerApplication();
		}
		return instance;
	}

	public void start() {
		throw new UnsupportedOperationException("issue 14");
	}
}
