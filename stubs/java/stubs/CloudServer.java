/*
 * Stand-in for the maker's cloud, which cannot be had: its sign-in and its recipe API, kept in
 * memory for exactly the calls of evbeRel.service.layout (AuthService, CategoryService,
 * RecipeClient, ImageService, PrintLayoutClient, RecipeCalendarClient) and
 * evbeRel.service.remote.ShoppingRemote.
 *
 * Sign-in: POST <base>/auth/realms/cookbook/protocol/openid-connect/token with the form grant_type
 * password (username, password) or refresh_token (refresh_token) answers JSON access_token and
 * refresh_token, JWTs signed with HMAC-SHA256 by a key made at start; their subject is the
 * account's user id. API: <base>/api/v1/users/{user id}/..., each call with a live access token of
 * that user. An account's trial ends 30 days after it was registered; from then on every API call
 * is answered 406 with the message key TRIAL_PERIOD_EXPIRED.
 *
 * Start: java -cp "target/lib/*" stubs/java/stubs/CloudServer.java [port [user [password]]]
 * (defaults 8098, demo, demo; or the system properties cloud.user and cloud.password). Tests call
 * start(...) and addAccount(...).
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CloudServer {

	public static final String API = "/api/v1";
	public static final String TOKEN = "/auth/realms/cookbook/protocol/openid-connect/token";
	private static final Duration TRIAL = Duration.ofDays(30);

	private final ObjectMapper json = new ObjectMapper();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Algorithm algorithm;
	private final long accessSeconds;
	private final long refreshSeconds;
	private final HttpServer server;

	/** One user's data. */
	private static final class Account {
		final String id = UUID.randomUUID().toString();
		final String user;
		final String password;
		final Instant trialEnd;
		final Map<String, ObjectNode> categories = new LinkedHashMap<>();
		final Map<String, ObjectNode> recipes = new LinkedHashMap<>();
		final Map<String, byte[]> images = new HashMap<>();
		final Map<String, List<String>> recipeImages = new HashMap<>();
		final Map<String, String> defaultImages = new HashMap<>();
		final Map<String, ObjectNode> layouts = new HashMap<>();
		ObjectNode modelLayout;
		ObjectNode calendarLayout;
		final Map<String, ObjectNode> calendar = new LinkedHashMap<>();
		final List<ObjectNode> shopping = new ArrayList<>();

		Account(final String user, final String password, final Instant trialEnd) {
			this.user = user;
			this.password = password;
			this.trialEnd = trialEnd;
		}
	}

	/** An answer other than 2xx, thrown out of the handlers. */
	private static final class Status extends RuntimeException {
		final int code;
		final JsonNode body;

		Status(final int code, final JsonNode body) {
			super(null, null, false, false);
			this.code = code;
			this.body = body;
		}
	}

	private CloudServer(final int port, final long accessSeconds, final long refreshSeconds) throws IOException {
		final byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		this.algorithm = Algorithm.HMAC256(key);
		this.accessSeconds = accessSeconds;
		this.refreshSeconds = refreshSeconds;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts the stand-in on the port (0 picks a free one) with the lifetimes of its tokens.
	 */
	public static CloudServer start(final int port, final long accessSeconds, final long refreshSeconds) throws IOException {
		final CloudServer cloud = new CloudServer(port, accessSeconds, refreshSeconds);
		cloud.server.start();
		return cloud;
	}

	/**
	 * An account registered at the given time (a later time counts as now); its trial ends 30 days
	 * after.
	 */
	public synchronized void addAccount(final String user, final String password, final Instant registered) {
		final Instant from = registered.isAfter(Instant.now()) ? Instant.now() : registered;
		accounts.put(user, new Account(user, password, from.plus(TRIAL)));
	}

	public String getApiUrl() {
		return "http://localhost:" + server.getAddress().getPort() + API;
	}

	public String getTokenUrl() {
		return "http://localhost:" + server.getAddress().getPort() + TOKEN;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
		final String user = args.length > 1 ? args[1] : System.getProperty("cloud.user", "demo");
		final String password = args.length > 2 ? args[2] : System.getProperty("cloud.password", "demo");
		final CloudServer cloud = start(port, 300, 1800);
		cloud.addAccount(user, password, Instant.now());
		System.out.println("cloud stand-in: user " + user + ", API " + cloud.getApiUrl() + ", sign-in " + cloud.getTokenUrl());
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try {
			final byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				if (exchange.getRequestURI().getPath().equals(TOKEN) && exchange.getRequestMethod().equals("POST")) {
					token(exchange, query(new String(body, StandardCharsets.UTF_8)));
				} else if (exchange.getRequestURI().getPath().startsWith(API + "/users/")) {
					api(exchange, body);
				} else {
					throw new Status(404, null);
				}
			}
		} catch (Status status) {
			send(exchange, status.code, status.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 400, null);
		} finally {
			exchange.close();
		}
	}

	// --- sign-in

	private void token(final HttpExchange exchange, final Map<String, String> form) throws IOException {
		final Account account;
		if ("password".equals(form.get("grant_type"))) {
			account = accounts.get(form.get("username"));
			if (account == null || !account.password.equals(form.get("password"))) {
				throw new Status(401, json.createObjectNode().put("error", "invalid_grant"));
			}
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			account = byId(verify(form.get("refresh_token"), "Refresh"));
		} else {
			throw new Status(400, json.createObjectNode().put("error", "unsupported_grant_type"));
		}
		// The reply carries only the JSON body and its Content-Type. A token endpoint that follows
		// OAuth 2.0 must also send Cache-Control: no-store with the tokens; this stub adds no such
		// header.
		send(exchange, 200, json.createObjectNode()
				.put("access_token", sign(account, "Bearer", accessSeconds))
				.put("refresh_token", sign(account, "Refresh", refreshSeconds))
				.put("token_type", "Bearer")
				.put("expires_in", accessSeconds));
	}

	private String sign(final Account account, final String type, final long seconds) {
		final Instant now = Instant.now();
		return JWT.create().withSubject(account.id).withJWTId(UUID.randomUUID().toString()).withClaim("typ", type)
				.withClaim("preferred_username", account.user).withIssuedAt(Date.from(now))
				.withExpiresAt(Date.from(now.plusSeconds(seconds))).sign(algorithm);
	}

	/** The subject of a valid, live token of the type (allowing the clocks 5 seconds apart). */
	private String verify(final String token, final String type) {
		try {
			return JWT.require(algorithm).withClaim("typ", type).acceptExpiresAt(5).build().verify(token).getSubject();
		} catch (JWTVerificationException | IllegalArgumentException e) {
			throw new Status(401, json.createObjectNode().put("error", "invalid_token"));
		}
	}

	private Account byId(final String id) {
		return accounts.values().stream().filter(a -> a.id.equals(id)).findFirst()
				.orElseThrow(() -> new Status(401, json.createObjectNode().put("error", "invalid_token")));
	}

	// --- API

	private void api(final HttpExchange exchange, final byte[] body) throws IOException {
		final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// A missing, expired or badly signed bearer token gets a bare 401 with an invalid_token
		// body. Under the OAuth 2.0 bearer token rules, a resource server also sends a
		// WWW-Authenticate header with such a 401; this stub does not.
		final Account account = byId(verify(authorization == null ? null : authorization.replaceFirst("^Bearer ", ""), "Bearer"));
		final List<String> path = Arrays.stream(exchange.getRequestURI().getPath().substring((API + "/users/").length()).split("/"))
				.filter(s -> !s.isEmpty()).collect(Collectors.toList());
		if (path.size() < 2 || !path.get(0).equals(account.id)) {
			throw new Status(403, null);
		}
		if (Instant.now().isAfter(account.trialEnd)) {
			final ObjectNode messages = json.createObjectNode();
			messages.putArray("messages").addObject().put("key", "TRIAL_PERIOD_EXPIRED").put("message", "The trial period is over.");
			throw new Status(406, messages);
		}
		final String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API + "/users/" + account.id;
		final Request request = new Request(exchange, account, base, path.subList(1, path.size()), body);
		switch (path.get(1)) {
		case "categories":
			categories(request);
			break;
		case "recipes":
			recipes(request);
			break;
		case "images":
			images(request);
			break;
		case "recipecalendar":
			calendar(request);
			break;
		case "shoppinglist":
			shopping(request);
			break;
		default:
			throw new Status(404, null);
		}
	}

	/** One API call: the method, the path after the user id, the query and the body. */
	private final class Request {
		final HttpExchange exchange;
		final Account account;
		final String base;
		final String method;
		final List<String> path;
		final Map<String, String> query;
		final byte[] body;

		Request(final HttpExchange exchange, final Account account, final String base, final List<String> path, final byte[] body) {
			this.exchange = exchange;
			this.account = account;
			this.base = base;
			this.method = exchange.getRequestMethod();
			this.path = path;
			this.query = query(exchange.getRequestURI().getRawQuery());
			this.body = body;
		}

		boolean is(final String method, final String... path) {
			if (!this.method.equals(method) || this.path.size() != path.length) {
				return false;
			}
			for (int i = 0; i < path.length; i++) {
				if (!path[i].equals("*") && !path[i].equals(this.path.get(i))) {
					return false;
				}
			}
			return true;
		}

		String at(final int index) {
			return path.get(index);
		}

		ObjectNode object() throws IOException {
			return (ObjectNode) json.readTree(body);
		}

		void created(final String location) throws IOException {
			exchange.getResponseHeaders().add("Location", location);
			send(exchange, 201, null);
		}

		void noContent() throws IOException {
			send(exchange, 204, null);
		}

		void ok(final JsonNode answer) throws IOException {
			send(exchange, 200, answer);
		}
	}

	private void categories(final Request r) throws IOException {
		final Map<String, ObjectNode> categories = r.account.categories;
		if (r.is("GET", "categories")) {
			final List<ObjectNode> list = categories.values().stream()
					.sorted(Comparator.comparingLong(c -> c.path("index").asLong())).collect(Collectors.toList());
			r.ok(list(r, "categoryList", list, c -> r.base + "/categories/" + c.get("id").asText()));
		} else if (r.is("POST", "categories")) {
			final ObjectNode category = r.object();
			final String id = UUID.randomUUID().toString();
			categories.put(id, category.put("id", id).put("userId", r.account.id));
			r.created(r.base + "/categories/" + id);
		} else if (r.is("PUT", "categories")) {
			final ObjectNode category = r.object();
			found(categories.get(category.path("id").asText()));
			categories.put(category.get("id").asText(), category.put("userId", r.account.id));
			r.noContent();
		} else if (r.is("DELETE", "categories", "*")) {
			found(categories.remove(r.at(1)));
			for (final ObjectNode recipe : r.account.recipes.values()) {
				final int index = categoryIndex(recipe, r.at(1));
				if (index >= 0) {
					((ArrayNode) recipe.get("categoryIds")).remove(index);
					((ArrayNode) recipe.get("categoryPositions")).remove(index);
				}
			}
			r.noContent();
		} else {
			throw new Status(404, null);
		}
	}

	private void recipes(final Request r) throws IOException {
		final Map<String, ObjectNode> recipes = r.account.recipes;
		if (r.is("GET", "recipes")) {
			// "simple" is taken as given: the stand-in answers whole recipes either way
			final String categoryId = r.query.get("categoryId");
			final List<ObjectNode> list = recipes.values().stream().filter(recipe -> categoryIndex(recipe, categoryId) >= 0)
					.sorted(Comparator.comparingInt(recipe -> position(recipe, categoryId)))
					.limit(Long.parseLong(r.query.getOrDefault("size", "20"))).collect(Collectors.toList());
			r.ok(recipeList(r, list));
		} else if (r.is("GET", "recipes", "search")) {
			final String text = r.query.getOrDefault("search", "").toLowerCase();
			final boolean byIngredient = "ingredient".equals(r.query.get("search_key"));
			final List<ObjectNode> list = recipes.values().stream()
					.filter(recipe -> byIngredient
							? StreamSupport.stream(recipe.path("ingredients").spliterator(), false)
									.anyMatch(i -> i.path("name").asText().toLowerCase().contains(text))
							: recipe.path("name").asText().toLowerCase().contains(text))
					.sorted(Comparator.comparing(recipe -> recipe.path("name").asText())).collect(Collectors.toList());
			r.ok(recipeList(r, list));
		} else if (r.is("PUT", "recipes", "order")) {
			reorder(r, r.object());
		} else if (r.is("POST", "recipes")) {
			final ObjectNode recipe = recipeBody(r);
			final String id = UUID.randomUUID().toString();
			if (!recipe.hasNonNull("createDate")) {
				recipe.put("createDate", LocalDateTime.now().toString());
			}
			recipes.put(id, recipe.put("id", id));
			r.created(r.base + "/recipes/" + id);
		} else if (r.is("PUT", "recipes")) {
			final ObjectNode recipe = recipeBody(r);
			found(recipes.get(recipe.path("id").asText()));
			recipes.put(recipe.get("id").asText(), recipe);
			r.noContent();
		} else if (r.is("GET", "recipes", "*")) {
			r.ok(recipe(r, found(recipes.get(r.at(1)))));
		} else if (r.is("DELETE", "recipes", "*")) {
			found(recipes.remove(r.at(1)));
			r.account.recipeImages.getOrDefault(r.at(1), List.of()).forEach(r.account.images::remove);
			r.account.recipeImages.remove(r.at(1));
			r.account.defaultImages.remove(r.at(1));
			r.account.layouts.remove(r.at(1));
			r.account.calendar.values().removeIf(item -> item.path("recipeRef").asText().equals(r.at(1)));
			r.account.shopping.removeIf(entry -> entry.path("recipeId").asText().equals(r.at(1)));
			r.noContent();
		} else if (r.path.size() >= 3 && r.at(2).equals("images")) {
			recipeImages(r, found(recipes.get(r.at(1))));
		} else if (r.path.size() >= 3 && r.at(2).equals("layouts")) {
			layouts(r, found(recipes.get(r.at(1))));
		} else {
			throw new Status(404, null);
		}
	}

	private ObjectNode recipeBody(final Request r) throws IOException {
		final ObjectNode recipe = r.object();
		recipe.remove(Arrays.asList("_links", "_embedded"));
		recipe.put("userId", r.account.id).put("changeDate", LocalDateTime.now().toString());
		if (!recipe.path("categoryIds").isArray()) {
			recipe.putArray("categoryIds");
		}
		if (!recipe.path("categoryPositions").isArray()) {
			recipe.putArray("categoryPositions");
		}
		return recipe;
	}

	/** Moves the recipe to the position within the category; the others close up behind it. */
	private void reorder(final Request r, final ObjectNode order) throws IOException {
		final String categoryId = r.query.getOrDefault("categoryId", order.path("categoryId").asText());
		final ObjectNode moved = found(r.account.recipes.get(order.path("recipeId").asText()));
		if (categoryIndex(moved, categoryId) < 0) {
			throw new Status(404, null);
		}
		final List<ObjectNode> list = r.account.recipes.values().stream().filter(recipe -> categoryIndex(recipe, categoryId) >= 0)
				.sorted(Comparator.comparingInt(recipe -> position(recipe, categoryId))).collect(Collectors.toList());
		list.remove(moved);
		list.add(Math.max(0, Math.min(list.size(), Integer.parseInt(r.query.getOrDefault("position", order.path("position").asText())))), moved);
		for (int i = 0; i < list.size(); i++) {
			((ArrayNode) list.get(i).get("categoryPositions")).set(categoryIndex(list.get(i), categoryId), i);
		}
		r.noContent();
	}

	private void recipeImages(final Request r, final ObjectNode recipe) throws IOException {
		final String recipeId = r.at(1);
		final List<String> images = r.account.recipeImages.computeIfAbsent(recipeId, id -> new ArrayList<>());
		if (r.is("GET", "recipes", "*", "images")) {
			final ObjectNode links = json.createObjectNode();
			final ArrayNode items = links.putObject("_links").putArray("item");
			images.forEach(id -> items.addObject().put("href", r.base + "/images/" + id));
			r.ok(links);
		} else if (r.is("POST", "recipes", "*", "images")) {
			final byte[] image = multipartContent(r);
			if (images.stream().anyMatch(id -> Arrays.equals(r.account.images.get(id), image))) {
				throw new Status(409, null);
			}
			final String id = storeImage(r.account, image);
			images.add(id);
			if (Boolean.parseBoolean(r.query.get("defaultImage"))) {
				r.account.defaultImages.put(recipeId, id);
			}
			r.created(r.base + "/images/" + id);
		} else if (r.is("PUT", "recipes", "*", "images", "*", "default")) {
			if (!images.contains(r.at(3))) {
				throw new Status(404, null);
			}
			r.account.defaultImages.put(recipeId, r.at(3));
			r.noContent();
		} else if (r.is("DELETE", "recipes", "*", "images", "*")) {
			if (!images.remove(r.at(3))) {
				throw new Status(404, null);
			}
			r.account.images.remove(r.at(3));
			r.account.defaultImages.remove(recipeId, r.at(3));
			r.noContent();
		} else {
			throw new Status(404, null);
		}
	}

	/**
	 * A recipe's layout has the recipe's id; while it has none, the user's default (model) layout
	 * or the stand-in's own is answered without an id, so that saving it creates the recipe's own.
	 */
	private void layouts(final Request r, final ObjectNode recipe) throws IOException {
		final String recipeId = r.at(1);
		if (r.is("GET", "recipes", "*", "layouts", "*")) {
			ObjectNode layout = r.account.layouts.get(recipeId);
			if (layout == null || !r.at(3).equals(recipeId)) {
				layout = r.account.modelLayout != null ? r.account.modelLayout.deepCopy() : defaultLayout(false);
				layout.putNull("id");
			}
			r.ok(layout.deepCopy().put("name", recipe.path("name").asText()));
		} else if (r.is("POST", "recipes", "*", "layouts") || r.is("PUT", "recipes", "*", "layouts")) {
			final ObjectNode layout = r.object();
			layout.remove("_links");
			if (r.method.equals("PUT") && !(recipeId.equals(layout.path("id").asText()) && r.account.layouts.containsKey(recipeId))) {
				throw new Status(404, null);
			}
			r.account.layouts.put(recipeId, layout.put("id", recipeId).put("userId", r.account.id));
			if (layout.path("model").asBoolean()) {
				r.account.modelLayout = layout.deepCopy().put("model", false);
			}
			if (r.method.equals("POST")) {
				r.created(r.base + "/recipes/" + recipeId + "/layouts/" + recipeId);
			} else {
				r.noContent();
			}
		} else {
			throw new Status(404, null);
		}
	}

	private void images(final Request r) throws IOException {
		if (r.is("POST", "images")) {
			r.created(r.base + "/images/" + storeImage(r.account, multipartContent(r)));
		} else if (r.is("GET", "images", "*")) {
			final byte[] image = found(r.account.images.get(r.at(1)));
			final String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
			r.exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
			r.exchange.sendResponseHeaders(200, image.length);
			try (OutputStream out = r.exchange.getResponseBody()) {
				out.write(image);
			}
		} else {
			throw new Status(404, null);
		}
	}

	private void calendar(final Request r) throws IOException {
		final Map<String, ObjectNode> calendar = r.account.calendar;
		if (r.is("GET", "recipecalendar", "printlayout")) {
			r.ok(r.account.calendarLayout != null ? r.account.calendarLayout : defaultLayout(true));
		} else if (r.is("PUT", "recipecalendar", "printlayout")) {
			final boolean created = r.account.calendarLayout == null;
			final String id = created ? UUID.randomUUID().toString() : r.account.calendarLayout.get("id").asText();
			final ObjectNode layout = r.object();
			layout.remove("_links");
			r.account.calendarLayout = layout.put("id", id).put("userId", r.account.id);
			if (created) {
				r.created(r.base + "/recipecalendar/printlayout/" + id);
			} else {
				r.noContent();
			}
		} else if (r.is("GET", "recipecalendar")) {
			final LocalDate from = LocalDate.parse(r.query.get("from"));
			final LocalDate to = LocalDate.parse(r.query.get("to"));
			final List<ObjectNode> items = calendar.values().stream().filter(item -> {
				final LocalDate date = LocalDate.parse(item.get("date").asText());
				return !date.isBefore(from) && !date.isAfter(to);
			}).sorted(Comparator.comparing(item -> item.get("date").asText())).map(item -> item.deepCopy()
					.put("recipeName", r.account.recipes.get(item.get("recipeRef").asText()).path("name").asText()))
					.collect(Collectors.toList());
			r.ok(list(r, "recipeCalendarItemList", items, item -> r.base + "/recipecalendar/" + item.get("id").asText()));
		} else if (r.is("POST", "recipecalendar")) {
			final ObjectNode item = r.object();
			found(r.account.recipes.get(item.path("recipeRef").asText()));
			LocalDate.parse(item.path("date").asText());
			final String id = UUID.randomUUID().toString();
			calendar.put(id, item.put("id", id).put("userId", r.account.id));
			r.created(r.base + "/recipecalendar/" + id);
		} else if (r.is("DELETE", "recipecalendar", "*")) {
			found(calendar.remove(r.at(1)));
			r.noContent();
		} else {
			throw new Status(404, null);
		}
	}

	/** The list is replaced as a whole; the answer gives each entry its id. */
	private void shopping(final Request r) throws IOException {
		final List<ObjectNode> shopping = r.account.shopping;
		if (r.is("GET", "shoppinglist")) {
			r.ok(list(r, "shoppingEntryList", shopping, entry -> r.base + "/shoppinglist/" + entry.get("id").asText()));
		} else if (r.is("PUT", "shoppinglist")) {
			shopping.clear();
			for (final JsonNode node : json.readTree(r.body)) {
				final ObjectNode entry = (ObjectNode) node;
				if (!entry.path("id").isTextual()) {
					entry.put("id", UUID.randomUUID().toString());
				}
				shopping.add(entry.put("userId", r.account.id));
			}
			r.ok(list(r, "shoppingEntryList", shopping, entry -> r.base + "/shoppinglist/" + entry.get("id").asText()));
		} else if (r.is("DELETE", "shoppinglist", "*")) {
			if (!shopping.removeIf(entry -> entry.get("id").asText().equals(r.at(1)))) {
				throw new Status(404, null);
			}
			r.noContent();
		} else {
			throw new Status(404, null);
		}
	}

	// --- HAL bodies

	private interface Href {
		String of(ObjectNode node);
	}

	private ObjectNode list(final Request r, final String name, final List<ObjectNode> items, final Href self) {
		final ObjectNode list = json.createObjectNode();
		final ArrayNode embedded = list.putObject("_embedded").putArray(name);
		items.forEach(item -> embedded.add(item.deepCopy().set("_links", link(json.createObjectNode(), "self", self.of(item)))));
		link(list.putObject("_links"), "self", r.base + "/" + r.path.get(0) + "/");
		return list;
	}

	private ObjectNode recipeList(final Request r, final List<ObjectNode> recipes) {
		final ObjectNode list = json.createObjectNode();
		final ArrayNode embedded = list.putObject("_embedded").putArray("recipeList");
		recipes.forEach(recipe -> embedded.add(recipe(r, recipe)));
		return list;
	}

	private ObjectNode recipe(final Request r, final ObjectNode recipe) {
		final String id = recipe.get("id").asText();
		final ObjectNode links = json.createObjectNode();
		link(links, "self", r.base + "/recipes/" + id);
		link(links, "images", r.base + "/recipes/" + id + "/images");
		if (r.account.defaultImages.containsKey(id)) {
			link(links, "defaultImage", r.base + "/images/" + r.account.defaultImages.get(id));
		}
		return recipe.deepCopy().set("_links", links);
	}

	private ObjectNode link(final ObjectNode links, final String rel, final String href) {
		links.putObject(rel).put("href", href);
		return links;
	}

	/** A plain A4 page in PDF points: the recipe's boxes, or the seven weekdays of the week plan. */
	private ObjectNode defaultLayout(final boolean week) {
		final ObjectNode layout = json.createObjectNode().putNull("id").put("name", week ? "Wochenplan" : "Rezept").put("model", false);
		final ArrayNode boxes = layout.putArray("boxes");
		if (week) {
			final String[] days = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };
			for (int i = 0; i < days.length; i++) {
				box(boxes, "BOXTYPE_" + days[i], 3, 40, 40 + i * 110, 515, 100);
			}
		} else {
			box(boxes, "BOXTYPE_TITLE", 1, 40, 40, 515, 40);
			box(boxes, "BOXTYPE_IMAGE", 1, 40, 100, 200, 150);
			box(boxes, "BOXTYPE_DETAILS", 1, 260, 100, 295, 150);
			box(boxes, "BOXTYPE_INGREDIENTS", 1, 40, 270, 200, 530);
			box(boxes, "BOXTYPE_PREPARATION", 1, 260, 270, 295, 530);
		}
		return layout;
	}

	private void box(final ArrayNode boxes, final String type, final int group, final double x, final double y, final double width,
			final double height) {
		boxes.addObject().put("boxType", type).put("group", group).put("x", x).put("y", y).put("width", width).put("height", height);
	}

	// --- helpers

	private static int categoryIndex(final ObjectNode recipe, final String categoryId) {
		final JsonNode ids = recipe.path("categoryIds");
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).asText().equals(categoryId)) {
				return i;
			}
		}
		return -1;
	}

	private static int position(final ObjectNode recipe, final String categoryId) {
		return recipe.path("categoryPositions").path(categoryIndex(recipe, categoryId)).asInt();
	}

	private static String storeImage(final Account account, final byte[] image) {
		final String id = UUID.randomUUID().toString();
		account.images.put(id, image);
		return id;
	}

	/** The content of the form's first part. */
	private static byte[] multipartContent(final Request r) {
		final String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		final byte[] boundary = ("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		final int part = indexOf(r.body, boundary, 0);
		final int start = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part) + 4;
		final int end = indexOf(r.body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start);
		if (part < 0 || start < 4 || end < 0) {
			throw new Status(400, null);
		}
		return Arrays.copyOfRange(r.body, start, end);
	}

	private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static <T> T found(final T value) {
		if (value == null) {
			throw new Status(404, null);
		}
		return value;
	}

	private static Map<String, String> query(final String query) {
		final Map<String, String> values = new HashMap<>();
		if (query != null) {
			for (final String pair : query.split("&")) {
				final String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private void send(final HttpExchange exchange, final int status, final JsonNode body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		final byte[] bytes = json.writeValueAsBytes(body);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
