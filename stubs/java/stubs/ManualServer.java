package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the manual's web site, whose pages the help screen (HelpController) shows. It
 * serves one page per topic path under /handbuch/, each with a header, a body with the element
 * id="t3-mainbody" holding the topic's text, and a footer, as the help screen expects; other paths
 * answer 404. Started from the command line (java stubs/java/stubs/ManualServer.java [port]) or by
 * tests through start(port); the program finds it through -Devberel.manualUrl=http://localhost:port.
 */
public final class ManualServer {

	/** Topic path -> title and text of its page. */
	private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

	static {
		PAGES.put("/handbuch/rezepte-verwalten/allgemein", new String[] { "Rezeptverwaltung",
				"Rezepte werden in Kategorien abgelegt. Ein Rezept hat einen Titel, Zutaten, eine Zubereitung, Bilder und eine Bewertung. "
						+ "Über die Werkzeugleiste wird ein neues Rezept angelegt, das gewählte Rezept bearbeitet oder gelöscht." });
		PAGES.put("/handbuch/rezepte-verwalten/rezepte-suchen", new String[] { "Suche",
				"Das Suchfeld filtert die Rezeptliste nach dem eingegebenen Text. Die Auswahl einer Kategorie zeigt nur deren Rezepte." });
		PAGES.put("/handbuch/rezepte-verwalten/drucken", new String[] { "Drucken",
				"Ein Rezept wird nach einem Drucklayout gedruckt. Im Layout werden Titel, Details, Zutaten, Zubereitung und Bilder "
						+ "als Felder auf der Seite angeordnet." });
		PAGES.put("/handbuch/rezepte-verwalten/import-und-export", new String[] { "Import und Export",
				"Rezepte lassen sich aus Dateien übernehmen. Eine ganze Rezeptdatenbank wird als ZIP-Datei gesichert und wieder eingelesen." });
		PAGES.put("/handbuch/sonstiges/kalender-einkaufsliste", new String[] { "Kalender und Einkaufsliste",
				"Im Wochenkalender werden Rezepte auf Wochentage gelegt. Die Zutaten der gewählten Rezepte ergeben die Einkaufsliste, "
						+ "die gedruckt oder per E-Mail versandt werden kann." });
		PAGES.put("/handbuch/sonstiges/einstellungen", new String[] { "Einstellungen",
				"In den Einstellungen werden die Sprache, der Speicherort der Rezepte (lokal oder in der Cloud), die Rezeptdatenbanken "
						+ "und die E-Mail-Einstellungen festgelegt." });
	}

	private final HttpServer server;

	private ManualServer(final HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts the server on this machine's loopback address; port 0 takes a free port.
	 */
	public static ManualServer start(final int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ManualServer::handle);
		server.start();
		return new ManualServer(server);
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final String[] page = PAGES.get(exchange.getRequestURI().getPath());
		final byte[] body;
		if (page == null) {
			body = "Seite nicht gefunden".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			body = page(page[0], page[1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A page of the site: header with the links to all topics, the topic in t3-mainbody, footer.
	 */
	private static String page(final String title, final String text) {
		final StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"><title>").append(title).append(" - EvbeRel Handbuch</title>");
		html.append("<style>body{font-family:sans-serif;padding:20px} header,footer{background:#ddd;padding:8px}</style></head><body>");
		html.append("<header><b>EvbeRel Handbuch</b><nav>");
		for (final Map.Entry<String, String[]> topic : PAGES.entrySet()) {
			html.append(" <a href=\"").append(topic.getKey()).append("\">").append(topic.getValue()[0]).append("</a>");
		}
		html.append("</nav></header>");
		html.append("<div id=\"t3-mainbody\"><h1>").append(title).append("</h1><p>").append(text).append("</p></div>");
		html.append("<footer>EvbeRel &middot; Handbuch</footer></body></html>");
		return html.toString();
	}

	public static void main(final String[] args) throws IOException {
		final ManualServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
		System.out.println("Manual pages at " + server.getUrl() + "/handbuch/...");
	}
}
