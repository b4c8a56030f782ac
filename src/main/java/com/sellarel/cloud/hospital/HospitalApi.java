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

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

public interface HospitalApi {
    @o(a = "/love/api/departmentList")
    d_2<HisDepartmentList> getDepartments();

    @e_2
    @o(a = "/love/api/doctorList")
    d_2<HisDoctorList> getDoctorList(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/doctorFind")
    d_2<HisDoctor> findDoctor(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/arrangementList")
    d_2<HisArrangementList> getArrangements(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/registerList")
    d_2<HisRegisterList> getRegisters(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/registerDoctor")
    d_2<HisRegisterResult> registerDoctor(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientList")
    d_2<HisPatientList> getPatients(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientAdd")
    d_2<BaseHisResult> addPatient(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientDelete")
    d_2<BaseHisResult> deletePatient(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientEdit")
    d_2<HisPatientList.Patient> editPatient(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/myRegister?page=1")
    d_2<HisMyRegisterList> getMyRegisters(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/detailRegister")
    d_2<HisMyRegisterDetail> getRegisterDetail(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/cancelRegister")
    d_2<BaseHisResult> cancelRegister(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientSheet")
    d_2<HisJYSheetList> getJYSheets(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientSheetDetail")
    d_2<HisJYSheetDetail> getJYSheetDetail(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientJCSheet")
    d_2<HisJCSheetList> getJCSheets(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/patientJCSheetDetail")
    d_2<HisJCSheetDetail> getJCSheetDetail(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/commentShow")
    d_2<RecordComments> getRecordComments(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/commentAdd")
    d_2<BaseHisResult> addComment(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/commentStatus")
    d_2<RecordCommentStatusList> getCommentStatus(@c_2(a = "data") String body);

    @e_2
    @o(a = "/love/api/protocolAdd")
    d_2<BaseHisResult> addProtocol(@c_2(a = "data") String body);

    @e_2
    @o(a = "/api/profile")
    d_2<PatientProfile> getProfile(@c_2(a = "access_token") String code);

    @e_2
    @o(a = "/api/profileEdit")
    d_2<BaseHisResult> editProfile(@c_2(a = "access_token") String code, @c_2(a = "nickname") String nickname, @c_2(a = "gender") String gender, @c_2(a = "birthday") String birthday);

    @e_2
    @o(a = "/api/babyEdit")
    d_2<BaseHisResult[]> editBaby(@c_2(a = "access_token") String code, @c_2(a = "activated") String activated, @c_2(a = "iscreate") String iscreate, @c_2(a = "up_data") String upData);
}
