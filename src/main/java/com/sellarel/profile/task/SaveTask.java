/*
 * Builds the request in compute. With items, the value of each item that is not a header is put
 * into one JSON object keyed by the item's key, and the object's text is sent as the values
 * parameter. With null items, values stays null. The returned question list is wrapped into a JSON
 * object under "items", and ProfileTasks.run blocks on it to give the TaskResult.
 */
package com.sellarel.profile.task;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.profile.base.ProfileHeaderItem;
import com.sellarel.profile.base.ProfileItem;
import com.sellarel.questionnaire.api.ProfileApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Loads the items of a profile form of a scheme (items null), or saves the given items' values
 * and loads them back (/api/profileEx). The answer's data holds them as "items".
 */
public class SaveTask extends BaseTask {

    private final String accountId;
    private final String scheme;
    private final List<ProfileItem> items;
    private final String otherId;
    private final boolean full;
    private final String prefix;

    public SaveTask(String accountId, String scheme, List<ProfileItem> items, String otherId,
                    boolean full, String prefix) {
        super(0);
        this.accountId = accountId;
        this.scheme = scheme;
        this.items = items;
        this.otherId = otherId;
        this.full = full;
        this.prefix = prefix;
    }

    @Override
    protected TaskResult compute(Void... params) {
        String values = null;
        if (items != null) {
            JSONObject json = new JSONObject();
            try {
                for (ProfileItem item : items) {
                    if (!(item instanceof ProfileHeaderItem)) {
                        // A null value is sent as an empty string so the key still appears; for
                        // example, key "age" with no value gives {"age":""}. If two items share a
                        // key, the later item's value replaces the earlier one.
                        json.put(item.getKey(), item.getValue() == null ? "" : item.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values = json.toString();
        }
        Observable<JsonObject> request = RetrofitManager.createApi(ProfileApi.class)
                .uploadProfileItems(accountId, otherId, scheme, values, full ? "Y" : null, prefix, null)
                .map(new Func1<List<?>, JsonObject>() {
                    @Override
                    public JsonObject call(List<?> questions) {
                        JsonObject data = new JsonObject();
                        data.add("items", new Gson().toJsonTree(questions));
                        return data;
                    }
                });
        return ProfileTasks.run(request);
    }
}
