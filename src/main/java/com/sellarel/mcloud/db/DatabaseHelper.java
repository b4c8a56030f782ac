package com.sellarel.mcloud.db;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sellarel.framework.data.CoreDatabaseHelper;
import com.sellarel.framework.data.TriggerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's database: the ORMLite tables of the account and its records, kept by
 * {@link CoreDatabaseHelper}.
 */
public final class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "mcloud.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * The entity classes that have a table.
     */
    private static final String[] TABLES = {
            "com.sellarel.framework.data.bean.Account",
            "com.sellarel.framework.data.bean.UseLog",
            "com.sellarel.mcloud.data.bean.dbtable.AlarmClockEntity",
            "com.sellarel.mcloud.data.bean.dbtable.Assignment",
            "com.sellarel.mcloud.data.bean.dbtable.BloodOxygen",
            "com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong",
            "com.sellarel.mcloud.data.bean.dbtable.BloodPressure",
            "com.sellarel.mcloud.data.bean.dbtable.BloodSugar",
            "com.sellarel.mcloud.data.bean.dbtable.CacheData",
            "com.sellarel.mcloud.data.bean.dbtable.CheckListFactor",
            "com.sellarel.mcloud.data.bean.dbtable.Clock",
            "com.sellarel.mcloud.data.bean.dbtable.ContactPerson",
            "com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration",
            "com.sellarel.mcloud.data.bean.dbtable.EarTemperature",
            "com.sellarel.mcloud.data.bean.dbtable.EcgSegment",
            "com.sellarel.mcloud.data.bean.dbtable.ElectroCardioGram",
            "com.sellarel.mcloud.data.bean.dbtable.Extraneal",
            "com.sellarel.mcloud.data.bean.dbtable.FetalHeart",
            "com.sellarel.mcloud.data.bean.dbtable.FetalMonitor",
            "com.sellarel.mcloud.data.bean.dbtable.FetalMovement",
            "com.sellarel.mcloud.data.bean.dbtable.Hemodialysis",
            "com.sellarel.mcloud.data.bean.dbtable.Labeling",
            "com.sellarel.mcloud.data.bean.dbtable.MMessage",
            "com.sellarel.mcloud.data.bean.dbtable.Medication",
            "com.sellarel.mcloud.data.bean.dbtable.Message",
            "com.sellarel.mcloud.data.bean.dbtable.MessageSession",
            "com.sellarel.mcloud.data.bean.dbtable.NotifyMessage",
            "com.sellarel.mcloud.data.bean.dbtable.QAHealth",
            "com.sellarel.mcloud.data.bean.dbtable.Recommendation",
            "com.sellarel.mcloud.data.bean.dbtable.Record",
            "com.sellarel.mcloud.data.bean.dbtable.Rule",
            "com.sellarel.mcloud.data.bean.dbtable.RuleItem",
            "com.sellarel.mcloud.data.bean.dbtable.Subscribe",
            "com.sellarel.mcloud.data.bean.dbtable.UploadEntity",
            "com.sellarel.mcloud.data.bean.dbtable.Urinalysis",
            "com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction",
            "com.sellarel.mcloud.data.bean.dbtable.WeightEntity",
    };

    private DatabaseHelper() {
    }

    /**
     * Opens the database, creating the tables of every entity class of the app that is present.
     */
    public static synchronized void init(Context context) {
        TriggerConfig config = new TriggerConfig(DATABASE_NAME, DATABASE_VERSION, context);
        List<Class<?>> tables = new ArrayList<>();
        for (String name : TABLES) {
            try {
                Class<?> table = Class.forName(name);
                config.registerTable(table, TriggerConfig.TriggerTiming.ON_CREATE);
                tables.add(table);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no table class " + name);
            }
        }
        SparseArray<List<Class<?>>> tablesByVersion = new SparseArray<>();
        tablesByVersion.put(DATABASE_VERSION, tables);
        CoreDatabaseHelper.init(context, config, new HashMap<Class<?>, String>(), tablesByVersion);
    }

    public static CoreDatabaseHelper getInstance() {
        return CoreDatabaseHelper.getInstance();
    }

    public static CoreDatabaseHelper getHelper() {
        return CoreDatabaseHelper.getInstance();
    }

    public static void release() {
        CoreDatabaseHelper.release();
    }
}
