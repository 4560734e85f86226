// Stand-in for the app's backend server (not part of the app): the in-memory state (users, news,
// comments, circles, posts, chats, gold, files), seeded from seed.json, plus small JSON helpers.
// All access happens under the Store's lock (BackendServer synchronizes on it).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {
    static final Gson GSON = new Gson();

    /** One account: a device (uid) starts as a guest; usercenter/login binds the uid to a named user. */
    static final class User {
        final String id;
        String name, icon, ltk = "", lastSignDay = "", pushToken = "", interests = "";
        int gold, signDays, chVer = 1;
        long moneyCents;
        boolean newGoldTaken, guest;
        final List<JsonObject> income = new ArrayList<>();
        final Set<String> initialDone = new HashSet<>();
        final Map<String, Integer> dailyDone = new HashMap<>(); // "<day>/<taskId>" -> count
        JsonArray channels; // null = the default channels
        final LinkedHashMap<String, Long> collects = new LinkedHashMap<>(); // contentId -> collect id
        final Set<String> subs = new LinkedHashSet<>();
        final Set<String> likes = new HashSet<>(); // "news:<id>", "comment:<id>", "post:<id>", "circle:<id>"
        final Set<String> noInterest = new HashSet<>();
        final Map<String, Set<String>> delivered = new HashMap<>(); // scenario -> content ids
        final Map<String, Integer> lastRead = new HashMap<>(); // chatId -> msgId
        final Map<String, JsonObject> friends = new LinkedHashMap<>(); // other id -> {state, seq, msg}
        final Map<String, JsonObject> invites = new LinkedHashMap<>(); // from id -> {state, seq, msg}
        final Map<String, Long> groupSeq = new LinkedHashMap<>(); // groupId -> seq of last change
        final Map<String, String> remarks = new HashMap<>();
        final List<String> circleOrder = new ArrayList<>(); // the user's own order of their circles
        final List<JsonObject> feedback = new ArrayList<>();

        User(String id, String name, String icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }
    }

    /** A chat: type 1 = circle chat (chatId = circleId), 2 = group, 3 = private (two users). */
    static final class Chat {
        final String id;
        final int type;
        String name, owner;
        final List<String> members = new ArrayList<>(); // groups and private chats; circles use circle members
        final List<JsonObject> msgs = new ArrayList<>();
        JsonObject notice;

        Chat(String id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    final String base;
    final JsonObject config;
    final List<JsonObject> channels = new ArrayList<>();
    final LinkedHashMap<String, JsonObject> news = new LinkedHashMap<>();
    final LinkedHashMap<String, JsonObject> sources = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> byUid = new HashMap<>();
    final Map<String, User> byLtk = new HashMap<>();
    final Map<String, User> byOpenId = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final LinkedHashMap<String, JsonObject> circles = new LinkedHashMap<>();
    final Map<String, LinkedHashMap<String, Integer>> members = new HashMap<>(); // circleId -> userId -> role
    final LinkedHashMap<String, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, byte[][]> files = new HashMap<>(); // path -> {content type, bytes}
    final Map<String, String> colours = new HashMap<>(); // picture name -> RRGGBB
    final StringBuilder reported = new StringBuilder(); // the uploaded event arrays, in arrival order
    private int nextId = 10001;
    private long seq;

    Store(String base) {
        this.base = base;
        JsonObject seed;
        try {
            seed = GSON.fromJson(new String(BackendServer.readResource("/backend/seed.json"),
                    StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = seed.getAsJsonObject("config");
        int seqNo = 0;
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.add(o("id", c.get("id").getAsInt(), "name", str(c, "name"), "scenario", str(c, "scenario"),
                    "seq", seqNo++, "flag", 0, "default", c.get("default").getAsBoolean()));
        }
        for (JsonElement e : seed.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            sources.put(str(s, "source"), o("source", str(s, "source"), "description", str(s, "description"),
                    "logoUrl", img(str(s, "logo"), "34495E"), "followers", 0));
        }
        long t = System.currentTimeMillis() - 3600_000L;
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject item = o("content_id", str(n, "id"), "channel", str(n, "channel"), "title", str(n, "title"),
                    "summary", str(n, "summary"), "source", str(n, "source"), "t_source", str(n, "source"),
                    "publish_time", String.valueOf(t), "content_type", "0x00000001", "link_type", "0x00000002",
                    "display", n.has("image") ? "0x00000002" : "0x00000001", "like_count", 0, "comment_count", 0,
                    "share_url", base + "/share/" + str(n, "id"), "allow_comment", n.get("allow_comment"),
                    "is_display_ad", n.get("is_display_ad"), "paragraphs", n.get("paragraphs"));
            if (n.has("link_type")) {
                // a web item (H5 0x4000, smart 0x1000): its page is the item's own page served here
                item.addProperty("link_type", str(n, "link_type"));
                item.addProperty("url", base + "/share/" + str(n, "id"));
            }
            if (n.has("image")) {
                item.add("list_images", arr(o("img_url", img(str(n, "image"), str(n, "color")), "width", 320,
                        "height", 180, "format", "png")));
            }
            if (n.has("video")) {
                // a video item, played in the app's own player (link_type 0x8000) from a file served here
                String clip = "files/video/" + str(n, "video") + ".mp4";
                item.addProperty("link_type", "0x00008000");
                item.addProperty("display", "0x00001000");
                item.add("list_video", o("video_id", str(n, "video"), "title", str(n, "title"), "duration", 30,
                        "url", putFile(clip, "video/mp4", clip.getBytes(StandardCharsets.UTF_8)),
                        "thumbnail", o("img_url", img(str(n, "image"), str(n, "color")), "width", 320, "height", 180)));
            }
            if (n.has("gif")) {
                // a GIF item (display 0x80000): its clip (an mp4; the app drops "gif"-format ones) plays in the list from a file served here
                String clip = "files/gif/" + str(n, "gif") + ".mp4";
                item.addProperty("display", "0x00080000");
                item.add("list_images", arr(o("img_url", putFile(clip, "video/mp4", clip.getBytes(StandardCharsets.UTF_8)),
                        "width", 320, "height", 180, "format", "mp4", "surl", img(str(n, "image"), str(n, "color")))));
            }
            if (n.has("images")) {
                // a three-picture item (display 0x4): its pictures side by side in the list
                JsonArray pictures = new JsonArray();
                for (JsonElement p : n.getAsJsonArray("images")) {
                    pictures.add(o("img_url", img(str(p.getAsJsonObject(), "image"), str(p.getAsJsonObject(), "color")),
                            "width", 320, "height", 180, "format", "png"));
                }
                item.addProperty("display", "0x00000004");
                item.add("list_images", pictures);
            }
            if (n.has("youtube")) {
                // a YouTube item (link_type 0x40), played by its video id in the YouTube player
                item.addProperty("link_type", "0x00000040");
                item.addProperty("display", "0x00001000");
                item.add("list_video", o("video_id", str(n, "youtube"), "title", str(n, "title"), "duration", 30,
                        "thumbnail", o("img_url", img(str(n, "image"), str(n, "color")), "width", 320, "height", 180)));
            }
            news.put(str(n, "id"), item);
            t -= 600_000L;
        }
        Map<String, User> byName = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(str(u, "name"), img(str(u, "icon"), str(u, "color")));
            byName.put(user.name, user);
        }
        for (JsonElement e : seed.getAsJsonArray("circles")) {
            JsonObject c = e.getAsJsonObject();
            User owner = byName.get(str(c, "owner"));
            JsonObject cover = o("url", img(str(c, "cover"), str(c, "color")), "width", 320, "height", 180,
                    "format", "png", "fileSize", 0);
            JsonObject circle = newCircle(owner, str(c, "title"), str(c, "description"), 1, cover,
                    c.getAsJsonArray("tags").toString());
            for (JsonElement pe : c.getAsJsonArray("posts")) {
                JsonObject p = pe.getAsJsonObject();
                newPost(byName.get(str(p, "user")), str(circle, "circleId"), str(p, "text"), null, null);
            }
        }
        config.getAsJsonArray("incrConfig").add(appFamily(config.getAsJsonObject("appWall")));
        for (JsonElement e : config.getAsJsonArray("incrConfig")) {
            if ("settingPage".equals(str(e.getAsJsonObject(), "configName"))) {
                for (JsonElement g : e.getAsJsonObject().getAsJsonObject("configData").getAsJsonArray("data")) {
                    JsonObject item = g.getAsJsonObject(); // a guide page: its page zipped and served like the app wall's
                    item.add("zip", zipPage("guide", "1", str(item, "fileName"), str(item, "page")));
                    item.addProperty("icon", img(str(item, "icon"), str(item, "color")));
                    item.remove("page");
                }
            }
        }
    }

    // ---- identity -----------------------------------------------------------------------------

    int nextId() {
        return nextId++;
    }

    /** A logical clock for incremental lists (updateTime cursors). */
    long tick() {
        return ++seq;
    }

    long seq() {
        return seq;
    }

    User newUser(String name, String icon) {
        String id = String.valueOf(nextId());
        User u = new User(id, name == null || name.isEmpty() ? "Guest " + id : name, icon);
        users.put(id, u);
        return u;
    }

    /** The caller: by login token, else by the device uid (a guest is made on first sight). */
    User user(BackendServer.Req r) {
        User u = byLtk.get(r.s("ltk"));
        if (u != null) return u;
        String uid = r.s("uid");
        u = byUid.get(uid);
        if (u == null) {
            u = newUser(null, img("guest", "7F8C8D"));
            u.guest = true;
            byUid.put(uid, u);
        }
        return u;
    }

    static int day() {
        return (int) LocalDate.now().toEpochDay();
    }

    static int nowSec() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- circles and posts (shared by seeding and CircleApi) -------------------------------------

    JsonObject newCircle(User owner, String title, String description, int coverType, JsonElement cover, String tagsJson) {
        String id = String.valueOf(nextId());
        JsonObject c = o("circleId", id, "title", title, "description", description, "coverType", coverType,
                "cover", cover, "ownerUserId", owner.id, "userId", owner.id, "userName", owner.name, "icon", owner.icon,
                "tags", tagsJson, "createTime", nowSec(), "updateTime", nowSec(), "shareCount", 0, "likeCount", 0,
                "commentCount", 0, "status", 1, "cpack", "", "shareUrl", base + "/share/circle/" + id);
        circles.put(id, c);
        LinkedHashMap<String, Integer> m = new LinkedHashMap<>();
        m.put(owner.id, 1);
        members.put(id, m);
        Chat chat = new Chat(id, 1, title);
        chat.owner = owner.id;
        chats.put(id, chat);
        return c;
    }

    JsonObject newPost(User u, String circleId, String text, JsonElement video, JsonElement images) {
        String id = String.valueOf(nextId());
        JsonObject p = o("postId", id, "circleId", circleId, "userId", u.id, "userName", u.name, "icon", u.icon,
                "text", text, "isTop", 0, "isFine", 0, "shareCount", 0, "likeCount", 0, "commentCount", 0,
                "cpack", "", "shareUrl", base + "/share/post/" + id, "postTime", nowSec());
        if (video != null && video.isJsonObject()) p.add("video", video);
        if (images != null && images.isJsonArray()) p.add("images", images);
        posts.put(id, p);
        JsonObject c = circles.get(circleId);
        if (c != null) c.addProperty("updateTime", nowSec());
        return p;
    }

    int role(String circleId, String userId) {
        Map<String, Integer> m = members.get(circleId);
        Integer r = m == null ? null : m.get(userId);
        return r == null ? 0 : r;
    }

    // ---- media ----------------------------------------------------------------------------------

    /** URL of a generated solid-colour PNG; the colour is remembered for when it is fetched. */
    String img(String name, String colour) {
        if (name == null || name.isEmpty()) return "";
        if (colour != null && !colour.isEmpty()) colours.put(name, colour);
        return base + "/img/" + name + ".png";
    }

    /** {content type, bytes} for img/, files/, apk/ and share/ paths, or null. */
    byte[][] media(String path) {
        if (path.startsWith("img/") && path.endsWith(".png")) {
            String name = path.substring(4, path.length() - 4);
            String c = colours.getOrDefault(name, String.format("%06X", name.hashCode() & 0xFFFFFF));
            return new byte[][]{"image/png".getBytes(StandardCharsets.UTF_8), png(320, 180, Integer.parseInt(c, 16))};
        }
        if (path.startsWith("share/")) {
            String[] part = path.split("/");
            String id = part[part.length - 1];
            JsonObject item = part.length == 2 ? news.get(id) : "circle".equals(part[1]) ? circles.get(id) : posts.get(id);
            if (item != null) {
                String title = !str(item, "title").isEmpty() ? str(item, "title") : str(item, "text");
                String html = "<html><body><h1>" + title.replace("&", "&amp;").replace("<", "&lt;") + "</h1></body></html>";
                return new byte[][]{"text/html; charset=utf-8".getBytes(StandardCharsets.UTF_8), html.getBytes(StandardCharsets.UTF_8)};
            }
        }
        return files.get(path);
    }

    /** Stores bytes under files/<id>/<name> (or the given path) and returns the URL. */
    String putFile(String path, String type, byte[] data) {
        files.put(path, new byte[][]{type.getBytes(StandardCharsets.UTF_8), data});
        return base + "/" + path;
    }

    /** The app wall's incrConfig entry: its page (build/home.html) zipped and served here, and the data the page reads. */
    JsonObject appFamily(JsonObject wall) {
        return o("configName", "appFamily", "configData", o("switch", num(wall, "switch"), "zip",
                zipPage("appwall", str(wall, "style"), str(wall, "fileName"), str(wall, "page")), "data", str(wall, "apps")));
    }

    /** A page zipped as build/home.html and served under files/<dir>/: the zip entry the app downloads. */
    JsonObject zipPage(String dir, String style, String fileName, String page) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("build/home.html"));
            out.write(page.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = putFile("files/" + dir + "/" + fileName, "application/zip", zip.toByteArray());
        return o("style", style, "fileName", fileName, "md5", md5(zip.toByteArray()), "url", url);
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int row = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- JSON helpers -----------------------------------------------------------------------------

    /** An object from key/value pairs; values may be String, Number, Boolean, JsonElement or any bean. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(el(it));
        return a;
    }

    static JsonArray arr(List<?> items) {
        return arr(items.toArray());
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    static String str(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject j, String key) {
        try {
            return Integer.parseInt(str(j, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void add(JsonObject j, String key, int delta) {
        j.addProperty(key, num(j, key) + delta);
    }

    /** Parses text as JSON, or returns null. */
    static JsonElement json(String s) {
        String t = s == null ? "" : s.trim();
        if (!t.startsWith("{") && !t.startsWith("[")) return null;
        try {
            return GSON.fromJson(t, JsonElement.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject ok(Object... kv) {
        JsonObject j = o("code", 200, "msg", "ok");
        JsonObject rest = o(kv);
        for (Map.Entry<String, JsonElement> e : rest.entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    static JsonObject fail(int code, String msg) {
        return o("code", code, "msg", msg);
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1));
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(size, 1))));
    }
}
