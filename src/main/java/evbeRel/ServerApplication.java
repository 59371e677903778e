package evbeRel;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.slf4j.LoggerFactory;

import evbeRel.di.ResourceComponent;

/**
 * Server mode: serves the local recipe database over REST. The resources that ResourceComponent
 * lists answer with JSON on the JDK's HTTP server, on the port of the system property
 * evberel.serverPort (8095 unless set), until the process is stopped.
 */
public final class ServerApplication {

	public static final String PORT_PROPERTY = "evberel.serverPort";

	public static final int DEFAULT_PORT = 8095;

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
		final ResteasyDeployment deployment = new ResteasyDeployment();
		// the providers cache their resource, so each is served as one instance
		ResourceComponent.create().resourceProviders().values().forEach(provider -> deployment.getResources().add(provider.get()));
		final SunHttpJaxrsServer server = new SunHttpJaxrsServer();
		server.setDeployment(deployment);
		server.setPort(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		server.setRootResourcePath("/");
		server.start();
		LoggerFactory.getLogger(ServerApplication.class).info("REST server started on port {}", server.getPort());
		System.out.println("REST server started on port " + server.getPort());
	}
}
