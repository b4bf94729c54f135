// Small working replacement for the portal server, which can't be had here: plain HTTP on a
// loopback port. Accounts, sessions (a cookie set by Login), contacts, reset requests and orders
// live in memory; the content comes from a data file (portal-data.xml) whose times are given
// relative to the moment it starts. Every answer is computed from that state and the request.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Requests are served on a cached thread pool, so handle can run on several threads at once. Every
 * state change happens in answer(), account() or createAccount(), and each holds the instance
 * lock. Sessions, tokens and account fields therefore change one request at a time.
 */
public class PortalStandIn {

	/** The subscribe id that stands for every organization. */
	static final String ALL_ORGANIZATIONS = "46";
	/**
	 * Kept as a compile-time constant because answer() uses it as a switch case label.
	 */
	static final String SERVICES_FEED = "/_layouts/portalapi.asmx/getservicevideos";

	/**
	 * id is the account's position in accounts plus one at creation, and contact also holds it as
	 * Contactid. The password is compared exactly, while emails are matched without regard to
	 * case.
	 */
	public static class Account {
		public final int id;
		public String password;
		/** Contact fields by the element names of GetCurrentContact. */
		public final Map<String, String> contact = new LinkedHashMap<String, String>();
		/**
		 * The sign-up call's subscriptionLists and sourcecode are kept here as they arrived.
		 */
		public final Map<String, String> signUp = new HashMap<String, String>();
		/**
		 * One Date per redeemed token. The order history numbers orders by position, starting at
		 * 1.
		 */
		public final List<Date> orders = new ArrayList<Date>();

		Account(int id) {
			this.id = id;
		}

		String email() {
			return contact.get("Emailaddress1");
		}
	}

	/**
	 * Read and changed under the instance lock. New ids are taken from its size.
	 */
	public final List<Account> accounts = new ArrayList<Account>();
	/**
	 * Emails of the accounts a reset was asked for, in their stored case. The copy-on-write list
	 * lets tests read it while server threads add to it.
	 */
	public final List<String> resetRequests = new CopyOnWriteArrayList<String>();
	/** The path of every request, in lower case. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Service times as {start, end} in milliseconds. */
	public final List<long[]> serviceTimes = new ArrayList<long[]>();
	/**
	 * Loaded from the root element and public, so a test can change what the version feed returns.
	 */
	public String androidVersion;

	/**
	 * Maps a session cookie's value to its account. Keys are random UUIDs added on each successful
	 * login, and only logout removes one.
	 */
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	/**
	 * Maps a login token to its account until the token-redirect page removes it, so each token
	 * works once.
	 */
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Element data;
	/**
	 * Fixed at construction. Every relative time in the data file is added to it, so dates move
	 * with each run.
	 */
	private final long startTime = System.currentTimeMillis();
	private final HttpServer server;

	/**
	 * The server is already accepting requests when this returns. A port of 0 lets the system
	 * choose one, which address() then reports.
	 */
	public static PortalStandIn start(int port, File dataFile) throws Exception {
		return new PortalStandIn(port, dataFile);
	}

	private PortalStandIn(int port, File dataFile) throws Exception {
		// The data file is parsed before the socket is bound, so a missing or malformed file
		// throws before any port is taken.
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		androidVersion = data.getAttribute("androidVersion");
		// Accounts from the data file get ids 1, 2, 3… in document order.
		for (Element a : elements("account"))
			createAccount(a.getAttribute("email"), a.getAttribute("password"), a.getAttribute("firstName"),
					a.getAttribute("lastName"), a.getAttribute("zip"), a.getAttribute("country"));
		for (Element s : elements("serviceTime")) {
			long start = time(s);
			serviceTimes.add(new long[] { start, start + Long.parseLong(s.getAttribute("minutes")) * 60000 });
		}
		// Bound to the loopback interface only. A backlog of 0 leaves the queue length to the
		// system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// Every path goes to handle, which dispatches on the path itself.
		server.createContext("/", this::handle);
		server.start();
	}

