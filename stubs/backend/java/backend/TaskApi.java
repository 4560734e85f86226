// Stand-in for the app's backend server (not part of the app): gold, money, sign-ins and tasks
// (the gateweb/task/* endpoints, and the wallet's shop and ranking pages). Task definitions, sign-in rewards and the
// shop's goods come from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Store.fail;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.ok;
import static backend.Store.str;

final class TaskApi {
    private static final String P = "gateweb/task/";
    private final Store s;

    private TaskApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> m, Store store) {
        TaskApi a = new TaskApi(store);
        m.put(P + "getTaskCenterInfo", a::taskCenter);
        m.put(P + "userSign", a::sign);
        m.put(P + "taskFinish", a::finish);
        m.put(P + "getUserWallet", a::wallet);
        m.put(P + "getUserIncomeDetail", a::income);
        m.put(P + "getUserAccount", a::account);
        m.put(P + "getUserExchangeInfo", a::exchange);
        m.put(P + "getUserIsNewGold", a::newGold);
        m.put(P + "getSettingList", r -> {
            JsonObject out = ok();
            store.config.getAsJsonObject("settingList").entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return out;
        });
    }

    private JsonArray signGold() {
        return s.config.getAsJsonArray("signGold");
    }

    private JsonObject tasks() {
        return s.config.getAsJsonObject("tasks");
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    /** Consecutive sign-in days as of today (0 when the streak is broken). */
    private static int streak(User u) {
        if (u.lastSignDay.isEmpty()) return 0;
        int last = Integer.parseInt(u.lastSignDay);
        return last >= Store.day() - 1 ? u.signDays : 0;
    }

    private void earn(User u, int gold, long cents, String desc) {
        u.gold += gold;
        u.moneyCents += cents;
        u.income.add(o("desc", desc, "amount", money(Math.abs(cents)), "gold", Math.abs(gold),
                "timestamp", String.valueOf(Store.nowSec()), "isOutlay", gold < 0 || cents < 0 ? 1 : 0,
                "kind", cents != 0 ? "money" : "gold"));
    }

    private JsonObject taskCenter(Req r) {
        User u = r.user;
        JsonArray initial = new JsonArray();
        for (JsonElement e : tasks().getAsJsonArray("initial")) {
            JsonObject t = taskRow(e.getAsJsonObject());
            t.addProperty("isFinish", u.initialDone.contains(str(t, "taskId")) ? 1 : 0);
            initial.add(t);
        }
        JsonArray daily = new JsonArray();
        for (JsonElement e : tasks().getAsJsonArray("daily")) daily.add(taskRow(e.getAsJsonObject()));
        String today = String.valueOf(Store.day());
        JsonObject sign = o("id", "sign", "productId", "", "signDays", streak(u), "userId", u.id, "createTime", "",
                "updateTime", u.lastSignDay, "totalSignDays", signGold().size(), "isSign", today.equals(u.lastSignDay) ? 1 : 0,
                "reportName", "sign", "dayMonyList", signGold().toString(), "type", 2);
        return ok("maxPoint", maxPoint(), "maxPointDes", "Gold you can earn today", "domain", s.base,
                "banner", new JsonArray(), "sign", sign, "initialTaskInfo", initial, "dailyTaskInfo", daily);
    }

    private int maxPoint() {
        int max = 0;
        for (JsonElement e : tasks().getAsJsonArray("daily")) {
            JsonObject t = e.getAsJsonObject();
            max += num(t, "gold") * Math.max(1, num(t, "dailyCount"));
        }
        return max;
    }

    /** A task row as the task centre lists it (its rule from the task's definition); type 2 = the reward is gold. */
    private JsonObject taskRow(JsonObject def) {
        String id = str(def, "taskId");
        JsonObject rule = def.getAsJsonObject("rule").deepCopy();
        rule.addProperty("dailyCount", num(def, "dailyCount"));
        return o("id", id, "productId", "", "createTime", "", "updateTime", "", "taskId", id, "sort", id,
                "taskName", def.get("taskName"), "taskType", "", "taskDesc", def.get("taskDesc"), "type", 2, "amount", "0",
                "gold", num(def, "gold"), "linkType", num(def, "linkType"), "link", str(def, "link"),
                "buttonDesc", def.get("buttonDesc"), "state", "1", "reportName", "task_" + id, "rulePattern", rule.toString());
    }

    private JsonObject sign(Req r) {
        User u = r.user;
        String today = String.valueOf(Store.day());
        if (today.equals(u.lastSignDay)) return fail(400, "already signed in today");
        int days = streak(u) + 1;
        JsonArray table = signGold();
        int gold = Integer.parseInt(table.get(Math.min(days, table.size()) - 1).getAsString());
        u.signDays = days;
        u.lastSignDay = today;
        earn(u, gold, 0, "Sign-in day " + days);
        return ok("gold", gold, "signDays", days, "totalGold", u.gold);
    }

    /** Initial tasks pay once; daily tasks pay up to dailyCount times a day. */
    private JsonObject finish(Req r) {
        User u = r.user;
        String id = r.s("taskId", "task_id", "id");
        for (String kind : new String[]{"initial", "daily"}) {
            for (JsonElement e : tasks().getAsJsonArray(kind)) {
                JsonObject t = e.getAsJsonObject();
                if (!str(t, "taskId").equals(id)) continue;
                if (kind.equals("initial") && !u.initialDone.add(id)) return fail(400, "task already done");
                if (kind.equals("daily")) {
                    String key = Store.day() + "/" + id;
                    int done = u.dailyDone.getOrDefault(key, 0);
                    if (done >= Math.max(1, num(t, "dailyCount"))) return fail(400, "daily limit reached");
                    u.dailyDone.put(key, done + 1);
                }
                earn(u, num(t, "gold"), 0, str(t, "taskName"));
                return ok("gold", num(t, "gold"), "totalGold", u.gold);
            }
        }
        return fail(404, "no such task");
    }

    private long totalEarnedCents(User u) {
        long total = 0;
        for (JsonObject i : u.income) {
            if ("money".equals(str(i, "kind")) && num(i, "isOutlay") == 0) {
                total += Math.round(Double.parseDouble(str(i, "amount")) * 100);
            }
        }
        return total;
    }

    private JsonObject wallet(Req r) {
        User u = r.user;
        return ok("userId", u.id, "id", "w" + u.id, "money", money(u.moneyCents), "gold", u.gold,
                "totalMoney", money(totalEarnedCents(u)), "exchangeRate", str(s.config, "goldPerMoney"),
                "invitationCode", "INV" + u.id);
    }

    private JsonObject income(Req r) {
        JsonArray moneyList = new JsonArray();
        JsonArray goldList = new JsonArray();
        for (int i = r.user.income.size() - 1; i >= 0; i--) {
            JsonObject it = r.user.income.get(i);
            ("money".equals(str(it, "kind")) ? moneyList : goldList).add(it);
        }
        return ok("moneyList", moneyList, "goldList", goldList);
    }

    private JsonObject account(Req r) {
        User u = r.user;
        return ok("money", money(u.moneyCents), "gold", String.valueOf(u.gold), "invitation_code", "INV" + u.id,
                "jump_url", "", "recommend_url", "");
    }

    /** Turns the caller's gold into money at goldPerMoney gold for 1.00 (whole cents; the rest stays gold). */
    private JsonObject exchange(Req r) {
        User u = r.user;
        int rate = num(s.config, "goldPerMoney");
        long cents = (long) u.gold * 100 / rate;
        if (cents <= 0) return fail(400, "not enough gold to exchange");
        int gold = (int) (cents * rate / 100);
        earn(u, -gold, 0, "Exchanged for money");
        earn(u, 0, cents, "Exchanged from " + gold + " gold");
        return ok("message", "Exchanged " + gold + " gold for " + money(cents), "gold", String.valueOf(gold),
                "money", money(cents));
    }

    /** The wallet's web pages on TaskInfo.domain: the shop's goods (goodsList.html) and the gold ranking (ranking.html). */
    static String page(Store s, String path) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><ol>");
        if (path.startsWith("ranking")) {
            List<User> users = new ArrayList<>(s.users.values());
            users.removeIf(u -> u.guest);
            users.sort((a, c) -> Integer.compare(c.gold, a.gold));
            for (User u : users.subList(0, Math.min(20, users.size()))) {
                b.append("<li>").append(html(u.name)).append(" ").append(u.gold).append(" gold</li>");
            }
        } else {
            for (JsonElement e : s.config.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                b.append("<li>").append(html(str(g, "name"))).append(" ").append(str(g, "money")).append("</li>");
            }
        }
        return b.append("</ol></body></html>").toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The one-time welcome gold: isGetNewGold 0 = granted now, 1 = already had it. */
    private JsonObject newGold(Req r) {
        User u = r.user;
        if (u.newGoldTaken) return ok("isGetNewGold", 1, "gold", 0, "money", 0, "message", "");
        u.newGoldTaken = true;
        int gold = num(s.config, "newUserGold");
        earn(u, gold, 0, "Welcome gold");
        return ok("isGetNewGold", 0, "gold", gold, "money", 0, "message", "You received " + gold + " welcome gold");
    }
}
