// Stand-in for the app's own server (app.host.example, see netutils.InterfaceUtils), which cannot be had:
// a small working HTTP server over an in-memory store, written from the app's callers. It answers the
// endpoints the app calls in the FeedBack envelope (stateCode 200 + stateMessage + data, or another code
// + a message on a refusal), keeps uploaded files in memory and serves them back as /files?name=…, and
// serves the about, contribute and agreement pages. The SMS gateway is stood in for by printing each
// security code it issues.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

	private static ApiServer running;

	/** Starts the server on 127.0.0.1:port (its threads are daemons), or returns the one already running. */
	public static synchronized ApiServer start(int port) {
		if (running == null) running = new ApiServer(port, true);
		return running;
	}

	/** Runs the server on its own: port 80, or the port given as the first argument. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		synchronized (ApiServer.class) {
			running = new ApiServer(port, false);
		}
		System.out.println("API stand-in listening on 127.0.0.1:" + port);
	}

	/** The profile fields that edit_profile changes, under the names the app sends and reads. */
	private static final String[] PROFILE = {"nick_name", "sex", "sign", "birthday", "native_place", "address", "duty"};

	static class Account {
		String id, userName, password, avatarId, avatarUrl, token, talkToken;
		Map<String, String> profile = new HashMap<>();
		List<String> photos = new ArrayList<>();
		Double lat, lng;
		int unreadFocus, unreadComment, unreadReply;
		long noticesRead;
	}

	static class News {
		String id, userId, category, title, content, tags, time;
		List<String> images = new ArrayList<>(), videos = new ArrayList<>();
		Set<String> ups = new LinkedHashSet<>(), downs = new LinkedHashSet<>();
	}

	static class Comment {
		String id, newsId, userId, text, parentId, time;
		Set<String> ups = new LinkedHashSet<>();
	}

	static class Stored { String id, name; byte[] data; }

	static class Video { String id, file, thumb; long time; }

	static class Notice { long id; String userId, title, content, time; }

	static class Upload { String fileName; byte[] data; }

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its parameters and files from the query, a form or a multipart body, and who sent it. */
	static class Req {
		String host = "app.host.example";
		Map<String, List<String>> params = new HashMap<>();
		Map<String, List<Upload>> files = new LinkedHashMap<>();
		Account me;
		boolean badToken;
		JsonObject pages;

		String get(String key) {
			List<String> v = params.get(key);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String need(String key) {
			String v = get(key);
			if (v == null || v.trim().isEmpty()) throw new Refusal(400, "缺少参数 " + key);
			return v.trim();
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final JsonArray categories;
	private final SecureRandom random = new SecureRandom();
	private long seq;

	private final Map<String, Account> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Stored> files = new HashMap<>();
	private final Map<String, Video> videos = new HashMap<>();
	private final Map<String, News> news = new LinkedHashMap<>();
	private final Map<String, Comment> comments = new LinkedHashMap<>();
	private final Set<String> follows = new LinkedHashSet<>(); // "a>b": a follows b
	private final List<Notice> notices = new ArrayList<>();

	private ApiServer(int port, boolean daemon) {
		try {
			categories = gson.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("apistub.categories",
					"stubs/categories.json"))), StandardCharsets.UTF_8), JsonArray.class);
			http = HttpServer.create(new InetSocketAddress(System.getProperty("apistub.address", "127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("API stand-in cannot start on port " + port, e);
		}
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(daemon);
			return t;
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(http::start);
		starter.setDaemon(daemon);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- what tests read or set ----

	/** The last security code issued for this phone number and not yet used, or null. */
	public synchronized String lastSecurityCode(String phone) {
		return codes.get(phone);
	}

	/** The account with this user name (phone number or third-party name) as the server holds it, with its tokens. */
	public synchronized JsonObject account(String userName) {
		Account a = byName(userName);
		if (a == null) return null;
		Req r = new Req();
		r.me = a;
		return user(a, r);
	}

	/** The news items of a category, newest first. */
	public synchronized JsonArray newsIn(String categoryId) {
		JsonArray out = new JsonArray();
		for (News n : reversed(news.values())) if (n.category.equals(categoryId)) out.add(news(n, new Req()));
		return out;
	}

	/** The comments on a news item, newest first. */
	public synchronized JsonArray commentsOn(String newsId) {
		JsonArray out = new JsonArray();
		for (Comment c : reversed(comments.values())) if (c.newsId.equals(newsId)) out.add(comment(c, new Req(), true));
		return out;
	}

	public synchronized boolean follows(String userId, String otherId) {
		return follows.contains(userId + ">" + otherId);
	}

	/** Posts a notice to one user, or to everyone when userId is null. */
	public synchronized void addNotice(String userId, String title, String content) {
		Notice n = new Notice();
		n.id = ++seq;
		n.userId = userId;
		n.title = title;
		n.content = content;
		n.time = now();
		notices.add(n);
	}

	/** Forgets every account, code, file, post, comment, follow and notice. */
	public synchronized void clear() {
		users.clear();
		codes.clear();
		files.clear();
		videos.clear();
		news.clear();
		comments.clear();
		follows.clear();
		notices.clear();
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = parse(ex);
			if (path.equals("/files")) {
				Stored f;
				synchronized (this) {
					f = files.get(String.valueOf(r.get("name")).replaceAll("\\..*", ""));
				}
				if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, type(f.name), f.data);
			} else if (path.endsWith(".html") || path.endsWith("remoteViewContentDetail.action")) {
				String page = page(path, r);
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
						(page == null ? html("404", "") : page).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/1/")) {
				JsonObject env;
				synchronized (this) {
					env = answer(path.substring(3).replace(".action", ""), r);
				}
				send(ex, 200, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the GET query, a form POST or a multipart POST into one Req, and finds the signed-in user. */
	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null) r.host = host;
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
		if (ct != null && ct.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
		else form(new String(body, StandardCharsets.UTF_8), r);
		String token = r.get("access_token");
		if (token != null && !token.isEmpty()) {
			synchronized (this) {
				for (Account a : users.values()) if (token.equals(a.token)) r.me = a;
			}
			r.badToken = r.me == null;
		}
		return r;
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, blank, start);
			next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // less the CRLF
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null && fileName != null) {
				Upload u = new Upload();
				u.fileName = fileName;
				u.data = data;
				r.files.computeIfAbsent(name, x -> new ArrayList<>()).add(u);
			} else if (name != null) {
				r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- the API ----

	private JsonObject answer(String path, Req r) {
		JsonObject env = new JsonObject();
		try {
			String[] reply = {"成功"};
			JsonElement data = route(path, r, reply);
			env.addProperty("stateCode", 200);
			env.addProperty("status_code", 200); // what FeedBack.FeedBackStatus reads
			env.addProperty("stateMessage", reply[0]);
			env.add("data", data == null ? new JsonObject() : data);
			if (r.pages != null) env.add("pages", r.pages);
		} catch (Refusal e) {
			env.addProperty("stateCode", e.code);
			env.addProperty("status_code", e.code);
			env.addProperty("stateMessage", e.getMessage());
		}
		return env;
	}

	private JsonElement route(String path, Req r, String[] reply) {
		switch (path) {
			case "news/all_categories": {
				JsonArray out = new JsonArray();
				String type = r.get("category_type");
				for (JsonElement c : categories) {
					if (type == null || type.equals(c.getAsJsonObject().get("category_type").getAsString())) out.add(c);
				}
				return out;
			}
			case "user/security_code": {
				String phone = r.need("phone_number");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(phone, code);
				System.out.println("[SMS stand-in] security code for " + phone + ": " + code);
				reply[0] = "验证码已发送到 " + phone + "，";
				return obj("phone_number", phone);
			}
			case "user/register": {
				String phone = r.need("phone_number"), password = r.need("password");
				checkCode(phone, r.get("security_code"));
				if (byName(phone) != null) throw new Refusal(409, "该手机号已注册");
				codes.remove(phone);
				r.me = create(phone);
				r.me.password = password;
				reply[0] = "注册成功";
				return user(r.me, r);
			}
			case "user/forgot_password": {
				String phone = r.need("phone_number"), password = r.need("password");
				Account a = byName(phone);
				if (a == null || a.password == null) throw new Refusal(404, "该手机号尚未注册");
				checkCode(phone, r.get("security_code"));
				codes.remove(phone);
				a.password = password;
				reply[0] = "密码已修改";
				return obj("phone_number", phone);
			}
			case "user/login": {
				Account a = byName(r.need("login_name"));
				if (a == null || a.password == null) throw new Refusal(404, "账号不存在");
				if (!a.password.equals(r.get("password"))) throw new Refusal(403, "密码错误");
				r.me = a;
				reply[0] = "登录成功";
				return user(a, r);
			}
			case "user/remoteThirdPartyLogin": {
				String name = r.need("username");
				r.me = byName(name);
				if (r.me == null) {
					r.me = create(name);
					r.me.profile.put("nick_name", r.get("nickname"));
					r.me.profile.put("sex", r.get("sex"));
					r.me.profile.put("native_place", r.get("nativePlace"));
					r.me.avatarUrl = r.get("headimgurl");
				}
				reply[0] = "登录成功";
				return user(r.me, r);
			}
			case "user/user_detail":
				return user(subject(r), r);
			case "user/batchGetUserBasic": {
				JsonArray out = new JsonArray();
				for (String v : r.params.getOrDefault("userId", Collections.emptyList())) {
					Account a = users.get(v);
					if (a != null) out.add(user(a, r));
				}
				return obj("data", out);
			}
			case "user/edit_profile":
				return editProfile(me(r), r, reply);
			case "user/update_position": {
				Account me = me(r);
				me.lat = coordinate(r, "lat");
				me.lng = coordinate(r, "lng");
				reply[0] = "位置已更新";
				return obj("lat", me.lat, "lng", me.lng);
			}
			case "user/nearby_users": {
				double lat = coordinate(r, "lat"), lng = coordinate(r, "lng");
				String sex = r.get("sex");
				List<Account> near = new ArrayList<>();
				for (Account a : users.values()) {
					if (a.lat != null && (sex == null || sex.isEmpty() || sex.equals(a.profile.get("sex")))) near.add(a);
				}
				near.sort(Comparator.comparingDouble(a -> meters(lat, lng, a.lat, a.lng)));
				JsonArray out = new JsonArray();
				for (Account a : page(r, near)) {
					JsonObject u = user(a, r);
					double d = meters(lat, lng, a.lat, a.lng);
					u.addProperty("distance", d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
					out.add(u);
				}
				return obj("users", out);
			}
			case "user/user_followers": {
				Account of = subject(r);
				List<Account> list = new ArrayList<>();
				for (String f : reversed(follows)) if (f.endsWith(">" + of.id)) list.add(users.get(f.split(">")[0]));
				if (of == r.me) of.unreadFocus = 0;
				return obj("users", users(page(r, list), r));
			}
			case "user/user_news": {
				Account of = subject(r);
				List<News> list = new ArrayList<>();
				for (News n : reversed(news.values())) if (n.userId.equals(of.id)) list.add(n);
				return obj("news", newsList(page(r, list), r));
			}
			case "user/receive_comments":
			case "user/receive_replys": {
				// Comments by others on my news, or replies by others to my comments.
				Account me = me(r);
				boolean replies = path.endsWith("replys");
				List<Comment> list = new ArrayList<>();
				for (Comment c : reversed(comments.values())) {
					Comment parent = c.parentId == null ? null : comments.get(c.parentId);
					String to = replies ? (parent == null ? null : parent.userId) : news.get(c.newsId).userId;
					if (me.id.equals(to) && !c.userId.equals(me.id)) list.add(c);
				}
				JsonArray out = new JsonArray();
				for (Comment c : page(r, list)) out.add(replies ? comment(c, r, true) : obj("comment", comment(c, r, true)));
				if (replies) me.unreadReply = 0;
				else me.unreadComment = 0;
				return obj("comments", out);
			}
			case "user/getUnReadInfomations": {
				Account me = me(r);
				int unread = 0;
				for (Notice n : notices) if (n.id > me.noticesRead && (n.userId == null || n.userId.equals(me.id))) unread++;
				return obj("unReadNoticesTotal", unread, "unReadFocusTotal", me.unreadFocus,
						"unReadCommentTotal", me.unreadComment, "unReadReplaytTotal", me.unreadReply);
			}
			case "user/findNoticeMessages": {
				List<Notice> list = new ArrayList<>();
				for (Notice n : reversed(notices)) {
					if (n.userId != null && (r.me == null || !n.userId.equals(r.me.id))) continue;
					list.add(n);
					if (r.me != null) r.me.noticesRead = Math.max(r.me.noticesRead, n.id);
				}
				JsonArray out = new JsonArray();
				for (Notice n : page(r, list)) {
					out.add(obj("id", String.valueOf(n.id), "title", n.title, "content", n.content, "create_time", n.time));
				}
				return out;
			}
			case "news/news_list": {
				String category = r.need("category_id");
				List<News> list = new ArrayList<>();
				for (News n : reversed(news.values())) if (n.category.equals(category)) list.add(n);
				return newsList(page(r, list), r);
			}
			case "news/news_detail":
				return news(newsItem(r), r);
			case "news/image_upload": {
				me(r);
				JsonArray out = new JsonArray();
				for (List<Upload> list : r.files.values()) for (Upload u : list) out.add(image(store(u), r));
				if (out.size() == 0) throw new Refusal(400, "没有收到图片");
				reply[0] = "上传成功";
				return obj("images", out);
			}
			case "news/video_upload": {
				me(r);
				List<Upload> video = r.files.get("video"), thumb = r.files.get("thumb");
				if (video == null) throw new Refusal(400, "没有收到视频");
				Video v = new Video();
				v.id = String.valueOf(++seq);
				v.file = store(video.get(0)).id;
				v.thumb = thumb == null ? null : store(thumb.get(0)).id;
				v.time = r.num("video_length", r.num("length", 0));
				videos.put(v.id, v);
				JsonArray out = new JsonArray();
				out.add(video(v, r));
				reply[0] = "上传成功";
				return obj("videos", out);
			}
			case "news/news_post": {
				Account me = me(r);
				News n = new News();
				n.category = r.need("category_id");
				boolean known = false;
				for (JsonElement c : categories) known |= n.category.equals(c.getAsJsonObject().get("category_id").getAsString());
				if (!known) throw new Refusal(404, "没有这个分类");
				n.images = ids(r.get("images"), files.keySet(), "图片");
				n.videos = ids(r.get("videos"), videos.keySet(), "视频");
				n.content = r.get("news_content") == null ? "" : r.get("news_content");
				if (n.content.trim().isEmpty() && n.images.isEmpty() && n.videos.isEmpty()) throw new Refusal(400, "内容不能为空");
				n.title = r.get("news_title");
				n.tags = r.get("tags");
				n.id = String.valueOf(++seq);
				n.userId = me.id;
				n.time = now();
				news.put(n.id, n);
				reply[0] = "发布成功";
				return news(n, r);
			}
			case "social/up":
			case "social/down": {
				Account me = me(r);
				News n = newsItem(r);
				boolean up = path.endsWith("up");
				if (!(up ? n.ups : n.downs).add(me.id)) throw new Refusal(409, up ? "已经赞过了" : "已经踩过了");
				reply[0] = up ? "点赞成功" : "踩成功";
				return up ? obj("up_count", n.ups.size()) : obj("down_count", n.downs.size());
			}
			case "social/up_users": {
				List<Account> list = new ArrayList<>();
				for (String id : reversed(newsItem(r).ups)) list.add(users.get(id));
				return users(page(r, list), r);
			}
			case "social/care":
			case "social/care_cancel": {
				Account me = me(r), other = users.get(r.need("user_id"));
				if (other == null) throw new Refusal(404, "用户不存在");
				if (other == me) throw new Refusal(400, "不能关注自己");
				if (path.endsWith("care")) {
					if (!follows.add(me.id + ">" + other.id)) throw new Refusal(409, "已经关注过了");
					other.unreadFocus++;
					reply[0] = "关注成功";
				} else {
					if (!follows.remove(me.id + ">" + other.id)) throw new Refusal(409, "还没有关注");
					reply[0] = "已取消关注";
				}
				return obj("status", status(me, other));
			}
			case "comment/comment_list": {
				News n = newsItem(r);
				List<Comment> list = new ArrayList<>();
				for (Comment c : reversed(comments.values())) if (c.newsId.equals(n.id)) list.add(c);
				JsonArray out = new JsonArray();
				for (Comment c : page(r, list)) out.add(comment(c, r, true));
				return out;
			}
			case "comment/comment": {
				Account me = me(r);
				News n = newsItem(r);
				Comment c = new Comment();
				c.text = r.need("comment_text");
				c.parentId = r.get("parent_comment_id");
				Comment parent = c.parentId == null ? null : comments.get(c.parentId);
				if (c.parentId != null && (parent == null || !parent.newsId.equals(n.id))) throw new Refusal(404, "要回复的评论不存在");
				c.id = String.valueOf(++seq);
				c.newsId = n.id;
				c.userId = me.id;
				c.time = now();
				comments.put(c.id, c);
				if (!n.userId.equals(me.id)) users.get(n.userId).unreadComment++;
				if (parent != null && !parent.userId.equals(me.id)) users.get(parent.userId).unreadReply++;
				reply[0] = parent == null ? "评论成功" : "回复成功";
				return comment(c, r, true);
			}
			case "comment/up": {
				Account me = me(r);
				Comment c = comments.get(r.need("comment_id"));
				if (c == null) throw new Refusal(404, "评论不存在");
				if (!c.ups.add(me.id)) throw new Refusal(409, "已经赞过了");
				reply[0] = "点赞成功";
				return obj("up_count", c.ups.size());
			}
			default:
				throw new Refusal(404, "没有这个接口: " + path);
		}
	}

	/** Sets the profile fields sent; of the pictures only those in keep_files stay; new ones are added; a headImage becomes the avatar. */
	private JsonElement editProfile(Account me, Req r, String[] reply) {
		for (String k : PROFILE) if (r.get(k) != null) me.profile.put(k, r.get(k));
		me.photos.retainAll(r.params.getOrDefault("keep_files", Collections.emptyList()));
		if (me.avatarId != null && !me.photos.contains(me.avatarId)) me.avatarId = null;
		for (Map.Entry<String, List<Upload>> e : r.files.entrySet()) {
			for (Upload u : e.getValue()) {
				Stored s = store(u);
				me.photos.add(s.id);
				if (e.getKey().equals("headImage")) me.avatarId = s.id;
			}
		}
		reply[0] = "资料已保存";
		return user(me, r);
	}

	// ---- store helpers ----

	private Account create(String userName) {
		Account a = new Account();
		a.id = String.valueOf(++seq);
		a.userName = userName;
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.talkToken = UUID.randomUUID().toString().replace("-", "");
		users.put(a.id, a);
		addNotice(a.id, "欢迎加入", "注册成功，去完善资料，让更多人认识你吧。");
		return a;
	}

	private Account byName(String name) {
		for (Account a : users.values()) if (a.userName.equals(name)) return a;
		return null;
	}

	private void checkCode(String phone, String code) {
		if (code == null || !code.trim().equals(codes.get(phone))) throw new Refusal(403, "验证码错误");
	}

	private static Account me(Req r) {
		if (r.me == null) throw new Refusal(401, r.badToken ? "登录已失效，请重新登录" : "请先登录");
		return r.me;
	}

	/** The user named by user_id, or the signed-in user when none is named. */
	private Account subject(Req r) {
		String id = r.get("user_id");
		Account a = id == null || id.isEmpty() ? me(r) : users.get(id);
		if (a == null) throw new Refusal(404, "用户不存在");
		return a;
	}

	private News newsItem(Req r) {
		News n = news.get(r.need("news_id"));
		if (n == null) throw new Refusal(404, "内容不存在");
		return n;
	}

	private static double coordinate(Req r, String key) {
		try {
			return Double.parseDouble(r.need(key));
		} catch (NumberFormatException e) {
			throw new Refusal(400, "坐标不正确");
		}
	}

	private static List<String> ids(String list, Set<String> known, String what) {
		List<String> out = new ArrayList<>();
		for (String id : list == null ? new String[0] : list.trim().split("\\s*,\\s*")) {
			if (id.isEmpty()) continue;
			if (!known.contains(id)) throw new Refusal(404, what + "不存在: " + id);
			out.add(id);
		}
		return out;
	}

	private Stored store(Upload u) {
		Stored s = new Stored();
		s.id = String.valueOf(++seq);
		s.data = u.data;
		Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,4}$").matcher(u.fileName);
		boolean gif = u.data.length > 3 && u.data[0] == 'G' && u.data[1] == 'I' && u.data[2] == 'F';
		s.name = s.id + (gif ? ".gif" : ext.find() ? ext.group().toLowerCase(Locale.ROOT) : "");
		files.put(s.id, s);
		return s;
	}

	private <T> List<T> page(Req r, List<T> all) {
		int size = Math.max(1, r.num("page_size", 20)), current = Math.max(1, r.num("current_page", 1));
		int from = Math.min(all.size(), (current - 1) * size), to = Math.min(all.size(), from + size);
		r.pages = obj("current_page", current, "page_size", size, "total_count", all.size(), "has_next_page", to < all.size());
		return all.subList(from, to);
	}

	private static <T> List<T> reversed(Collection<T> c) {
		List<T> l = new ArrayList<>(c);
		Collections.reverse(l);
		return l;
	}

	/** AttentionType seen from me: 1 I follow u, 2 both, 3 neither, 4 u follows me. */
	private int status(Account me, Account u) {
		if (me == null || me == u) return 3;
		boolean a = follows.contains(me.id + ">" + u.id), b = follows.contains(u.id + ">" + me.id);
		return a && b ? 2 : a ? 1 : b ? 4 : 3;
	}

	// ---- JSON shapes, with the field names the app's models read ----

	private JsonObject user(Account a, Req r) {
		JsonObject o = obj("user_id", a.id, "user_name", a.userName, "status", status(r.me, a));
		for (String k : PROFILE) if (a.profile.get(k) != null) o.addProperty(k, a.profile.get(k));
		int followers = 0, count = 0;
		for (String f : follows) if (f.endsWith(">" + a.id)) followers++;
		for (News n : news.values()) if (n.userId.equals(a.id)) count++;
		o.addProperty("followers_count", followers);
		o.addProperty("news_count", count);
		if (a.avatarId != null || a.avatarUrl != null) {
			o.add("profile_image", obj("profile_image_id", a.avatarId == null ? "" : a.avatarId,
					"profile_image_url", a.avatarId == null ? a.avatarUrl : url(r, files.get(a.avatarId))));
		}
		JsonArray photos = new JsonArray();
		for (String id : a.photos) photos.add(obj("image_id", id, "image_url", url(r, files.get(id))));
		o.add("photos", photos);
		if (a == r.me) {
			o.addProperty("access_token", a.token);
			o.addProperty("talk_token", a.talkToken);
		}
		return o;
	}

	private JsonArray users(List<Account> list, Req r) {
		JsonArray out = new JsonArray();
		for (Account a : list) out.add(user(a, r));
		return out;
	}

	private JsonObject news(News n, Req r) {
		JsonObject o = obj("sys_id", n.id, "category_id", n.category, "news_title", n.title, "news_content", n.content,
				"tags", n.tags, "create_time", n.time, "up_count", n.ups.size(), "down_count", n.downs.size());
		JsonArray images = new JsonArray(), vids = new JsonArray();
		for (String id : n.images) images.add(image(files.get(id), r));
		for (String id : n.videos) vids.add(video(videos.get(id), r));
		o.add("images", images);
		o.add("videos", vids);
		o.add("user", user(users.get(n.userId), r));
		Comment latest = null;
		int count = 0;
		for (Comment c : comments.values()) {
			if (!c.newsId.equals(n.id)) continue;
			latest = c;
			count++;
		}
		o.addProperty("comment_count", count);
		if (latest != null) o.add("latest_comment", comment(latest, r, false));
		o.addProperty("is_fllow", r.me != null && follows.contains(r.me.id + ">" + n.userId));
		o.addProperty("praised", r.me != null && n.ups.contains(r.me.id));
		o.addProperty("steped", r.me != null && n.downs.contains(r.me.id));
		return o;
	}

	private JsonArray newsList(List<News> list, Req r) {
		JsonArray out = new JsonArray();
		for (News n : list) out.add(news(n, r));
		return out;
	}

	private JsonObject comment(Comment c, Req r, boolean withParent) {
		JsonObject o = obj("id", c.id, "news_id", c.newsId, "comment_text", c.text, "create_time", c.time,
				"comment_up_count", String.valueOf(c.ups.size()), "isUped", r.me != null && c.ups.contains(r.me.id));
		o.add("user", user(users.get(c.userId), r));
		if (withParent && c.parentId != null) o.add("parent_comment", comment(comments.get(c.parentId), r, false));
		return o;
	}

	private JsonObject image(Stored s, Req r) {
		return obj("image_id", s.id, "image_url", url(r, s), "image_middle_y", height(s.data) / 2);
	}

	private JsonObject video(Video v, Req r) {
		return obj("video_id", v.id, "video_url", url(r, files.get(v.file)),
				"thumbnail_url", v.thumb == null ? null : url(r, files.get(v.thumb)), "time", v.time);
	}

	/** A file's address on this server, by the host the asker reached it at (the app's host by default). */
	private static String url(Req r, Stored s) {
		return "http://" + r.host + "/files?name=" + s.name; // the app names a download after its last '='
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
			else if (v != null) o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Height in pixels of a PNG, GIF or JPEG picture, 0 for anything else. */
	private static int height(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return (b[20] & 0xff) << 24 | (b[21] & 0xff) << 16 | (b[22] & 0xff) << 8 | (b[23] & 0xff);
		}
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return (b[8] & 0xff) | (b[9] & 0xff) << 8;
		for (int i = 2; b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && i + 8 < b.length; ) {
			int m = b[i + 1] & 0xff;
			if ((b[i] & 0xff) != 0xFF || m == 0xFF) i++;
			else if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) return (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff);
			else i += 2 + ((b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff));
		}
		return 0;
	}

	private static String type(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		return n.endsWith(".gif") ? "image/gif" : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg")
				? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	// ---- pages ----

	private String page(String path, Req r) {
		switch (path) {
			case "/about.html":
				return html("关于我们", "<p>这是一个分享段子、趣图和短视频的社区：看新鲜事，发自己的内容，认识附近的人。</p>"
						+ "<p>有问题或建议，欢迎在设置里查看帮助。</p>");
			case "/contribute.html":
				return html("投稿帮助", "<p>段子：在段子页点发布，写下文字即可。</p><p>趣图：在趣图页点发布，选择图片（可多张），配上文字后发布。</p>"
						+ "<p>视频：在视频页点发布，录制视频后配上文字发布。</p><p>发布需要先登录。内容须遵守用户协议。</p>");
			case "/agreement.html":
				return html("用户协议", "<p>1. 注册即表示同意本协议。一个手机号只能注册一个账号，请妥善保管密码。</p>"
						+ "<p>2. 用户对自己发布的内容负责，不得发布违法、侵权、色情、暴力或骚扰他人的内容。</p>"
						+ "<p>3. 违反本协议的内容将被删除，情节严重的账号将被停用。</p>"
						+ "<p>4. 我们会保护用户的个人信息，仅在提供服务所需的范围内使用。</p>");
			default: // the share page of a news item
				if (!path.endsWith("remoteViewContentDetail.action")) return null;
				synchronized (this) {
					News n = news.get(r.get("news_id"));
					if (n == null) return null;
					StringBuilder body = new StringBuilder("<p>" + escape(n.content) + "</p>");
					for (String id : n.images) body.append("<img style=\"max-width:100%\" src=\"").append(url(r, files.get(id))).append("\"/>");
					for (String id : n.videos) body.append("<video controls src=\"").append(url(r, files.get(videos.get(id).file))).append("\"></video>");
					return html(escape(n.title != null ? n.title : users.get(n.userId).userName + " 的分享"), body.toString());
				}
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
