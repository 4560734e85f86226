// Stand-in for the app's backend server (not part of the app): circles, members, posts, uploads,
// chats and messages, friends and groups (the gateweb/circle/* endpoints).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.BackendServer.Upload;
import backend.Store.Chat;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Store.arr;
import static backend.Store.fail;
import static backend.Store.json;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.ok;
import static backend.Store.str;

final class CircleApi {
    private static final String P = "gateweb/circle/";
    private static final int POLL_MS = 3000;
    private final Store s;

    private CircleApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> m, Store store) {
        CircleApi a = new CircleApi(store);
        m.put(P + "getHotCircleList", a::hotCircles);
        m.put(P + "getAttentionCircleList", a::userCircles);
        m.put(P + "getCircleRecommend", a::recommendCircles);
        m.put(P + "getSortUserCircle", a::sortedCircles);
        m.put(P + "sortUserCircle", a::sortCircles);
        m.put(P + "getCircleById", a::circleById);
        m.put(P + "saveUpdateCircle", a::saveCircle);
        m.put(P + "manageCircleUserStatus", a::memberStatus);
        m.put(P + "manageCircleUserRole", a::memberRole);
        m.put(P + "getCircleUserList", a::circleMembers);
        m.put(P + "addUserToCircle", a::addMembers);
        m.put(P + "interactive", a::interact);
        m.put(P + "getPostList", a::postList);
        m.put(P + "getPostById", a::postById);
        m.put(P + "getUserFollowPostList", a::timeline);
        m.put(P + "recommendPostList", a::recommendPosts);
        m.put(P + "getPostListByUserId", a::userPosts);
        m.put(P + "savePost", a::savePost);
        m.put(P + "setPostState", a::postState);
        m.put(P + "delPostByCircleId", a::clearPosts);
        m.put(P + "uploadFile", a::upload);
        m.put(P + "getPersonCenterInfo", a::person);
        m.put(P + "getRecommendUserList", a::recommendUsers);
        m.put(P + "getCircleTopRedDot", a::redDot);
        m.put(P + "newMessageCount", a::newMessageCount);
        m.put(P + "getMessage", a::messages);
        m.put(P + "addMessage", a::addMessage);
        m.put(P + "getPersonChatId", a::personChatId);
        m.put(P + "getChatMessageCount", a::sessions);
        m.put(P + "inviteFriend", a::inviteFriend);
        m.put(P + "confirmInviteFriend", a::confirmFriend);
        m.put(P + "inviteFriendList", r -> a.friendList(r, r.user.invites));
        m.put(P + "getFriendList", r -> a.friendList(r, r.user.friends));
        m.put(P + "deleteFriend", a::deleteFriend);
        m.put(P + "saveUpdateUserRemark", a::remark);
        m.put(P + "getGroupList", a::groupList);
        m.put(P + "createChatRooms", a::createGroup);
        m.put(P + "quitGroupByUserId", a::quitGroup);
        m.put(P + "delGroupByUserId", a::deleteGroup);
        m.put(P + "updateGroupNameByGroupId", a::renameGroup);
        m.put(P + "getCircleGroupUserList", a::groupMembers);
        m.put(P + "getNotice", a::notice);
        m.put(P + "saveNotice", a::saveNotice);
    }

    // ---- views ----------------------------------------------------------------------------------------

    private List<JsonObject> postsOf(String circleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (str(p, "circleId").equals(circleId)) out.add(p);
        }
        out.sort(Comparator.comparing((JsonObject p) -> -num(p, "isTop")).thenComparing(p -> -num(p, "postTime"))
                .thenComparing(p -> -num(p, "postId")));
        return out;
    }

    private JsonArray memberIcons(String circleId) {
        JsonArray icons = new JsonArray();
        for (String id : s.members.get(circleId).keySet()) {
            if (icons.size() < 5) icons.add(s.users.get(id).icon);
        }
        return icons;
    }

    JsonObject circleView(JsonObject c, User u) {
        String id = str(c, "circleId");
        JsonObject v = c.deepCopy();
        List<JsonObject> posts = postsOf(id);
        JsonArray latest = new JsonArray();
        for (JsonObject p : posts.subList(0, Math.min(3, posts.size()))) latest.add(postView(p, u));
        v.addProperty("roleId", s.role(id, u.id));
        v.addProperty("usersum", s.members.get(id).size());
        v.addProperty("fansCount", s.members.get(id).size());
        v.addProperty("postCount", posts.size());
        v.addProperty("isLike", u.likes.contains("circle:" + id) ? 1 : 0);
        v.addProperty("iconList", memberIcons(id).toString());
        v.addProperty("posts", latest.toString());
        return v;
    }

    JsonObject postView(JsonObject p, User u) {
        JsonObject v = p.deepCopy();
        v.addProperty("isLike", u.likes.contains("post:" + str(p, "postId")) ? 1 : 0);
        return v;
    }

    private JsonObject circleList(List<JsonObject> all, Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject c : Store.page(all, r.i("currPage", 1), r.i("count", 10))) data.add(circleView(c, r.user));
        return ok("server_time", System.currentTimeMillis(), "data", data);
    }

    private JsonObject postPage(List<JsonObject> all, Req r, String circleId) {
        int page = Math.max(1, r.i("currPage", r.i("page", r.i("pageNum", 1))));
        int count = Math.max(1, r.i("count", 10));
        JsonArray data = new JsonArray();
        for (JsonObject p : Store.page(all, page, count)) {
            JsonObject v = postView(p, r.user);
            JsonObject c = s.circles.get(str(p, "circleId"));
            if (circleId == null && c != null) {
                v.add("circle", o("circleId", c.get("circleId"), "title", c.get("title"), "coverType", c.get("coverType"),
                        "cover", c.get("cover"), "roleId", s.role(str(c, "circleId"), r.user.id), "icon", c.get("icon"),
                        "postCount", postsOf(str(c, "circleId")).size(), "fansCount", s.members.get(str(c, "circleId")).size(),
                        "iconList", memberIcons(str(c, "circleId"))));
            }
            data.add(v);
        }
        return ok("server_time", System.currentTimeMillis(), "roleId", circleId == null ? 0 : s.role(circleId, r.user.id),
                "timeline", Store.nowSec(), "userCount", circleId == null ? 0 : s.members.get(circleId).size(),
                "totalCount", all.size(), "offset", Math.min(all.size(), page * count), "data", data);
    }

    private static int roleOrder(int role) {
        return role == 1 ? 0 : role == 2 ? 1 : 2;
    }

    // ---- circles ----------------------------------------------------------------------------------------

    /** Most members first; with tags (comma-joined tag ids) only circles carrying one of them. */
    private JsonObject hotCircles(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.circles.values()) {
            JsonElement tags = json(str(c, "tags"));
            boolean match = r.s("tags").isEmpty();
            for (String t : r.s("tags").split(",")) match |= tags != null && tags.toString().contains("\"" + t.trim() + "\"");
            if (match) all.add(c);
        }
        all.sort(Comparator.comparing((JsonObject c) -> -s.members.get(str(c, "circleId")).size())
                .thenComparing(c -> -num(c, "updateTime")));
        return circleList(all, r);
    }

    /** type 1: circles joined (any role), 2: circles owned, 3: circles joined but not owned; of userId or the caller. */
    private JsonObject userCircles(Req r) {
        User who = s.users.getOrDefault(r.s("userId"), r.user);
        int type = r.i("type", 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.circles.values()) {
            int role = s.role(str(c, "circleId"), who.id);
            if (role > 0 && (type == 1 || (type == 2) == (role == 1))) out.add(c);
        }
        out.sort(Comparator.comparing(c -> -num(c, "updateTime")));
        return circleList(out, r);
    }

    /** The caller's circles, each in full, in the order they saved (circles not in it after, newest first). */
    private JsonObject sortedCircles(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : s.circles.values()) {
            if (s.role(str(c, "circleId"), r.user.id) > 0) mine.add(c);
        }
        mine.sort(Comparator.comparing((JsonObject c) -> {
            int i = r.user.circleOrder.indexOf(str(c, "circleId"));
            return i < 0 ? Integer.MAX_VALUE : i;
        }).thenComparing(c -> -num(c, "updateTime")));
        JsonArray data = new JsonArray();
        for (JsonObject c : mine) {
            JsonObject v = circleView(c, r.user);
            v.addProperty("sort", data.size());
            data.add(v);
        }
        return ok("data", data);
    }

    /** Saves the caller's order of circles (circleIds, comma-joined). */
    private JsonObject sortCircles(Req r) {
        r.user.circleOrder.clear();
        for (String id : r.s("circleIds").split(",")) {
            if (s.circles.containsKey(id.trim())) r.user.circleOrder.add(id.trim());
        }
        return ok();
    }

    /** The caller's circles (the app shows them as "My circles"), how many they are in and how many they created. */
    private JsonObject recommendCircles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        int created = 0;
        for (JsonObject c : s.circles.values()) {
            if (s.role(str(c, "circleId"), r.user.id) > 0) out.add(c);
            if (str(c, "ownerUserId").equals(r.user.id)) created++;
        }
        JsonObject res = circleList(out, r);
        res.addProperty("followCircleCount", out.size());
        res.addProperty("circleCount", created);
        return res;
    }

    private JsonObject circleById(Req r) {
        JsonObject c = s.circles.get(r.s("circleId"));
        if (c == null) return fail(404, "no such circle");
        JsonObject v = circleView(c, r.user);
        return ok("server_time", System.currentTimeMillis(), "data", o("circle", v, "iconList", v.get("iconList"),
                "userSum", v.get("usersum"), "shareUrl", c.get("shareUrl")));
    }

    private static String tagsJson(String tags, String custom) {
        JsonArray a = new JsonArray();
        for (String t : (tags + "," + custom).split(",")) {
            if (!t.trim().isEmpty()) a.add(t.trim());
        }
        return a.toString();
    }

    /** Without circleId: create (the caller owns it). With circleId: owner or admin changes the given fields. */
    private JsonObject saveCircle(Req r) {
        String id = r.s("circleId");
        JsonElement cover = json(r.s("cover"));
        if (id.isEmpty()) {
            if (r.s("title").trim().isEmpty()) return fail(400, "title missing");
            JsonObject c = s.newCircle(r.user, r.s("title").trim(), r.s("description"), r.i("coverType", 1),
                    cover == null ? new JsonObject() : cover, tagsJson(r.s("tags"), r.s("customTag")));
            return ok("circleId", c.get("circleId"), "cpack", "", "shareUrl", c.get("shareUrl"), "updateTime", c.get("updateTime"));
        }
        JsonObject c = s.circles.get(id);
        if (c == null) return fail(404, "no such circle");
        int role = s.role(id, r.user.id);
        if (role != 1 && role != 2) return fail(403, "not a manager of this circle");
        for (String k : new String[]{"title", "description"}) {
            if (!r.s(k).isEmpty()) c.addProperty(k, r.s(k));
        }
        if (cover != null) {
            c.add("cover", cover);
            c.addProperty("coverType", r.i("coverType", num(c, "coverType")));
        }
        c.addProperty("updateTime", Store.nowSec());
        s.chats.get(id).name = str(c, "title");
        return ok("updateTime", c.get("updateTime"));
    }

    /** status 1 joins, 0 leaves; with another userId a manager removes (0) or adds (1) that member. */
    private JsonObject memberStatus(Req r) {
        String id = r.s("circleId");
        if (!s.circles.containsKey(id)) return fail(404, "no such circle");
        User who = s.users.get(r.s("userId"));
        if (who != null && who != r.user) {
            int role = s.role(id, r.user.id);
            if (role != 1 && role != 2) return fail(403, "not a manager of this circle");
        } else {
            who = r.user;
        }
        Map<String, Integer> m = s.members.get(id);
        if (r.i("status", 1) == 1) {
            m.putIfAbsent(who.id, 3);
        } else {
            if (s.role(id, who.id) == 1) return fail(400, "the owner cannot leave the circle");
            m.remove(who.id);
        }
        return ok("roleId", s.role(id, who.id));
    }

    /** The owner sets a member's role (2 admin, 3 member). */
    private JsonObject memberRole(Req r) {
        String id = r.s("circleId");
        if (s.role(id, r.user.id) != 1) return fail(403, "only the owner can change roles");
        String target = r.s("userId");
        int role = r.i("roleId", 3);
        if (s.role(id, target) == 0 || role < 2 || role > 3) return fail(400, "not a member or bad role");
        s.members.get(id).put(target, role);
        return ok();
    }

    private JsonObject circleMembers(Req r) {
        String id = r.s("circleId");
        if (!s.circles.containsKey(id)) return fail(404, "no such circle");
        List<Map.Entry<String, Integer>> all = new ArrayList<>(s.members.get(id).entrySet());
        all.sort(Comparator.comparing(e -> roleOrder(e.getValue())));
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : Store.page(all, r.i("currPage", 1), r.i("count", 50))) {
            User u = s.users.get(e.getKey());
            data.add(o("userName", u.name, "icon", u.icon, "roleId", e.getValue(), "userId", Integer.parseInt(u.id),
                    "circleId", id, "isSelf", u == r.user ? 1 : 0));
        }
        return ok("roleId", s.role(id, r.user.id), "userCount", all.size(), "data", data);
    }

    private JsonObject addMembers(Req r) {
        String id = r.s("circleId");
        if (s.role(id, r.user.id) == 0) return fail(403, "not a member of this circle");
        for (String uid : r.s("userIds").split("[,#]")) {
            if (s.users.containsKey(uid.trim())) s.members.get(id).putIfAbsent(uid.trim(), 3);
        }
        return ok();
    }

    /** corpType 1 circle, 2 post; actionType 1 share, 2 like, 3 unlike. */
    private JsonObject interact(Req r) {
        boolean circle = r.i("corpType", 2) == 1;
        JsonObject target = circle ? s.circles.get(r.s("corpId")) : s.posts.get(r.s("corpId"));
        if (target == null) return fail(404, "no such item");
        String key = (circle ? "circle:" : "post:") + r.s("corpId");
        int action = r.i("actionType", 1);
        if (action == 1) {
            Store.add(target, "shareCount", 1);
        } else if (action == 2 ? r.user.likes.add(key) : action == 3 && r.user.likes.remove(key)) {
            Store.add(target, "likeCount", action == 2 ? 1 : -1);
        }
        return ok("likeCount", target.get("likeCount"), "shareCount", target.get("shareCount"));
    }

    // ---- posts ----------------------------------------------------------------------------------------

    private JsonObject postList(Req r) {
        String id = r.s("circleId");
        if (!s.circles.containsKey(id)) return fail(404, "no such circle");
        return postPage(postsOf(id), r, id);
    }

    private JsonObject postById(Req r) {
        JsonObject p = s.posts.get(r.s("postId"));
        return p == null ? fail(102, "post deleted") : ok("server_time", System.currentTimeMillis(), "data", postView(p, r.user));
    }

    /** Posts of the circles the caller joined, newest first, each with its circle. */
    private JsonObject timeline(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (s.role(str(p, "circleId"), r.user.id) > 0) all.add(0, p);
        }
        r.user.lastRead.put("timeline", Store.nowSec());
        return postPage(all, r, null);
    }

    /** The feed: posts of every circle, newest first, each with its circle (the app sends no tags here). */
    private JsonObject recommendPosts(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (s.circles.containsKey(str(p, "circleId"))) all.add(0, p);
        }
        return postPage(all, r, null);
    }

    /** A user's posts, newest first, older than the postId cursor when given. */
    private JsonObject userPosts(Req r) {
        String uid = r.s("userId").isEmpty() ? r.user.id : r.s("userId");
        long before = r.l("postId", Long.MAX_VALUE);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : s.posts.values()) {
            if (str(p, "userId").equals(uid) && Long.parseLong(str(p, "postId")) < before) all.add(0, p);
        }
        return postPage(all, r, null);
    }

    private JsonObject savePost(Req r) {
        String id = r.s("circleId");
        if (!s.circles.containsKey(id)) return fail(404, "no such circle");
        if (s.role(id, r.user.id) == 0) return fail(403, "join the circle first");
        JsonElement video = json(r.s("video"));
        JsonElement images = json(r.s("imgs"));
        if (r.s("text").trim().isEmpty() && video == null && images == null) return fail(400, "empty post");
        JsonObject p = s.newPost(r.user, id, r.s("text"), video, images);
        return ok("postId", p.get("postId"), "cpack", "", "shareUrl", p.get("shareUrl"), "postTime", p.get("postTime"));
    }

    /** operate 1 un-top, 2 top, 3 un-feature, 4 feature (managers); 5 delete (managers or the author). */
    private JsonObject postState(Req r) {
        JsonObject p = s.posts.get(r.s("postId"));
        if (p == null) return fail(102, "post deleted");
        int role = s.role(str(p, "circleId"), r.user.id);
        boolean manager = role == 1 || role == 2;
        int op = r.i("operate", 0);
        if (op == 5 && (manager || str(p, "userId").equals(r.user.id))) {
            s.posts.remove(str(p, "postId"));
        } else if (op >= 1 && op <= 4 && manager) {
            p.addProperty(op <= 2 ? "isTop" : "isFine", op % 2 == 0 ? 1 : 0);
        } else {
            return fail(403, "not allowed");
        }
        return ok();
    }

    private JsonObject clearPosts(Req r) {
        String id = r.s("circleId");
        if (s.role(id, r.user.id) != 1) return fail(403, "only the owner can clear posts");
        s.posts.values().removeIf(p -> str(p, "circleId").equals(id));
        return ok();
    }

    private JsonObject upload(Req r) {
        if (r.files.isEmpty()) return fail(400, "no file");
        Upload f = r.files.get(0);
        String name = f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String url = s.putFile("files/" + s.nextId() + "/" + name, f.contentType, f.data);
        return ok("imageUrl", url, "fileSize", f.data.length);
    }

    // ---- people -------------------------------------------------------------------------------------------

    private int postCount(String userId) {
        int n = 0;
        for (JsonObject p : s.posts.values()) {
            if (str(p, "userId").equals(userId)) n++;
        }
        return n;
    }

    private JsonObject personCard(User u, User viewer) {
        JsonObject f = viewer.friends.get(u.id);
        long fans = u.friends.values().stream().filter(x -> num(x, "state") == 1).count();
        return o("userId", Long.parseLong(u.id), "userName", u.name, "icon", u.icon, "cpack", "",
                "postCount", postCount(u.id), "fansCount", fans, "state", f != null && num(f, "state") == 1 ? 1 : 0);
    }

    private JsonObject person(Req r) {
        User u = s.users.get(r.s("userId"));
        return u == null ? fail(404, "no such user") : ok("data", personCard(u, r.user));
    }

    private JsonObject recommendUsers(Req r) {
        JsonArray data = new JsonArray();
        for (User u : s.users.values()) {
            JsonObject f = r.user.friends.get(u.id);
            if (!u.guest && u != r.user && (f == null || num(f, "state") != 1) && data.size() < r.i("count", 20)) {
                data.add(personCard(u, r.user));
            }
        }
        return ok("data", data);
    }

    /** Red dot when someone else posted in a joined circle since the caller last opened the timeline. */
    private JsonObject redDot(Req r) {
        int seen = r.user.lastRead.getOrDefault("timeline", 0);
        boolean dot = false;
        for (JsonObject p : s.posts.values()) {
            dot |= num(p, "postTime") > seen && !str(p, "userId").equals(r.user.id) && s.role(str(p, "circleId"), r.user.id) > 0;
        }
        return ok("redDot", dot ? 1 : 0, "redDotType", 1, "requestInterval", 5 * 60 * 1000);
    }

    // ---- chats and messages -------------------------------------------------------------------------------

    private boolean inChat(Chat c, User u) {
        return c.type == 1 ? s.role(c.id, u.id) > 0 : c.members.contains(u.id);
    }

    private List<String> chatMembers(Chat c) {
        return c.type == 1 ? new ArrayList<>(s.members.get(c.id).keySet()) : c.members;
    }

    private JsonObject messageView(JsonObject m, User u) {
        JsonObject v = m.deepCopy();
        v.addProperty("isSelf", str(m, "userId").equals(u.id) ? 1 : 0);
        return v;
    }

    private JsonObject newMessageCount(Req r) {
        Chat c = s.chats.get(r.s("circleId"));
        int after = r.i("maxMsgId", 0);
        int n = 0;
        if (c != null) {
            for (JsonObject m : c.msgs) n += num(m, "msgId") > after ? 1 : 0;
        }
        return ok("msgCount", n, "requestInterval", 30_000);
    }

    /** Newer than maxMsgId (when > 0), else older than minMsgId (when > 0), else the latest 20. */
    private JsonObject messages(Req r) {
        Chat c = s.chats.get(r.s("chatId"));
        if (c == null) return fail(404, "no such chat");
        if (!inChat(c, r.user)) return fail(202, "not a member of this chat");
        int max = r.i("maxMsgId", 0);
        int min = r.i("minMsgId", 0);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject m : c.msgs) {
            int id = num(m, "msgId");
            if (max > 0 ? id > max : min <= 0 || id < min) picked.add(m);
        }
        if (max <= 0 && picked.size() > 20) picked = picked.subList(picked.size() - 20, picked.size());
        JsonArray data = new JsonArray();
        int hi = max;
        int lo = min;
        for (JsonObject m : picked) {
            data.add(messageView(m, r.user));
            hi = Math.max(hi, num(m, "msgId"));
            lo = lo <= 0 ? num(m, "msgId") : Math.min(lo, num(m, "msgId"));
        }
        r.user.lastRead.merge(c.id, hi, Math::max);
        return ok("maxMsgId", String.valueOf(hi), "minMsgId", String.valueOf(lo), "requestInterval", POLL_MS, "data", data);
    }

    /** msgType 1 text (msg is the text), 2 image and 3 video (msg is the JSON of the picture or video). */
    private JsonObject addMessage(Req r) {
        Chat c = s.chats.get(r.s("chatId"));
        if (c == null) return fail(404, "no such chat");
        if (!inChat(c, r.user)) return fail(202, "not a member of this chat");
        int type = r.i("msgType", 1);
        JsonElement media = json(r.s("msg"));
        if ((type == 1 && r.s("msg").isEmpty()) || (type != 1 && (media == null || !media.isJsonObject()))) {
            return fail(400, "bad message");
        }
        int id = s.nextId();
        User u = r.user;
        JsonObject m = o("msgId", id, "chatId", c.id, "userId", u.id, "userName", u.name, "icon", u.icon,
                "roleId", c.type == 1 ? s.role(c.id, u.id) : u.id.equals(c.owner) ? 1 : 3, "sendTime", Store.nowSec(),
                "msgType", type, "text", type == 1 ? r.s("msg") : "", "version", 2);
        if (type == 2) {
            m.add("image", media);
        } else if (type == 3) {
            m.add("video", media);
        }
        c.msgs.add(m);
        u.lastRead.merge(c.id, id, Math::max);
        return ok("msgId", id, "sendTime", m.get("sendTime"));
    }

    /** The private chat between the caller and userId (also accepted as "source"), made on first use. */
    private JsonObject personChatId(Req r) {
        User other = s.users.get(r.s("userId", "source"));
        if (other == null || other == r.user) return fail(404, "no such user");
        String a = r.user.id.compareTo(other.id) < 0 ? r.user.id : other.id;
        String b = a.equals(r.user.id) ? other.id : r.user.id;
        String id = "p" + a + "_" + b;
        Chat c = s.chats.get(id);
        if (c == null) {
            c = new Chat(id, 3, "");
            c.members.add(a);
            c.members.add(b);
            s.chats.put(id, c);
        }
        return ok("chatId", id);
    }

    /** Session rows for the given chatIds (all the caller's chats when none), with unread counts. */
    private JsonObject sessions(Req r) {
        List<Chat> list = new ArrayList<>();
        String ids = r.s("chatIds", "chatId").trim();
        if (ids.isEmpty()) {
            for (Chat c : s.chats.values()) {
                if (inChat(c, r.user) && (c.type != 3 || !c.msgs.isEmpty())) list.add(c);
            }
        } else {
            for (String id : ids.split("[,#;]")) {
                Chat c = s.chats.get(id.trim());
                if (c != null && inChat(c, r.user)) list.add(c);
            }
        }
        JsonArray data = new JsonArray();
        for (Chat c : list) {
            int read = r.user.lastRead.getOrDefault(c.id, 0);
            int unread = 0;
            for (JsonObject m : c.msgs) unread += num(m, "msgId") > read && !str(m, "userId").equals(r.user.id) ? 1 : 0;
            List<String> mem = chatMembers(c);
            String otherId = c.type == 3 ? (mem.get(0).equals(r.user.id) ? mem.get(1) : mem.get(0)) : c.owner;
            User other = c.type == 3 ? s.users.get(otherId) : null;
            JsonArray icons = new JsonArray();
            for (String id : mem) {
                if (icons.size() < 5 && (c.type != 3 || !id.equals(r.user.id))) icons.add(s.users.get(id).icon);
            }
            String name = other != null ? r.user.remarks.getOrDefault(other.id, other.name) : c.name;
            int updated = c.msgs.isEmpty() ? 0 : num(c.msgs.get(c.msgs.size() - 1), "sendTime");
            data.add(o("chatId", c.id, "chatName", name, "chatType", c.type, "userCount", mem.size(), "msgCount", unread,
                    "iconList", icons, "updateTime", updated, "userId", otherId == null ? "" : otherId));
        }
        return ok("data", data);
    }

    // ---- friends -------------------------------------------------------------------------------------------

    private void link(User owner, Map<String, JsonObject> map, User other, int state, String msg) {
        JsonObject e = map.computeIfAbsent(other.id, k -> new JsonObject());
        e.addProperty("state", state);
        e.addProperty("seq", s.tick());
        if (msg != null) e.addProperty("msg", msg);
    }

    private JsonObject inviteFriend(Req r) {
        User other = s.users.get(r.s("userId"));
        if (other == null || other == r.user) return fail(404, "no such user");
        JsonObject f = r.user.friends.get(other.id);
        if (f != null && num(f, "state") == 1) return fail(324, "already friends");
        link(other, other.invites, r.user, 0, r.s("mgs", "msg"));
        return ok();
    }

    /** type 1 accepts an invitation from userId (both become friends), 2 declines it. */
    private JsonObject confirmFriend(Req r) {
        User other = s.users.get(r.s("userId"));
        JsonObject inv = other == null ? null : r.user.invites.get(other.id);
        if (inv == null) return fail(404, "no such invitation");
        int type = r.i("type", 1);
        link(r.user, r.user.invites, other, type, null);
        if (type == 1) {
            link(r.user, r.user.friends, other, 1, str(inv, "msg"));
            link(other, other.friends, r.user, 1, "");
        }
        return ok();
    }

    /** Entries changed after the updateTime cursor; the reply's updateTime is the next cursor. */
    private JsonObject friendList(Req r, Map<String, JsonObject> map) {
        long after = r.l("updateTime", 0);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonObject> e : map.entrySet()) {
            if (e.getValue().get("seq").getAsLong() > after) {
                User u = s.users.get(e.getKey());
                data.add(o("userId", u.id, "userName", r.user.remarks.getOrDefault(u.id, u.name), "icon", u.icon,
                        "msg", str(e.getValue(), "msg"), "state", num(e.getValue(), "state"), "isPush", 0));
            }
        }
        return ok("updateTime", String.valueOf(s.seq()), "data", data);
    }

    private JsonObject deleteFriend(Req r) {
        User other = s.users.get(r.s("userId"));
        JsonObject f = other == null ? null : r.user.friends.get(other.id);
        if (f == null || num(f, "state") != 1) return fail(323, "not a friend");
        link(r.user, r.user.friends, other, 5, null);
        link(other, other.friends, r.user, 5, null);
        return ok();
    }

    private JsonObject remark(Req r) {
        User other = s.users.get(r.s("remarkUserId"));
        if (other == null) return fail(404, "no such user");
        r.user.remarks.put(other.id, r.s("userName"));
        JsonObject f = r.user.friends.get(other.id);
        if (f != null) f.addProperty("seq", s.tick());
        return ok();
    }

    // ---- groups ---------------------------------------------------------------------------------------------

    private void touchGroup(Chat g, List<String> userIds) {
        long t = s.tick();
        for (String id : userIds) s.users.get(id).groupSeq.put(g.id, t);
    }

    private Chat group(Req r) {
        Chat c = s.chats.get(r.s("groupId", "chatId"));
        return c != null && c.type == 2 ? c : null;
    }

    private JsonObject groupList(Req r) {
        long after = r.l("updateTime", 0);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Long> e : r.user.groupSeq.entrySet()) {
            Chat g = s.chats.get(e.getKey());
            if (e.getValue() > after) {
                boolean in = g != null && g.members.contains(r.user.id);
                JsonArray icons = new JsonArray();
                if (g != null) g.members.stream().limit(5).forEach(id -> icons.add(s.users.get(id).icon));
                data.add(o("groupId", e.getKey(), "groupName", g == null ? "" : g.name,
                        "roleId", !in ? 0 : r.user.id.equals(g.owner) ? 1 : 3, "userCount", g == null ? 0 : g.members.size(),
                        "iconList", icons));
            }
        }
        return ok("updateTime", String.valueOf(s.seq()), "data", data);
    }

    /** Without groupId: a new group of the caller and userIds ("#"-joined). With groupId: members are added. */
    private JsonObject createGroup(Req r) {
        List<String> add = new ArrayList<>();
        for (String id : r.s("userIds").split("[#,]")) {
            if (s.users.containsKey(id.trim()) && !add.contains(id.trim())) add.add(id.trim());
        }
        Chat g = group(r);
        if (g == null) {
            if (!r.s("groupId").isEmpty()) return fail(404, "no such group");
            add.remove(r.user.id);
            add.add(0, r.user.id);
            StringBuilder name = new StringBuilder();
            for (String id : add) name.append(name.length() == 0 ? "" : ", ").append(s.users.get(id).name);
            g = new Chat("g" + s.nextId(), 2, r.s("groupName").isEmpty() ? name.toString() : r.s("groupName"));
            g.owner = r.user.id;
            s.chats.put(g.id, g);
        } else if (!g.members.contains(r.user.id)) {
            return fail(202, "not a member of this group");
        }
        for (String id : add) {
            if (!g.members.contains(id)) g.members.add(id);
        }
        touchGroup(g, g.members);
        return ok("data", o("groupId", g.id));
    }

    /** The caller leaves, or the owner removes userId. */
    private JsonObject quitGroup(Req r) {
        Chat g = group(r);
        if (g == null) return fail(323, "no such group");
        String who = r.s("userId").isEmpty() ? r.user.id : r.s("userId");
        if (!who.equals(r.user.id) && !r.user.id.equals(g.owner)) return fail(403, "only the owner can remove members");
        if (!g.members.remove(who)) return fail(323, "not a member");
        List<String> touched = new ArrayList<>(g.members);
        touched.add(who);
        touchGroup(g, touched);
        return ok();
    }

    /** The owner dissolves the group; a member just leaves it. */
    private JsonObject deleteGroup(Req r) {
        Chat g = group(r);
        if (g == null || !g.members.contains(r.user.id)) return fail(323, "no such group");
        List<String> touched = new ArrayList<>(g.members);
        if (r.user.id.equals(g.owner)) {
            g.members.clear();
        } else {
            g.members.remove(r.user.id);
        }
        touchGroup(g, touched);
        return ok();
    }

    private JsonObject renameGroup(Req r) {
        Chat g = group(r);
        if (g == null || !g.members.contains(r.user.id) || r.s("groupName").trim().isEmpty()) {
            return fail(400, "no such group or empty name");
        }
        g.name = r.s("groupName").trim();
        touchGroup(g, g.members);
        return ok();
    }

    private JsonObject groupMembers(Req r) {
        Chat c = s.chats.get(r.s("groupId", "chatId"));
        if (c == null || !inChat(c, r.user)) return fail(404, "no such group");
        JsonArray data = new JsonArray();
        for (String id : chatMembers(c)) {
            User u = s.users.get(id);
            int role = c.type == 1 ? s.role(c.id, id) : id.equals(c.owner) ? 1 : 3;
            data.add(o("icon", u.icon, "userName", u.name, "roleId", role, "userId", Integer.parseInt(id),
                    "groupId", c.id, "isSelf", u == r.user ? 1 : 0));
        }
        int myRole = c.type == 1 ? s.role(c.id, r.user.id) : r.user.id.equals(c.owner) ? 1 : 3;
        return ok("userCount", data.size(), "roleId", myRole, "data", data);
    }

    private JsonObject notice(Req r) {
        Chat c = s.chats.get(r.s("chatId"));
        if (c == null || !inChat(c, r.user)) return fail(404, "no such chat");
        return c.notice == null ? fail(404, "no notice") : ok("data", c.notice);
    }

    private JsonObject saveNotice(Req r) {
        Chat c = s.chats.get(r.s("chatId"));
        if (c == null || !inChat(c, r.user) || r.s("content").trim().isEmpty()) {
            return fail(400, "no such chat or empty notice");
        }
        c.notice = o("id", s.nextId(), "icon", r.user.icon, "userName", r.user.name, "content", r.s("content").trim(),
                "createTime", Store.nowSec(), "chatId", c.id, "isRead", 0, "readUserCount", 0);
        return ok();
    }
}
