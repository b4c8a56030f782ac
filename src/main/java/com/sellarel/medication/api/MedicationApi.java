package com.sellarel.medication.api;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.bean.MedicationBarcodeResult;
import com.sellarel.medication.bean.MedicationHandleResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * Server endpoints for medications and profile. Each method's annotations give its path and
 * parameter names. getMedication, listMedications and listMedicationGroups share /api/medicineList
 * and differ only in parameters and in the result shape read back: a single Medication, a flat
 * list, or a list of lists.
 */
public interface MedicationApi {

    /**
     * 获取个人资料设置
     * /api/profile
     */
    @o(a = "/api/profile")
    @e_2
    d_2<Account> getProfile(@c_2(a = "access_token") String accessToken);

    /**
     * 获取指定ID药品详情
     * /api/medicineList
     */
    @o(a = "/api/medicineList")
    @e_2
    d_2<Medication> getMedication(@c_2(a = "access_token") String accessToken,
                                  @c_2(a = "id") int id);

    /**
     * 药品列表
     * /api/medicineList
     */
    @o(a = "/api/medicineList")
    @e_2
    d_2<List<Medication>> listMedications(@c_2(a = "access_token") String accessToken,
                                          @c_2(a = "is_history") String isHistory,
                                          @c_2(a = "is_future") String isFuture);

    /**
     * 新建/编辑 药品
     * /api/medicineHandle
     */
    @o(a = "/api/medicineHandle")
    @e_2
    d_2<MedicationHandleResult> saveMedication(
            @c_2(a = "access_token") String accessToken,
            @c_2(a = "id") String id,
            @c_2(a = "medicinename") String medicinename,
            @c_2(a = "freq") int freq,
            @c_2(a = "setting") String setting,
            @c_2(a = "unit") String unit,
            @c_2(a = "isclock") String isclock,
            @c_2(a = "isclock2") String isclock2,
            @c_2(a = "restnum") float restnum,
            @c_2(a = "drugid") int drugid,
            @c_2(a = "starttime") String starttime,
            @c_2(a = "stoptime") String stoptime,
            @c_2(a = "isdelete") String isdelete);

    /**
     * 在线搜索药品
     * /api/medicineSearch
     */
    @o(a = "/api/medicineSearch")
    @e_2
    d_2<List<SearchMedicineItem>> searchMedicine(@c_2(a = "access_token") String accessToken,
                                                 @c_2(a = "serviceid") String serviceId,
                                                 @c_2(a = "syncid") String syncId,
                                                 @c_2(a = "key") String key);

    /**
     * Same fields as searchMedicine, but the last one is the category rather than a free-text key.
     */
    @o(a = "/api/medicineCategory")
    @e_2
    d_2<List<SearchMedicineItem>> searchMedicineByCategory(@c_2(a = "access_token") String accessToken,
                                                           @c_2(a = "serviceid") String serviceId,
                                                           @c_2(a = "syncid") String syncId,
                                                           @c_2(a = "category") String category);

    /**
     * 更改个人资料设置
     * /api/profileEdit
     */
    @o(a = "/api/profileEdit")
    @e_2
    d_2<TaskResult> updateProfileSettings(@c_2(a = "access_token") String accessToken,
                                          @c_2(a = "medicine_clock") String medicine_clock,
                                          @c_2(a = "medicine_push") String medicine_push);

    /**
     * 条形码处理接口
     * /api/medicineBarcode
     */
    @o(a = "/api/medicineBarcode")
    @e_2
    d_2<MedicationBarcodeResult> scanBarcode(@c_2(a = "access_token") String accessToken,
                                             @c_2(a = "barcode") String barcode,
                                             @c_2(a = "serviceid") String serviceId,
                                             @c_2(a = "syncid") String syncId,
                                             @c_2(a = "updata") String updata);

    /**
     * Same path and parameters as listMedications, but the response is read as groups of
     * medications rather than one flat list.
     */
    @o(a = "/api/medicineList")
    @e_2
    d_2<List<List<Medication>>> listMedicationGroups(@c_2(a = "access_token") String accessToken,
                                                     @c_2(a = "is_history") String isHistory,
                                                     @c_2(a = "is_future") String isFuture);

}
