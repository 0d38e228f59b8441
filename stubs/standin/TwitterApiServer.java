/*
 * Stand-in for the Twitter API, which can't be had here: a small HTTP server on this machine for
 * twitter4j, at the address that twitter4j.properties on the class path gives (restBaseURL).
 * It does OAuth 1.0a sign-in (request token, a sign-in page that returns to the callback with a
 * verifier at once, access token) and statuses/update.json, which keeps each posted status and
 * echoes it back. Signatures are not checked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiServer {

	/** Every status posted so far, oldest first. */
	public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private static HttpServer server;

	private TwitterApiServer() {
	}

	/** Starts the server once per process, on the host and port of restBaseURL. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		Properties properties = new Properties();
		InputStream in = TwitterApiServer.class.getResourceAsStream("/twitter4j.properties");
		properties.load(in);
		in.close();
		URL base = new URL(properties.getProperty("restBaseURL"));
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", TwitterApiServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String token = params.get("oauth_token");
		if (path.endsWith("/oauth/request_token")) {
			String requestToken = newToken();
			callbacks.put(requestToken, params.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken()
					+ "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authenticate") || path.endsWith("/oauth/authorize")) {
			// Authorize and authenticate act alike here; on Twitter, authenticate can skip the
			// consent page for a user who has already allowed the app.
			String callback = token == null ? null : callbacks.get(token);
			if (callback == null) {
				reply(exchange, 404, "unknown request token");
				return;
			}
			String verifier = newToken();
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().add("Location",
					callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else if (path.endsWith("/oauth/access_token")) {
			String verifier = token == null ? null : verifiers.remove(token);
			if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
				reply(exchange, 401, "Invalid request token or verifier");
				return;
			}
			callbacks.remove(token);
			String accessToken = newToken();
			accessTokens.put(accessToken, newToken());
			// Every sign-in gets user 1 with screen name love10sms, while Twitter returns the
			// account that signed in.
			reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret="
					+ accessTokens.get(accessToken) + "&user_id=1&screen_name=love10sms");
		} else if (path.endsWith("/statuses/update.json")) {
			if (token == null || !accessTokens.containsKey(token)) {
				reply(exchange, 401,
						"{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
				return;
			}
			String status = params.get("status");
			// Every status is kept with no length limit or duplicate check, while Twitter rejects
			// a status that is too long or repeated.
			statuses.add(status);
			String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
					.format(new Date());
			// The id counts the statuses posted here from 1, and created_at is the time of
			// posting, for the user as well. Twitter's ids are large unique numbers, and its user
			// object carries the account's own creation date.
			reply(exchange, 200, "{\"created_at\":\"" + createdAt + "\",\"id\":" + statuses.size()
					+ ",\"text\":\"" + json(status) + "\",\"user\":{\"id\":1,\"name\":\"love10sms\","
					+ "\"screen_name\":\"love10sms\",\"created_at\":\"" + createdAt + "\"}}");
		} else {
			reply(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
		}
	}

	/** The query's, the form body's and the OAuth header's parameters, decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decodeForm(exchange.getRequestURI().getRawQuery(), params);
		decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher m = OAUTH_PARAM.matcher(authorization);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Escapes text for a JSON string; &, < and > as Twitter sends them. */
	private static String json(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type",
				body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
