/*
 * Wraps HospitalApi in static methods that turn Java arguments into the JSON the hospital
 * endpoints expect. Each method builds a fresh JSONObject with the endpoint's key names,
 * serialises it with toString and passes that string as the single data field. It then composes
 * RetrofitManager's hostSchedulers transformer onto the Observable. One HospitalApi proxy is
 * created lazily and shared by every call. Android's org.json removes a key when put is given a
 * null value, so a null argument is left out of the JSON rather than sent as null.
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
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.util.StringUtil;

import retrofit2.http.FormUrlEncoded;

import rx.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalService {
    /**
     * getApi fills this lazily and nothing resets it, so every request after the first reuses the
     * same proxy.
     */
    private static HospitalApi api;

    /**
     * The method is synchronized on the class, so two threads making their first call at the same
     * moment cannot both create the proxy.
     */
    protected synchronized static HospitalApi getApi() {
        if (api == null) {
            api = RetrofitManager.createApi(HospitalApi.class);
        }
        return api;
    }

    public static Observable<HisDepartmentList> getDepartments() {
        return getApi().getDepartments().compose(RetrofitManager.<HisDepartmentList>hostSchedulers());
    }

    public static Observable<HisDoctorList> getDoctorList(String deptId) {
        JSONObject obj = new JSONObject();
        // The key is a literal and the value is a String, and org.json's put only throws for a
        // null name or a non-finite number, so this catch is not reached with these arguments.
        try {
            obj.put("DeptId", deptId);
        } catch (JSONException e) {
        }
        // With deptId "12", the data field becomes {"DeptId":"12"}.
        String data = obj.toString();
        return getApi().getDoctorList(data).compose(RetrofitManager.<HisDoctorList>hostSchedulers());
    }

    public static Observable<HisDoctor> findDoctor(String name, String dept) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("DoctorName", name);
            // Dept is added only when StringUtil.isEmpty reports it non-empty, so a lookup can
            // also be made by doctor name alone.
            if (!StringUtil.isEmpty(dept)) {
                obj.put("Dept", dept);
            }
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().findDoctor(data).compose(RetrofitManager.<HisDoctor>hostSchedulers());
    }

    public static Observable<HisArrangementList> getArrangements(String doctorId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("DoctorId", doctorId);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getArrangements(data).compose(RetrofitManager.<HisArrangementList>hostSchedulers());
    }

    public static Observable<HisRegisterList> getRegisters(String doctorId) {
        JSONObject obj = new JSONObject();
        try {
            // The doctorId argument is sent under the RBASId key, the same key that registerDoctor
            // sends.
            obj.put("RBASId", doctorId);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getRegisters(data).compose(RetrofitManager.<HisRegisterList>hostSchedulers());
    }

    /**
     * Seven keys are sent, all as the strings given, including availableRegNum; any null argument
     * is dropped from the JSON.
     */
    public static Observable<HisRegisterResult> registerDoctor(String myPhone, String name, String cardNo, String phone, String rbasId, String availableRegNum, String description) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("PatientName", name);
            obj.put("IdCard", cardNo);
            obj.put("Phone", phone);
            obj.put("RBASId", rbasId);
            obj.put("AvailableRegNum", availableRegNum);
            obj.put("SymptomDesc", description);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().registerDoctor(data).compose(RetrofitManager.<HisRegisterResult>hostSchedulers());
    }

    public static Observable<HisPatientList> getPatients(String myPhone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getPatients(data).compose(RetrofitManager.<HisPatientList>hostSchedulers());
    }

    /**
     * The argument order puts phone before idCard, which differs from the order in which the keys
     * are written below, so callers must match parameters by name.
     */
    public static Observable<BaseHisResult> addPatient(String myPhone, String name, String phone, String idCard, String cardNo, int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("Name", name);
            obj.put("IDCard", idCard);
            obj.put("Phone", phone);
            // IDCard and CardNO are distinct keys, filled from idCard and cardNo respectively.
            obj.put("CardNO", cardNo);
            // type is sent as a string, so type 1 becomes "1", the same form editPatient uses.
            obj.put("type", type + "");
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().addPatient(data).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    public static Observable<BaseHisResult> deletePatient(String myPhone, String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("id", id);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().deletePatient(data).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    /**
     * Both editPatient overloads post to the same endpoint and share MyPhone and id. This one adds
     * the type as a string, and the other adds a CardNO, so each request carries only one of the
     * two.
     */
    public static Observable<HisPatientList.Patient> editPatient(String myPhone, String id, int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("id", id);
            obj.put("type", type + "");
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().editPatient(data).compose(RetrofitManager.<HisPatientList.Patient>hostSchedulers());
    }

    public static Observable<HisPatientList.Patient> editPatient(String myPhone, String id, String cardNo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("id", id);
            obj.put("CardNO", cardNo);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().editPatient(data).compose(RetrofitManager.<HisPatientList.Patient>hostSchedulers());
    }

    public static Observable<HisMyRegisterList> getMyRegisters(String myPhone, int page) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        // page travels in the query string, not inside the JSON.
        return getApi().getMyRegisters(data, page).compose(RetrofitManager.<HisMyRegisterList>hostSchedulers());
    }

    public static Observable<HisMyRegisterDetail> getRegisterDetail(String myPhone, String id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            // This endpoint names the record key "Id", while deletePatient and editPatient use
            // lowercase "id".
            obj.put("Id", id);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getRegisterDetail(data).compose(RetrofitManager.<HisMyRegisterDetail>hostSchedulers());
    }

    public static Observable<BaseHisResult> cancelRegister(String myPhone, String apptId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("ApptId", apptId);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().cancelRegister(data).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    /**
     * phone is sent as LXDH and userName as PatName, and the start and end dates are passed
     * through as the strings given, with no formatting here.
     */
    public static Observable<HisJYSheetList> getJYSheets(String myPhone, String phone, String idCard, String userName, String cardNo, String startDate, String endDate) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("LXDH", phone);
            obj.put("IDCard", idCard);
            obj.put("PatName", userName);
            obj.put("CardNO", cardNo);
            obj.put("StartDate", startDate);
            obj.put("EndDate", endDate);

        } catch (JSONException e) {
        }
        String data = obj.toString();
        // The serialised body is logged through FrameworkLog before the request Observable is
        // built.
        FrameworkLog.logDebug("rafy", "request param" + data);
        return getApi().getJYSheets(data).compose(RetrofitManager.<HisJYSheetList>hostSchedulers());
    }

    /**
     * This takes the same arguments and builds the same keys as getJYSheets; it only posts to the
     * JC endpoint and does not log.
     */
    public static Observable<HisJCSheetList> getJCSheets(String myPhone, String phone, String idCard, String userName, String cardNo, String startDate, String endDate) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("LXDH", phone);
            obj.put("IDCard", idCard);
            obj.put("PatName", userName);
            obj.put("CardNO", cardNo);
            obj.put("StartDate", startDate);
            obj.put("EndDate", endDate);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getJCSheets(data).compose(RetrofitManager.<HisJCSheetList>hostSchedulers());
    }

    /**
     * A detail request identifies a sheet by its request number under ReqNo, alongside MyPhone.
     */
    public static Observable<HisJYSheetDetail> getJYSheetDetail(String myPhone, String reqNo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("ReqNo", reqNo);

        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getJYSheetDetail(data).compose(RetrofitManager.<HisJYSheetDetail>hostSchedulers());
    }

    public static Observable<HisJCSheetDetail> getJCSheetDetail(String myPhone, String reqNo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MyPhone", myPhone);
            obj.put("ReqNo", reqNo);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getJCSheetDetail(data).compose(RetrofitManager.<HisJCSheetDetail>hostSchedulers());
    }

    /**
     * Both ids are sent as the given strings under snake_case keys, unlike the capitalised keys of
     * the patient endpoints.
     */
    public static Observable<RecordComments> getRecordComments(String syncId, String recordId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sync_id", syncId);
            obj.put("record_id", recordId);

        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getRecordComments(data).compose(RetrofitManager.<RecordComments>hostSchedulers());
    }

    public static Observable<RecordCommentStatusList> getCommentStatus(int syncId) {
        JSONObject obj = new JSONObject();
        try {
            // The int id is turned into a string, so sync id 15 produces {"sync_id":"15"}, the
            // same string form that getRecordComments sends.
            obj.put("sync_id", syncId + "");
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().getCommentStatus(data).compose(RetrofitManager.<RecordCommentStatusList>hostSchedulers());
    }

    @FormUrlEncoded
    public static Observable<BaseHisResult> addComment(String syncId, String recordId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sync_id", syncId);
            obj.put("record_id", recordId);
            obj.put("studio_name", "1");
            obj.put("doctor_name", "1");
            obj.put("comment_content", "1");
        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().addComment(data).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    /**
     * app_id and protocol_id are sent as the strings given; a null one is dropped from the JSON.
     */
    public static Observable<BaseHisResult> addProtocol(String appId, String protocolId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_id", appId);
            obj.put("protocol_id", protocolId);

        } catch (JSONException e) {
        }
        String data = obj.toString();
        return getApi().addProtocol(data).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    /**
     * The access token is passed straight through as a form field; no JSON is built.
     */
    public static Observable<PatientProfile> getProfile(String code) {
        return getApi().getProfile(code).compose(RetrofitManager.<PatientProfile>hostSchedulers());
    }

    /**
     * The four values map one-to-one onto the editProfile form fields.
     */
    public static Observable<BaseHisResult> editProfile(String code, String nickName, String gender, String birthday) {
        return getApi().editProfile(code, nickName, gender, birthday).compose(RetrofitManager.<BaseHisResult>hostSchedulers());
    }

    public static Observable<BaseHisResult[]> editBaby(String code, String name, String birthday) {
        JSONObject obj = new JSONObject();
        try {
            // "_b" is appended to the name before sending, so "Tom" goes out as "Tom_b"; a null
            // name becomes the string "null_b", because Java string concatenation renders null
            // that way.
            obj.put("name", name + "_b");
            obj.put("birthday", birthday);
        } catch (JSONException e) {
        }
        String data = obj.toString();
        // activated and iscreate are always sent as "Y", and the JSON travels in up_data rather
        // than in a data field.
        return getApi().editBaby(code, "Y", "Y", data).compose(RetrofitManager.<BaseHisResult[]>hostSchedulers());
    }
}
