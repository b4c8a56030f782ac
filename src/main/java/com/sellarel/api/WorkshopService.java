package com.sellarel.api;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.profile.base.WorkshopItem;

import java.util.List;

import rx.Observable;

/**
 * Lists workshops and follows or unfollows one; the results arrive on the main thread.
 */
public class WorkshopService {

    private final WorkshopApi api = RetrofitManager.createApi(WorkshopApi.class);

    public Observable<List<WorkshopItem>> getWorkshops(String token, String city, String type) {
        return api.listWorkshops(token, city, type).compose(RetrofitManager.<List<WorkshopItem>>hostSchedulers());
    }

    /**
     * followed: whether the workshop is followed now; it is then unfollowed, else followed.
     */
    public Observable<TaskResult> changeFollow(String token, String workshopId, boolean followed) {
        return api.follow(token, workshopId, followed ? "Y" : null).compose(RetrofitManager.<TaskResult>hostSchedulers());
    }
}