	/** host:port, as the app's dev menu takes it. */
	public String address() {
		// The port comes from the bound socket, so it is the real one even when 0 was asked for.
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	public synchronized Account account(String email) {
		for (Account account : accounts)
			if (email.equalsIgnoreCase(account.email()))
				return account;
		return null;
	}

	/**
	 * Duplicates are not checked here; the sign-up case checks first. contact is a LinkedHashMap,
	 * so insertion order is the element order GetCurrentContact returns.
	 */
	private synchronized Account createAccount(String email, String password, String firstName, String lastName,
			String zip, String country) {
		Account account = new Account(accounts.size() + 1);
		account.password = password;
		account.contact.put("Contactid", String.valueOf(account.id));
		account.contact.put("Emailaddress1", email);
		account.contact.put("Firstname", firstName);
		account.contact.put("Lastname", lastName);
		account.contact.put("Address1_Postalcode", zip);
		account.contact.put("Address1_Country", country);
		account.contact.put("Donotemail", "false");
		account.contact.put("Donotpostalmail", "false");
		accounts.add(account);
		return account;
	}

	// Requests ------------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// Lower-casing the path lets mixed-case calls such as /pages/Token-Redirect.aspx match
			// the lower-case case labels.
			String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ENGLISH);
			// Parameters are read before the image branch, so the request body is consumed in
			// every case.
			Map<String, String> params = params(exchange);
			// Images are answered outside the lock and are not added to requests.
			if (path.startsWith("/images/")) {
				reply(exchange, 200, "image/png", png(path));
				return;
			}
			String body;
			// Logging and answering share one lock, so the log follows the same order as the state
			// changes.
			synchronized (this) {
				requests.add(path);
				body = answer(exchange, path, params);
			}
			// A null answer is a 404. Otherwise a path containing "calendar" is sent as
			// text/calendar, one ending in .aspx as text/html, and everything else as text/xml.
			if (body == null)
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				reply(exchange, 200, path.contains("calendar") ? "text/calendar" : path.endsWith(".aspx")
						? "text/html" : "text/xml", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any exception from parsing or answering becomes a 500 whose body is the exception's
			// text.
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(HttpExchange exchange, String path, Map<String, String> p) {
		// Without a session cookie, cookie() gives an empty string, which is never a session key,
		// so user is null.
		String session = cookie(exchange);
		Account user = sessions.get(session);
		// The request's Host header is used to build absolute image URLs in the ad set.
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		switch (path) {
		case "/_layouts/auth.asmx/login": {
			// The parameter name userName is matched exactly, because the params map is
			// case-sensitive. Each success adds a new session and leaves older ones valid.
			Account account = account(p.getOrDefault("userName", ""));
			if (account == null || !account.password.equals(p.get("password")))
				return bool(false);
			String newSession = UUID.randomUUID().toString();
			sessions.put(newSession, account);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + newSession + "; Path=/");
			return bool(true);
		}
		case "/_layouts/lrmscartapi.asmx/createaccountwithsubscriptionandsourcecode": {
			// Refuses an empty email or one already taken. Donotemail becomes "true" when
			// subscriptionLists is missing or empty.
			String email = p.getOrDefault("username", "");
			if (email.isEmpty() || account(email) != null)
				return bool(false);
			Account account = createAccount(email, p.get("password"), p.get("firstName"), p.get("lastName"),
					p.get("zip"), p.get("country"));
			account.contact.put("Address1_Line1", p.get("address1"));
			account.contact.put("Address1_Line2", p.get("address2"));
			account.contact.put("Address1_City", p.get("city"));
			account.contact.put("Address1_Stateorprovince", p.get("state"));
			account.contact.put("Donotemail", String.valueOf(p.getOrDefault("subscriptionLists", "").isEmpty()));
			account.signUp.put("subscriptionLists", p.get("subscriptionLists"));
			account.signUp.put("sourcecode", p.get("sourcecode"));
			return bool(true);
		}
		case "/_layouts/lrmscartapi.asmx/resetpassword": {
			// The email is recorded only for a known account, and the reply says whether one was
			// found.
			Account account = account(p.getOrDefault("username", ""));
			if (account != null)
				resetRequests.add(account.email());
			return bool(account != null);
		}
		case "/_layouts/lrmscartapi.asmx/getcountrylist": {
			StringBuilder xml = new StringBuilder("<ArrayOfCartCountry>");
			for (Element c : elements("country"))
				xml.append("<CartCountry>").append(tag("Name", c.getAttribute("name")))
						.append(tag("Alpha2", c.getAttribute("alpha2"))).append("</CartCountry>");
			return xml.append("</ArrayOfCartCountry>").toString();
		}
		case "/_layouts/lrmscartapi.asmx/getcurrentcontact": {
			// With no session the answer is null, so the client gets a 404 rather than an empty
			// contact.
			if (user == null)
				return null;
			StringBuilder xml = new StringBuilder("<LrmsContact>");
			for (Map.Entry<String, String> field : user.contact.entrySet())
				xml.append(tag(field.getKey(), field.getValue()));
			return xml.append("</LrmsContact>").toString();
		}
		case "/_layouts/lrmscartapi.asmx/updatecontact": {
			// userid must equal the session's own id as text, and the new Email must be non-empty
			// and not held by a different account.
			if (user == null || !String.valueOf(user.id).equals(p.get("userid")))
				return "<string>refused</string>";
			String email = p.getOrDefault("Email", "");
			Account holder = account(email);
			if (email.isEmpty() || (holder != null && holder != user))
				return "<string>refused</string>";
			// Pairs of request name and contact key. Every listed field is overwritten, and one
			// missing from the request becomes an empty string.
			String[][] fields = { { "Email", "Emailaddress1" }, { "FirstName", "Firstname" },
					{ "LastName", "Lastname" }, { "Zip", "Address1_Postalcode" }, { "Country", "Address1_Country" },
					{ "State", "Address1_Stateorprovince" }, { "PhoneNumber", "Telephone2" },
					{ "Street1", "Address1_Line1" }, { "Street2", "Address1_Line2" }, { "City", "Address1_City" },
					{ "AddressName", "Address1_Name" } };
			for (String[] field : fields)
				user.contact.put(field[1], p.getOrDefault(field[0], ""));
			// Only the exact value "true" grants consent, so a missing OKEmail or OKPost sets the
			// matching Do-not flag to "true".
			user.contact.put("Donotemail", String.valueOf(!"true".equals(p.get("OKEmail"))));
			user.contact.put("Donotpostalmail", String.valueOf(!"true".equals(p.get("OKPost"))));
			return "<string>ok</string>";
		}
		case "/_layouts/lrmscartapi.asmx/changepassword": {
			// Needs a session, the exact old password and a non-empty new one.
			if (user == null || !user.password.equals(p.get("oldPassword")) || p.getOrDefault("newPassword", "").isEmpty())
				return bool(false);
			user.password = p.get("newPassword");
			return bool(true);
		}
		case "/_layouts/lrmscartapi.asmx/logout":
			// True only when the cookie named a live session, which is removed here.
			return bool(sessions.remove(session) != null);
		case "/_layouts/lrmscartapi.asmx/getorderhistory": {
			if (user == null)
				return null;
			StringBuilder xml = new StringBuilder("<ArrayOfOrder>");
			// OrderId is the position plus one, and OrderDate is formatted in the JVM's default
			// time zone.
			for (int i = 0; i < user.orders.size(); i++)
				xml.append("<Order>").append(tag("OrderId", String.valueOf(i + 1)))
						.append(tag("OrderDate", local("yyyy-MM-dd'T'HH:mm:ss.SSS", user.orders.get(i).getTime())))
						.append("</Order>");
			return xml.append("</ArrayOfOrder>").toString();
		}
		case "/_layouts/mobileapi.asmx/getmobilelogintoken": {
			if (user == null)
				return null;
			// Yields 32 hex characters. Each call adds a new token, and earlier unused ones stay
			// valid.
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			return tag("string", token);
		}
		case "/_layouts/mobileapi.asmx/getandroidversion":
			return tag("string", androidVersion);
		case "/pages/token-redirect.aspx": {
			// What the web page does: the token signs the user in, and the donation made there
			// becomes an order.
			Account account = tokens.remove(p.getOrDefault("authToken", ""));
			if (account == null)
				return "<html><body>Sign-in link expired</body></html>";
			account.orders.add(new Date());
			return "<html><body>Thank you for your gift to " + p.get("redirTarget") + "</body></html>";
		}
		case "/_layouts/jomhelper.asmx/getliveadset": {
			StringBuilder xml = new StringBuilder("<ArrayOfAdBin>");
			// Ad images are absolute URLs built from the Host header and served by the /images/
			// branch of handle.
			for (Element ad : elements("ad"))
				xml.append("<AdBin>").append(tag("MobileAd", host + "/images/" + ad.getAttribute("image") + ".png"))
						.append(tag("MobileURL", ad.getAttribute("link")))
						.append(tag("MobileRunningTime", ad.getAttribute("seconds"))).append("</AdBin>");
			return xml.append("</ArrayOfAdBin>").toString();
		}
		case "/_layouts/portalapi.asmx/getcurrentserviceinfo":
			// Takes the first currentService element. With none, get(0) throws and handle sends a
			// 500.
			return "<WeeklyService>" + tag("PreServiceVideoURL", elements("currentService").get(0).getAttribute("video"))
					+ "</WeeklyService>";
		case "/_layouts/portalapi.asmx/getnextservice": {
			// Picks the earliest start still in the future. A service already running doesn't
			// count, and with none ahead the answer is a 404.
			long next = Long.MAX_VALUE;
			for (long[] service : serviceTimes)
				if (service[0] > System.currentTimeMillis())
					next = Math.min(next, service[0]);
			if (next == Long.MAX_VALUE)
				return null;
			// The three millisecond digits are followed by a literal 0000, which gives seven
			// fractional digits, then the Chicago offset, for example -0600.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z", Locale.ENGLISH);
			df.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
			return tag("dateTime", df.format(new Date(next)));
		}
		case "/_layouts/portalapi.asmx/isliveservice": {
			long now = System.currentTimeMillis();
			boolean live = false;
			for (long[] service : serviceTimes)
				live |= service[0] <= now && now < service[1];
			return bool(live);
		}
		case SERVICES_FEED: {
			StringBuilder xml = new StringBuilder("<ArrayOfVideo>");
			for (Element v : elements("video"))
				xml.append("<Video>").append(tag("Speaker", v.getAttribute("speaker")))
						.append(tag("Date", local("yyyy-MM-dd'T'HH:mm:ss", time(v))))
						.append(tag("ImageURL", "/images/" + v.getAttribute("image") + ".png"))
						.append(tag("VideoURL", v.getAttribute("video")))
						.append(tag("OutlineURL", v.getAttribute("outline"))).append("</Video>");
			return xml.append("</ArrayOfVideo>").toString();
		}
		case "/_layouts/portalapi.asmx/geteventsmobile": {
			StringBuilder xml = new StringBuilder("<ArrayOfEvent>");
			for (Element e : elements("event"))
				xml.append("<Event>").append(tag("Title", e.getAttribute("title")))
						.append(tag("Organization", e.getAttribute("organization")))
						.append(tag("OrganizationId", e.getAttribute("organizationId")))
						.append(tag("StartDate", local("yyyy-MM-dd'T'HH:mm:ss", time(e))))
						.append(tag("EndDate", local("yyyy-MM-dd'T'HH:mm:ss", end(e))))
						.append("<Location>").append(tag("Title", e.getAttribute("location"))).append("</Location>")
						.append(tag("Description", e.getAttribute("description")))
						.append(tag("Parking", e.getAttribute("parking"))).append("</Event>");
			return xml.append("</ArrayOfEvent>").toString();
		}
		case "/_layouts/portalapi.asmx/calendar": {
			// "46" selects every event; any other id selects events whose organizationId matches.
			// The UID is the title's hash followed by that id. Lines end in CRLF, and times are in
			// UTC.
			String id = p.getOrDefault("MinistryID", "");
			StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//portal stand-in//EN\r\n");
			for (Element e : elements("event"))
				if (id.equals(ALL_ORGANIZATIONS) || id.equals(e.getAttribute("organizationId")))
					ics.append("BEGIN:VEVENT\r\nUID:").append(e.getAttribute("title").hashCode()).append(id)
							.append("\r\nSUMMARY:").append(e.getAttribute("title"))
							.append("\r\nDTSTART:").append(utc(time(e))).append("\r\nDTEND:").append(utc(end(e)))
							.append("\r\nLOCATION:").append(e.getAttribute("location")).append("\r\nEND:VEVENT\r\n");
			return ics.append("END:VCALENDAR\r\n").toString();
		}
		case "/_layouts/portalapi.asmx/getspeakingschedules": {
			StringBuilder xml = new StringBuilder("<ArrayOfSpeakingSchedule>");
			// Speaker portraits use relative /images/ URLs, like the services feed.
			for (Element s : elements("speaking"))
				xml.append("<SpeakingSchedule>").append(tag("Date", local("yyyy-MM-dd'T'HH:mm:ss", time(s))))
						.append(tag("Speaker", s.getAttribute("speaker")))
						.append(tag("SpeakerPortraitURL", "/images/" + s.getAttribute("image") + ".png"))
						.append(tag("OutlineURL", s.getAttribute("outline"))).append("</SpeakingSchedule>");
			return xml.append("</ArrayOfSpeakingSchedule>").toString();
		}
		default:
			return null;
		}
	}

