package com.sellarel.profile.task;

import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.exception.ApiException;

import org.json.JSONObject;

import rx.Observable;

/**
 * Runs a request of a profile task on the task's thread and gives its answer as a JsonResponse:
 * the data object, or the server's error code, or 10001 when the server was not reached.
 */
final class ProfileTasks {

    private ProfileTasks() {
    }

    static JsonResponse run(Observable<?> request) {
        JsonResponse response = new JsonResponse();
        try {
            Object data = request.toBlocking().first();
            response.setData(data == null ? null : new JSONObject(data.toString()));
        } catch (ApiException e) {
            response.setCode(e.getErrorCode());
            response.setMessage(e.getErrorMessage());
        } catch (Exception e) {
            response.setCode(10001);
            response.setMessage(e.getMessage());
        }
        return response;
    }
}
