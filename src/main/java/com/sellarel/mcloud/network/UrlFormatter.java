/*
 * Turns each API call into a form POST to the server's /api/ endpoint of that name, waits for the
 * answer on the calling thread and returns it as a JsonResponse. Every named method passes
 * name/value pairs to post. post feeds each value through addField to choose its text form, then
 * sends the form with one shared OkHttp client. The base URL and client come from load, which post
 * repeats whenever either is missing. Timeouts and other I/O failures come back as responses
 * carrying CODE_TIMEOUT or CODE_NETWORK and the exception's message.
 */
package com.sellarel.mcloud.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.network.JsonResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The task layer's requests. Each method sends a form POST to {@code <base URL>/api/<method name>}
 * with one field per argument, named after the parameter, and blocks until the server's answer
 * {"errno":..,"err":..,"data":..} is read. Called from the tasks' background threads.
 */
public class UrlFormatter {

    private static final String TAG = "UrlFormatter";

    /** No connection to the server. */
    public static final int CODE_NETWORK = 10001;
    /** The server's answer could not be read. */
    public static final int CODE_SERVER = 10005;
    /** The server did not answer in time. */
    public static final int CODE_TIMEOUT = 10006;

    /**
     * Created on demand by init or getInstance and dropped by release. A later getInstance then
     * builds a new instance with its own client, while callers still holding the old one keep
     * using it.
     */
    private static UrlFormatter instance;

    /**
     * Shared by the Gson date format and by addField, so dates sent directly and dates inside
     * serialized objects take the same form.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Serializes lists, maps, arrays and objects for addField; its date format applies to Date
     * members met during that serialization.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();
    private OkHttpClient client;
    /**
     * Read from EnvironmentConfig on each load; post and putAttachment call load again while it is
     * null.
     */
    private String baseUrl;

    private UrlFormatter() {
    }

    /**
     * Unlike getInstance, init reloads the base URL even when the instance already exists, so
     * calling it again picks up a changed environment.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UrlFormatter();
        }
        instance.load();
    }

    public static synchronized UrlFormatter getInstance() {
        if (instance == null) {
            instance = new UrlFormatter();
            instance.load();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Reads the server's address from the settings and makes the HTTP client.
     */
    public void load() {
        // The client is built only once per instance, and later loads refresh just the base URL.
        // Each of connect, read and write waits at most 10 seconds.
        baseUrl = EnvironmentConfig.getBaseUrl();
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * The absolute URL of a server page: the base URL followed by the path, formatted with the
     * arguments.
     */
    public static String format(String path, Object... args) {
        // Reads the base URL directly, so it works without an instance. With no arguments the path
        // is appended untouched, so a literal % survives. With arguments, format("/page/%d", 7)
        // yields the base URL followed by /page/7.
        return EnvironmentConfig.getBaseUrl() + (args == null || args.length == 0 ? path : String.format(path, args));
    }

    private JsonResponse post(String method, Object... fields) {
        // Reloads when load found no base URL before, so a URL that becomes available later is
        // picked up.
        if (client == null || baseUrl == null) {
            load();
        }
        FormBody.Builder form = new FormBody.Builder();
        // Fields alternate name and value, and the check i + 1 < length stops before a trailing
        // name with no value. Six elements give three fields, at i = 0, 2 and 4; no elements give
        // an empty form.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            addField(form, (String) fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder()
                .url(baseUrl + "/api/" + method)
                .post(form.build())
                .build();
        JsonResponse result;
        // try-with-resources closes the response and its body on every path, including a failed
        // parse.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A missing body is parsed as an empty string. The HTTP status code is not consulted;
            // whatever text arrives goes to JsonResponse.parse.
            result = JsonResponse.parse(body == null ? "" : body.string());
        } catch (SocketTimeoutException e) {
            result = failure(CODE_TIMEOUT, e);
        } catch (IOException e) {
            result = failure(CODE_NETWORK, e);
        }
        // Logs only the method name and the result code, not the form fields.
        FrameworkLog.logDebug(TAG, method + " -> " + result.getCode());
        return result;
    }

