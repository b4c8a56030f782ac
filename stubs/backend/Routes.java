package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import static backend.BackendServer.array;
import static backend.BackendServer.copy;
import static backend.BackendServer.fields;
import static backend.BackendServer.json;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

/**
 * Part of the backend stand-in ({@link BackendServer}): the table of paths and what each computes
 * from the server's store. Kinds: "account", "rec:&lt;dataType&gt;" (measurement records, with
 * serials and tombstones "del:&lt;dataType&gt;"), "contact", "message", "notify", "order", "share",
 * "file", and one kind per catalogue or per thing the app posts.
 */
final class Routes {
    private final BackendServer s;

    Routes(BackendServer server) {
        s = server;
        account();
        sync();
        people();
        home();
        subscribe();
        hospital();
        records();
        others();
    }

    // ------------------------------------------------------------------ account

    private JsonObject shown(JsonObject account) {
        JsonObject o = copy(account);
        o.remove("password");
        o.remove("owner");
        return o;
    }

    /** Client field names (the Account's, sent as its fields) → the names the answers carry. */
    private static final String[][] ACCOUNT_NAMES = {{"headPortRait", "image"}, {"avatarUrl", "image"},
            {"realName", "realname"}, {"IDCard", "idcode"}, {"athleteType", "athletetype"}, {"pushID", "pushid"},
            {"medicine_clock", "medicationClock"}, {"medicine_push", "medicationPush"}};

    /** Takes an account's fields as the app sends them into the stored account. */
    private static void takeAccountFields(JsonObject a, JsonObject in) {
        for (String k : new String[]{"id", "accessToken", "password", "flag", "balance", "coupon", "syncid",
                "username", "deprecateUncodePw"})
            in.remove(k);
        for (String[] n : ACCOUNT_NAMES) if (in.has(n[0])) in.add(n[1], in.get(n[0]));
        for (String[] n : ACCOUNT_NAMES) if (!n[0].startsWith("medicine")) in.remove(n[0]);
        if (in.has("male")) in.addProperty("gender", Boolean.parseBoolean(str(in, "male")) ? "男" : "女");
        in.remove("male");
        String birthday = str(in, "birthday");
        if (birthday != null && birthday.matches("-?\\d+"))
            in.addProperty("birthday", java.time.Instant.ofEpochMilli(Long.parseLong(birthday))
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
        if (in.has("extsJSON")) {
            JsonElement e = json(str(in, "extsJSON"));
            if (e != null && e.isJsonObject()) in.add("exts", e);
            in.remove("extsJSON");
        }
        for (String k : in.keySet()) a.add(k, in.get(k));
    }

    private JsonObject byKey(String phone, String email) {
        for (JsonObject a : s.table("account")) {
            if (phone != null && phone.equals(str(a, "phone"))) return a;
            if (email != null && email.equals(str(a, "email"))) return a;
        }
        return null;
    }

    private JsonElement register(Req r, boolean byPhone) {
        String phone = byPhone ? r.need("phone", "mobile", "id", "account") : null;
        String email = byPhone ? r.s("email") : r.need("email", "id", "account");
        r.need("password");
        if (byKey(phone, email) != null) throw new ApiError(40500, "account exists");
        JsonObject a = new JsonObject();
        takeAccountFields(a, fields(r));
        a.addProperty("password", r.need("password"));
        if (phone != null) a.addProperty("phone", phone);
        if (email != null) a.addProperty("email", email);
        a.addProperty("username", phone != null ? phone : email);
        s.add("account", a);
        a.addProperty("syncid", a.get("id").getAsInt());
        a.addProperty("balance", 0.0);
        a.addProperty("coupon", 0);
        s.newToken(a);
        return shown(a);
    }

    /** Whether dotted version a is after b ("1.10" after "1.9"). */
    private static boolean newer(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private void account() {
        s.route("/api/version", r -> obj("apihost", r.base));
        s.route("/api/log/flush.php", r -> s.add("log", obj("log", r.need("log"), "time", now())));
        s.route("/api/checkUpdate", r -> {
            String version = r.need("version");
            JsonObject newest = null;
            for (JsonObject u : s.table("update"))
                if (newer(str(u, "version"), newest == null ? version : str(newest, "version"))) newest = u;
            JsonObject out = obj("version", newest == null ? version : str(newest, "version"));
            if (newest != null) out.add("update", obj("title", newest.get("title"), "content", newest.get("content"),
                    "buttons", newest.has("buttons") ? newest.get("buttons") : new JsonArray()));
            return out;
        });
        s.route("/api/verifyImage", r -> {
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            s.code(s.captchas(), key);
            return obj("key", key, "imageUrl", r.base + "/captcha/" + key + ".png");
        });
        s.route("/api/verify", r -> {
            String target = r.need("target");
            String checkCode = r.s("check_code");
            if (checkCode != null) {
                if (!checkCode.equals(s.smsCodes().get(target))) throw new ApiError(40200, "bad code");
                return obj("target", target, "verified", "Y");
            }
            String key = r.s("verifyid"), shown = key == null ? null : s.captchas().remove(key);
            if (shown == null || !shown.equalsIgnoreCase(r.s("verifycode") == null ? "" : r.s("verifycode")))
                throw new ApiError(40200, "bad captcha");
            boolean exists = byKey(target, target) != null;
            String checkExist = r.s("check_exist");
            if ("Y".equals(checkExist) && !exists) throw new ApiError(41800, "no such user");
            if ("N".equals(checkExist) && exists) throw new ApiError(40500, "account exists");
            s.code(s.smsCodes(), target);
            return obj("target", target, "template", r.i(0, "template"));
        });
        s.route("/api/registerByPhone", r -> register(r, true));
        s.route("/api/registerByEmail", r -> register(r, false));
        // Log in: the account's fields, identified by phone or email, checked against the password.
        s.route("/api/updateAccount", r -> {
            String phone = r.s("phone", "mobile"), email = r.s("email");
            if (phone == null && email == null) r.need("phone");
            JsonObject a = byKey(phone, email);
            if (a == null || !r.need("password").equals(str(a, "password")))
                throw new ApiError(40100, "wrong account or password");
            if (r.s("pushID") != null) a.addProperty("pushid", r.s("pushID"));
            s.newToken(a);
            return shown(a);
        });
        s.route("/api/getAccountList", r -> shown(r.account()));
        s.route("/api/requestAccountInfo", r -> {
            JsonObject a = r.account();
            s.dropToken(r.s("access_token", "accessToken", "token"));
            return obj("id", a.get("id"), "logout", "Y");
        });
        s.route("/api/profile", r -> shown(r.account()));
        BackendServer.Handler edit = r -> {
            JsonObject a = r.account();
            takeAccountFields(a, fields(r, "phone", "email", "requestType", "extras"));
            return shown(a);
        };
        s.route("/api/profileEdit", edit);
        s.route("/api/profileUpdate", edit);
        s.route("/api/updateAccountSetting", r -> {
            JsonObject a = r.account();
            // the task cards (AccountUpdateTask, type = the assignment's task id) read the answer as their assignment
            for (JsonObject t : s.owned("assignment", a))
                if (t.has("taskid") && t.get("taskid").getAsString().equals(r.need("type"))) return copy(t);
            if (!a.has("settings")) a.add("settings", new JsonObject());
            a.getAsJsonObject("settings").add(r.need("type"), obj("enabled", r.s("enabled"), "visible", r.s("visible")));
            return shown(a);
        });
        s.route("/api/babyEdit", r -> {
            JsonObject a = r.account();
            JsonElement up = json(r.need("up_data"));
            JsonObject baby = up != null && up.isJsonObject() ? up.getAsJsonObject() : new JsonObject();
            if ("Y".equals(r.s("iscreate"))) s.own("baby", a, baby);
            else {
                List<JsonObject> mine = s.owned("baby", a);
                if (mine.isEmpty()) throw new ApiError(40400, "no baby");
                for (String k : baby.keySet()) mine.get(mine.size() - 1).add(k, baby.get(k));
                baby = mine.get(mine.size() - 1);
            }
            if (baby.has("birthday")) a.add("baby_birthday", baby.get("birthday"));
            JsonArray out = new JsonArray();
            JsonObject res = copy(baby);
            res.addProperty("code", 0);
            out.add(res);
            return out;
        });
    }

    // ------------------------------------------------------------------ measurement records sync

    private String type(Req r) {
        return r.need("dataType", "datatype", "data_type", "type", "tag", "name", "email");
    }

    /** Stores uploaded records (JSON array text): a known measureuid is updated, others get a recordid. */
    private JsonArray upload(JsonObject a, String type, String packed) {
        JsonArray up = new JsonArray();
        JsonElement e = json(packed);
        if (e == null || !e.isJsonArray()) return up;
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) continue;
            JsonObject in = item.getAsJsonObject();
            String uid = str(in, "measureuid");
            List<JsonObject> same = uid == null ? new ArrayList<>()
                    : s.where("rec:" + type, o -> uid.equals(str(o, "measureuid")) && o.get("owner").equals(a.get("id")));
            JsonObject rec;
            if (!same.isEmpty()) {
                rec = same.get(0);
                for (String k : in.keySet()) if (!"recordid".equals(k)) rec.add(k, in.get(k));
            } else {
                rec = copy(in);
                s.own("rec:" + type, a, rec);
                rec.add("recordid", rec.get("id"));
            }
            rec.addProperty("uptime", now());
            rec.addProperty("serial", s.nextSerial());
            up.add(shownRecord(rec));
        }
        return up;
    }

    private JsonObject shownRecord(JsonObject rec) {
        JsonObject o = copy(rec);
        o.remove("owner");
        o.remove("serial");
        return o;
    }

