/*
 * Wraps three form-encoded POST endpoints for records and their modules as RxJava Observables.
 * Each static method builds the service through RetrofitManager.createApi and applies
 * RetrofitManager.hostSchedulers before returning the stream, so callers only subscribe. Retrofit
 * sends nothing until a subscriber attaches.
 */
package com.sellarel.cloud.karte.api;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

public class KarteApi {

    public static Observable<List<Karte>> getKartes(String version, int count) {
        // Arguments are passed in order, so version fills the access_token field and count fills
        // the type field.
        return RetrofitManager.createApi(KarteService.class)
                .fetchKartes(version, count)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<TaskResult> saveKarte(String content, String dateTime, int resType, String moduleCode, String category) {
        // The five values map in order onto access_token, date, type, content and attachment.
        return RetrofitManager.createApi(KarteService.class)
                .addKarte(content, dateTime, resType, moduleCode, category)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<List<KarteModule>> getKarteModules(int resType, boolean onlyGet) {
        // The boolean is sent as "Y" or "N" in the full field.
        return RetrofitManager.createApi(KarteService.class)
                .fetchModules(resType, onlyGet ? "Y" : "N")
                .compose(RetrofitManager.hostSchedulers());
    }

    /**
     * 病历接口
     * 
     */
    public interface KarteService {
    
        @FormUrlEncoded
        @POST("/api/consultModules")
        Observable<List<KarteModule>> fetchModules(@Field("type") int type, @Field("full") String full);
    
        @FormUrlEncoded
        @POST("/api/consultList")
        Observable<List<Karte>> fetchKartes(@Field("access_token") String accessToken, @Field("type") int type);
    
        @FormUrlEncoded
        @POST("/api/consultAdd")
        Observable<TaskResult> addKarte(@Field("access_token") String accessToken, @Field("date") String date, @Field("type") int type, @Field("content") String content, @Field("attachment") String attachment);
    }
}