	// Helpers ------------------------------------------------------------------------------------

	private List<Element> elements(String name) {
		// getElementsByTagName searches every descendant of the root in document order, so nesting
		// depth doesn't matter.
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = data.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/** An item's time: its days and hours from the start of the stand-in. */
	private long time(Element e) {
		// Fractional values work: days="1.5" and hours="2" give (36 + 2) × 3,600,000 = 136,800,000
		// ms after startTime. Negative values give times in the past.
		double days = e.hasAttribute("days") ? Double.parseDouble(e.getAttribute("days")) : 0;
		double hours = e.hasAttribute("hours") ? Double.parseDouble(e.getAttribute("hours")) : 0;
		return startTime + Math.round((days * 24 + hours) * 3600000);
	}

	private long end(Element e) {
		// lengthHours is required. Without it parseDouble throws, and handle turns that into a
		// 500.
		return time(e) + Math.round(Double.parseDouble(e.getAttribute("lengthHours")) * 3600000);
	}

	private static String local(String pattern, long millis) {
		// Uses the JVM's default time zone, unlike utc().
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
	}

	private static String utc(long millis) {
		// iCalendar's basic UTC form, for example 20XX0101T090000Z with no separators.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(millis));
	}

	private static String bool(boolean value) {
		return tag("boolean", String.valueOf(value));
	}

	private static String tag(String name, String value) {
		// & is escaped first, so the &lt; and &gt; added next are not escaped again. A null value
		// gives an empty element.
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static String cookie(HttpExchange exchange) {
		// Returns the value of the first session= part of the Cookie header, or an empty string
		// when there is none.
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null)
			for (String part : header.split(";"))
				if (part.trim().startsWith("session="))
					return part.trim().substring("session=".length());
		return "";
	}

	/**
	 * The query's and the form body's parameters together, decoded with the charset that the
	 * request's Content-Type names, else ISO-8859-1 (HTTP/1.1's default, which the app's client uses).
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		// Query pairs are read first, so a body pair with the same name replaces one from the
		// query. Pairs without '=' are skipped, and a value is split at its first '='.
		Map<String, String> params = new HashMap<String, String>();
		// With no Content-Type header, String.valueOf gives "null", which has no charset, so
		// ISO-8859-1 is used.
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		// For example, "application/x-www-form-urlencoded; charset=UTF-8" yields UTF-8, and quotes
		// around the name are skipped. An unknown charset makes URLDecoder throw, which gives a
		// 500.
		Matcher named = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
		String charset = named.find() ? named.group(1) : "ISO-8859-1";
		// ISO-8859-1 maps each byte to one char, so the body's bytes reach URLDecoder unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String source : new String[] { exchange.getRequestURI().getRawQuery(), body })
			if (source != null)
				for (String pair : source.split("&"))
					if (pair.contains("="))
						params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), charset),
								URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), charset));
		return params;
	}

	/** A solid image whose colour follows its name. */
	private static byte[] png(String path) throws IOException {
		// 320 by 180 pixels, and the same path always gives the same colour.
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		// Masking with 0xBF clears bit 6 of each channel and OR-ing 0x40 sets it, so every channel
		// falls between 0x40 and 0xFF. The image is never black, and no two channels go below 64.
		int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		// The length is sent ahead of the body, and closing the stream ends the exchange.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
