/*
 * Declares the Retrofit endpoints for medication data, profile settings, medicine search and
 * barcode lookup. Every method is a form-encoded POST whose @Field parameters become the request
 * body, and each returns an RxJava Observable that emits the parsed response. Three methods share
 * the medicineList path but send different fields and expect different shapes: a single Medication
 * by id, a flat list, or a list of lists. MedicationRequests builds this interface through
 * RetrofitManager and adds the scheduler transform.
 */
package com.sellarel.medication.api;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.bean.MedicationBarcodeResult;
import com.sellarel.medication.bean.MedicationHandleResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

/**
 * Field names are sent exactly as written in the annotations, so renaming a Java parameter is
 * harmless but changing an annotation value changes what the server receives.
 */
public interface MedicationApi {

    /**
     * 获取个人资料设置
     * /api/profile
     */
    @POST("/api/profile")
    @FormUrlEncoded
    Observable<Account> getProfile(@Field("access_token") String accessToken);

    /**
     * 获取指定ID药品详情
     * /api/medicineList
     */
    @POST("/api/medicineList")
    @FormUrlEncoded
    Observable<Medication> getMedication(@Field("access_token") String accessToken,
                                  @Field("id") int id);

    /**
     * 药品列表
     * /api/medicineList
     */
    @POST("/api/medicineList")
    @FormUrlEncoded
    Observable<List<Medication>> listMedications(@Field("access_token") String accessToken,
                                          @Field("is_history") String isHistory,
                                          @Field("is_future") String isFuture);

    /**
     * 新建/编辑 药品
     * /api/medicineHandle
     */
    @POST("/api/medicineHandle")
    @FormUrlEncoded
    Observable<MedicationHandleResult> saveMedication(
            @Field("access_token") String accessToken,
            @Field("id") String id,
            @Field("medicinename") String medicinename,
            @Field("freq") int freq,
            @Field("setting") String setting,
            @Field("unit") String unit,
            @Field("isclock") String isclock,
            @Field("isclock2") String isclock2,
            @Field("restnum") float restnum,
            @Field("drugid") int drugid,
            @Field("starttime") String starttime,
            @Field("stoptime") String stoptime,
            @Field("isdelete") String isdelete);

    /**
     * 在线搜索药品
     * /api/medicineSearch
     */
    @POST("/api/medicineSearch")
    @FormUrlEncoded
    Observable<List<SearchMedicineItem>> searchMedicine(@Field("access_token") String accessToken,
                                                 @Field("serviceid") String serviceId,
                                                 @Field("syncid") String syncId,
                                                 @Field("key") String key);

    /**
     * Category counterpart of searchMedicine: the same token, serviceid and syncid fields and the
     * same item list type, but posted to medicineCategory with a category instead of a free-text
     * key.
     */
    @POST("/api/medicineCategory")
    @FormUrlEncoded
    Observable<List<SearchMedicineItem>> searchMedicineByCategory(@Field("access_token") String accessToken,
                                                           @Field("serviceid") String serviceId,
                                                           @Field("syncid") String syncId,
                                                           @Field("category") String category);

    /**
     * 更改个人资料设置
     * /api/profileEdit
     */
    @POST("/api/profileEdit")
    @FormUrlEncoded
    Observable<TaskResult> updateProfileSettings(@Field("access_token") String accessToken,
                                          @Field("medicine_clock") String medicine_clock,
                                          @Field("medicine_push") String medicine_push);

    /**
     * 条形码处理接口
     * /api/medicineBarcode
     */
    @POST("/api/medicineBarcode")
    @FormUrlEncoded
    Observable<MedicationBarcodeResult> scanBarcode(@Field("access_token") String accessToken,
                                             @Field("barcode") String barcode,
                                             @Field("serviceid") String serviceId,
                                             @Field("syncid") String syncId,
                                             @Field("updata") String updata);

    /**
     * Same path and fields as listMedications, but the body is parsed as a list of groups, each a
     * list of Medication; the request is identical, so the caller picks the shape by choosing the
     * method.
     */
    @POST("/api/medicineList")
    @FormUrlEncoded
    Observable<List<List<Medication>>> listMedicationGroups(@Field("access_token") String accessToken,
                                                     @Field("is_history") String isHistory,
                                                     @Field("is_future") String isFuture);

}
