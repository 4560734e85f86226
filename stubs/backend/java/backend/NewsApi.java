// Stand-in for the app's backend server (not part of the app): identity, reporting, remote config,
// channels, news feed and detail, search, comments, collects, subscriptions, login and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Store.arr;
import static backend.Store.fail;
import static backend.Store.json;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.ok;
import static backend.Store.str;

final class NewsApi {
    private final Store s;
    private final Map<String, Integer> searches = new HashMap<>();

    private NewsApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> m, Store store) {
        NewsApi a = new NewsApi(store);
        m.put("gate/getuid", a::getUid);
        m.put("gate/report", a::report);
        m.put("gateweb/profile/getSwitch", r -> ok("ver", "1", "data", store.config.get("switches")));
        m.put("gateweb/profile/incrConfig", r -> ok("ver", "1", "data", store.config.get("incrConfig")));
        m.put("gateweb/profile/adconfig", r -> ok("ver", "1", "appName", "", "appBundleId", "",
                "adPositionList", store.config.get("adPositions")));
        // The own ad server (Malacca: AD_MALACCA_HOST and AD_OFFLINE_MALACCA_HOST, which the app sets to this host's
        // root): an ad service, not rebuilt; this plain stand-in answers every ad request with no ads (no fill).
        m.put("", r -> ok("ads", arr()));
        m.put("gateweb/profile/upgrade", a::upgrade);
        m.put("gateweb/push/offlinePush", a::offlinePush);
        m.put("gateweb/push/bindtoken", r -> {
            r.user.pushToken = r.s("token");
            return ok();
        });
        m.put("gateweb/profile/interestconfig", a::interestConfig);
        m.put("gateweb/usercenter/interest", r -> {
            r.user.interests = a.firstJsonArray(r).toString();
            return ok();
        });
        m.put("gateweb/profile/getUserChannel", a::userChannels);
        m.put("gateweb/profile/getAllChannel", r -> ok("ch_ver", "1", "data", a.channelList(store.channels)));
        m.put("gateweb/profile/updateChannel", a::updateChannels);
        m.put("gate/info/list", a::feed);
        m.put("gate/info/relevant", a::relevant);
        m.put("gate/info/detail", a::detail);
        m.put("gateweb/info/search", a::search);
        m.put("gateweb/info/getHotWord", a::hotWords);
        m.put("gateweb/user/info/thumb", a::thumb);
        m.put("gateweb/usercenter/noInterest", a::noInterest);
        m.put("gateweb/comment/queryCommentByPage", a::comments);
        m.put("gateweb/comment/queryHotComment", a::hotComments);
        m.put("gateweb/comment/queryChildCommentByPage", a::childComments);
        m.put("gateweb/comment/addComment", a::addComment);
        m.put("gateweb/comment/batchUpdComment", a::likeComments);
        m.put("gateweb/usercenter/collect", r -> a.collect(r, true));
        m.put("gateweb/usercenter/cancelCollect", r -> a.collect(r, false));
        m.put("gateweb/usercenter/cancelCollectBatch", a::uncollectBatch);
        m.put("gateweb/usercenter/getCollectList", a::collectList);
        m.put("gateweb/usercenter/login", a::login);
        m.put("gateweb/usercenter/logout", a::logout);
        m.put("gateweb/usercenter/feedback", a::feedback);
        m.put("gateweb/usercenter/feedbackList", r -> ok("data", arr(r.user.feedback)));
        m.put("gateweb/usercenter/subscribeList", a::subscribeList);
        m.put("gateweb/usercenter/subscribeRecommendList", a::recommendSources);
        m.put("gateweb/info/querySubSourceInfo", a::sourceInfo);
        m.put("gateweb/info/querySubSourceContentList", a::sourceContents);
        m.put("gateweb/usercenter/subscribe", a::subscribe);
        m.put("gateweb/info/searchSubscribed", a::searchSources);
    }

    // ---- identity, report, config ------------------------------------------------------------------

    private JsonObject getUid(Req r) {
        String uid = "u" + Store.token();
        User u = s.newUser(null, s.img("guest", "7F8C8D"));
        u.guest = true;
        s.byUid.put(uid, u);
        return ok("uid", uid);
    }

    /** Counts uploaded events: every JSON array sent (in any field or as the body) adds its length. */
    private JsonObject report(Req r) {
        int n = 0;
        List<String> values = new ArrayList<>(r.p.values());
        values.add(r.body);
        for (String v : values) {
            JsonElement e = json(v);
            if (e != null && e.isJsonArray()) {
                n += e.getAsJsonArray().size();
                s.reported.append(e);
            }
        }
        return ok("count", n);
    }

    private JsonObject upgrade(Req r) {
        JsonObject u = s.config.getAsJsonObject("update").deepCopy();
        int ver = num(u, "target_vercode");
        if (ver > 0 && num(u, "action") > 0) {
            byte[] apk = new byte[256 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + ver);
            u.addProperty("url", s.putFile("apk/app-" + ver + ".apk", "application/vnd.android.package-archive", apk));
            u.addProperty("md5", Store.md5(apk));
            u.addProperty("size", String.valueOf(apk.length));
        }
        JsonObject out = ok();
        u.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Pushes sent to the device's bound token that it has not received (content_ids: those it has), while they last;
     * token_status 0 asks the app for its token.
     */
    private JsonObject offlinePush(Req r) {
        JsonObject conf = s.config.getAsJsonObject("offlinePush");
        Set<String> received = new HashSet<>(java.util.Arrays.asList(r.s("content_ids").split(",")));
        JsonArray data = new JsonArray();
        for (JsonElement e : conf.getAsJsonArray("pushes")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject n = s.news.get(str(p, "id"));
            long sent = Long.parseLong(str(n, "publish_time")) / 1000;
            long until = sent + 3600L * num(p, "hours");
            if (!r.user.pushToken.isEmpty() && !received.contains(str(p, "id")) && until > Store.nowSec()) {
                data.add(o("content_id", n.get("content_id"), "link_type", n.get("link_type"), "content_type", n.get("content_type"),
                        "scenario", "0x0308ff", "push_title", p.get("title"), "push_desc", p.get("desc"), "title", n.get("title"),
                        "publisher", n.get("source"), "push_time", sent, "offline_time", until));
            }
        }
        return ok("request_interval", num(conf, "requestInterval"), "token_status", r.user.pushToken.isEmpty() ? 0 : 1, "data", data);
    }

    private JsonObject interestConfig(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject c : s.channels) data.add(o("id", c.get("id"), "name", c.get("name"), "seq", c.get("seq")));
        return ok("ver", "1", "isSubmit", r.user.interests.isEmpty() ? 0 : 1, "data", data);
    }

    private JsonArray firstJsonArray(Req r) {
        List<String> values = new ArrayList<>(r.p.values());
        values.add(r.body);
        for (String v : values) {
            JsonElement e = json(v);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        }
        return new JsonArray();
    }

    // ---- channels ------------------------------------------------------------------------------------

    private JsonArray channelList(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        int seq = 0;
        for (JsonObject c : list) {
            a.add(o("id", c.get("id"), "name", c.get("name"), "scenario", c.get("scenario"), "seq", seq++, "flag", 0));
        }
        return a;
    }

    private List<JsonObject> userChannelObjects(User u) {
        List<JsonObject> out = new ArrayList<>();
        if (u.channels == null) {
            for (JsonObject c : s.channels) {
                if (c.get("default").getAsBoolean()) out.add(c);
            }
        } else {
            for (JsonElement e : u.channels) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject userChannels(Req r) {
        return ok("ch_ver", String.valueOf(r.user.chVer), "data", channelList(userChannelObjects(r.user)));
    }

    /** Takes the channel list the app sends (any JSON array field of {id|name,...}, or "channels" in Base64) as the user's channels. */
    private JsonObject updateChannels(Req r) {
        JsonArray in = firstJsonArray(r);
        if (in.size() == 0 && !r.s("channels").isEmpty()) {
            JsonElement e = json(new String(java.util.Base64.getUrlDecoder().decode(r.s("channels").trim()
                    .replace('+', '-').replace('/', '_').replace("=", "")), java.nio.charset.StandardCharsets.UTF_8));
            if (e != null && e.isJsonArray()) in = e.getAsJsonArray();
        }
        JsonArray chosen = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) continue;
            JsonObject want = e.getAsJsonObject();
            for (JsonObject c : s.channels) {
                boolean match = want.has("id") ? str(want, "id").equals(str(c, "id")) : str(want, "name").equals(str(c, "name"));
                if (match && seen.add(str(c, "id"))) chosen.add(c);
            }
        }
        if (chosen.size() == 0) return fail(400, "no known channel in request");
        r.user.channels = chosen;
        r.user.chVer++;
        return ok("ch_ver", String.valueOf(r.user.chVer));
    }

    // ---- feed and detail -----------------------------------------------------------------------------

    /** A feed item with its body as the detail gives it (the app keeps it for offline reading), with the caller's like, collect and subscription state. */
    JsonObject listItem(JsonObject n, User u) {
        JsonObject v = n.deepCopy();
        v.add("paragraphs", paragraphs(n));
        v.remove("channel");
        String id = str(n, "content_id");
        v.addProperty("is_liked", u.likes.contains("news:" + id) ? 1 : 0);
        v.addProperty("favorite", u.collects.containsKey(id) ? 1 : 0);
        v.add("subscription_info", subscriptionInfo(str(n, "source"), u));
        return v;
    }

    private JsonObject subscriptionInfo(String source, User u) {
        JsonObject src = s.sources.get(source);
        if (src == null) return o("can_be_subscribed", 0, "is_subscribed", 0);
        return o("can_be_subscribed", 1, "is_subscribed", u.subs.contains(source) ? 1 : 0, "logo_url", src.get("logoUrl"),
                "description", src.get("description"), "follower_count", src.get("followers"));
    }

    private JsonObject flowNews(List<JsonObject> items, User u, boolean reset) {
        JsonArray data = new JsonArray();
        for (JsonObject n : items) data.add(listItem(n, u));
        return ok("server_time", System.currentTimeMillis(), "count", data.size(), "reset", reset ? "1" : "0", "data", data);
    }

    /** Each request gets items of the channel not yet sent to this user; a first page that finds none starts over (reset). */
    private JsonObject feed(Req r) {
        String scenario = r.s("scenario");
        int count = Math.max(1, r.i("count", 10));
        int operation = r.i("operation", 3);
        // A channel's own items; a scenario without items of its own (the first tab, push, lock screen) gets all.
        boolean own = s.news.values().stream().anyMatch(n -> str(n, "channel").equals(scenario));
        List<JsonObject> pool = new ArrayList<>();
        for (JsonObject n : s.news.values()) {
            if ((!own || str(n, "channel").equals(scenario)) && !r.user.noInterest.contains(str(n, "content_id"))) {
                pool.add(n);
            }
        }
        Set<String> sent = r.user.delivered.computeIfAbsent(scenario, k -> new HashSet<>());
        List<JsonObject> out = fresh(pool, sent, count);
        boolean reset = false;
        if (out.isEmpty() && operation != 2 && !pool.isEmpty()) {
            sent.clear();
            reset = true;
            out = fresh(pool, sent, count);
        }
        return flowNews(out, r.user, reset);
    }

    private static List<JsonObject> fresh(List<JsonObject> pool, Set<String> sent, int count) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : pool) {
            if (out.size() < count && sent.add(str(n, "content_id"))) out.add(n);
        }
        return out;
    }

    private String contentId(Req r) {
        return r.s("content_id", "contentId");
    }

    private JsonObject relevant(Req r) {
        JsonObject base = s.news.get(contentId(r));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : s.news.values()) {
            if (n != base && (base == null || str(n, "channel").equals(str(base, "channel"))) && out.size() < r.i("count", 3)) {
                out.add(n);
            }
        }
        return flowNews(out, r.user, false);
    }

    /** An item's body as the detail gives it: its picture, its YouTube video, then its paragraphs. */
    private static JsonArray paragraphs(JsonObject n) {
        JsonArray paragraphs = new JsonArray();
        if (n.has("list_images")) {
            paragraphs.add(o("paragraph", "", "has_ad_tag", 0, "paragraph_image", n.getAsJsonArray("list_images").get(0)));
        }
        if ("0x00000040".equals(str(n, "link_type"))) {
            paragraphs.add(o("paragraph", "", "has_ad_tag", 0, "paragraph_video", n.get("list_video")));
        }
        for (JsonElement p : n.getAsJsonArray("paragraphs")) {
            paragraphs.add(o("paragraph", p.getAsString(), "has_ad_tag", 0));
        }
        return paragraphs;
    }

    private JsonObject detail(Req r) {
        JsonObject n = s.news.get(contentId(r));
        if (n == null) return fail(102, "content expired or deleted");
        String id = str(n, "content_id");
        JsonObject src = s.sources.get(str(n, "source"));
        return ok("server_time", String.valueOf(System.currentTimeMillis()), "content_id", id, "title", n.get("title"),
                "source", n.get("source"), "t_source", n.get("t_source"), "source_type", "",
                "logourl", src == null ? "" : str(src, "logoUrl"), "publish_time", n.get("publish_time"),
                "share_url", n.get("share_url"), "url", str(n, "url"), "favorite", r.user.collects.containsKey(id) ? 1 : 0,
                "allow_comment", n.get("allow_comment"), "comment_count", str(n, "comment_count"), "headimage", "", "cpack", "",
                "link_type", n.get("link_type"), "paragraphs", paragraphs(n),
                "subscription_info", subscriptionInfo(str(n, "source"), r.user), "is_display_ad", n.get("is_display_ad"));
    }

    private JsonObject search(Req r) {
        String text = r.s("text").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return fail(102, "no result");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject n : s.news.values()) {
            if ((str(n, "title") + " " + str(n, "summary")).toLowerCase(Locale.ROOT).contains(text)) hits.add(n);
        }
        List<JsonObject> page = Store.page(hits, r.i("page", 1), 10);
        if (page.isEmpty()) return fail(102, "no result");
        searches.merge(text, 1, Integer::sum);
        JsonObject out = flowNews(page, r.user, false);
        out.addProperty("search_time", String.valueOf(System.currentTimeMillis()));
        return out;
    }

    /** Hot words: the most searched texts that found something; the channel names until then. */
    private JsonObject hotWords(Req r) {
        List<String> words = new ArrayList<>(searches.keySet());
        words.sort(Comparator.comparing((String w) -> -searches.get(w)).thenComparing(w -> w));
        if (words.isEmpty()) {
            for (JsonObject c : s.channels) words.add(str(c, "name"));
        }
        List<String> top = words.subList(0, Math.min(10, words.size()));
        return ok("updateTime", String.valueOf(System.currentTimeMillis()),
                "data", arr(o("hotWordId", "1", "cpack", "", "words", arr(top))));
    }

    private JsonObject thumb(Req r) {
        JsonObject n = s.news.get(contentId(r));
        if (n == null) return fail(404, "no such content");
        boolean like = !"2".equals(r.s("type"));
        String key = "news:" + str(n, "content_id");
        if (like ? r.user.likes.add(key) : r.user.likes.remove(key)) Store.add(n, "like_count", like ? 1 : -1);
        return ok("like_count", n.get("like_count"));
    }

    private JsonObject noInterest(Req r) {
        JsonElement e = json(r.s("feedbackInfo"));
        if (e == null || !e.isJsonArray()) return fail(400, "feedbackInfo missing");
        for (JsonElement f : e.getAsJsonArray()) {
            if (f.isJsonObject()) r.user.noInterest.add(str(f.getAsJsonObject(), "contentId"));
        }
        return ok();
    }

    // ---- comments (news items and circle posts) --------------------------------------------------------

    /** Comments hang on a news content id, or on "post:<postId>" for circle posts. */
    private static String target(Req r) {
        String c = r.s("contentId");
        return c.isEmpty() ? "post:" + r.s("postId") : c;
    }

    private JsonObject commentView(JsonObject c, User u, boolean withChildren) {
        JsonObject v = c.deepCopy();
        v.remove("target");
        v.remove("parent");
        v.addProperty("isUserPointLikeComment", u.likes.contains("comment:" + str(c, "commId")));
        List<JsonObject> kids = children(str(c, "commId"));
        v.addProperty("childCommentCount", kids.size());
        if (withChildren) {
            JsonArray sub = new JsonArray();
            for (JsonObject k : kids.subList(0, Math.min(3, kids.size()))) sub.add(commentView(k, u, false));
            v.add("subCommentList", sub);
        }
        return v;
    }

    private List<JsonObject> children(String commId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.comments) {
            if (str(c, "parent").equals(commId)) out.add(c);
        }
        return out;
    }

    private List<JsonObject> topComments(String target) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            JsonObject c = s.comments.get(i);
            if (str(c, "target").equals(target) && str(c, "parent").isEmpty()) out.add(c);
        }
        return out;
    }

    private JsonObject commentPage(List<JsonObject> all, List<JsonObject> page, User u, boolean withChildren) {
        JsonArray list = new JsonArray();
        for (JsonObject c : page) list.add(commentView(c, u, withChildren));
        return ok("totalCnt", all.size(), "commentList", list);
    }

    private JsonObject comments(Req r) {
        List<JsonObject> all = topComments(target(r));
        return commentPage(all, Store.page(all, r.i("currPage", 1), r.i("sizePerPage", 10)), r.user, true);
    }

    private JsonObject hotComments(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : topComments(target(r))) {
            if (num(c, "commLike") > 0) all.add(c);
        }
        all.sort(Comparator.comparing(c -> -num(c, "commLike")));
        return commentPage(all, all.subList(0, Math.min(3, all.size())), r.user, true);
    }

    private JsonObject childComments(Req r) {
        List<JsonObject> all = children(r.s("commId"));
        return commentPage(all, Store.page(all, r.i("currPage", 1), r.i("sizePerPage", 10)), r.user, false);
    }

    private JsonObject findComment(String id) {
        for (JsonObject c : s.comments) {
            if (str(c, "commId").equals(id)) return c;
        }
        return null;
    }

    private JsonObject addComment(Req r) {
        String text = r.s("commContent").trim();
        if (text.isEmpty()) return fail(400, "empty comment");
        String target = target(r);
        JsonObject news = s.news.get(target);
        JsonObject post = target.startsWith("post:") ? s.posts.get(target.substring(5)) : null;
        if (news == null && post == null) return fail(404, "no such content");
        String parent = "";
        JsonObject p = findComment(r.s("commParentId", "commReplyId"));
        if (p != null) parent = str(p, "parent").isEmpty() ? str(p, "commId") : str(p, "parent");
        User u = r.user;
        long now = System.currentTimeMillis();
        String id = String.valueOf(s.nextId());
        s.comments.add(o("commId", id, "commContent", text, "commLike", 0, "commDislike", 0, "commStatus", 1,
                "commInsertTime", now, "commUpdTime", now, "contentId", post == null ? target : r.s("postId"),
                "contentType", r.s("contentType"), "userId", u.id, "userName", u.name, "userSimpleName", u.name,
                "userAddress", "", "userPhoto", u.icon, "target", target, "parent", parent,
                "replyCommentId", r.s("commReplyId")));
        if (news != null) {
            Store.add(news, "comment_count", 1);
        } else {
            Store.add(post, "commentCount", 1);
        }
        return ok("data", o("commId", id, "userName", u.name, "userSimpleName", u.name, "userAddress", ""));
    }

    /** updComments = [{commId, optType}]: optType 1 likes a comment, 2 takes the like back. */
    private JsonObject likeComments(Req r) {
        JsonElement e = json(r.s("updComments"));
        if (e == null || !e.isJsonArray()) return fail(400, "updComments missing");
        for (JsonElement x : e.getAsJsonArray()) {
            JsonObject op = x.getAsJsonObject();
            JsonObject c = findComment(str(op, "commId"));
            if (c == null) continue;
            String key = "comment:" + str(c, "commId");
            boolean like = !"2".equals(str(op, "optType"));
            if (like ? r.user.likes.add(key) : r.user.likes.remove(key)) Store.add(c, "commLike", like ? 1 : -1);
        }
        return ok();
    }

    // ---- collects ------------------------------------------------------------------------------------

    private JsonObject collect(Req r, boolean add) {
        int done = 0;
        for (String id : r.s("contentId").split(",")) {
            id = id.trim();
            if (add && s.news.containsKey(id)) {
                r.user.collects.remove(id);
                r.user.collects.put(id, (long) s.nextId());
                done++;
            } else if (!add && r.user.collects.remove(id) != null) {
                done++;
            }
        }
        return done > 0 || !add ? ok() : fail(404, "no such content");
    }

    private JsonObject uncollectBatch(Req r) {
        JsonElement e = json(r.s("contentIds"));
        if (e == null || !e.isJsonArray()) return fail(400, "contentIds missing");
        e.getAsJsonArray().forEach(id -> r.user.collects.remove(id.getAsString()));
        return ok();
    }

    /** Newest collect first; a page starts after last_collect_id when given. */
    private JsonObject collectList(Req r) {
        List<Map.Entry<String, Long>> all = new ArrayList<>(r.user.collects.entrySet());
        all.sort(Comparator.comparing(en -> -en.getValue()));
        // A first page (pageNum 1, the list's pull-down) starts over whatever last_collect_id it carries.
        long after = r.i("pageNum", 0) == 1 ? Long.MAX_VALUE : r.l("last_collect_id", Long.MAX_VALUE);
        int count = Math.max(1, r.i("count", 10));
        List<JsonObject> out = new ArrayList<>();
        String last = "";
        for (Map.Entry<String, Long> en : all) {
            if (en.getValue() < after && out.size() < count) {
                JsonObject item = s.news.get(en.getKey()).deepCopy();
                item.addProperty("collect_id", String.valueOf(en.getValue()));
                out.add(item);
                last = String.valueOf(en.getValue());
            }
        }
        JsonObject res = flowNews(out, r.user, false);
        res.addProperty("last_collect_id", last);
        return res;
    }

    // ---- login, feedback -------------------------------------------------------------------------------

    private JsonObject login(Req r) {
        String openId = r.s("openid");
        if (openId.isEmpty()) return fail(400, "openid missing");
        String key = r.s("opentype") + ":" + openId;
        User u = s.byOpenId.get(key);
        if (u == null) {
            u = s.newUser(r.s("username"), s.img("guest", "7F8C8D")); // a default picture until one is given
            s.byOpenId.put(key, u);
        }
        if (!r.s("username").isEmpty()) u.name = r.s("username");
        if (!r.s("headpic").isEmpty()) u.icon = r.s("headpic");
        s.byLtk.remove(u.ltk);
        u.ltk = Store.token();
        s.byLtk.put(u.ltk, u);
        s.byUid.put(r.s("uid"), u);
        return ok("ltk", u.ltk, "userid", u.id, "username", u.name, "headpic", u.icon);
    }

    private JsonObject logout(Req r) {
        s.byLtk.remove(r.user.ltk);
        r.user.ltk = "";
        User guest = s.newUser(null, s.img("guest", "7F8C8D"));
        guest.guest = true;
        s.byUid.put(r.s("uid"), guest);
        return ok();
    }

    private JsonObject feedback(Req r) {
        String text = r.s("message", "content").trim();
        if (text.isEmpty()) return fail(400, "empty feedback");
        r.user.feedback.add(o("id", s.nextId(), "message", text, "email", r.s("email"),
                "sendtime", System.currentTimeMillis() / 1000, "type", 1));
        return r.i("respType", 0) == 1 ? ok("autoresp_msg", str(s.config, "feedbackReply")) : ok();
    }

    // ---- subscriptions ---------------------------------------------------------------------------------

    private JsonObject sourceView(JsonObject src, User u) {
        String name = str(src, "source");
        return o("source", name, "sourceTypes", arr(), "status", 1, "isSubscribed", u.subs.contains(name),
                "logoUrl", src.get("logoUrl"), "description", src.get("description"), "backgroundImageUrl", "",
                "followersCount", src.get("followers"));
    }

    private JsonObject sourceListPage(List<JsonObject> all, Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject src : Store.page(all, r.i("currPage", 1), r.i("count", 20))) data.add(sourceView(src, r.user));
        return ok("data", data);
    }

    private JsonObject subscribeList(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (String name : r.user.subs) mine.add(s.sources.get(name));
        return sourceListPage(mine, r);
    }

    private JsonObject recommendSources(Req r) {
        List<JsonObject> other = new ArrayList<>();
        for (JsonObject src : s.sources.values()) {
            if (!r.user.subs.contains(str(src, "source"))) other.add(src);
        }
        return sourceListPage(other, r);
    }

    private JsonObject sourceInfo(Req r) {
        JsonObject src = s.sources.get(r.s("source"));
        return src == null ? fail(404, "no such source") : ok("data", sourceView(src, r.user));
    }

    /** A source's items, newest first, older than lastPublishTime when given; the feed sits inside "data". */
    private JsonObject sourceContents(Req r) {
        String source = r.s("source");
        if (!s.sources.containsKey(source)) return fail(404, "no such source");
        long before = r.l("lastPublishTime", Long.MAX_VALUE);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : s.news.values()) {
            if (str(n, "source").equals(source) && Long.parseLong(str(n, "publish_time")) < before
                    && out.size() < r.i("count", 10)) {
                out.add(n);
            }
        }
        JsonObject feed = flowNews(out, r.user, false);
        feed.remove("code");
        feed.remove("msg");
        return ok("data", feed);
    }

    /** handle 1 subscribes, 2 unsubscribes. */
    private JsonObject subscribe(Req r) {
        JsonObject src = s.sources.get(r.s("source"));
        if (src == null) return fail(404, "no such source");
        String name = str(src, "source");
        boolean sub = r.i("handle", 1) == 1;
        if (sub ? r.user.subs.add(name) : r.user.subs.remove(name)) Store.add(src, "followers", sub ? 1 : -1);
        return ok();
    }

    private JsonObject searchSources(Req r) {
        String text = r.s("text").toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonObject src : s.sources.values()) {
            if (!text.isEmpty() && str(src, "source").toLowerCase(Locale.ROOT).contains(text)) {
                data.add(sourceView(src, r.user));
            }
        }
        return data.size() == 0 ? fail(102, "no result") : ok("data", data);
    }
}
