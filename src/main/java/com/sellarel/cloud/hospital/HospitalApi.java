/*
 * Declares the Retrofit endpoints of the hospital service. Most endpoints sit under /love/api and
 * are form-encoded POSTs with a single field named data. HospitalService fills that field with a
 * JSON object serialised to a string, so the parameters travel as JSON inside the form rather than
 * as separate fields. The profile endpoints under /api instead take an access token plus plain
 * form fields. Every method returns an Observable of a response bean, and with Retrofit's Rx
 * adapter the request is sent only when that Observable is subscribed to.
 */
package com.sellarel.cloud.hospital;

import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.HisArrangementList;
import com.sellarel.cloud.hospital.bean.HisDepartmentList;
import com.sellarel.cloud.hospital.bean.HisDoctor;
import com.sellarel.cloud.hospital.bean.HisDoctorList;
import com.sellarel.cloud.hospital.bean.HisJCSheetDetail;
import com.sellarel.cloud.hospital.bean.HisJCSheetList;
import com.sellarel.cloud.hospital.bean.HisJYSheetDetail;
import com.sellarel.cloud.hospital.bean.HisJYSheetList;
import com.sellarel.cloud.hospital.bean.HisMyRegisterDetail;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.bean.HisRegisterList;
import com.sellarel.cloud.hospital.bean.HisRegisterResult;
import com.sellarel.cloud.hospital.bean.PatientProfile;
import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.cloud.hospital.bean.RecordComments;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface HospitalApi {
    /**
     * This is the only endpoint with no parameters, so it sends no form fields at all.
     */
    @POST("/love/api/departmentList")
    Observable<HisDepartmentList> getDepartments();

    @FormUrlEncoded
    @POST("/love/api/doctorList")
    Observable<HisDoctorList> getDoctorList(@Field("data") String body);

    /**
     * Unlike doctorList, this returns a single doctor rather than a list.
     */
    @FormUrlEncoded
    @POST("/love/api/doctorFind")
    Observable<HisDoctor> findDoctor(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/arrangementList")
    Observable<HisArrangementList> getArrangements(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/registerList")
    Observable<HisRegisterList> getRegisters(@Field("data") String body);

    /**
     * The booking result comes back as its own bean type rather than the BaseHisResult used by the
     * other write endpoints.
     */
    @FormUrlEncoded
    @POST("/love/api/registerDoctor")
    Observable<HisRegisterResult> registerDoctor(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientList")
    Observable<HisPatientList> getPatients(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientAdd")
    Observable<BaseHisResult> addPatient(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientDelete")
    Observable<BaseHisResult> deletePatient(@Field("data") String body);

    /**
     * This returns the single edited patient rather than a list; HospitalService reaches it with
     * two different JSON payloads.
     */
    @FormUrlEncoded
    @POST("/love/api/patientEdit")
    Observable<HisPatientList.Patient> editPatient(@Field("data") String body);

    /**
     * The page number goes in the URL query string while the JSON stays in the form body, so
     * asking for page 2 posts to /love/api/myRegister?page=2.
     */
    @FormUrlEncoded
    @POST("/love/api/myRegister")
    Observable<HisMyRegisterList> getMyRegisters(@Field("data") String body, @Query("page") int page);

    @FormUrlEncoded
    @POST("/love/api/detailRegister")
    Observable<HisMyRegisterDetail> getRegisterDetail(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/cancelRegister")
    Observable<BaseHisResult> cancelRegister(@Field("data") String body);

    /**
     * The JY and JC sheets each have a list endpoint and a detail endpoint, and each pair is
     * separate from the other.
     */
    @FormUrlEncoded
    @POST("/love/api/patientSheet")
    Observable<HisJYSheetList> getJYSheets(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientSheetDetail")
    Observable<HisJYSheetDetail> getJYSheetDetail(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientJCSheet")
    Observable<HisJCSheetList> getJCSheets(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/patientJCSheetDetail")
    Observable<HisJCSheetDetail> getJCSheetDetail(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/commentShow")
    Observable<RecordComments> getRecordComments(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/commentAdd")
    Observable<BaseHisResult> addComment(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/commentStatus")
    Observable<RecordCommentStatusList> getCommentStatus(@Field("data") String body);

    @FormUrlEncoded
    @POST("/love/api/protocolAdd")
    Observable<BaseHisResult> addProtocol(@Field("data") String body);

    /**
     * From here on, the endpoints take the access token as its own form field instead of using the
     * JSON data field.
     */
    @FormUrlEncoded
    @POST("/api/profile")
    Observable<PatientProfile> getProfile(@Field("access_token") String code);

    /**
     * Each profile attribute is a separate form field; Retrofit leaves out any that is null.
     */
    @FormUrlEncoded
    @POST("/api/profileEdit")
    Observable<BaseHisResult> editProfile(@Field("access_token") String code, @Field("nickname") String nickname, @Field("gender") String gender, @Field("birthday") String birthday);

    /**
     * up_data carries a JSON string that the caller builds, activated and iscreate are flag
     * strings, and the response is an array of results rather than one.
     */
    @FormUrlEncoded
    @POST("/api/babyEdit")
    Observable<BaseHisResult[]> editBaby(@Field("access_token") String code, @Field("activated") String activated, @Field("iscreate") String iscreate, @Field("up_data") String upData);
}
