/*
 * Stand-in for the DouDou server (http://server.example/), which can't be had: a small server on
 * port 80 of the address stubs/hosts gives server.example (127.0.0.1), doing the work of the
 * calls the app makes (../shared/SERVER.md) on its own
 * in-memory state: accounts, profiles, photos, follows and blacklists, Sina bindings, fight results,
 * rankings and statistics. Operator users 1000 (system) and 10000 (customer service) exist from the
 * start. A user it creates on a Sina sign-in gets its chat account <id>@im.example (password <id>)
 * on prosody (xmpp.example:5222), registered in-band as the app does for its own registrations.
 * Notices and published versions are read on each request from the data files named by the
 * settings doudou.notices and doudou.versions (defaults in stubs/server/data):
 *   notices:  [{"id": 1, "title": "...", "url": "http://..."}, ...]
 *   versions: [{"id": 2, "versionCode": 2, "versionName": "1.1", "apk": "file.apk"}, ...]
 *             the newest versionCode is offered; its apk (relative to the versions file) is served.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class DouDouServer {
	private static final long DAY = 24L * 3600 * 1000;
	private static final int OK = 10001, FAILED = 10002;
	private static boolean started;
	private static DouDouServer running;

	static class Account {
		long id, birthday, registered;
		String email, password, name, body, relationship, job, sign;
		Integer gender;
		int nationalityCode, bodyCode, relationshipCode, jobCode;
		Photo avatar;
		JsonObject sina;
		Set<Long> blacklist = new HashSet<Long>();
	}

	static class Photo {
		long id, owner;
		int type;
		byte[] bytes;
	}

	static class Follow {
		long id, from, to;
	}

	static class Result {
		long user, time;
		int win, lose, champions;
	}

	static class Stats {
		Account account;
		int win, lose, champions;
	}

	/** An error reply: {"code": 10002, "message": ...}. */
	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	private final Map<Long, Account> users = new LinkedHashMap<Long, Account>();
	private final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final List<Result> results = new ArrayList<Result>();
	private final List<JsonObject> statistics = new ArrayList<JsonObject>();
	private long nextUser = 10001, nextPhoto = 1, nextFollow = 1;

	private Map<String, String> args;
	private byte[] file;

	/** Starts the stand-in once per JVM, unless something already listens on server.example:80. */
	public static synchronized void ensureStarted() {
		if (started)
			return;
		try {
			final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 80), 0);
			final DouDouServer server = new DouDouServer();
			http.createContext("/", server::handle);
			running = server;
			// Started from a daemon thread, so the server's threads don't keep a test JVM alive.
			Thread starter = new Thread(http::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			// Already listening: taken to be the stand-in.
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	/** Forgets every fight result of the stand-in this JVM runs, so a test ranks its own games. */
	public static void clearResults() {
		if (running != null)
			synchronized (running) {
				running.results.clear();
			}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("DouDou server stand-in on http://server.example/");
		Thread.currentThread().join();
	}

	DouDouServer() {
		operator(1000, "系统", 0xff3f7fbf);
		operator(10000, "客服", 0xffbf7f3f);
	}

	private void operator(long id, String name, int color) {
		Account a = new Account();
		a.id = id;
		a.name = name;
		a.registered = now();
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		users.put(id, a);
		a.avatar = addPhoto(a, 5, out.toByteArray());
	}

	private static long now() {
		return Instant.now().toEpochMilli();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply = null;
		String type = "application/json; charset=utf-8";
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if ("GET".equals(ex.getRequestMethod())) {
					reply = get(path);
					if (reply != null)
						type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
				} else {
					readArgs(ex.getRequestHeaders().getFirst("Content-Type"), body, ex.getRequestURI().getRawQuery());
					JsonElement json = post(path, arg("action"));
					reply = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Fail f) {
			reply = info(FAILED, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, type, info(FAILED, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (reply == null)
			send(ex, 404, type, info(FAILED, "not found: " + path).toString().getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, reply);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Form fields from a urlencoded or multipart/form-data body (and the query); a file part goes to file. */
	private void readArgs(String contentType, byte[] body, String query) {
		args = new HashMap<String, String>();
		file = null;
		urlencoded(query);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
			if (!m.find())
				return;
			byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] data = new byte[body.length + 2];
			data[0] = '\r';
			data[1] = '\n';
			System.arraycopy(body, 0, data, 2, body.length);
			int at = indexOf(data, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				int next = indexOf(data, delimiter, start);
				if (next < 0 || data[start] == '-')
					break;
				int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
				Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename="))
					file = content;
				else if (name.find())
					args.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				at = next;
			}
		} else {
			urlencoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void urlencoded(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				args.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}

	private String arg(String name) {
		String value = args.get(name);
		return value == null ? "" : value;
	}

	private long num(String name) {
		return arg(name).isEmpty() ? 0 : Long.parseLong(arg(name));
	}

	private Account account(String name) throws Fail {
		Account a = users.get(num(name));
		if (a == null)
			throw new Fail("用户不存在");
		return a;
	}

	private static JsonObject info(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject list(String key, JsonArray items) {
		JsonObject o = new JsonObject();
		o.add(key, items);
		return o;
	}

	private static Path setting(String name, String def) {
		return Paths.get(System.getProperty(name, def)).toAbsolutePath();
	}

	private static JsonArray readList(Path file) throws IOException {
		if (!Files.exists(file))
			return new JsonArray();
		return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	/** The newest published version, or null. */
	private static JsonObject newestVersion() throws IOException {
		JsonObject newest = null;
		for (JsonElement e : readList(setting("doudou.versions", "stubs/server/data/versions.json")))
			if (newest == null || e.getAsJsonObject().get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())
				newest = e.getAsJsonObject();
		return newest;
	}

	private byte[] get(String path) throws IOException {
		Matcher m = Pattern.compile("/image/u(\\d+)/(small/)?(\\d+)(_small)?\\.jpg").matcher(path);
		if (m.matches()) {
			Photo p = photos.get(Long.parseLong(m.group(3)));
			return p != null && p.owner == Long.parseLong(m.group(1)) ? p.bytes : null;
		}
		JsonObject v = newestVersion();
		if (v != null && path.equals("/apk/" + v.get("id").getAsString() + ".apk"))
			return Files.readAllBytes(setting("doudou.versions", "stubs/server/data/versions.json")
					.resolveSibling(v.get("apk").getAsString()));
		return null;
	}

	private JsonElement post(String path, String action) throws Exception {
		switch (path + "/" + action) {
		case "/version/1": {
			JsonObject v = newestVersion();
			JsonObject o = new JsonObject();
			if (v == null) {
				o.addProperty("result", "0");
			} else {
				o.addProperty("VID", v.get("id").getAsString());
				o.addProperty("VERSIONCODE", v.get("versionCode").getAsString());
				o.addProperty("VERSIONNAME", v.get("versionName").getAsString());
				o.addProperty("PATH", "http://server.example/apk/" + v.get("id").getAsString() + ".apk");
			}
			JsonArray a = new JsonArray();
			a.add(o);
			return a;
		}
		case "/_notice.php/":
			return list("notices", readList(setting("doudou.notices", "stubs/server/data/notices.json")));
		case "/_log.php/ccd_log": {
			JsonObject s = JsonParser.parseString(arg("statistics")).getAsJsonObject();
			String id = s.has("doodllID") && !s.get("doodllID").isJsonNull() ? s.get("doodllID").getAsString() : "";
			if (id.isEmpty())
				s.addProperty("doodllID", id = UUID.randomUUID().toString());
			statistics.add(s);
			return info(OK, id);
		}
		case "/_user.php/register": {
			for (Account a : users.values())
				if (arg("email").equalsIgnoreCase(a.email))
					throw new Fail("该邮箱已被注册");
			if (!arg("password").equals(arg("repeatPassword")))
				throw new Fail("两次输入的密码不一致");
			Account a = newAccount();
			a.email = arg("email");
			a.password = arg("password");
			return user(a);
		}
		case "/_user.php/login":
			for (Account a : users.values())
				if (arg("email").equalsIgnoreCase(a.email)) {
					if (!arg("password").equals(a.password))
						throw new Fail("密码错误");
					return user(a);
				}
			throw new Fail("该邮箱尚未注册");
		case "/_user.php/updatePassword": {
			Account a = account("userId");
			if (!arg("password").equals(a.password))
				return info(FAILED, "原密码错误");
			if (!arg("secondPassword").equals(arg("repeatPassword")))
				return info(FAILED, "两次输入的新密码不一致");
			a.password = arg("secondPassword");
			return info(OK, "密码修改成功");
		}
		case "/_user.php/editYounthData":
			return edit(JsonParser.parseString(arg("user")).getAsJsonObject());
		case "/_user.php/editProfileInfo":
		case "/_user.php/userYounthInfo":
			return user(account("userId"));
		case "/_user.php/contact":
			return contacts(account("userId"));
		case "/_user.php/follow": {
			Account a = account("userId"), b = account("followId");
			if (relation(a.id, b.id) == null) {
				Follow f = new Follow();
				f.id = nextFollow++;
				f.from = a.id;
				f.to = b.id;
				follows.add(f);
			}
			if (num("type") == 0)
				a.blacklist.add(b.id);
			else
				a.blacklist.remove(b.id);
			JsonObject o = user(b);
			o.addProperty("follow", true);
			return o;
		}
		case "/_user.php/black":
		case "/_user.php/removeBlack":
		case "/_user.php/removeFollow":
			return contactOperation(account("userId"), action);
		case "/_user.php/younthChampions":
			return champions(JsonParser.parseString(arg("users")).getAsJsonArray());
		case "/_sina.php/authorized": {
			JsonObject sina = JsonParser.parseString(arg("sina")).getAsJsonObject();
			Account a = null;
			for (Account u : users.values())
				if (u.sina != null && u.sina.get("id").getAsLong() == sina.get("id").getAsLong())
					a = u;
			if (a == null)
				chatAccount(a = newAccount());
			a.sina = sina;
			return user(a);
		}
		case "/_sina.php/bind": {
			JsonObject sina = JsonParser.parseString(arg("sina")).getAsJsonObject();
			Account a = account("userId");
			for (Account u : users.values())
				if (u.sina != null && u.sina.get("id").getAsLong() == sina.get("id").getAsLong())
					u.sina = null;
			a.sina = sina;
			return user(a);
		}
		case "/_sina.php/sinaInfo": {
			Account a = account("userId");
			return a.sina == null ? new JsonObject() : a.sina;
		}
		case "/_photo.php/uploadPhoto":
		case "/_photo.php/uploadPhoto4Next": {
			Account a = account("userId");
			if (file == null || file.length == 0)
				throw new Fail("没有收到照片");
			return photo(addPhoto(a, (int) num("type"), file));
		}
		case "/_photo.php/album": {
			Account a = account("userId");
			JsonArray items = new JsonArray();
			List<Photo> all = new ArrayList<Photo>(photos.values());
			Collections.reverse(all);
			for (Photo p : all)
				if (p.owner == a.id && p.type == num("type"))
					items.add(photo(p));
			return list("photos", items);
		}
		case "/_photo.php/delete": {
			Account a = account("userId");
			Photo p = photos.get(num("photoId"));
			if (p == null || p.owner != a.id)
				return info(FAILED, "照片不存在");
			if (p == a.avatar)
				return info(FAILED, "头像不能删除");
			photos.remove(p.id);
			return info(OK, "删除成功");
		}
		case "/_fight.php/fight": {
			List<Account> entrants = new ArrayList<Account>();
			for (Account u : users.values())
				if (u.id > 10000 && u.id != num("userId") && u.avatar != null && u.gender != null
						&& u.gender == num("gender"))
					entrants.add(u);
			if (entrants.size() < num("round"))
				throw new Fail("参赛人数不足");
			Collections.shuffle(entrants);
			JsonArray items = new JsonArray();
			for (Account u : entrants.subList(0, (int) num("round"))) {
				JsonObject o = user(u);
				// No stats: this game's counts start at nothing, and the app fetches a
				// fighter's record when it is shown.
				o.getAsJsonObject("theme").remove("fight");
				items.add(o);
			}
			return list("users", items);
		}
		case "/_fight.php/ranking": {
			List<Stats> ranked = ranking((int) num("gender"), (int) num("type"));
			JsonArray items = new JsonArray();
			for (int i = (int) num("start"); i < ranked.size() && i < num("start") + 10; i++) {
				JsonObject o = user(ranked.get(i).account);
				o.getAsJsonObject("theme").add("fight", fight(ranked.get(i), i + 1));
				items.add(o);
			}
			return list("users", items);
		}
		default:
			return null;
		}
	}

	private Account newAccount() {
		Account a = new Account();
		a.id = nextUser++;
		a.registered = now();
		users.put(a.id, a);
		return a;
	}

	/** Registers the user's chat account on prosody in-band; a failure is printed, as the app's own is. */
	private static void chatAccount(Account a) {
		XMPPConnection xmpp = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222, "im.example"));
		try {
			xmpp.connect();
			xmpp.getAccountManager().createAccount(String.valueOf(a.id), String.valueOf(a.id));
		} catch (XMPPException e) {
			e.printStackTrace();
		} finally {
			xmpp.disconnect();
		}
	}

	private Photo addPhoto(Account owner, int type, byte[] bytes) {
		Photo p = new Photo();
		p.id = nextPhoto++;
		p.owner = owner.id;
		p.type = type;
		p.bytes = bytes;
		photos.put(p.id, p);
		return p;
	}

	private static JsonObject photo(Photo p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("url", "u" + p.owner + "/" + p.id);
		o.addProperty("status", 1);
		return o;
	}

	private static boolean perfect(Account a) {
		return a.name != null && !a.name.isEmpty() && a.gender != null && a.avatar != null;
	}

	private JsonObject user(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("name", a.name);
		o.addProperty("birthday", a.birthday);
		if (a.gender != null)
			o.addProperty("gender", a.gender);
		o.addProperty("nationalityCode", a.nationalityCode);
		o.addProperty("bodyCode", a.bodyCode);
		o.addProperty("body", a.body);
		o.addProperty("relationshipCode", a.relationshipCode);
		o.addProperty("relationship", a.relationship);
		o.addProperty("jobCode", a.jobCode);
		o.addProperty("job", a.job);
		o.addProperty("sign", a.sign);
		int fans = 0;
		for (Follow f : follows)
			if (f.to == a.id)
				fans++;
		o.addProperty("fans", fans);
		o.addProperty("perfectMaterial", perfect(a));
		o.addProperty("follow", false);
		JsonObject theme = new JsonObject();
		theme.addProperty("id", 2);
		theme.addProperty("type", 2);
		if (a.avatar != null) {
			o.add("avatar", photo(a.avatar));
			theme.add("photo", photo(a.avatar));
		}
		Stats own = null;
		int place = 0;
		if (a.gender != null) {
			List<Stats> ranked = ranking(a.gender, 0);
			for (int i = 0; i < ranked.size() && own == null; i++)
				if (ranked.get(i).account == a) {
					own = ranked.get(i);
					place = i + 1;
				}
		}
		theme.add("fight", fight(own, place));
		o.add("theme", theme);
		if (a.sina != null)
			o.add("sina", a.sina);
		return o;
	}

	private static JsonObject fight(Stats s, int place) {
		JsonObject o = new JsonObject();
		o.addProperty("champions", s == null ? 0 : s.champions);
		o.addProperty("ranking", place);
		o.addProperty("win", s == null ? 0 : s.win);
		o.addProperty("lose", s == null ? 0 : s.lose);
		return o;
	}

	/** Users of a gender with results: type 0 all, 1 last 30 days, 2 last 7 days, 3 registered in the last 30 days. */
	private List<Stats> ranking(int gender, int type) {
		long since = type == 1 ? now() - 30 * DAY : type == 2 ? now() - 7 * DAY : 0;
		List<Stats> ranked = new ArrayList<Stats>();
		for (Account a : users.values()) {
			if (a.gender == null || a.gender != gender || (type == 3 && a.registered < now() - 30 * DAY))
				continue;
			Stats s = null;
			for (Result r : results)
				if (r.user == a.id && r.time >= since) {
					if (s == null) {
						s = new Stats();
						s.account = a;
					}
					s.win += r.win;
					s.lose += r.lose;
					s.champions += r.champions;
				}
			if (s != null)
				ranked.add(s);
		}
		ranked.sort(Comparator.comparingInt((Stats s) -> -s.champions).thenComparingInt(s -> -s.win)
				.thenComparingLong(s -> s.account.id));
		return ranked;
	}

	private JsonObject edit(JsonObject u) throws Fail {
		Account a = users.get(u.get("id").getAsLong());
		if (a == null)
			throw new Fail("用户不存在");
		boolean before = perfect(a);
		if (has(u, "name"))
			a.name = u.get("name").getAsString();
		if (has(u, "gender"))
			a.gender = u.get("gender").getAsInt();
		if (has(u, "birthday"))
			a.birthday = u.get("birthday").getAsLong() / 1000;
		if (has(u, "nationalityCode"))
			a.nationalityCode = u.get("nationalityCode").getAsInt();
		if (has(u, "bodyCode"))
			a.bodyCode = u.get("bodyCode").getAsInt();
		if (has(u, "body"))
			a.body = u.get("body").getAsString();
		if (has(u, "relationshipCode"))
			a.relationshipCode = u.get("relationshipCode").getAsInt();
		if (has(u, "relationship"))
			a.relationship = u.get("relationship").getAsString();
		if (has(u, "jobCode"))
			a.jobCode = u.get("jobCode").getAsInt();
		if (has(u, "job"))
			a.job = u.get("job").getAsString();
		if (has(u, "sign"))
			a.sign = u.get("sign").getAsString();
		if (has(u, "avatar")) {
			// The album picker sends the photo's id, a fresh upload its url.
			JsonObject avatar = u.getAsJsonObject("avatar");
			Photo p = has(avatar, "id") ? photos.get(avatar.get("id").getAsLong()) : null;
			if ((p == null || p.owner != a.id) && has(avatar, "url"))
				for (Photo q : photos.values())
					if (q.owner == a.id && avatar.get("url").getAsString().equals("u" + q.owner + "/" + q.id))
						p = q;
			if (p != null && p.owner == a.id)
				a.avatar = p;
		}
		JsonObject o = user(a);
		o.addProperty("perfectMaterial", before);
		return o;
	}

	private static boolean has(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull();
	}

	private Follow relation(long from, long to) {
		for (Follow f : follows)
			if (f.from == from && f.to == to)
				return f;
		return null;
	}

	/** Each follow once from each side; a blacklisted person once, as type 0. */
	private JsonObject contacts(Account me) {
		JsonArray items = new JsonArray();
		Set<Long> listedBlack = new HashSet<Long>();
		for (Follow f : follows) {
			if (f.from != me.id && f.to != me.id)
				continue;
			long other = f.from == me.id ? f.to : f.from;
			boolean black = me.blacklist.contains(other);
			if (black && !listedBlack.add(other))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", f.id);
			if (f.from == me.id) {
				o.add("followers", user(users.get(other)));
				o.addProperty("fans", "");
			} else {
				o.addProperty("followers", "");
				o.add("fans", user(users.get(other)));
			}
			o.addProperty("type", black ? 0 : 1);
			items.add(o);
		}
		return list("contacts", items);
	}

	private JsonObject contactOperation(Account me, String action) {
		Follow f = null;
		for (Follow g : follows)
			if (g.id == num("contactId") && (g.from == me.id || g.to == me.id))
				f = g;
		if (f == null)
			return info(FAILED, "联系人不存在");
		long other = f.from == me.id ? f.to : f.from;
		switch (action) {
		case "black":
			me.blacklist.add(other);
			return info(OK, "已加入黑名单");
		case "removeBlack":
			me.blacklist.remove(other);
			return info(OK, "已移出黑名单");
		default:
			// Deleting a blacklisted person drops every follow between the two.
			if (me.blacklist.remove(other))
				follows.removeIf(g -> (g.from == me.id && g.to == other) || (g.from == other && g.to == me.id));
			else
				follows.remove(f);
			return info(OK, "删除成功");
		}
	}

	/** Records each entrant's result of one game; answers the champion. */
	private JsonObject champions(JsonArray entrants) throws Fail {
		Account champion = null;
		for (JsonElement e : entrants) {
			JsonObject u = e.getAsJsonObject();
			Account a = users.get(u.get("id").getAsLong());
			if (a == null || !has(u, "theme") || !has(u.getAsJsonObject("theme"), "fight"))
				continue;
			JsonObject fight = u.getAsJsonObject("theme").getAsJsonObject("fight");
			Result r = new Result();
			r.user = a.id;
			r.time = now();
			r.win = fight.get("win").getAsInt();
			r.lose = fight.get("lose").getAsInt();
			r.champions = fight.get("champions").getAsInt();
			results.add(r);
			if (r.champions > 0)
				champion = a;
		}
		if (champion == null)
			throw new Fail("没有冠军");
		return user(champion);
	}
}