    /**
     * Sends an attachment (a recording, a photo) as a multipart upload under its upload name; the
     * answer carries the file's url.
     */
    public JsonResponse putAttachment(String accessToken, String fileName, java.io.File file) {
        // Follows the same reload rule as post.
        if (client == null || baseUrl == null) {
            load();
        }
        // Unlike post, a null token is sent as an empty access_token field rather than left out,
        // and the field names here use underscores or lower case. The file part is read from disk
        // as the request is written, typed application/octet-stream, under fileName.
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("access_token", accessToken == null ? "" : accessToken)
                .addFormDataPart("filename", fileName)
                .addFormDataPart("file", fileName,
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(baseUrl + "/api/putAttachment").post(body).build();
        // The answer is read exactly as in post, but no log line is written.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody answer = response.body();
            return JsonResponse.parse(answer == null ? "" : answer.string());
        } catch (SocketTimeoutException e) {
            return failure(CODE_TIMEOUT, e);
        } catch (IOException e) {
            return failure(CODE_NETWORK, e);
        }
    }

    /**
     * Builds an answer carrying only the code and the exception's message, which may be null. It
     * sets no data, so callers must check the code before reading data.
     */
    private static JsonResponse failure(int code, Exception e) {
        JsonResponse result = new JsonResponse();
        result.setCode(code);
        result.setMessage(e.getMessage());
        return result;
    }

