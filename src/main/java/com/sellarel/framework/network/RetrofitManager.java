/*
 * Builds two OkHttp/Retrofit pairs once, inside a lazily created singleton: an API pair whose
 * client adds host headers through HeaderInterceptor, and a query pair routed through
 * BaseUrlHolder. Callers get service proxies from createApi or createQueryApi and shape their
 * streams with the static transformers. When no API host is stored yet, the host transformer first
 * posts to the version endpoint, reads the apihost member, stores it through setApiHost and only
 * then subscribes the caller's stream. The stored host is shared volatile state, read by later
 * transformers and by containsHost.
 */
package com.sellarel.framework.network;

import android.util.Log;

import com.google.gson.JsonObject;
import com.sellarel.framework.network.api.VersionApi;
import com.sellarel.framework.network.config.RetrofitFactory;
import com.sellarel.framework.network.interceptor.BaseUrlHolder;
import com.sellarel.framework.network.interceptor.CommonInterceptor;
import com.sellarel.framework.network.interceptor.HeaderInterceptor;
import com.sellarel.framework.util.SchedulerTransformer;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络相关管理
 */
@SuppressWarnings("unused")
public class RetrofitManager {
    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile RetrofitManager instance;

    /**
     * The first check skips the lock once the manager exists; the second, under the class lock,
     * stops two threads racing on the first call from creating two managers.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    private OkHttpClient apiClient;
    private Retrofit apiRetrofit;

    private Retrofit queryRetrofit;
    private OkHttpClient queryClient;

    private HeaderInterceptor headerInterceptor;
    private BaseUrlHolder baseUrlHolder;

    /**
     * OkHttp runs interceptors in the order added, after the one from RetrofitFactory, so the
     * logger runs last and logs each request with the headers added before it; BODY level writes
     * full request and response bodies to Logcat under the Retrofit tag.
     */
    public RetrofitManager() {
        HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor(message -> Log.i("Retrofit", message));
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        headerInterceptor = new HeaderInterceptor();
        CommonInterceptor commonInterceptor = new CommonInterceptor();

        // newBuilder keeps the factory client's header interceptor, then adds ten-second connect,
        // read and write limits and the API interceptors.
        apiClient = createHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(commonInterceptor)
                .addInterceptor(loggerInterceptor)
                .build();
        apiRetrofit = createApiRetrofit(apiClient);

        // The holder gets the same base URL that createQueryRetrofit picks, so both agree unless
        // EnvironmentConfig changes between the two reads.
        baseUrlHolder = new BaseUrlHolder();
        // the query host follows the server setting when one is made (EnvironmentConfig)
        baseUrlHolder.setBaseUrl(EnvironmentConfig.hasBaseUrl() ? EnvironmentConfig.getBaseUrl() : "http://query.api-host.example");
        queryClient = createHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(baseUrlHolder)
                .addInterceptor(commonInterceptor)
                .addInterceptor(loggerInterceptor)
                .build();
        queryRetrofit = createQueryRetrofit(queryClient);
    }

    private OkHttpClient createHttpClient() {
        return RetrofitFactory.getInstance().createHttpClient();
    }

    private Retrofit createApiRetrofit(OkHttpClient client) {
        return RetrofitFactory.getInstance().createApiRetrofit(client);
    }

    private Retrofit createQueryRetrofit(OkHttpClient client) {
        return RetrofitFactory.getInstance().createQueryRetrofit(client);
    }

    /**
     * 接口的host
     */
    private volatile String apiHost;

    /**
     * A null host is still stored, so the next host transformer fetches it again, but
     * headerInterceptor is left untouched in that case.
     */
    public void setApiHost(String host) {
        this.apiHost = host;

        if (host == null)
            return;

        headerInterceptor.setHost(apiHost);
    }

    public String getApiHost() {
        return apiHost;
    }

    /**
     * Each call builds a new proxy for the interface; its requests go through apiClient to the API
     * base URL.
     */
    public static <T> T createApi(Class<T> cls) {
        return getInstance().apiRetrofit.create(cls);
    }

    /**
     * Same as createApi, but on the query Retrofit, whose client and converter differ.
     */
    public static <T> T createQueryApi(Class<T> cls) {
        return getInstance().queryRetrofit.create(cls);
    }

    /**
     * 将host的绑定，和相关的线程调度，整合在一起
     */
    public <T> rx.Observable.Transformer<T, T> applyHostSchedulers() {
        // The host step is composed first, so the scheduling transformer wraps the whole chain,
        // including any version lookup the host step adds.
        return observable -> observable
                .compose(RetrofitManager.<T>hostTransformer())
                .compose(SchedulerTransformer.<T>schedulerTransformer());
    }

    /**
     * 相关的线程调度
     */
    public <T> rx.Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.compose(SchedulerTransformer.<T>schedulerTransformer());
    }

    /**
     * 通过host+线程调度结合的
     *
     * @param <T> 返回类型
     * @return host和schedulers结合的transformer
     */
    public static <T> rx.Observable.Transformer<T, T> hostSchedulers() {
        return getInstance().applyHostSchedulers();
    }

    /**
     * 只包含线程调度
     *
     * @param <T> 返回类型
     * @return 调度
     */
    public static <T> rx.Observable.Transformer<T, T> schedulers() {
        return getInstance().applySchedulers();
    }

    /**
     * 只包含host的处理
     */
    public static <T> rx.Observable.Transformer<T, T> hostTransformer() {
        return getInstance().createHostInitializer();
    }

    /**
     * 检查host有没有初始化的transformer
     *
     * @param <T> 返回类型
     * @return 初始化host的transform
     */
    private <T> rx.Observable.Transformer<T, T> createHostInitializer() {
        // A fresh transformer per call; it keeps no state of its own and reads the manager's
        // apiHost.
        return new HostInitTransformer<>();
    }

    /**
     * A plain substring test: any value that appears inside the stored host matches; false while
     * no host is stored.
     */
    public boolean containsHost(String invHostIP) {
        return apiHost != null && apiHost.contains(invHostIP);
    }

    /**
     * 初始化host的过程，使用transform的方式进行
     */
    private class HostInitTransformer<T> implements rx.Observable.Transformer<T, T> {

        /**
         * apiHost is checked when compose runs, not at subscription, so a stream composed before
         * the host is known repeats the version lookup on every subscription, and streams composed
         * concurrently while it is null each make their own request.
         */
        @Override
        public rx.Observable<T> call(rx.Observable<T> observable) {
            if (apiHost == null) {
                return createApi(VersionApi.class)
                        .getVersion()
                        .flatMap(new HostParser())
                        .flatMap(host -> {
                            // The host is stored before the caller's stream is returned and
                            // subscribed, so headerInterceptor already holds it when the caller's
                            // requests run.
                            setApiHost(host);
                            return observable;
                        });
            } else
                return observable;
        }
    }

    /**
     * If the reply lacks the apihost member, Gson's get returns null, and the exception thrown
     * here reaches the subscriber as an error.
     */
    private class HostParser implements rx.functions.Func1<JsonObject, rx.Observable<String>> {
        @Override
        public rx.Observable<String> call(JsonObject jsonObject) {
            return rx.Observable.just(jsonObject.get("apihost").getAsString());
        }
    }
}
