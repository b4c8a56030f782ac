/*
 * Wraps each MedicationApi call in a static helper that gets the API through RetrofitManager and
 * applies its host schedulers. Callers pass plain values; booleans become "Y" or "N", and the
 * serviceid and syncid fields are sent empty. scanBarcodeWithCache chains two barcode requests
 * around a scraper lookup when the first reply has code 0.
 */
package com.sellarel.medication.api;

import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.bean.MedicationBarcodeResult;
import com.sellarel.medication.bean.MedicationHandleResult;
import com.sellarel.medication.remote.MedicineSearchScraper;

import rx.functions.Func1;
import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public final class MedicationRequests {

    public static Observable<List<SearchMedicineItem>> searchMedicine(String accessToken, String key){
        // createApi is called on every request, and this class keeps no state of its own.
        return RetrofitManager.createApi(MedicationApi.class)
                .searchMedicine(accessToken, "", "", key)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<MedicationHandleResult> saveMedication(String accessToken, String id,
                                                             String medicinename, int freq,
                                                             String setting, String unit,
                                                             String isclock, String isclock2,
                                                             float restnum, int drugid,
                                                             String starttime, String stoptime,
                                                             String isdelete){
        return RetrofitManager.createApi(MedicationApi.class)
                .saveMedication(accessToken, id, medicinename, freq, setting, unit,
                        isclock, isclock2, restnum, drugid, starttime, stoptime, isdelete)
                .compose(RetrofitManager.hostSchedulers());
    }

    /**
     * For example, medicine_clock true and medicine_push false are sent as "Y" and "N".
     */
    public static Observable<TaskResult> updateProfileSettings(String accessToken, boolean medicine_clock, boolean medicine_push){
        return RetrofitManager.createApi(MedicationApi.class)
                .updateProfileSettings(accessToken, medicine_clock ? "Y" : "N", medicine_push ? "Y" : "N")
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<Account> getProfile(String accessToken){
        return RetrofitManager.createApi(MedicationApi.class)
                .getProfile(accessToken)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<MedicationBarcodeResult> scanBarcode(String accessToken, String barcode, String updata){
        // A null updata is left out of the form body, since Retrofit skips @Field parameters whose
        // value is null.
        return RetrofitManager.createApi(MedicationApi.class)
                .scanBarcode(accessToken, barcode, "", "", updata)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<List<SearchMedicineItem>> searchMedicineByCategory(String accessToken, String category){
        return RetrofitManager.createApi(MedicationApi.class)
                .searchMedicineByCategory(accessToken, "", "", category)
                .compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<MedicationBarcodeResult> scanBarcodeWithCache(final String accessToken, final String barcode){
        // The first request sends no updata, and its reply decides whether a second request is
        // needed.
        return scanBarcode(accessToken, barcode, null)
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return handleResult((MedicationBarcodeResult) o);
                    }

                    public Observable<MedicationBarcodeResult> handleResult(MedicationBarcodeResult result) {
                        // Code 0: send the barcode again with the data looked up for it, or clear the list if there is none
                        if(result.getCode() == 0){
                            // Blocks on the io thread until it returns a string, which becomes the
                            // updata of the second request.
                            String json = MedicineSearchScraper.searchMedicineJson(barcode);
                            if(!TextUtils.isEmpty(json)){
                                // Emits the second reply in place of the first, whatever its code.
                                return scanBarcode(accessToken, barcode, json);
                            }else{
                                // Callers then see code 0 with a null item list rather than an
                                // empty one.
                                result.setItems((ArrayList) null);
                            }
                        }
                        // Replies with any code other than 0 pass through unchanged.
                        return Observable.just(result);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