    /**
     * Plain values go as text, dates as yyyy-MM-dd, lists and arrays as JSON text, and other
     * objects (an Account, an Order...) as one field for each of theirs.
     */
    private void addField(FormBody.Builder form, String name, Object value) {
        // A null value adds nothing, so the server sees the field as absent rather than empty.
        // This is how the many optional arguments of the methods below are dropped.
        if (value == null) {
            return;
        }
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            // Uses the value's own string form: 36.5f becomes 36.5, true becomes true, and an enum
            // becomes its toString result.
            form.add(name, String.valueOf(value));
        } else if (value instanceof Date) {
            // Makes a new formatter per call, since SimpleDateFormat keeps mutable state and post
            // runs on several task threads. Locale.CHINA fixes the digits, and the time of day is
            // not sent.
            form.add(name, new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format((Date) value));
        } else if (value instanceof Collection || value instanceof Map || value.getClass().isArray()) {
            // Checked before the general object case, so a list goes as one JSON field; for
            // example, a String array of a and b goes as ["a","b"].
            form.add(name, gson.toJson(value));
        } else {
            // Any other object is flattened: each non-null member becomes its own form field,
            // named after the member, and the name argument is not sent. Nested objects and arrays
            // go as JSON text. FormBody keeps duplicates, so a member named like another argument
            // is sent twice.
            JsonElement tree = gson.toJsonTree(value);
            if (!tree.isJsonObject()) {
                // A value that Gson renders as a primitive or an array still goes under the given
                // name; a primitive goes as its bare text, without quotes.
                form.add(name, tree.isJsonPrimitive() ? tree.getAsString() : tree.toString());
                return;
            }
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) tree).entrySet()) {
                JsonElement field = entry.getValue();
                // Null members are skipped, just as null arguments are.
                if (field.isJsonNull()) {
                    continue;
                }
                form.add(entry.getKey(), field.isJsonPrimitive() ? field.getAsString() : field.toString());
            }
        }
    }

    /**
     * The account's members become top-level fields; no field is named account.
     */
    public JsonResponse updateAccount(Account account) {
        return post("updateAccount", "account", account);
    }

    /**
     * Floats go as decimal text and null measurements are left out, so a one-value measure sends
     * only value1.
     */
    public JsonResponse uploadMeasureData(String accessToken, Integer accountId, String type, Float value1, Float value2, Float value3, Float value1Avg, Integer duration, Integer measureState, Boolean pretreatment, Integer abnormal) {
        return post("uploadMeasureData", "accessToken", accessToken, "accountId", accountId, "type", type, "value1", value1, "value2", value2, "value3", value3, "value1Avg", value1Avg, "duration", duration, "measureState", measureState, "pretreatment", pretreatment, "abnormal", abnormal);
    }

    public JsonResponse requestAccountInfo(String accessToken) {
        return post("requestAccountInfo", "accessToken", accessToken);
    }

    public JsonResponse getAccountList(String accessToken, Integer sessionType) {
        return post("getAccountList", "accessToken", accessToken, "sessionType", sessionType);
    }

    /**
     * The account is flattened into its own fields next to accessToken, and extras goes as one
     * JSON array.
     */
    public JsonResponse profileUpdate(String accessToken, Integer requestType, Account account, String[] extras) {
        return post("profileUpdate", "accessToken", accessToken, "requestType", requestType, "account", account, "extras", extras);
    }

    /**
     * Uses the same endpoint as the overload below. The two differ only in which fields they send,
     * and only this one carries accessToken.
     */
    public JsonResponse updateProfile(String accessToken, String name, String phone, Integer gender, Long timestamp, Integer level) {
        return post("updateProfile", "accessToken", accessToken, "name", name, "phone", phone, "gender", gender, "timestamp", timestamp, "level", level);
    }

    public JsonResponse updateProfile(String nickname, String email, String avatarUrl, String mobile, Integer birthYear, Integer gender, Integer height, Integer weight, String signature, Integer age) {
        return post("updateProfile", "nickname", nickname, "email", email, "avatarUrl", avatarUrl, "mobile", mobile, "birthYear", birthYear, "gender", gender, "height", height, "weight", weight, "signature", signature, "age", age);
    }

    /**
     * The birthday goes as yyyy-MM-dd, and male goes as true or false text.
     */
    public JsonResponse registerByPhone(String phone, String tag, String password, String nickname, Boolean male, Date birthday, String location) {
        return post("registerByPhone", "phone", phone, "tag", tag, "password", password, "nickname", nickname, "male", male, "birthday", birthday, "location", location);
    }

    public JsonResponse registerByEmail(String email, String tag, String password, String nickname, Boolean male, Date birthday, String location) {
        return post("registerByEmail", "email", email, "tag", tag, "password", password, "nickname", nickname, "male", male, "birthday", birthday, "location", location);
    }

    /**
     * Modules go as one JSON array field, serialized by the shared Gson.
     */
    public JsonResponse postModules(String accessToken, List<?> modules, Integer typeId) {
        return post("postModules", "accessToken", accessToken, "modules", modules, "typeId", typeId);
    }

    public JsonResponse qaHealthSubmit(String accessToken, String userId, String answersJson, Integer type, String flag, String extra) {
        return post("qaHealthSubmit", "accessToken", accessToken, "userId", userId, "answersJson", answersJson, "type", type, "flag", flag, "extra", extra);
    }

    public JsonResponse getSubscribeList(String accessToken) {
        return post("getSubscribeList", "accessToken", accessToken);
    }

    public JsonResponse twoFieldRequest(String accessToken, Integer resourceId) {
        return post("twoFieldRequest", "accessToken", accessToken, "resourceId", resourceId);
    }

    public JsonResponse getContactPersonList(String accessToken, Integer offset, Integer limit) {
        return post("getContactPersonList", "accessToken", accessToken, "offset", offset, "limit", limit);
    }

    /**
     * Each Object argument takes addField's route for its runtime type: a String as text, a Date
     * as yyyy-MM-dd, a bean flattened into its members.
     */
    public JsonResponse saveContact(String accessToken, Object remark, Object phone, Object idCard, Object location, Object headPortraits, Object gender, Integer flag) {
        return post("saveContact", "accessToken", accessToken, "remark", remark, "phone", phone, "idCard", idCard, "location", location, "headPortraits", headPortraits, "gender", gender, "flag", flag);
    }

    public JsonResponse contactPersonRequest(String accessToken, Object contactPersonId, String relation, String remark) {
        return post("contactPersonRequest", "accessToken", accessToken, "contactPersonId", contactPersonId, "relation", relation, "remark", remark);
    }

    public JsonResponse contactPersonUpdate(String accessToken, String contactPersonId, String remark, String careFlag, String editFlag, String gaugeFlag, String chatFlag, String pushFlag, String viewTypeFlag, Integer subsType, String tags) {
        return post("contactPersonUpdate", "accessToken", accessToken, "contactPersonId", contactPersonId, "remark", remark, "careFlag", careFlag, "editFlag", editFlag, "gaugeFlag", gaugeFlag, "chatFlag", chatFlag, "pushFlag", pushFlag, "viewTypeFlag", viewTypeFlag, "subsType", subsType, "tags", tags);
    }

    public JsonResponse deleteContactIds(String accessToken, String description, String name, String contactIds) {
        return post("deleteContactIds", "accessToken", accessToken, "description", description, "name", name, "contactIds", contactIds);
    }

    public JsonResponse contactSearch(String keyword, String accessToken) {
        return post("contactSearch", "keyword", keyword, "accessToken", accessToken);
    }

    public JsonResponse typedIdRequest(String accessToken, String typeId, Integer count) {
        return post("typedIdRequest", "accessToken", accessToken, "typeId", typeId, "count", count);
    }

    public JsonResponse typedCountRequest(String accessToken, Integer typeId, Integer count) {
        return post("typedCountRequest", "accessToken", accessToken, "typeId", typeId, "count", count);
    }

    public JsonResponse getMessageList(String accessToken, Long targetId1, Long targetId2, Integer beforeId, Integer afterId, Integer messageCursor, Integer legacyFlag) {
        return post("getMessageList", "accessToken", accessToken, "targetId1", targetId1, "targetId2", targetId2, "beforeId", beforeId, "afterId", afterId, "messageCursor", messageCursor, "legacyFlag", legacyFlag);
    }

    public JsonResponse sendMessage(String accessToken, Long foreignId, Long interlocutorId, Integer type, String content) {
        return post("sendMessage", "accessToken", accessToken, "foreignId", foreignId, "interlocutorId", interlocutorId, "type", type, "content", content);
    }

    /**
     * includeOld goes as true or false text and is left out when null.
     */
    public JsonResponse requestSessionList(String accessToken, Long startId, Long endId, Boolean includeOld) {
        return post("requestSessionList", "accessToken", accessToken, "startId", startId, "endId", endId, "includeOld", includeOld);
    }

    public JsonResponse getNotifyMessageList(String accessToken, Integer maxCount, Object beforeId, Object afterId) {
        return post("getNotifyMessageList", "accessToken", accessToken, "maxCount", maxCount, "beforeId", beforeId, "afterId", afterId);
    }

    public JsonResponse requestKeyValue(String accessToken, Integer type, String value, String extra) {
        return post("requestKeyValue", "accessToken", accessToken, "type", type, "value", value, "extra", extra);
    }

    public JsonResponse requestTagList(String accessToken, String tagVersion) {
        return post("requestTagList", "accessToken", accessToken, "tagVersion", tagVersion);
    }

    /**
     * Takes no arguments, so the POST carries an empty form.
     */
    public JsonResponse requestTagVersion() {
        return post("requestTagVersion");
    }

    /**
     * Uses a field named token, not accessToken as most other calls do.
     */
    public JsonResponse requestSync(String token, String dataType, String syncTag, Integer upSerial, Long downSerial, Integer limit) {
        return post("requestSync", "token", token, "dataType", dataType, "syncTag", syncTag, "upSerial", upSerial, "downSerial", downSerial, "limit", limit);
    }

    public JsonResponse requestDelete(String token, String dataType, String ids) {
        return post("requestDelete", "token", token, "dataType", dataType, "ids", ids);
    }

    public JsonResponse inviteService(String accessToken, String shareType, Integer serviceTypeId) {
        return post("inviteService", "accessToken", accessToken, "shareType", shareType, "serviceTypeId", serviceTypeId);
    }

    public JsonResponse share(String accessToken, String shareType, String shareImageUrl, String shareSummary, String shareLink, Integer primaryId, Integer secondaryId, Integer shareSourceId, String shareTitle, Integer shareExtraId, String shareDescription, Integer shareFlag, String shareNote) {
        return post("share", "accessToken", accessToken, "shareType", shareType, "shareImageUrl", shareImageUrl, "shareSummary", shareSummary, "shareLink", shareLink, "primaryId", primaryId, "secondaryId", secondaryId, "shareSourceId", shareSourceId, "shareTitle", shareTitle, "shareExtraId", shareExtraId, "shareDescription", shareDescription, "shareFlag", shareFlag, "shareNote", shareNote);
    }

    /**
     * Uses the same endpoint as the shorter overload; the extra shareOptionId, articleId, noticeId
     * and customServiceId fields are sent only when non-null.
     */
    public JsonResponse share(String accessToken, String shareType, String shareImageUrl, String shareSummary, String shareLink, Integer primaryId, Integer secondaryId, Integer shareSourceId, String shareTitle, Integer shareExtraId, Integer shareOptionId, String shareDescription, Integer shareFlag, String shareNote, Integer articleId, Integer noticeId, Integer customServiceId) {
        return post("share", "accessToken", accessToken, "shareType", shareType, "shareImageUrl", shareImageUrl, "shareSummary", shareSummary, "shareLink", shareLink, "primaryId", primaryId, "secondaryId", secondaryId, "shareSourceId", shareSourceId, "shareTitle", shareTitle, "shareExtraId", shareExtraId, "shareOptionId", shareOptionId, "shareDescription", shareDescription, "shareFlag", shareFlag, "shareNote", shareNote, "articleId", articleId, "noticeId", noticeId, "customServiceId", customServiceId);
    }

    public JsonResponse booleanRequest(String accessToken, String rUrl, Boolean pColumn, String contactId) {
        return post("booleanRequest", "accessToken", accessToken, "rUrl", rUrl, "pColumn", pColumn, "contactId", contactId);
    }

    public JsonResponse requestWithFlag(String accessToken, Integer firstId, Boolean flagValue, Integer secondId) {
        return post("requestWithFlag", "accessToken", accessToken, "firstId", firstId, "flagValue", flagValue, "secondId", secondId);
    }

    public JsonResponse requestWithText(String accessToken, Integer firstId, String text, Integer secondId) {
        return post("requestWithText", "accessToken", accessToken, "firstId", firstId, "text", text, "secondId", secondId);
    }

    public JsonResponse quadRequest(String quadRequest1, String quadRequest2, String quadRequest3, String quadRequest4) {
        return post("quadRequest", "quadRequest1", quadRequest1, "quadRequest2", quadRequest2, "quadRequest3", quadRequest3, "quadRequest4", quadRequest4);
    }

    /** Sent under the signed-in account's token (feedback has an author). */
    public JsonResponse postTitledContent(String title, String content, Integer priority) {
        // With no signed-in account the token is null, and the field is left out of the form.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        return post("postTitledContent", "accessToken", account == null ? null : account.getAccessToken(), "title", title,
                "content", content, "priority", priority);
    }

    public JsonResponse requestByName(String name) {
        return post("requestByName", "name", name);
    }

    public JsonResponse requestToken(String accessToken, String name, String phone, String email) {
        return post("requestToken", "accessToken", accessToken, "name", name, "phone", phone, "email", email);
    }

    public JsonResponse requestUserKey(String accessToken, String userId, String key) {
        return post("requestUserKey", "accessToken", accessToken, "userId", userId, "key", key);
    }

    public JsonResponse updateAccountSetting(String accessToken, Integer type, Boolean enabled, Boolean visible) {
        return post("updateAccountSetting", "accessToken", accessToken, "type", type, "enabled", enabled, "visible", visible);
    }

    public JsonResponse sixFieldRequest(String accessToken, String primaryValue, String secondaryValue, Integer typeId, String extraOne, String extraTwo) {
        return post("sixFieldRequest", "accessToken", accessToken, "primaryValue", primaryValue, "secondaryValue", secondaryValue, "typeId", typeId, "extraOne", extraOne, "extraTwo", extraTwo);
    }

    public JsonResponse idRequest(String accessToken, String googleToken, Integer type) {
        return post("idRequest", "accessToken", accessToken, "googleToken", googleToken, "type", type);
    }

    public JsonResponse checkExistence(String accessToken, String name, String key) {
        return post("checkExistence", "accessToken", accessToken, "name", name, "key", key);
    }

    public JsonResponse countByName(String name, Integer limit) {
        return post("countByName", "name", name, "limit", limit);
    }

    public JsonResponse filteredQuery(String name, Integer start, Integer end, Integer status, Integer category, Boolean enabled) {
        return post("filteredQuery", "name", name, "start", start, "end", end, "status", status, "category", category, "enabled", enabled);
    }

    public JsonResponse queryName(String name) {
        return post("queryName", "name", name);
    }

    public JsonResponse requestNameVersion(String name, Integer version) {
        return post("requestNameVersion", "name", name, "version", version);
    }

    public JsonResponse requestWithTimestamp(String name, Long timestamp) {
        return post("requestWithTimestamp", "name", name, "timestamp", timestamp);
    }

    /**
     * The order is flattened into its members; no field named order is sent.
     */
    public JsonResponse requestPay(Object order) {
        return post("requestPay", "order", order);
    }

    /**
     * Date start and stop times go as yyyy-MM-dd; other types follow addField's rules.
     */
    public JsonResponse formatAddMedicationUrl(String accessToken, Object medicineName, Object frequency, Object setting, Object unit, Object clock, Object clock2, Object drugId, Object startTime, Object stopTime, Object restNum, Object specification) {
        return post("formatAddMedicationUrl", "accessToken", accessToken, "medicineName", medicineName, "frequency", frequency, "setting", setting, "unit", unit, "clock", clock, "clock2", clock2, "drugId", drugId, "startTime", startTime, "stopTime", stopTime, "restNum", restNum, "specification", specification);
    }

    /**
     * A six-argument call on an instance whose first three arguments are Strings binds here rather
     * than to the static varargs format, since Java tries non-varargs overloads first.
     */
    public JsonResponse format(String accessToken, String identityKey, String data, Object contactPersonId, Object startTime, Object endTime) {
        return post("format", "accessToken", accessToken, "identityKey", identityKey, "data", data, "contactPersonId", contactPersonId, "startTime", startTime, "endTime", endTime);
    }

    /**
     * Asks whether a newer version than this one is out; the answer's data holds the prompt to
     * show under "update" (title, content, buttons), or nothing.
     */
    public JsonResponse checkUpdate(String version) {
        return post("checkUpdate", "version", version);
    }
}