    /** A service message as answered: its and its replies' createtime as the date and time the app shows. */
    private JsonObject shownMessage(JsonObject m) {
        JsonObject o = shownRecord(m);
        List<JsonObject> timed = new ArrayList<>();
        timed.add(o);
        if (o.has("reply")) for (JsonElement e : o.getAsJsonArray("reply")) timed.add(e.getAsJsonObject());
        for (JsonObject t : timed)
            t.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.get("createtime").getAsLong() * 1000)));
        return o;
    }

    private JsonArray delete(JsonObject a, String type, String ids) {
        JsonArray deleted = new JsonArray();
        if (ids == null) return deleted;
        for (String id : ids.split(",")) {
            String want = id.trim();
            for (JsonObject rec : s.owned("rec:" + type, a)) {
                if (!want.equals(str(rec, "recordid"))) continue;
                s.remove("rec:" + type, rec);
                s.own("del:" + type, a, obj("recordid", rec.get("recordid"), "serial", s.nextSerial()));
                deleted.add(want);
            }
        }
        return deleted;
    }

    private static long serialOf(JsonObject o) {
        return o.get("serial").getAsLong();
    }

    private void sync() {
        s.route("/api/requestSync", r -> {
            JsonObject a = r.account();
            String type = type(r);
            long down = r.l(0, "downSerial", "down_serial", "localDownSerial");
            int limit = r.i(100, "limit", "pageSize", "page_size");
            JsonArray up = upload(a, type, r.s("syncTag", "sync_tag", "data", "up_data"));
            List<String> justUp = new ArrayList<>();
            for (JsonElement u : up) justUp.add(str(u, "recordid"));
            List<JsonObject> newer = s.where("rec:" + type, o -> o.get("owner").equals(a.get("id"))
                    && serialOf(o) > down && !justUp.contains(str(o, "recordid")));
            newer.sort(Comparator.comparingLong(Routes::serialOf));
            JsonArray downs = new JsonArray();
            long last = down;
            for (JsonObject o : newer) {
                if (downs.size() >= limit) break;
                downs.add(shownRecord(o));
                last = serialOf(o);
            }
            JsonArray deleted = new JsonArray();
            long top = last;
            for (JsonObject d : s.owned("del:" + type, a)) if (serialOf(d) > down) deleted.add(str(d, "recordid"));
            if (downs.size() < limit) {
                // Everything newer was sent: the client is now at the newest serial of its records.
                for (JsonObject o : s.owned("rec:" + type, a)) top = Math.max(top, serialOf(o));
                for (JsonObject d : s.owned("del:" + type, a)) top = Math.max(top, serialOf(d));
            }
            return obj("down", downs, "up", up, "deleted", deleted, "down_serial", top, "up_serial", r.i(0, "upSerial"));
        });
        s.route("/api/requestDelete", r -> obj("deleted", delete(r.account(), type(r), r.s("ids", "idList", "data"))));
        // Records uploaded outside the sync (contact's records, ECG reports): answered with "up".
        s.route("/api/format", r -> {
            JsonObject a = r.account();
            return obj("up", upload(a, r.need("identityKey", "tag", "dataType"), r.s("data", "syncTag")));
        });
        // updateProfile carries two uploads under one name: (token, dataType, records...) stores
        // records and answers "up"; (token, dataType, ...) without records answers the newest as "down".
        s.route("/api/updateProfile", r -> {
            // The ten-field form carries the token as "nickname" and the data type as "email".
            boolean tenFields = r.s("accessToken") == null;
            if (tenFields) r.f.put("accessToken", r.need("nickname"));
            JsonObject a = r.account();
            String type = tenFields ? r.need("email") : r.need("name");
            String packed = r.s("phone", "data", "syncTag");
            if (packed != null && packed.startsWith("[")) return obj("up", upload(a, type, packed));
            List<JsonObject> mine = s.owned("rec:" + type, a);
            mine.sort(Comparator.comparingLong(Routes::serialOf).reversed());
            return obj("down", array(mine.isEmpty() ? mine : mine.subList(0, 1)));
        });
        // Segments of an ECG record: put-segment stores them, get-segment answers them as "root".
        s.route("/api/sixFieldRequest", r -> {
            JsonObject a = r.account();
            String op = r.s("primaryValue", "type", "action");
            String recordId = r.s("typeId", "recordId", "recordid");
            List<JsonObject> segs = s.where("segment", o -> o.get("owner").equals(a.get("id"))
                    && String.valueOf(recordId).equals(str(o, "recordid")));
            if (op != null && op.startsWith("put")) {
                JsonElement e = json(r.s("extraTwo", "data", "json"));
                JsonArray in = e != null && e.isJsonObject() && e.getAsJsonObject().has("segments")
                        ? e.getAsJsonObject().getAsJsonArray("segments") : new JsonArray();
                for (JsonElement seg : in) {
                    JsonObject o = copy(seg.getAsJsonObject());
                    o.addProperty("recordid", recordId);
                    s.own("segment", a, o);
                }
                return obj("count", in.size());
            }
            JsonArray root = new JsonArray();
            String segId = r.s("extraOne", "segmentId", "segmentid");
            for (JsonObject o : segs)
                if (segId == null || segId.equals(str(o, "segmentid"))) root.add(shownRecord(o));
            return obj("root", root);
        });
    }

    // ------------------------------------------------------------------ contacts, messages, sessions

    /** A registered user as a contact or a sender is shown (syncid = the account's id). */
    private JsonObject userCard(JsonObject a) {
        return obj("syncid", a.get("id"), "username", str(a, "username"), "nickname", str(a, "nickname"),
                "phone", str(a, "phone"), "email", str(a, "email"), "birthday", str(a, "birthday"),
                "gender", str(a, "gender"), "idcode", str(a, "idcode"), "tall", str(a, "tall"),
                "weight", str(a, "weight"), "imagefile", str(a, "image"));
    }

    private JsonObject contact(JsonObject a, String id) {
        try {
            return s.findOwned("contact", a, "syncid", id);
        } catch (ApiError e) {
            throw new ApiError(41200, e.getMessage());
        }
    }

    /** The answer of a list: {"root": [...], "count": n}, from offset on, at most limit (0 = all). */
    private JsonObject list(List<JsonObject> items, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < items.size() && (limit <= 0 || out.size() < limit); i++)
            out.add(shownRecord(items.get(i)));
        return obj("root", out, "count", items.size());
    }

    /** Client field names of a contact (saveContact, contactPersonUpdate) → the names answered. */
    private static final String[][] CONTACT_NAMES = {{"idCard", "idcode"}, {"headPortraits", "imagefile"},
            {"careFlag", "iscare"}, {"editFlag", "allowedit"}, {"gaugeFlag", "allowtest"}, {"chatFlag", "allowchat"},
            {"pushFlag", "allowpush"}, {"viewTypeFlag", "allowview"}, {"subsType", "substype"}};

    private static void takeContactFields(JsonObject c, JsonObject in) {
        in.remove("contactPersonId");
        for (String[] n : CONTACT_NAMES)
            if (in.has(n[0])) {
                in.add(n[1], in.get(n[0]));
                in.remove(n[0]);
            }
        String gender = str(in, "gender");
        if ("true".equals(gender) || "false".equals(gender)) in.addProperty("gender", "true".equals(gender) ? "男" : "女");
        for (String k : in.keySet()) c.add(k, in.get(k));
    }

    /** A message as answered: {messageid, type, data, chrono, sender{...}}. */
    private JsonObject message(JsonObject m) {
        JsonObject sender = userCard(s.find("account", "id", str(m, "from")));
        return obj("messageid", m.get("id"), "type", m.get("type"), "data", m.get("data"), "chrono", m.get("createtime"),
                "sender", sender);
    }

    /** Messages between the account and one contact of its (or the user behind it). */
    private List<JsonObject> conversation(JsonObject a, JsonObject c) {
        String me = str(a, "id"), peer = str(c, "userid"), cid = str(c, "id");
        return s.where("message", m -> (me.equals(str(m, "from")) && cid.equals(str(m, "contact")))
                || (peer != null && peer.equals(str(m, "from")) && me.equals(str(m, "to"))));
    }

    /** The account's contact for the user of id, made when the user first writes to it. */
    private JsonObject contactFor(JsonObject a, String userId) {
        for (JsonObject c : s.owned("contact", a)) if (userId.equals(str(c, "userid"))) return c;
        JsonObject c = userCard(s.find("account", "id", userId));
        c.remove("syncid");
        c.addProperty("userid", userId);
        grants(c, true);
        s.own("contact", a, c);
        c.add("syncid", c.get("id"));
        return c;
    }

    /**
     * A new contact's permissions: what the account grants it starts at nothing (ActivityCreateFriend's
     * values); what it grants the account (_fm): a person the account keeps lets it edit, measure
     * and view, a user only chats until it grants more (contactPersonRequest).
     */
    private static void grants(JsonObject c, boolean user) {
        for (String k : new String[]{"iscare", "allowedit", "allowtest", "allowchat", "allowpush"})
            if (!c.has(k)) c.addProperty(k, "N");
        if (!c.has("allowview")) c.addProperty("allowview", 0);
        if (!c.has("substype")) c.addProperty("substype", 0);
        c.addProperty("allowedit_fm", user ? "N" : "Y");
        c.addProperty("allowtest_fm", user ? "N" : "Y");
        c.addProperty("allowchat_fm", user ? "Y" : "N");
        c.addProperty("allowpush_fm", "N");
        c.addProperty("allowview_fm", user ? 0 : 2);
    }

    private void people() {
        s.route("/api/saveContact", r -> {
            JsonObject a = r.account();
            JsonObject c = new JsonObject();
            takeContactFields(c, fields(r));
            String phone = r.s("phone");
            JsonObject user = phone == null ? null : byKey(phone, phone);
            if (user != null) {
                c.addProperty("userid", user.get("id").getAsInt());
                c.addProperty("username", str(user, "username"));
                c.addProperty("nickname", str(user, "nickname"));
                c.addProperty("active", "Y");
            }
            grants(c, user != null);
            s.own("contact", a, c);
            c.add("syncid", c.get("id"));
            return shownRecord(c);
        });
        s.route("/api/getContactPersonList", r -> list(s.owned("contact", r.account()), r.i(0, "offset"), r.i(0, "limit")));
        s.route("/api/contactPersonUpdate", r -> {
            JsonObject c = contact(r.account(), r.need("contactPersonId"));
            takeContactFields(c, fields(r));
            return shownRecord(c);
        });
        // Asks the user behind a contact for a permission: granted at once for a contact that is
        // no user, else pending until that user answers the notification (requestKeyValue). The view
        // permission is granted as view type 2 (history and summary), the others as "Y".
        s.route("/api/contactPersonRequest", r -> {
            JsonObject a = r.account();
            JsonObject c = contact(a, r.need("contactPersonId"));
            String perm = r.need("relation"), value = "allowview".equals(perm) ? "2" : "Y";
            if (!c.has("userid")) {
                c.addProperty(perm + "_fm", value);
                return obj("state", "finished", "perm", perm);
            }
            JsonObject n = s.own("notify", s.find("account", "id", str(c, "userid")), obj("type", 1, "perm", perm,
                    "value", value, "remark", r.s("remark"), "contact", c.get("id"), "from", a.get("id"),
                    "sender", userCard(a)));
            n.add("messageid", n.get("id"));
            return obj("state", "pending", "perm", perm, "messageid", n.get("id"));
        });
        s.route("/api/getNotifyMessageList", r -> {
            List<JsonObject> mine = s.owned("notify", r.account());
            int max = r.i(0, "maxCount");
            return list(mine, max > 0 ? Math.max(0, mine.size() - max) : 0, 0);
        });
        // The answer (Y/N) to a notification; a granted permission reaches the asker's contact.
        s.route("/api/requestKeyValue", r -> {
            JsonObject n = s.findOwned("notify", r.account(), "messageid", r.need("type"));
            String answer = r.need("value");
            n.addProperty("accept", answer);
            JsonObject c = s.find("contact", "id", str(n, "contact"));
            if ("Y".equalsIgnoreCase(answer)) c.addProperty(str(n, "perm") + "_fm", str(n, "value"));
            return shownRecord(n);
        });
        s.route("/api/deleteContactIds", r -> {
            JsonObject a = r.account();
            JsonArray deleted = new JsonArray();
            for (String id : r.need("contactIds").split(","))
                for (JsonObject c : s.owned("contact", a))
                    if (id.trim().equals(str(c, "id"))) {
                        s.remove("contact", c);
                        deleted.add(id.trim());
                    }
            if (deleted.size() == 0) throw new ApiError(41200, "unknown contact");
            return obj("deleted", deleted);
        });
        BackendServer.Handler search = r -> {
            String key = r.need("keyword", "name");
            JsonObject user = byKey(key, key);
            if (user == null) throw new ApiError(41800, "no such user");
            return userCard(user);
        };
        s.route("/api/contactSearch", search);
        s.route("/api/queryName", search);
        // foreignId = the contact written to; its user (if any) gets the message.
        s.route("/api/sendMessage", r -> {
            JsonObject a = r.account();
            JsonObject c = contact(a, r.need("foreignId"));
            JsonObject m = s.add("message", obj("from", a.get("id"), "contact", c.get("id"), "to", c.get("userid"),
                    "type", r.i(0, "type"), "data", r.s("content")));
            if (c.has("userid")) contactFor(s.find("account", "id", str(c, "userid")), str(a, "id"));
            return message(m);
        });
        s.route("/api/getMessageList", r -> {
            JsonObject a = r.account();
            JsonObject c = contact(a, r.need("targetId1"));
            long before = r.l(Long.MAX_VALUE, "beforeId"), after = r.l(0, "afterId");
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject m : conversation(a, c)) {
                long id = m.get("id").getAsLong();
                if (id > before || id < after) continue;
                if (str(a, "id").equals(str(m, "to"))) m.addProperty("read", true);
                msgs.add(message(m));
            }
            int limit = r.i(0, "messageCursor");
            return list(limit > 0 && msgs.size() > limit ? msgs.subList(msgs.size() - limit, msgs.size()) : msgs, 0, 0);
        });
        s.route("/api/requestSessionList", r -> {
            JsonObject a = r.account();
            List<JsonObject> sessions = new ArrayList<>();
            for (JsonObject c : s.owned("contact", a)) {
                List<JsonObject> msgs = conversation(a, c);
                if (msgs.isEmpty()) continue;
                JsonObject last = msgs.get(msgs.size() - 1);
                int unread = 0;
                for (JsonObject m : msgs) if (!str(a, "id").equals(str(m, "from")) && !m.has("read")) unread++;
                sessions.add(obj("contact", shownRecord(c), "lastmessage", str(last, "data"),
                        "lasttime", last.get("createtime"), "newcount", unread));
            }
            return list(sessions, 0, 0);
        });
        // typeId = the caller's contact to drop (ContactPersonController.joinChatroom: on success the
        // app drops the chat and the contact); one not held answers 41100, which the delete screen
        // takes as done.
        s.route("/api/typedIdRequest", r -> {
            for (JsonObject c : s.owned("contact", r.account()))
                if (r.need("typeId").equals(str(c, "id"))) {
                    s.remove("contact", c);
                    return obj("deleted", r.need("typeId"));
                }
            throw new ApiError(41100, "unknown contact");
        });
    }

    // ------------------------------------------------------------------ home page, messages centre, food, mail

    private void home() {
        s.route("/api/centerMessage", r -> {
            List<JsonObject> mine = s.owned("centerMessage", r.account());
            return list(mine, r.i(0, "offset"), r.i(0, "limit")).get("root");
        });
        s.route("/api/handleInvite", r -> {
            JsonObject m = s.findOwned("centerMessage", r.account(), "messageid", r.need("messageid"));
            m.addProperty("isaccepted", r.need("isaccepted"));
            return shownRecord(m);
        });
        s.route("/api/newCount", r -> {
            String t = r.need("type");
            int n = 0;
            for (JsonObject m : s.owned("homeMessage", r.account()))
                if (t.equals(str(m, "type")) && !"Y".equals(str(m, "isread"))) n++;
            return obj("q_unread", n);
        });
        s.route("/api/serviceMessageList", r -> obj("list", array(s.owned("homeMessage", r.account()))));
        s.route("/api/upIsread", r -> {
            JsonObject m = s.findOwned("homeMessage", r.account(), "id", r.need("id"));
            m.addProperty("isread", "Y");
            return shownRecord(m);
        });
        s.route("/api/serviceAd", r -> {
            r.account();
            return array(s.table("ad"));
        });
        s.route("/api/adInfoUpload", r -> {
            r.account();
            JsonObject ad = s.find("ad", "id", r.need("id"));
            ad.addProperty("clicks", ad.has("clicks") ? ad.get("clicks").getAsInt() + 1 : 1);
            return ad;
        });
        s.route("/api/foodList", r -> {
            r.account();
            String cat = r.s("categoryid");
            if (cat == null) return array(s.table("foodCategory"));
            s.find("foodCategory", "id", cat);
            List<JsonObject> foods = s.where("food", o -> cat.equals(str(o, "categoryid")));
            return list(foods, r.i(0, "offset"), r.i(0, "limit")).get("root");
        });
        s.route("/api/foodSearch", r -> {
            r.account();
            String k = r.need("keyword");
            return array(s.where("food", o -> String.valueOf(str(o, "name")).contains(k)));
        });
        BackendServer.Handler mail = r -> {
            // quadRequest(token, receiver, subject, body) names its fields quadRequest1..4.
            if (r.s("quadRequest1") != null) r.f.put("accessToken", r.s("quadRequest1"));
            JsonObject a = r.account();
            JsonObject m = s.own("mail", a, fields(r, "quadRequest1"));
            return shownRecord(m);
        };
        s.route("/api/sendmail", mail);
        s.route("/api/quadRequest", mail);
        s.route("/api/consumeRecord", r -> {
            JsonObject a = r.account();
            JsonArray bills = new JsonArray();
            for (JsonObject o : s.owned("order", a))
                if ("Y".equals(str(o, "paid"))) bills.add(shownRecord(o));
            return obj("balance", String.format(java.util.Locale.ROOT, "%.2f", a.get("balance").getAsDouble()), "list", bills);
        });
        // Orders of the outside pay methods are kept unpaid; only BackendServer.markPaid pays one.
        // A balance payment (payType 0) is paid at once, and refused unless the balance covers it.
        s.route("/api/requestPay", r -> {
            JsonObject a = r.s("access_token", "accessToken", "token") == null ? null : r.account();
            if (r.i(0, "payType") == 0) {
                double balance = a == null ? 0 : a.get("balance").getAsDouble();
                double price = Double.parseDouble(r.need("price"));
                if (balance < price) throw new ApiError(40600, "balance too low");
                if (a != null) a.addProperty("balance", balance - price);
            }
            JsonObject o = fields(r);
            if (a == null) s.add("order", o);
            else s.own("order", a, o);
            String id = "T" + o.get("id").getAsInt();
            o.addProperty("orderid", id);
            o.addProperty("tradeId", id);
            o.addProperty("dataid", id);
            o.addProperty("signData", "orderid=" + id + "&price=" + r.s("price") + "&payType=" + r.s("payType"));
            if (r.i(0, "payType") == 1) {
                // WeChat's prepay answer, as WeChatPayBehavior reads it from sign_data: made from the
                // app's own prepay request (signData: appid, mch_id, nonce_str) and signed over its fields.
                JsonElement pre = json(r.s("signData"));
                JsonObject wx = obj("appid", str(pre, "appid"), "partnerid", str(pre, "mch_id"), "prepayid", "wx" + id,
                        "noncestr", str(pre, "nonce_str"), "timestamp", now(), "package", "Sign=WXPay");
                // The sign is the upper-cased hex of the Java hashCode of this object's JSON text.
                // WeChat Pay's real signature is different: it is an MD5 or HMAC-SHA256 digest
                // over the fields sorted as key=value pairs, with the merchant key appended. So a
                // client or SDK that checks the signature would not accept this value.
                wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()).toUpperCase(java.util.Locale.ROOT));
                o.addProperty("sign_data", wx.toString());
            }
            o.addProperty("paid", r.i(0, "payType") == 0 ? "Y" : "N");
            o.addProperty("state", r.i(0, "payType") == 0 ? 1 : 0);
            if (r.i(0, "payType") == 0) s.deliver(o);
            return shownRecord(o);
        });
    }

    // ------------------------------------------------------------------ doctor services (subscribe)

    private JsonObject service(Req r, JsonObject a) {
        return shownService(s.find("service", "serviceid", r.need("serviceid", "serviceId", "id")), a);
    }

    /** The service as the account sees it: its id as serviceid, whether it follows it, its ad picture's full address. */
    private JsonObject shownService(JsonObject o, JsonObject a) {
        JsonObject sv = copy(o);
        boolean sub = !s.where("follow", f -> f.get("owner").equals(a.get("id"))
                && str(sv, "id").equals(str(f, "serviceid"))).isEmpty();
        sv.addProperty("subscribed", sub ? "Y" : "N");
        // Whether the account has messages with the service (its home then opens on 我的消息).
        sv.addProperty("message_exist", s.owned("serviceMessage", a).stream().anyMatch(m -> str(sv, "id").equals(str(m, "serviceid"))) ? "Y" : "N");
        if (!sv.has("serviceid")) sv.add("serviceid", sv.get("id"));
        JsonElement ad = sv.get("pop_ad");
        if (String.valueOf(str(ad, "imageUrl")).startsWith("/"))
            ad.getAsJsonObject().addProperty("imageUrl", s.getBaseUrl() + str(ad, "imageUrl"));
        return sv;
    }

    private JsonArray services(JsonObject a, java.util.function.Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonObject o : s.table("service")) if (p.test(o)) out.add(shownService(o, a));
        return out;
    }

    private JsonObject notice(Req r) {
        return s.find("notice", "noticeid", r.need("noticeid"));
    }

    /** The data types of the measurement records (those of SynchronizationCacheTask). */
    private static final List<String> SYNC_TYPES = java.util.Arrays.asList("bp", "oxy", "oxyl", "et", "bs", "fh",
            "fm", "weight", "ua", "check", "up", "ecg", "df", "hd", "fhm");

    private JsonObject share(Req r, JsonObject a, String title) {
        JsonObject sh = fields(r);
        s.own("share", a, sh);
        String id = str(sh, "id");
        sh.addProperty("url", r.base + "/share/" + id);
        sh.addProperty("dataid", id);
        sh.addProperty("title", title);
        sh.addProperty("description", title);
        // the page's thumbnail picture, Base64 (ShareResult's thumb)
        sh.addProperty("thumb", java.util.Base64.getEncoder().encodeToString(picture(String.valueOf(title))));
        sh.addProperty("errcode", 0);
        sh.addProperty("code", 0);
        return shownRecord(sh);
    }

    private void subscribe() {
        s.route("/api/service2Data", r -> service(r, r.account()));
        s.route("/api/service2AddDel", r -> {
            JsonObject a = r.account();
            JsonObject sv = service(r, a);
            List<JsonObject> f = s.where("follow", o -> o.get("owner").equals(a.get("id"))
                    && str(sv, "id").equals(str(o, "serviceid")));
            if ("Y".equals(r.s("delete"))) for (JsonObject o : f) s.remove("follow", o);
            else if (f.isEmpty()) s.own("follow", a, obj("serviceid", sv.get("id"), "reason", r.s("reason")));
            return service(r, a);
        });
        BackendServer.Handler menu = r -> {
            JsonObject a = r.account();
            String sid = r.need("serviceid");
            String msgtype = r.s("msgtype"), custom = r.s("custom_serviceid");
            JsonArray out = new JsonArray();
            // A custom_serviceid below 0 (a message's face booking sends -1) names no custom item.
            for (JsonObject o : s.where("serviceMenu", o -> sid.equals(str(o, "serviceid"))
                    && (msgtype == null || msgtype.equals(str(o, "type")))
                    && (custom == null || custom.startsWith("-") || custom.equals(str(o, "custom_service_id"))))) {
                // An item is bought once a paid order of the account names it (service in data, item name in desc).
                JsonObject item = copy(o);
                String name = item.has("ext") && str(item.getAsJsonObject("ext"), "name") != null ? str(item.getAsJsonObject("ext"), "name") : str(item, "name");
                boolean bought = s.owned("order", a).stream().anyMatch(p -> "Y".equals(str(p, "paid"))
                        && sid.equals(str(json(str(p, "data")), "serviceid")) && String.valueOf(name).equals(str(p, "desc")));
                if (bought && item.has("ext")) item.getAsJsonObject("ext").addProperty("hasbuy", "Y");
                // The server's clock (seconds), which the face-to-face booking's week starts from.
                if (item.has("ext")) item.getAsJsonObject("ext").addProperty("chrono", now());
                out.add(item);
            }
            return out;
        };
        s.route("/api/serviceMenu", menu);
        s.route("/api/serviceMenu2", menu);
        s.route("/api/serviceSchedule", r -> {
            service(r, r.account());
            String sid = r.need("serviceid");
            // The service's week is the schedule of its face-to-face item.
            JsonArray out = new JsonArray();
            for (JsonObject o : s.where("serviceMenu", o -> sid.equals(str(o, "serviceid")) && "face_consult".equals(str(o, "type"))))
                if (o.has("ext") && o.getAsJsonObject("ext").has("schedule")) out.addAll(o.getAsJsonObject("ext").getAsJsonArray("schedule"));
            return out;
        });
        s.route("/api/messageOpen", r -> {
            JsonObject a = r.account();
            service(r, a);
            // The price is the service's item of that type; dataid (a shared record) is optional.
            String sid = r.need("serviceid"), type = r.need("type");
            List<JsonObject> items = s.where("serviceMenu", o -> sid.equals(str(o, "serviceid")) && type.equals(str(o, "type")));
            if (items.isEmpty()) throw new ApiError(40400, "no " + type + " item");
            JsonObject ext = items.get(0).has("ext") ? items.get(0).getAsJsonObject("ext") : new JsonObject();
            return obj("dataid", r.s("dataid"), "basic", str(ext, "basic") == null ? str(ext, "price") : str(ext, "basic"),
                    "discount", str(ext, "price"));
        });
        s.route("/api/publishNoticeLike", r -> {
            r.account();
            JsonObject n = notice(r);
            n.addProperty("likes", (n.has("likes") ? n.get("likes").getAsInt() : 0) + 1);
            n.addProperty("is_like", "Y");
            return n;
        });
        s.route("/api/serviceNoticeDetail", r -> {
            r.account();
            JsonObject n = notice(r);
            n.addProperty("views", (n.has("views") ? n.get("views").getAsInt() : 0) + 1);
            return obj("notice", n);
        });
        s.route("/api/serviceNoticeList", r -> {
            r.account();
            String sid = r.need("serviceid");
            long end = r.l(Long.MAX_VALUE, "end_time");
            List<JsonObject> ns = s.where("notice", o -> sid.equals(str(o, "serviceid")) && o.get("createtime").getAsLong() < end);
            return obj("notices", list(ns, 0, r.i(0, "limit")).get("root"));
        });
        s.route("/api/publishComment", r -> {
            JsonObject a = r.account();
            JsonObject n = notice(r);
            if (!n.has("comments")) n.add("comments", new JsonArray());
            JsonObject c = obj("commentid", n.getAsJsonArray("comments").size() + 1, "username", str(a, "nickname"),
                    "content", r.need("content"), "at_commentid", r.s("at_commentid"));
            n.getAsJsonArray("comments").add(c);
            return c;
        });
        BackendServer.Handler list = r -> {
            JsonObject a = r.account();
            String type = r.s("type"), sub = r.s("serviceType");
            // "normal" lists the account's followed services (the followed list, the home, a record to a doctor).
            boolean mine = "normal".equals(type);
            return services(a, o -> (type == null || mine || type.equals(str(o, "type")) || type.equals(str(o, "category")))
                    && (sub == null || sub.equals(str(o, "serviceType")))
                    && (!mine || !s.where("follow", f -> f.get("owner").equals(a.get("id"))
                    && str(o, "id").equals(str(f, "serviceid"))).isEmpty()));
        };
        s.route("/api/service2List", list);
        s.route("/api/getSubscribeList", r -> {
            JsonObject a = r.account();
            return obj("root", services(a, o -> !s.where("follow", f -> f.get("owner").equals(a.get("id"))
                    && str(o, "id").equals(str(f, "serviceid"))).isEmpty()));
        });
        // Ends a subscription (resourceId = the service).
        s.route("/api/twoFieldRequest", r -> {
            JsonObject a = r.account();
            String id = r.need("resourceId");
            List<JsonObject> f = s.where("follow", o -> o.get("owner").equals(a.get("id")) && id.equals(str(o, "serviceid")));
            if (f.isEmpty()) throw new ApiError(40400, "not subscribed to " + id);
            for (JsonObject o : f) s.remove("follow", o);
            return obj("serviceid", id, "deleted", "Y");
        });
        s.route("/api/serviceAccept", r -> {
            JsonObject a = r.account();
            JsonObject sv = service(r, a);
            s.own("accept", a, obj("serviceid", sv.get("id"), "isaccept", r.need("isaccept")));
            return sv;
        });
        s.route("/api/serviceSearchBanner", r -> services(r.account(), o -> o.has("bannerImage")
                && String.valueOf(r.i(0, "location")).equals(String.valueOf(o.has("location") ? o.get("location").getAsInt() : 0))));
        s.route("/api/commonService", r -> services(r.account(), o -> "Y".equals(str(o, "is_common"))));
        s.route("/api/service2Search", r -> {
            JsonObject a = r.account();
            String k = r.s("keyword"), dep = r.s("department");
            JsonArray all = services(a, o -> (k == null || String.valueOf(str(o, "title")).contains(k)
                    || String.valueOf(str(o, "description")).contains(k))
                    && (dep == null || dep.equals(str(o, "department"))
                    // 热门推荐, which the search screen lists first among the departments: the teams marked hot
                    || "热门推荐".equals(dep) && "1".equals(str(o, "isdigest"))));
            int limit = r.i(0, "limit");
            JsonArray out = new JsonArray();
            for (JsonElement e : all) if (limit <= 0 || out.size() < limit) out.add(e);
            return out;
        });
        s.route("/love/api/serviceAppend", r -> {
            JsonObject a = r.account();
            List<JsonObject> f = s.owned("follow", a);
            if (f.isEmpty()) throw new ApiError(40400, "no service followed");
            r.f.put("serviceid", str(f.get(f.size() - 1), "serviceid"));
            return obj("code", 0, "data", service(r, a));
        });
        s.route("/api/applyService", r -> {
            JsonObject a = r.account();
            return shownRecord(s.own("application", a, fields(r)));
        });
        s.route("/api/departmentList", r -> {
            r.account();
            JsonArray deps = new JsonArray();
            for (JsonObject o : s.table("service")) {
                String d = str(o, "department");
                if (d != null && !deps.contains(new com.google.gson.JsonPrimitive(d))) deps.add(d);
            }
            return obj("departmentLists", deps);
        });
        s.route("/api/faceHistory", r -> {
            JsonObject a = r.account();
            String sid = r.need("serviceid");
            JsonArray out = new JsonArray();
            for (JsonObject o : s.owned("order", a)) {
                // An order's service is in its data (JSON text), as the pay screens pack it.
                if (!sid.equals(str(json(str(o, "data")), "serviceid")) && !sid.equals(str(o, "serviceid"))) continue;
                out.add(obj("date", o.get("createtime"), "price", str(o, "price"), "content", str(o, "desc"),
                        "state", "Y".equals(str(o, "paid")) ? 1 : 0));
            }
            return out;
        });
        s.route("/api/hasFirstAsk", r -> {
            JsonObject a = r.account();
            String sid = r.need("serviceid");
            List<JsonObject> m = s.where("serviceMessage", o -> o.get("owner").equals(a.get("id")) && sid.equals(str(o, "serviceid")));
            return obj("is_exist", m.isEmpty() ? "N" : "Y", "messageid", m.isEmpty() ? null : m.get(m.size() - 1).get("id"));
        });
        s.route("/api/service2MessagePost", r -> {
            JsonObject a = r.account();
            service(r, a);
            int reply = r.i(0, "messageid");
            if (reply > 0) {
                JsonObject m = s.findOwned("serviceMessage", a, "messageid", String.valueOf(reply));
                if (!m.has("reply")) m.add("reply", new JsonArray());
                m.getAsJsonArray("reply").add(obj("username", str(a, "nickname"), "content", r.s("description"),
                        "images", r.s("attachment"), "createtime", now()));
                m.addProperty("replytime", now());
                return shownMessage(m);
            }
            JsonObject m = fields(r);
            s.own("serviceMessage", a, m);
            m.add("messageid", m.get("id"));
            m.addProperty("content", r.s("description"));
            // A new message is a question (a consult, msgtype 1); the thread shows its text from its data.
            if (!m.has("msgtype")) m.addProperty("msgtype", 1);
            m.addProperty("data", r.s("description"));
            m.addProperty("username", str(a, "nickname"));
            m.addProperty("state", 0);
            return shownMessage(m);
        });
        s.route("/api/service2Message", r -> {
            JsonObject a = r.account();
            String sid = r.s("serviceid"), type = r.s("msgtype");
            long end = r.l(Long.MAX_VALUE, "end_time");
            List<JsonObject> m = s.where("serviceMessage", o -> o.get("owner").equals(a.get("id"))
                    && (sid == null || sid.equals(str(o, "serviceid"))) && (type == null || type.equals(str(o, "msgtype")))
                    && o.get("createtime").getAsLong() < end);
            JsonArray page = new JsonArray();
            for (JsonElement e : list(m, r.i(0, "offset"), r.i(0, "limit")).getAsJsonArray("root"))
                page.add(shownMessage(e.getAsJsonObject()));
            return page;
        });
        s.route("/api/service2MessageData", r -> shownMessage(s.findOwned("serviceMessage", r.account(), "messageid", r.need("messageid"))));
        s.route("/api/serviceComment", r -> {
            JsonObject m = s.findOwned("serviceMessage", r.account(), "messageid", r.need("messageid"));
            if (r.s("comment") != null) {
                m.addProperty("comment", r.s("comment"));
                m.addProperty("iscommented", "Y");
            }
            return obj("comment", m.get("comment"));
        });
        // CommentPayload and ScoreResult are TaskResults: they are read from the envelope itself.
        s.flat("/api/serviceComment");
        s.flat("/api/profileEx");
        s.route("/api/serviceCoupon", r -> {
            JsonObject a = r.account();
            String sid = r.s("serviceid"), hist = r.s("is_history");
            long t = now();
            return array(s.where("coupon", o -> (!o.has("owner") || o.get("owner").equals(a.get("id")))
                    && (sid == null || sid.equals(str(o, "serviceid")))
                    && (hist == null || ("Y".equals(hist) == (o.has("expire") && o.get("expire").getAsLong() < t)))));
        });
        BackendServer.Handler shareUrl = r -> {
            JsonObject a = r.account();
            String type = r.need("type");
            String recordid = r.s("recordid");
            if (recordid != null && SYNC_TYPES.contains(type)) s.findOwned("rec:" + type, a, "recordid", recordid);
            if (r.s("noticeid") != null) notice(r);
            if (r.s("serviceid") != null) service(r, a);
            if (!"article".equals(type)) return share(r, a, type);
            // An article's share (InformationDetailActivity): its page as "content", the thumbnail
            // picture as "url", its title and summary.
            JsonObject art = s.find("article", "id", r.need("articleid"));
            JsonObject sh = share(r, a, str(art, "title"));
            sh.add("content", sh.get("url"));
            sh.addProperty("subtitle", str(art, "message") == null ? str(art, "title") : str(art, "message"));
            sh.add("url", sh.get("thumb"));
            return sh;
        };
        s.route("/api/recordShareUrl", shareUrl);
        s.route("/api/share", r -> share(r, r.account(), r.s("shareSummary", "summary", "title", "shareType")));
        s.route("/api/inviteService", r -> {
            JsonObject a = r.account();
            s.find("service", "serviceid", r.need("serviceTypeId", "serviceid", "id"));
            return share(r, a, r.s("shareType"));
        });
    }

    // ------------------------------------------------------------------ hospital ("/love/api", form field data)

    /** The hospital's answer: code 200 (what AddPatientFragment and the others take as success) and its data. */
    private JsonObject his(Object data) {
        return obj("code", 200, "ResultCode", 0, "msg", "", "data", data);
    }

    /** The fields of one of the stored objects, under the names the app reads. */
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    /** The numbers of an arrangement still free: the last Remain of its ResNo until one is booked. */
    private static List<Integer> freeNumbers(JsonObject rbas) {
        List<Integer> free = new ArrayList<>();
        if (rbas.has("Free")) {
            for (JsonElement e : rbas.getAsJsonArray("Free")) free.add(e.getAsInt());
        } else {
            int total = rbas.has("ResNo") ? rbas.get("ResNo").getAsInt() : 0;
            int remain = rbas.has("Remain") ? rbas.get("Remain").getAsInt() : 0;
            for (int n = Math.max(1, total - remain + 1); n <= total; n++) free.add(n);
        }
        return free;
    }

    /** The time of a number: the session's start (StartTime, else 08:00 mornings, 14:00 afternoons) plus Interval minutes (10) a number. */
    private static String slotTime(JsonObject rbas, int number) {
        String start = str(rbas, "StartTime");
        if (start == null) start = "下午".equals(str(rbas, "RBASSessionCode")) ? "14:00" : "08:00";
        int interval = rbas.has("Interval") ? rbas.get("Interval").getAsInt() : 10;
        String[] hm = start.split(":");
        int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + (number - 1) * interval;
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** The day the server opened: the shipped schedule gives its days ("Day") as days after it. */
    private final java.time.LocalDate opened = java.time.LocalDate.now();

    /** An arrangement with its date (RBASDate, yyyy-MM-dd), which the shipped schedule gives as a Day. */
    private JsonObject dated(JsonObject rbas) {
        if (!rbas.has("RBASDate")) rbas.addProperty("RBASDate", opened.plusDays(rbas.get("Day").getAsInt()).toString());
        return rbas;
    }

    private List<JsonObject> patients(String phone) {
        return s.where("patient", o -> phone.equals(str(o, "MyPhone")));
    }

    private void hospital() {
        s.route("/love/api/departmentList", r -> his(array(s.table("hisDepartment"))));
        s.route("/love/api/doctorList", r -> {
            String dept = str(r.data(), "DeptId");
            return his(array(s.where("hisDoctor", o -> dept == null || dept.equals(str(o, "DeptId")))));
        });
        s.route("/love/api/doctorFind", r -> {
            String name = str(r.data(), "DoctorName");
            if (name == null) throw new ApiError(40300, "missing field DoctorName");
            // The doctor found (HisDoctor reads one), none when no name matches.
            List<JsonObject> found = s.where("hisDoctor", o -> String.valueOf(str(o, "DoctorName")).contains(name));
            return his(found.isEmpty() ? null : found.get(0));
        });
        s.route("/love/api/arrangementList", r -> {
            String doc = str(r.data(), "DoctorId");
            s.find("hisDoctor", "DoctorId", doc);
            List<JsonObject> schedule = s.where("arrangement", o -> doc.equals(str(o, "DoctorId")));
            schedule.forEach(this::dated);
            return his(array(schedule));
        });
        s.route("/love/api/registerList", r -> {
            JsonObject rbas = s.find("arrangement", "RBASId", str(r.data(), "RBASId"));
            List<Integer> free = freeNumbers(rbas);
            StringBuilder nums = new StringBuilder(), times = new StringBuilder();
            for (int n : free) {
                if (nums.length() > 0) { nums.append(','); times.append(','); }
                nums.append(n);
                times.append(slotTime(rbas, n));
            }
            JsonObject rec = obj("RBASId", str(rbas, "RBASId"), "AvailableReg", nums.toString(),
                    "AvailableRegTimes", times.toString());
            return his(obj("ResultCode", 0, "RBAS", obj("RBASRec", rec)));
        });
        s.route("/love/api/registerDoctor", r -> {
            JsonObject d = r.data();
            JsonObject rbas = dated(s.find("arrangement", "RBASId", str(d, "RBASId")));
            List<Integer> free = freeNumbers(rbas);
            if (free.isEmpty()) throw new ApiError(40400, "no place left");
            String wanted = str(d, "AvailableRegNum");
            Integer number = wanted != null && wanted.matches("\\d+") && free.contains(Integer.valueOf(wanted))
                    ? Integer.valueOf(wanted) : free.get(0);
            free.remove(number);
            JsonArray left = new JsonArray();
            for (int n : free) left.add(n);
            rbas.add("Free", left);
            rbas.addProperty("Remain", free.size());
            JsonObject appt = copy(d);
            s.add("appointment", appt);
            appt.add("ApptId", appt.get("id"));
            appt.add("HDate", rbas.get("RBASDate"));
            appt.add("IDCard", appt.get("IdCard"));
            appt.addProperty("SeqCode", number);
            appt.addProperty("AvailableRegNum", String.valueOf(number));
            appt.addProperty("AdmitRange", slotTime(rbas, number));
            // style: 0 booked, 1 done, 2 cancelled (as the detail shows it)
            appt.addProperty("style", "0");
            appt.add("RBASData", pick(rbas, "RBASDate", "DoctorTitle", "DoctorName", "DeptName", "RBASSessionCode",
                    "AdmitAddress"));
            List<JsonObject> doctor = s.where("hisDoctor",
                    o -> String.valueOf(str(o, "DoctorId")).equals(str(rbas, "DoctorId")));
            appt.add("DoctorData", doctor.isEmpty() ? new JsonObject()
                    : pick(doctor.get(0), "GoodAt", "DoctorBigImg", "DoctorIntro", "DoctorIco"));
            JsonObject out = copy(appt);
            out.addProperty("ResultCode", "0");
            return his(out);
        });
        s.route("/love/api/patientList", r -> his(array(patients(need(r.data(), "MyPhone")))));
        s.route("/love/api/patientAdd", r -> {
            JsonObject p = copy(r.data());
            need(p, "MyPhone");
            need(p, "Name");
            // One patient of an account is the default (type 1).
            if ("1".equals(str(p, "type"))) for (JsonObject o : patients(str(p, "MyPhone"))) o.addProperty("type", 0);
            s.add("patient", p);
            return his(p);
        });
        s.route("/love/api/patientDelete", r -> {
            JsonObject d = r.data();
            JsonObject p = patient(d);
            s.remove("patient", p);
            return his(p);
        });
        s.route("/love/api/patientEdit", r -> {
            JsonObject d = r.data();
            JsonObject p = patient(d);
            if (d.has("type")) for (JsonObject o : patients(str(d, "MyPhone"))) o.addProperty("type", 0);
            for (String k : d.keySet()) if (!"id".equals(k)) p.add(k, d.get(k));
            JsonObject out = copy(p);
            out.addProperty("code", 0);
            return out;
        });
        s.route("/love/api/myRegister", r -> {
            String phone = need(r.data(), "MyPhone");
            List<JsonObject> mine = s.where("appointment", o -> phone.equals(str(o, "MyPhone")));
            int page = Math.max(1, r.i(1, "page")), per = 15, from = (page - 1) * per;
            JsonArray rows = list(mine, from, per).get("root").getAsJsonArray();
            int last = Math.max(1, (mine.size() + per - 1) / per);
            return his(obj("current_page", page, "data", rows, "from", from + 1, "to", from + rows.size(),
                    "last_page", last, "per_page", per, "total", mine.size(), "path", r.path,
                    "next_page_url", page < last ? r.path + "?page=" + (page + 1) : null,
                    "prev_page_url", page > 1 ? r.path + "?page=" + (page - 1) : null));
        });
        s.route("/love/api/detailRegister", r -> his(appointment(r.data(), "Id")));
        s.route("/love/api/cancelRegister", r -> {
            JsonObject appt = appointment(r.data(), "ApptId");
            if (!"0".equals(str(appt, "style")))
                throw new ApiError(40400, "appointment " + str(appt, "ApptId") + " is not booked");
            appt.addProperty("style", "2");
            for (JsonObject rbas : s.where("arrangement", o -> String.valueOf(str(o, "RBASId")).equals(str(appt, "RBASId"))))
            {
                List<Integer> free = freeNumbers(rbas);
                String seq = str(appt, "SeqCode");
                if (seq != null && seq.matches("\\d+") && !free.contains(Integer.valueOf(seq))) free.add(Integer.valueOf(seq));
                free.sort(null);
                JsonArray left = new JsonArray();
                for (int n : free) left.add(n);
                rbas.add("Free", left);
                rbas.addProperty("Remain", free.size());
            }
            return his(appt);
        });
        s.route("/love/api/patientSheet", r -> sheets(r, "JYSheets", "jySheet"));
        s.route("/love/api/patientJCSheet", r -> sheets(r, "JCSheets", "jcSheet"));
        s.route("/love/api/patientSheetDetail", r -> {
            JsonObject sh = s.find("jySheet", "ReqNo", need(r.data(), "ReqNo"));
            return his(obj("ResultCode", "0", "JYSheetDetails",
                    obj("JYSheetDetail", sh.has("details") ? sh.get("details") : new JsonArray())));
        });
        s.route("/love/api/patientJCSheetDetail", r -> {
            JsonObject sh = s.find("jcSheet", "ReqNo", need(r.data(), "ReqNo"));
            return his(obj("ResultCode", "0", "JCSheetDetail", pick(sh, "Description", "Impression")));
        });
        s.route("/love/api/commentShow", r -> {
            String rec = need(r.data(), "record_id");
            List<JsonObject> cs = s.where("recordComment", o -> rec.equals(str(o, "record_id")));
            List<JsonObject> asked = s.where("commentAsk", o -> rec.equals(str(o, "record_id")));
            int status = !cs.isEmpty() ? 2 : asked.isEmpty() ? 0 : 1;
            return his(obj("status", status, "comment", array(cs)));
        });
        // "1" as comment_content asks a doctor to read the record; other content is the doctor's reading.
        s.route("/love/api/commentAdd", r -> {
            JsonObject d = copy(r.data());
            need(d, "record_id");
            if ("1".equals(str(d, "comment_content"))) s.add("commentAsk", d);
            else {
                d.addProperty("comment_time", now());
                s.add("recordComment", d);
            }
            return his(d);
        });
        s.route("/love/api/commentStatus", r -> {
            JsonElement ids = r.data().get("record_id");
            JsonArray out = new JsonArray();
            List<String> want = new ArrayList<>();
            if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) want.add(e.getAsString());
            else if (ids != null) for (String x : ids.getAsString().split(",")) want.add(x.trim());
            for (String id : want) {
                boolean done = !s.where("recordComment", o -> id.equals(str(o, "record_id"))).isEmpty();
                boolean asked = !s.where("commentAsk", o -> id.equals(str(o, "record_id"))).isEmpty();
                out.add(obj("recordid", id, "comment_status", done ? 2 : asked ? 1 : 0));
            }
            return his(out);
        });
        s.route("/love/api/protocolAdd", r -> {
            JsonObject d = copy(r.data());
            need(d, "protocol_id");
            return his(s.add("protocol", d));
        });
    }

    private String need(JsonObject d, String key) {
        String v = str(d, key);
        if (v == null) throw new ApiError(40300, "missing field " + key);
        return v;
    }

    private JsonObject patient(JsonObject d) {
        String phone = need(d, "MyPhone"), id = need(d, "id");
        for (JsonObject p : patients(phone)) if (id.equals(str(p, "id"))) return p;
        throw new ApiError(40400, "unknown patient " + id);
    }

    private JsonObject appointment(JsonObject d, String key) {
        String phone = need(d, "MyPhone"), id = need(d, key);
        for (JsonObject o : s.where("appointment", o -> phone.equals(str(o, "MyPhone"))))
            if (id.equals(str(o, "ApptId"))) return o;
        throw new ApiError(40400, "unknown appointment " + id);
    }

    private JsonObject sheets(Req r, String key, String kind) {
        JsonObject d = r.data();
        String card = str(d, "IDCard"), name = str(d, "PatName");
        if (card == null && name == null) throw new ApiError(40300, "missing field IDCard");
        // Sheets checked from StartDate to EndDate (yyyy-MM-dd, CheckTime "yyyy-MM-dd HH:mm:ss").
        String from = str(d, "StartDate"), to = str(d, "EndDate");
        List<JsonObject> mine = s.where(kind, o -> ((card != null && card.equals(str(o, "IDCard")))
                || (card == null && name.equals(str(o, "PatName"))))
                && (from == null || String.valueOf(str(o, "CheckTime")).compareTo(from) >= 0)
                && (to == null || String.valueOf(str(o, "CheckTime")).compareTo(to + "~") <= 0));
        return his(obj("ResultCode", "0", "PatName", name, "PatientId", card,
                "Sex", mine.isEmpty() ? null : str(mine.get(0), "Sex"), key,
                obj(key.startsWith("JY") ? "JYSheet" : "JCSheet", array(mine))));
    }

    // ------------------------------------------------------------------ records the app posts and reads back

    private void records() {
        s.route("/api/consultModules", r -> {
            String type = r.need("type");
            return array(s.where("karteModule", o -> type.equals(str(o, "type"))));
        });
        s.route("/api/consultList", r -> {
            JsonObject a = r.account();
            String type = r.need("type");
            return array(s.where("karte", o -> o.get("owner").equals(a.get("id")) && ("0".equals(type) || type.equals(str(o, "type")))));
        });
        s.route("/api/consultAdd", r -> {
            JsonObject a = r.account();
            r.need("type");
            return shownRecord(s.own("karte", a, fields(r)));
        });
        s.route("/api/chatList", r -> {
            JsonObject a = r.account();
            String sid = r.need("serviceid");
            long end = r.l(Long.MAX_VALUE, "end_id");
            List<JsonObject> m = s.where("chat", o -> o.get("owner").equals(a.get("id")) && sid.equals(str(o, "serviceid"))
                    && o.get("id").getAsLong() < end);
            int limit = r.i(0, "limit");
            List<JsonObject> page = limit > 0 && m.size() > limit ? m.subList(m.size() - limit, m.size()) : m;
            return list(page, r.i(0, "offset"), 0).get("root");
        });
        s.route("/api/chatPost", r -> {
            JsonObject a = r.account();
            JsonObject m = fields(r);
            r.need("serviceid");
            m.add("sender", obj("nickname", str(a, "nickname"), "imagefile", str(a, "image")));
            s.own("chat", a, m);
            m.add("messageid", m.get("id"));
            return shownRecord(m);
        });
        // A favourite is listed as its article (id = the article's id), with the time it was kept.
        s.route("/api/favorite", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : s.owned("favorite", r.account())) {
                String item = str(f, "item_id");
                List<JsonObject> art = s.where("article", o -> item.equals(str(o, "id")));
                JsonObject row = art.isEmpty() ? obj("id", f.get("item_id"))
                        : pick(art.get(0), "id", "title", "cover", "serviceid", "service_name");
                row.addProperty("comment", s.where("articleComment", o -> item.equals(str(o, "article_id"))).size());
                row.addProperty("view", art.isEmpty() || !art.get(0).has("views") ? 0 : art.get(0).get("views").getAsInt());
                row.add("favorite_time", f.get("favorite_time"));
                out.add(row);
            }
            return out;
        });
        s.route("/?/favorite/ajax/update_favorite_tag/", r -> {
            JsonObject a = r.account();
            String item = r.need("item_id"), type = r.need("item_type");
            List<JsonObject> f = s.where("favorite", o -> o.get("owner").equals(a.get("id"))
                    && item.equals(str(o, "item_id")) && type.equals(str(o, "item_type")));
            JsonObject fav = f.isEmpty() ? s.own("favorite", a, obj("item_id", item, "item_type", type)) : f.get(0);
            fav.addProperty("tags", r.s("tags"));
            fav.addProperty("favorite_time", now());
            JsonObject art = s.where("article", o -> item.equals(str(o, "id"))).stream().findFirst().orElse(null);
            if (art != null) fav.add("title", art.get("title"));
            return shownRecord(fav);
        });
        s.route("/?/favorite/ajax/delete_favorite_tag/", r -> {
            JsonObject a = r.account();
            String item = r.need("item_id");
            List<JsonObject> f = s.where("favorite", o -> o.get("owner").equals(a.get("id")) && item.equals(str(o, "item_id")));
            if (f.isEmpty()) throw new ApiError(40400, "unknown favorite " + item);
            for (JsonObject o : f) s.remove("favorite", o);
            return obj("item_id", item);
        });
        s.route("/?/api/article/", r -> {
            JsonObject art = s.find("article", "id", r.need("id"));
            art.addProperty("views", (art.has("views") ? art.get("views").getAsInt() : 0) + 1);
            String id = str(art, "id");
            JsonObject reader;
            try {
                reader = r.account();
            } catch (ApiError e) {
                reader = null;
            }
            final JsonObject me = reader;
            art.addProperty("is_vote", me != null && !s.where("vote", o -> o.get("owner").equals(me.get("id")) && id.equals(str(o, "item_id"))).isEmpty() ? 1 : 0);
            art.addProperty("is_favorite", me != null && !s.where("favorite", o -> o.get("owner").equals(me.get("id")) && id.equals(str(o, "item_id"))).isEmpty() ? 1 : 0);
            return obj("article_info", art, "article_topics", new JsonArray(),
                    "comments", array(s.where("articleComment", o -> id.equals(str(o, "article_id")))));
        });
        s.route("/?/api/article/article_comments/", r -> {
            String id = str(s.find("article", "id", r.need("id")), "id");
            List<JsonObject> cs = s.where("articleComment", o -> id.equals(str(o, "article_id")));
            int page = Math.max(1, r.i(1, "page"));
            return obj("total_rows", cs.size(), "rows", list(cs, (page - 1) * 10, 10).get("root"));
        });
        s.route("/?/article/ajax/article_vote/", r -> {
            JsonObject a = r.account();
            JsonObject art = s.find("article", "id", r.need("item_id"));
            int rating = r.i(0, "rating");
            s.own("vote", a, obj("item_id", art.get("id"), "rating", rating));
            String key = rating > 0 ? "agree_count" : "against_count";
            art.addProperty(key, (art.has(key) ? art.get(key).getAsInt() : 0) + 1);
            return art;
        });
        s.route("/?/api/article/save_comment/", r -> {
            JsonObject a = r.account();
            JsonObject art = s.find("article", "id", r.need("article_id"));
            JsonObject c = obj("article_id", art.get("id"), "message", r.need("message"), "at_uid", r.s("at_uid"),
                    "user_info", obj("uid", a.get("id"), "user_name", str(a, "nickname"), "avatar_file", str(a, "image")), "uid", a.get("id"), "add_time", now());
            s.add("articleComment", c);
            c.add("comment_id", c.get("id"));
            return obj("comment_id", c.get("id"));
        });
        s.route("/api/checkList", r -> {
            String t = r.s("value_type");
            return array(s.where("checkFactor", o -> t == null || t.equals(str(o, "value_type"))));
        });
        s.route("/api/hdRecipeList", r -> array(s.owned("hdRecipe", r.account())));
        s.route("/api/hdRecipe", r -> {
            JsonObject a = r.account();
            String up = r.s("up_data");
            if (up != null) {
                JsonElement e = json(up);
                JsonObject rec = e != null && e.isJsonObject() ? e.getAsJsonObject() : obj("content", up);
                return shownRecord(s.own("hdRecipe", a, rec));
            }
            return shownRecord(s.findOwned("hdRecipe", a, "id", r.need("id")));
        });
        s.route("/api/pdRecipe", r -> {
            JsonObject a = r.account();
            List<JsonObject> mine = s.owned("pdRecipe", a);
            if (r.s("values") != null) {
                JsonElement v = json(r.s("values"));
                JsonObject rec = obj("is_retention", r.s("is_retention"), "mode", r.s("is_retention"),
                        "items", v != null && v.isJsonArray() ? v : new JsonArray());
                for (JsonObject o : mine) s.remove("pdRecipe", o);
                return shownRecord(s.own("pdRecipe", a, rec));
            }
            return mine.isEmpty() ? obj("items", new JsonArray()) : shownRecord(mine.get(0));
        });
        s.route("/api/attachment", r -> {
            JsonObject a = r.account();
            JsonObject f = s.own("file", a, obj("filename", r.need("filename"), "size", r.s("size")));
            f.addProperty("url", r.base + "/files/" + str(f, "id") + "/" + r.need("filename"));
            return shownRecord(f);
        });
        // Any multipart or form upload: the file parts are kept and served back under /files/.
        BackendServer.Handler upload = r -> {
            JsonObject a = r.account();
            if (r.files.isEmpty()) throw new ApiError(40300, "missing file");
            JsonArray out = new JsonArray();
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                JsonObject f = s.own("file", a, obj("filename", e.getKey(), "size", e.getValue().length));
                String url = r.base + "/files/" + str(f, "id") + "/" + e.getKey();
                f.addProperty("url", url);
                s.files().put(str(f, "id"), e.getValue());
                out.add(shownRecord(f));
            }
            JsonObject first = out.get(0).getAsJsonObject();
            return obj("url", first.get("url"), "id", first.get("id"), "files", out);
        };
        s.route("/api/upload", upload);
        s.route("/api/putAttachment", upload);
        s.route("/api/uploadLog", upload);
    }

    // ------------------------------------------------------------------ questionnaire, medication, tags, modules, the rest

    /** The partner apps the server knows: client id, name, the permission each asks for and its label. */
    private static final String[][] PARTNERS = {{"partner", "合作应用", "measure", "读取测量结果"}};

    private void others() {
        s.route("/api/profileEx", r -> {
            JsonObject a = r.account();
            String type = r.need("type");
            String up = r.s("up_data");
            if (up != null) s.own("answer", a, obj("type", type, "otherid", r.s("otherid"), "messageid", r.s("messageid"),
                    "date", r.s("date"), "up_data", json(up), "full", r.s("full")));
            if (r.s("date") != null) {
                double score = 0;
                for (JsonObject ans : s.where("answer", o -> o.get("owner").equals(a.get("id")) && type.equals(str(o, "type"))
                        && r.s("date").equals(str(o, "date"))))
                    score += sum(ans.get("up_data"));
                return obj("score", score == Math.rint(score) ? String.valueOf((long) score) : String.valueOf(score));
            }
            return array(s.where("question", o -> type.equals(str(o, "type"))));
        });
        s.route("/api/profileGreeting", r -> s.find("greeting", "type", r.need("type")));
        // The forms the account's plan assigns to it, and the description of one of their tasks.
        s.route("/api/assignmentList", r -> obj("assignments", array(s.owned("assignment", r.account()))));
        s.route("/api/profileDescription", r -> {
            String task = r.need("taskid");
            for (JsonObject t : s.owned("assignment", r.account()))
                if (task.equals(str(t, "taskid"))) return obj("description", t.get("description"));
            throw new ApiError(40400, "unknown task " + task);
        });
        // The health questions of a measurement type (userId = the type, type = the contact): answers
        // sent (answersJson, {profileid: value}) are kept as the contact's; the answer lists the type's
        // questions ("qaQuestion") with the values known while one is unanswered, else none.
        s.route("/api/qaHealthSubmit", r -> {
            JsonObject a = r.account();
            String qa = r.need("userId"), who = String.valueOf(r.s("type"));
            List<JsonObject> kept = s.where("qaHealth", o -> o.get("owner").equals(a.get("id"))
                    && qa.equals(str(o, "qatype")) && who.equals(str(o, "contact")));
            JsonObject values = (kept.isEmpty() ? s.own("qaHealth", a, obj("qatype", qa, "contact", who,
                    "answers", new JsonObject())) : kept.get(0)).getAsJsonObject("answers");
            JsonElement sent = json(r.s("answersJson"));
            if (sent != null && sent.isJsonObject())
                for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) values.add(e.getKey(), e.getValue());
            List<JsonObject> questions = s.where("qaQuestion", o -> qa.equals(str(o, "type")));
            JsonArray root = new JsonArray();
            if (questions.stream().anyMatch(q -> !values.has(str(q, "profileid"))))
                for (JsonObject q : questions)
                    root.add(obj("profileid", str(q, "profileid"), "value", values.get(str(q, "profileid")),
                            "description", str(q, "description")));
            return obj("root", root, "count", sent != null && sent.isJsonObject() ? sent.getAsJsonObject().size() : 0);
        });
        s.route("/api/medicineList", r -> {
            JsonObject a = r.account();
            if (r.s("id") != null) return shownRecord(s.findOwned("medicine", a, "id", r.s("id")));
            long t = now();
            boolean hist = "Y".equals(r.s("is_history")), future = "Y".equals(r.s("is_future"));
            List<JsonObject> mine = s.where("medicine", o -> o.get("owner").equals(a.get("id"))
                    && !"Y".equals(str(o, "isdelete")) && (!hist || stop(o) < t) && (hist || stop(o) >= t || future));
            if (!hist) return array(mine);
            // History comes in groups of the same stop day.
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject o : mine) groups.computeIfAbsent(String.valueOf(str(o, "stoptime")), k -> new ArrayList<>()).add(o);
            JsonArray out = new JsonArray();
            for (List<JsonObject> g : groups.values()) out.add(array(g));
            return out;
        });
        s.route("/api/medicineHandle", r -> {
            JsonObject a = r.account();
            String id = r.s("id");
            JsonObject m = id == null || "0".equals(id) || "-1".equals(id) ? s.own("medicine", a, new JsonObject())
                    : s.findOwned("medicine", a, "id", id);
            JsonObject in = fields(r, "id");
            for (String k : in.keySet()) m.add(k, in.get(k));
            if ("Y".equals(r.s("isdelete"))) s.remove("medicine", m);
            return obj("code", 0, "id", m.get("id"), "up", obj("id", m.get("id")));
        });
        s.route("/api/formatAddMedicationUrl", r -> {
            JsonObject a = r.account();
            // Kept under the names the medicine list answers with (those medicineHandle is sent).
            JsonObject in = fields(r);
            for (String[] n : new String[][]{{"medicineName", "medicinename"}, {"frequency", "freq"}, {"drugId", "drugid"},
                    {"startTime", "starttime"}, {"stopTime", "stoptime"}, {"restNum", "restnum"}, {"clock", "isclock"}, {"clock2", "isclock2"}})
                if (in.has(n[0])) in.add(n[1], in.remove(n[0]));
            // A medicine of the catalogue is answered with the specification of its drug.
            for (JsonObject d : s.where("medicineCatalog", o -> str(o, "drugid").equals(str(in, "drugid"))))
                if (!in.has("specification")) in.add("specification", d.get("specification"));
            JsonObject m = s.own("medicine", a, in);
            return obj("up", obj("id", m.get("id")));
        });
        s.route("/api/medicineSearch", r -> {
            r.account();
            String k = r.need("key");
            return array(s.where("medicineCatalog", o -> String.valueOf(str(o, "name")).contains(k)));
        });
        s.route("/api/medicineCategory", r -> {
            r.account();
            String c = r.s("category");
            if (c != null) return array(s.where("medicineCatalog", o -> c.equals(str(o, "categoryid"))));
            // No category: the catalogue's categories, one item each.
            Map<String, JsonObject> categories = new LinkedHashMap<>();
            for (JsonObject o : s.table("medicineCatalog"))
                categories.putIfAbsent(str(o, "categoryid"), obj("categoryid", o.get("categoryid"), "categoryname", o.get("categoryname")));
            return array(new ArrayList<>(categories.values()));
        });
        // The app looks the barcode up itself (the search page, download below) and sends what it
        // found as updata: the answer is the catalogue's medicines of that name.
        s.route("/api/medicineBarcode", r -> {
            r.account();
            r.need("barcode");
            String name = str(json(r.s("updata")), "name");
            return obj("code", 0, "items", array(s.where("medicineCatalog", o -> name != null && name.equals(str(o, "name")))));
        });
        // Tags of the result screens: a catalogue whose version is its size.
        s.route("/api/requestTagVersion", r -> obj("tagversion", String.valueOf(s.table("tag").size())));
        s.route("/api/requestTagList", r -> obj("tagversion", String.valueOf(s.table("tag").size()),
                "root", array(s.table("tag"))));
        // A named catalogue the app downloads whole (the rule library "rule"): its version is its size.
        s.route("/api/requestNameVersion", r -> {
            String name = r.need("name");
            return obj("version", s.table(name).size(), "root", array(s.table(name)));
        });
        // The account's chosen measuring modules: a list sent replaces them, none sent reads them.
        s.route("/api/postModules", r -> {
            JsonObject a = r.account();
            JsonElement e = json(r.s("modules", "list"));
            if (e != null && e.isJsonArray()) a.add("modules", e);
            return obj("root", a.has("modules") ? a.get("modules") : new JsonArray());
        });
        // Generic record calls of the task layer: each keeps what it is sent, and lists or counts it.
        for (String name : new String[]{"requestWithFlag", "requestWithText", "postTitledContent",
                "idRequest", "requestWithTimestamp",
                "requestByName", "typedCountRequest"}) {
            s.route("/api/" + name, r -> {
                JsonObject rec = fields(r);
                String t = r.s("access_token", "accessToken", "token");
                JsonObject a = t == null ? null : r.account();
                return shownRecord(a == null ? s.add(name, rec) : s.own(name, a, rec));
            });
        }
        // The third-party bridge. A partner's link comes whole as "userId": a partner bound to an
        // account gets that account's token and sync id; an unbound one an open code, its name and
        // the permissions it asks for, which the bind screen shows. An unknown partner is refused.
        s.route("/api/requestUserKey", r -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]client_id=([^&#]+)").matcher(r.need("userId"));
            String client = m.find() ? java.net.URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
            String[] partner = null;
            for (String[] p : PARTNERS) if (p[0].equals(client)) partner = p;
            if (partner == null) throw new ApiError(40400, "unknown partner " + client);
            List<JsonObject> bound = s.where("binding", o -> client.equals(str(o, "client_id")));
            if (!bound.isEmpty()) {
                JsonObject a = s.find("account", "id", str(bound.get(0), "owner"));
                s.newToken(a);
                return obj("access_token", a.get("access_token"), "syncid", a.get("syncid"), "nickname", a.get("nickname"),
                        "phone", a.get("phone"));
            }
            String code = java.util.UUID.randomUUID().toString().replace("-", "");
            s.add("open_code", obj("open_code", code, "client_id", client));
            JsonArray items = new JsonArray();
            items.add(obj("key", partner[2], "label", partner[3], "value", "Y"));
            return obj("open_code", code, "nickname", partner[1], "items", items);
        });
        // The bind screen: an SMS code to the phone (sent as "accessToken"), then the binding (phone,
        // code as "name", open code as "phone", the permissions as left as "email") to the phone's
        // account, made here if the phone has none (newuser "Y").
        s.route("/api/booleanRequest", r -> {
            String phone = r.need("accessToken");
            s.code(s.smsCodes(), phone);
            return obj("target", phone);
        });
        s.route("/api/requestToken", r -> {
            String phone = r.need("accessToken");
            if (!r.need("name").equals(s.smsCodes().get(phone))) throw new ApiError(40200, "bad code");
            JsonObject open = s.find("open_code", "open_code", r.need("phone"));
            JsonObject a = byKey(phone, null);
            boolean created = a == null;
            if (created) {
                a = s.add("account", obj("phone", phone, "username", phone, "balance", 0.0, "coupon", 0));
                a.addProperty("syncid", a.get("id").getAsInt());
            }
            s.own("binding", a, obj("client_id", str(open, "client_id"), "tip", json(r.s("email"))));
            s.remove("open_code", open);
            s.newToken(a);
            return obj("access_token", a.get("access_token"), "syncid", a.get("syncid"), "newuser", created ? "Y" : "N");
        });
        s.route("/api/checkExistence", r -> {
            JsonObject a = r.account();
            String name = r.need("name"), key = r.need("key");
            boolean exists = byKey(key, key) != null
                    || !s.where(name, o -> o.toString().contains("\"" + key + "\"") && a.get("id").equals(o.get("owner"))).isEmpty();
            return obj("is_exist", exists ? "Y" : "N");
        });
        s.route("/api/countByName", r -> obj("count", s.table(r.need("name")).size()));
        s.route("/api/filteredQuery", r -> {
            String name = r.need("name");
            long start = r.l(0, "start"), end = r.l(Long.MAX_VALUE, "end");
            return obj("root", array(s.where(name, o -> o.get("createtime").getAsLong() >= start
                    && o.get("createtime").getAsLong() <= end)));
        });
    }

    private long stop(JsonObject o) {
        String v = str(o, "stoptime");
        try {
            // "0000-00-00": no end date.
            return v == null || v.startsWith("0000") ? Long.MAX_VALUE : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return java.time.LocalDate.parse(v.substring(0, 10)).atStartOfDay().toEpochSecond(java.time.ZoneOffset.UTC) + 86400;
        }
    }

    private double sum(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.isJsonPrimitive()) {
            try {
                return e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : 0;
            } catch (NumberFormatException x) {
                return 0;
            }
        }
        double t = 0;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) t += sum(x);
        else for (String k : e.getAsJsonObject().keySet()) t += sum(e.getAsJsonObject().get(k));
        return t;
    }

    // ------------------------------------------------------------------ files, captcha pictures, share and help pages

    byte[] download(Req r) {
        BackendServer server = s;
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/captcha/")) {
            String code = server.captchaCode(parts[2].replace(".png", ""));
            return code == null ? null : picture(code);
        }
        if (r.path.startsWith("/share/")) {
            for (JsonObject sh : server.table("share"))
                if (parts.length > 2 && parts[2].equals(str(sh, "id")))
                    return ("<html><body><h1>" + escape(str(sh, "title")) + "</h1><pre>" + escape(shownRecord(sh).toString())
                            + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
            return null;
        }
        if (r.path.startsWith("/knowledge/") || r.path.startsWith("/wx-page/")) {
            // the help pages of a measurement kind (picture and video guide) and its reference page
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("/(?:knowledge|wx-page)/(?:help/([a-z0-9]+)/(index|video)|([a-z0-9]+))\\.html").matcher(r.path);
            if (!m.matches()) return null;
            String kind = m.group(1) != null ? m.group(1) : m.group(3);
            String title = m.group(3) != null ? "测量知识" : "index".equals(m.group(2)) ? "图文指导" : "视频指导";
            return ("<html><head><meta charset=\"utf-8\"><title>" + kind + "</title></head><body><h1>" + kind + " " + title
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (r.path.equals("/searchResult2.aspx")) {
            // The medicine search site's result page for a barcode, as MedicineSearchScraper reads it.
            for (JsonObject m : server.table("medicineCatalog"))
                if (r.f.get("keyword") != null && r.f.get("keyword").equals(str(m, "barcode")))
                    return ("<html><body><dl class=\"p-info\"><dd>" + escape(str(m, "barcode")) + "</dd><dd>" + escape(str(m, "name"))
                            + "</dd><dd>" + escape(str(m, "specification")) + "</dd></dl><dl class=\"p-supplier\"><dd>"
                            + escape(str(m, "trademark")) + "</dd></dl><a id=\"repList_ctl00_firmLink\">" + escape(str(m, "company"))
                            + "</a></body></html>").getBytes(StandardCharsets.UTF_8);
            return null;
        }
        // the pictures the shipped catalogues name (a service's ad): /files/ad/<word>.png
        if (r.path.startsWith("/files/ad/") && parts.length > 3) return picture(parts[3].replace(".png", ""));
        return parts.length > 2 ? server.files().get(parts[2]) : null;
    }

    /** PUT <file url minus its name>/<start>,<count>: appends a chunk to the attachment. */
    void putChunk(Req r) {
        BackendServer server = s;
        String id = r.path.split("/")[2];
        server.find("file", "id", id);
        byte[] old = server.files().getOrDefault(id, new byte[0]);
        byte[] all = java.util.Arrays.copyOf(old, old.length + r.body.length);
        System.arraycopy(r.body, 0, all, old.length, r.body.length);
        server.files().put(id, all);
    }

    private String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private byte[] picture(String code) {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
