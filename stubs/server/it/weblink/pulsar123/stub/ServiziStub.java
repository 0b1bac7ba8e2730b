// Stand-in for the app's web services and the outside web APIs it calls: one HTTP server on
// 127.0.0.1 (port 80, or the system property stub.port) answering every host name of stubs/hosts:
// the service.svc calls of api.example, news-service.example, service.example, media.example and
// coupons.example; mobile.salon-app.example/prestazioniJSON.aspx; files by path on all of them and
// images.example; Google's geocoding and directions web API (maps.googleapis.com); the few Twitter
// calls twitter4j makes (api.twitter.com). State in memory, seeded from stubs/data (property stub.data).
package it.weblink.pulsar123.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiziStub {

	static final String DATI = System.getProperty("stub.data", "stubs/data");
	static final String[] CAMPI_PROFILO = {"username", "name", "surname", "gender", "birth", "phone", "address", "image", "notifyOk"};

	/** Starts the server once per JVM and seeds its state. */
	public static synchronized void avvia() {
		Map<String, Object> s = stato();
		synchronized (s) {
			if (s.containsKey("server"))
				return;
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 0);
				server.createContext("/", ServiziStub::gestisci);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				s.put("server", server);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			reset();
		}
	}

	/** Reloads the seed state: accounts from conti.json; no uploads, Twitter tokens or tweets. */
	public static void reset() {
		Map<String, Object> s = stato();
		synchronized (s) {
			try {
				JSONObject conti = new JSONObject();
				JSONArray seme = new JSONArray(testo("conti.json"));
				for (int i = 0; i < seme.length(); i++)
					conti.put(seme.getJSONObject(i).getString("username"), seme.getJSONObject(i));
				s.put("conti", conti.toString());
				s.put("twitter", new JSONObject().put("n", 0).put("richieste", new JSONObject())
						.put("accessi", new JSONObject()).put("tweet", new JSONArray()).toString());
				s.put("caricati", new HashMap<String, byte[]>());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The account with all its fields (password, preferenze, couponUsati too), or null. */
	public static JSONObject conto(String username) {
		synchronized (stato()) {
			try {
				return new JSONObject((String) stato().get("conti")).optJSONObject(username);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A file the server received: profile image (its path + ".png", + "_thumb.png"), tweet media. */
	public static byte[] caricato(String percorso) {
		synchronized (stato()) {
			return caricati().get(percorso);
		}
	}

	/** The tweets posted, in order: {id, text, media}, media being the path for caricato. */
	public static JSONArray tweet() {
		synchronized (stato()) {
			try {
				return new JSONObject((String) stato().get("twitter")).getJSONArray("tweet");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	// Robolectric loads this class again in each sandbox: server and state are kept once per JVM in
	// the system properties, holding JDK types only (JSON text, byte arrays).
	@SuppressWarnings("unchecked")
	static Map<String, Object> stato() {
		synchronized (System.getProperties()) {
			Object s = System.getProperties().get("stub.stato");
			if (s == null) {
				s = new HashMap<String, Object>();
				System.getProperties().put("stub.stato", s);
			}
			return (Map<String, Object>) s;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, byte[]> caricati() {
		return (Map<String, byte[]>) stato().get("caricati");
	}

	static void gestisci(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		String percorso = ex.getRequestURI().getPath();
		Map<String, String> q = parametri(ex.getRequestURI().getRawQuery());
		byte[] corpo = ex.getRequestBody().readAllBytes();
		try {
			synchronized (stato()) {
				if (host.equals("maps.googleapis.com"))
					mappe(ex, percorso, q);
				else if (host.equals("api.twitter.com"))
					twitter(ex, percorso, q, corpo);
				else if (percorso.startsWith("/service.svc/"))
					servizio(ex, percorso.substring(13), q, corpo);
				else if (percorso.equals("/prestazioniJSON.aspx"))
					invia(ex, 200, testo("trattamenti.json"));
				else
					serviFile(ex, percorso);
			}
		} catch (Exception e) {
			e.printStackTrace();
			invia(ex, 500, e.toString());
		}
	}

	static void servizio(HttpExchange ex, String op, Map<String, String> q, byte[] corpo) throws Exception {
		JSONObject conti = new JSONObject((String) stato().get("conti"));
		JSONObject c = conti.optJSONObject(String.valueOf(q.get("username")));
		String risposta;
		switch (op) {
		case "createfromdevice":
			risposta = c != null ? "USERNAME IN USE" : "OK";
			if (c == null)
				conti.put(q.get("username"), nuovoConto(q));
			break;
		case "login":
			risposta = accesso(c, q);
			break;
		case "LogInWithDelete":
			risposta = accesso(c, q);
			if (risposta.equals("OK") && !q.get("username").equals(q.get("usernameToDelete")))
				conti.remove(q.get("usernameToDelete"));
			break;
		case "ReplaceExisting":
			String nuovo = q.get("newUsername");
			if (conti.has(nuovo) && !nuovo.equals(q.get("username"))) {
				risposta = "USERNAME IN USE";
				break;
			}
			if (c == null)
				c = nuovoConto(q);
			conti.remove(q.get("username"));
			imposta(c, q);
			conti.put(nuovo, c.put("username", nuovo));
			risposta = "OK";
			break;
		case "recoverpassword":
			risposta = conti.has(String.valueOf(q.get("email"))) ? "OK" : "NOT EXIST";
			break;
		case "editfromdevice":
			risposta = c != null ? "OK" : "NOT EXIST";
			if (c != null)
				imposta(c, q);
			break;
		case "profiledetailforshop":
			JSONObject profilo = new JSONObject();
			for (int i = 0; c != null && i < CAMPI_PROFILO.length; i++)
				profilo.put(CAMPI_PROFILO[i], c.get(CAMPI_PROFILO[i]));
			risposta = profilo.toString();
			break;
		case "getpreferencesfromdevice":
			JSONArray preferenze = new JSONArray(testo("preferenze.json"));
			for (int i = 0; c != null && i < preferenze.length(); i++) {
				JSONObject p = preferenze.getJSONObject(i);
				p.put("status", c.getJSONObject("preferenze").optBoolean(p.getString("name")));
			}
			risposta = c != null ? preferenze.toString() : "[]";
			break;
		case "setuserpreferences":
			risposta = c != null ? "OK" : "NOT EXIST";
			if (c != null)
				c.getJSONObject("preferenze").put(q.get("name"), Boolean.parseBoolean(q.get("status")));
			break;
		case "getcouponsfromdevice":
			JSONArray coupon = new JSONArray(testo("coupon.json")), validi = new JSONArray();
			for (int i = 0; c != null && i < coupon.length(); i++)
				if (!("," + c.getJSONArray("couponUsati").join(",") + ",").contains("," + coupon.getJSONObject(i).getInt("ID") + ","))
					validi.put(coupon.getJSONObject(i));
			risposta = validi.toString();
			break;
		case "oncouponused":
			risposta = c != null ? "OK" : "NOT EXIST";
			if (c != null)
				c.getJSONArray("couponUsati").put(Integer.parseInt(q.get("idcoupon")));
			break;
		case "uploadimage":
			JSONObject foto = new JSONObject(new String(corpo, StandardCharsets.UTF_8));
			c = conti.optJSONObject(foto.getString("username"));
			risposta = c != null ? "OK" : "NOT EXIST";
			if (c != null) {
				caricati().put(c.getString("image") + ".png", Base64.getMimeDecoder().decode(foto.getString("image")));
				caricati().put(c.getString("image") + "_thumb.png", Base64.getMimeDecoder().decode(foto.getString("thumb")));
			}
			break;
		case "getnewsfromdevice":
			risposta = testo("news.json");
			break;
		case "roomdetailfromdevice":
			risposta = testo("negozio.json");
			break;
		case "getproductsfromdevice":
			risposta = testo("prodotti.json");
			break;
		default:
			invia(ex, 404, "Endpoint not found");
			return;
		}
		stato().put("conti", conti.toString());
		invia(ex, 200, risposta);
	}

	static String accesso(JSONObject c, Map<String, String> q) throws Exception {
		if (c == null)
			return "USERNAME NOT EXIST";
		if (!c.getString("password").equals(q.get("password")))
			return "PASSWORD INCORRECT";
		c.put("token", q.get("token"));
		return "OK";
	}

	static JSONObject nuovoConto(Map<String, String> q) throws Exception {
		String u = q.get("username");
		return new JSONObject().put("username", u).put("password", q.get("password")).put("token", q.get("token"))
				.put("name", "").put("surname", "").put("gender", "").put("birth", "01/01/0001").put("phone", "")
				.put("address", "").put("notifyOk", "true").put("image", "/profili/" + u)
				.put("preferenze", new JSONObject()).put("couponUsati", new JSONArray());
	}

	/** Sets each field given in the query, but the account's name and the room. */
	static void imposta(JSONObject c, Map<String, String> q) throws Exception {
		for (Map.Entry<String, String> e : q.entrySet())
			if (!e.getKey().matches("username|newUsername|idroom"))
				c.put(e.getKey(), e.getValue());
	}

	static void mappe(HttpExchange ex, String percorso, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject();
		// Only an exact "lat,lng" or an address listed in luoghi.json resolves, and a missing
		// address gives ZERO_RESULTS; the public geocoding API matches free-form text, answers
		// INVALID_REQUEST when no address is given, and adds address_components, place_id and
		// types to each result.
		if (percorso.equals("/maps/api/geocode/json")) {
			JSONObject l = luogo(q.get("address"));
			JSONArray risultati = new JSONArray();
			if (l != null)
				risultati.put(new JSONObject().put("formatted_address", l.getString("address"))
						.put("geometry", new JSONObject().put("location", punto(l.getDouble("lat"), l.getDouble("lng")))));
			r.put("status", l != null ? "OK" : "ZERO_RESULTS").put("results", risultati);
		} else if (percorso.equals("/maps/api/directions/json")) {
			JSONObject da = luogo(q.get("origin")), a = luogo(q.get("destination"));
			JSONArray percorsi = new JSONArray();
			if (da != null && a != null) {
				double lat1 = da.getDouble("lat"), lng1 = da.getDouble("lng"), lat2 = a.getDouble("lat"), lng2 = a.getDouble("lng");
				JSONObject tratto = new JSONObject().put("start_location", punto(lat1, lng1)).put("end_location", punto(lat2, lng2));
				percorsi.put(new JSONObject()
						.put("overview_polyline", new JSONObject().put("points", polilinea(lat1, lng1, lat2, lng2)))
						.put("bounds", new JSONObject()
								.put("northeast", punto(Math.max(lat1, lat2), Math.max(lng1, lng2)))
								.put("southwest", punto(Math.min(lat1, lat2), Math.min(lng1, lng2))))
						.put("legs", new JSONArray().put(new JSONObject(tratto.toString())
								.put("end_address", a.getString("address"))
								.put("steps", new JSONArray().put(tratto)))));
			}
			// Unknown or missing places give NOT_FOUND here, where the public API answers
			// INVALID_REQUEST for a missing origin or destination.
			r.put("status", percorsi.length() > 0 ? "OK" : "NOT_FOUND").put("routes", percorsi);
		} else {
			invia(ex, 404, "Not found");
			return;
		}
		invia(ex, 200, r.toString());
	}

	/** "lat,lng", or a place of luoghi.json by its address (case and commas ignored); else null. */
	static JSONObject luogo(String s) throws Exception {
		if (s == null)
			return null;
		Matcher m = Pattern.compile("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*").matcher(s);
		if (m.matches())
			return new JSONObject().put("address", s).put("lat", Double.parseDouble(m.group(1))).put("lng", Double.parseDouble(m.group(2)));
		JSONArray luoghi = new JSONArray(testo("luoghi.json"));
		for (int i = 0; i < luoghi.length(); i++)
			if (normalizza(luoghi.getJSONObject(i).getString("address")).equals(normalizza(s)))
				return luoghi.getJSONObject(i);
		return null;
	}

	static String normalizza(String s) {
		return s.toLowerCase(Locale.ROOT).replaceAll("[\\s,]+", " ").trim();
	}

	static JSONObject punto(double lat, double lng) throws Exception {
		return new JSONObject().put("lat", lat).put("lng", lng);
	}

	/** Google's encoded polyline of the given lat, lng pairs. */
	static String polilinea(double... coordinate) {
		StringBuilder sb = new StringBuilder();
		long[] prec = new long[2];
		for (int i = 0; i < coordinate.length; i++) {
			long v = Math.round(coordinate[i] * 1e5), d = v - prec[i % 2];
			prec[i % 2] = v;
			d = d < 0 ? ~(d << 1) : d << 1;
			for (; d >= 0x20; d >>= 5)
				sb.append((char) ((0x20 | (d & 0x1f)) + 63));
			sb.append((char) (d + 63));
		}
		return sb.toString();
	}

	// OAuth 1.0a without signature checks: request token, authorization by the browser (a redirect to
	// the callback with the verifier), access token; then the calls that need an access token.
	static void twitter(HttpExchange ex, String percorso, Map<String, String> q, byte[] corpo) throws Exception {
		JSONObject t = new JSONObject((String) stato().get("twitter"));
		JSONObject richieste = t.getJSONObject("richieste"), accessi = t.getJSONObject("accessi");
		JSONObject utente = new JSONObject(testo("twitter.json"));
		Map<String, String> oauth = parametri(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("urlencoded")
				? new String(corpo, StandardCharsets.UTF_8) : null);
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		while (m.find())
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		String token = oauth.get("oauth_token");
		int n = t.getInt("n") + 1;
		t.put("n", n);
		String risposta;
		if (percorso.equals("/oauth/request_token")) {
			richieste.put("richiesta-" + n, new JSONObject().put("callback", oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob"));
			// Token, secret and verifier strings come from the counter n, which access tokens and
			// tweet ids share, so they are sequential, unlike the random strings Twitter issues.
			risposta = "oauth_token=richiesta-" + n + "&oauth_token_secret=segreto-" + n + "&oauth_callback_confirmed=true";
		} else if (percorso.matches("/oauth/(authorize|authenticate)") && richieste.has(String.valueOf(q.get("oauth_token")))) {
			// Authorization is granted at once, with no sign-in or consent page: with a callback
			// the reply is a 302 to it, and with "oob" the body is only the verifier, where
			// Twitter shows the PIN on a web page.
			JSONObject r = richieste.getJSONObject(q.get("oauth_token")).put("verifier", "verifica-" + n);
			String cb = r.getString("callback");
			risposta = "verifica-" + n;
			if (!cb.equals("oob")) {
				ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + risposta);
				stato().put("twitter", t.toString());
				invia(ex, 302, risposta);
				return;
			}
		} else if (percorso.equals("/oauth/access_token") && richieste.has(String.valueOf(token))
				&& richieste.getJSONObject(token).optString("verifier").equals(oauth.get("oauth_verifier"))) {
			richieste.remove(token);
			accessi.put(utente.getString("id_str") + "-accesso-" + n, "segreto-" + n);
			risposta = "oauth_token=" + utente.getString("id_str") + "-accesso-" + n + "&oauth_token_secret=segreto-" + n
					+ "&user_id=" + utente.getString("id_str") + "&screen_name=" + utente.getString("screen_name");
		} else if (!accessi.has(String.valueOf(token))) {
			invia(ex, 401, "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
			return;
		} else if (percorso.endsWith("/account/verify_credentials.json")) {
			// Always the single user of twitter.json, whichever access token was sent.
			risposta = utente.toString();
		} else if (percorso.endsWith("/statuses/update_with_media.json")) {
			Map<String, byte[]> parti = multipart(ex.getRequestHeaders().getFirst("Content-Type"), corpo);
			String testo = new String(parti.get("status"), StandardCharsets.UTF_8);
			// Tweet ids are the shared counter, not Twitter's large ids, and the reply carries no
			// entities for the uploaded media, which is only kept for caricato.
			caricati().put("/tweet/" + n, parti.get("media[]"));
			t.getJSONArray("tweet").put(new JSONObject().put("id", n).put("text", testo).put("media", "/tweet/" + n));
			SimpleDateFormat formato = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			formato.setTimeZone(TimeZone.getTimeZone("UTC"));
			risposta = new JSONObject().put("id", n).put("id_str", "" + n).put("text", testo)
					.put("created_at", formato.format(new Date())).put("source", "web").put("user", utente).toString();
		} else {
			invia(ex, 404, "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
			return;
		}
		stato().put("twitter", t.toString());
		invia(ex, 200, risposta);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(String tipo, byte[] corpo) {
		Map<String, byte[]> parti = new HashMap<String, byte[]>();
		String confine = "--" + tipo.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String parte : new String(corpo, StandardCharsets.ISO_8859_1).split(Pattern.quote(confine))) {
			int inizio = parte.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
			if (inizio < 0 || !m.find() || m.start() > inizio)
				continue;
			String contenuto = parte.substring(inizio + 4).replaceAll("\r\n$", "");
			parti.put(m.group(1), contenuto.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parti;
	}

	static void serviFile(HttpExchange ex, String percorso) throws IOException {
		byte[] b = caricati().get(percorso);
		File f = new File(DATI + "/files" + percorso);
		if (b == null && !percorso.contains("..") && f.isFile())
			b = Files.readAllBytes(f.toPath());
		if (b == null)
			invia(ex, 404, "Not found");
		else
			invia(ex, 200, percorso.endsWith(".pdf") ? "application/pdf" : percorso.endsWith(".png") ? "image/png" : "application/octet-stream", b);
	}

	static Map<String, String> parametri(String query) {
		Map<String, String> m = new HashMap<String, String>();
		for (String coppia : query == null ? new String[0] : query.split("&")) {
			int i = coppia.indexOf('=');
			if (i > 0)
				m.put(decodifica(coppia.substring(0, i)), decodifica(coppia.substring(i + 1)));
		}
		return m;
	}

	static String decodifica(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String testo(String nome) throws IOException {
		return new String(Files.readAllBytes(new File(DATI, nome).toPath()), StandardCharsets.UTF_8);
	}

	static void invia(HttpExchange ex, int codice, String testo) throws IOException {
		invia(ex, codice, testo.matches("(?s)\\s*[\\[{].*") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
				testo.getBytes(StandardCharsets.UTF_8));
	}

	static void invia(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
		System.out.println("[servizi] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI() + " -> " + codice);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codice, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}
}
