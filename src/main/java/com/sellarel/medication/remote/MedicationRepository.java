/*
 * Single shared entry point for medication data: it runs the add-medication task and exposes
 * search and lookup calls as Rx Observables built on a Retrofit API created on first use.
 * addMedication works through a callback, while the other methods return Observables with the host
 * schedulers applied. The listener gets the result code and the same Medication object it was
 * given, with its ID filled in on success when the response carries one.
 */
package com.sellarel.medication.remote;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.medication.R;
import com.sellarel.medication.api.MedicationApi;
import com.sellarel.medication.task.AddMedicationTask;
import com.sellarel.widget.CustomDialogProgressWithImage;

import rx.Observable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.sellarel.medication.remote
 * @Description: 有关服药记录的资源仓库
 */

public class MedicationRepository {

    /**
     * Created lazily by getApi; read it through getApi, not directly, so it is never null.
     */
    MedicationApi api;

    private static  MedicationRepository instance ;

    /**
     * Creates the repository on the first call and returns the same instance afterwards.
     */
    public static MedicationRepository getInstance(){
        if ( instance==null){
            instance = new MedicationRepository();
        }
        return instance;
    }

    /**
     * Synchronized so the check and the creation of the API happen together on this instance.
     */
    private synchronized MedicationApi getApi() {
        if (api == null) {
            api = RetrofitManager.getInstance().createApi(MedicationApi.class);
        }
        return api;
    }

    /**
     * 新增用药提醒
     *
     * @param context  上下文对象
     * @param token    认证标识
     * @param m        添加的用药对象
     * @param listener 回调监听句柄
     * @return 始终返回 true
     */
    @SuppressLint("NewApi")
    public synchronized boolean addMedication(final Context context, String token, final Medication m, final OnCompleteListener listener) {

        final Medication medication = m;

        AddMedicationTask task = new AddMedicationTask(token, medication);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskid, TaskResult result) {
                super.onPostExecute(taskid, result);
                try {
                    // Code 0 means success; only then is the nested "up" object's "id" copied onto
                    // the medication.
                    if (result.getCode() == 0) {
                        JSONObject object = ((JsonResponse) result).getJson();
                        if ( object.has("up") && !object.isNull("up")) {
                            object = object.getJSONObject("up");
                            medication.setMedicineID(object.getInt("id"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and the listener is still called below with
                    // the code.
                    e.printStackTrace();
                }

                // The medication passed to the listener is the caller's own object, updated in
                // place.
                if (listener != null)
                    listener.onComplete(result.getCode(), medication);
            }
        });

        // Without a context the task runs with no progress dialog.
        if (context != null)
            task.setProgressHandler(
                    new CustomDialogProgressWithImage(context, context.getString(R.string.medication_adding_text), context.getResources().getDrawable(R.drawable.set_ic_load))
            );

        task.execute();

        // Always true; the real outcome arrives through the listener.
        return true;
    }

    public Observable<List<Medication>> searchMedications(String keyword) {
        // The two search calls pass the same two flag strings in opposite order.
        return getApi().listMedications(keyword, "N", "Y").compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public Observable<List<List<Medication>>> searchGroupedMedications(String keyword) {
        return getApi().listMedicationGroups(keyword, "Y", "N").compose(RetrofitManager.getInstance().applyHostSchedulers());
    }


    public Observable<Medication> findMedication(String token, int customMedicineID) {
        return getApi().getMedication(token,customMedicineID).compose(RetrofitManager.getInstance().applyHostSchedulers());
    }


}
