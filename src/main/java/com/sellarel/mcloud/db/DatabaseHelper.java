/*
 * Sets up the app's database in init. Each listed entity class is loaded by name and registered so
 * its table is created. Record tables also get an after-insert trigger tagged with their UseLog
 * type, and that type is mapped back to the class. The config and the tables are then handed to
 * CoreDatabaseHelper. getRecordClass reads that map, so it only returns a class once init has run.
 * The remaining static methods pass straight through to CoreDatabaseHelper's single instance.
 */
package com.sellarel.mcloud.db;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sellarel.framework.data.CoreDatabaseHelper;
import com.sellarel.framework.data.TriggerConfig;
import com.sellarel.framework.data.TriggerMoment;
import com.sellarel.framework.data.TriggerOperation;
import com.sellarel.framework.data.bean.UseLog;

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
    /**
     * This is also the only key of the version-to-tables map built in init, so every table is
     * listed under version 1.
     */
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

    /**
     * The record tables whose rows the home list shows, with the UseLog type that their insert
     * trigger writes (Record writes its own dcgType, 6 or 26).
     */
    private static final Object[][] RECORD_TYPES = {
            {"BloodPressure", UseLog.TYPE_RECORD_BP}, {"BloodOxygen", UseLog.TYPE_RECORD_OXY},
            {"EarTemperature", UseLog.TYPE_RECORD_ET}, {"BloodSugar", UseLog.TYPE_RECORD_BS},
            {"FetalHeart", UseLog.TYPE_RECORD_FH}, {"Record", UseLog.TYPE_RECORD_ECG},
            {"BloodOxygenLong", UseLog.TYPE_RECORD_OXYL}, {"FetalMovement", UseLog.TYPE_RECORD_FM},
            {"WeightEntity", UseLog.TYPE_RECORD_WEIGHT}, {"Urinalysis", UseLog.TYPE_RECORD_ULS},
            {"UrinaryProduction", UseLog.TYPE_RECORD_UP}, {"FetalMonitor", UseLog.TYPE_RECORD_FHM},
            {"CheckListFactor", UseLog.TYPE_RECORD_CHECK_LIST}, {"Extraneal", UseLog.TYPE_RECORD_DF},
            {"Hemodialysis", UseLog.TYPE_RECORD_HD},
    };

    /**
     * Maps a UseLog type to its record table class. Only init fills it, and release does not clear
     * it. A second init puts the same keys again, which replaces the existing entries.
     */
    private static final SparseArray<Class<?>> RECORD_CLASSES = new SparseArray<>();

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
                // A class that is not present is logged and skipped, and init carries on. Such a
                // class gets no table, no trigger and no entry in RECORD_CLASSES.
                Class<?> table = Class.forName(name);
                config.registerTable(table, TriggerConfig.TriggerTiming.ON_CREATE);
                tables.add(table);
                // Matching is on the simple class name only, so the package plays no part. For
                // example, the BloodPressure class gets an insert trigger with TYPE_RECORD_BP, and
                // RECORD_CLASSES maps TYPE_RECORD_BP to BloodPressure.
                for (Object[] recordType : RECORD_TYPES) {
                    if (table.getSimpleName().equals(recordType[0])) {
                        // The second element of each pair must box to Integer. Otherwise this cast
                        // throws ClassCastException, which the catch below does not handle.
                        int type = (Integer) recordType[1];
                        config.registerTrigger(table, TriggerMoment.AFTER, TriggerOperation.INSERT, type);
                        RECORD_CLASSES.put(type, table);
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no table class " + name);
            }
        }
        // Only the classes that loaded are in the list, in the order of TABLES.
        SparseArray<List<Class<?>>> tablesByVersion = new SparseArray<>();
        tablesByVersion.put(DATABASE_VERSION, tables);
        // An empty class-to-name map is passed, so no entity has a name registered through it
        // here.
        CoreDatabaseHelper.init(context, config, new HashMap<Class<?>, String>(), tablesByVersion);
    }

    /**
     * The record table whose rows a UseLog of this type points at, or null.
     */
    public static Class<?> getRecordClass(int useLogType) {
        // A DCG1 log shares the ECG record table. TYPE_RECORD_DCG1 looks up TYPE_RECORD_ECG, which
        // init mapped to the Record class. Any type missing from RECORD_TYPES, or any lookup made
        // before init, gives null.
        return useLogType == UseLog.TYPE_RECORD_DCG1 ? RECORD_CLASSES.get(UseLog.TYPE_RECORD_ECG) : RECORD_CLASSES.get(useLogType);
    }

    public static CoreDatabaseHelper getInstance() {
        return CoreDatabaseHelper.getInstance();
    }

    /**
     * This is the same instance that getInstance returns; the two names are interchangeable.
     */
    public static CoreDatabaseHelper getHelper() {
        return CoreDatabaseHelper.getInstance();
    }

    /**
     * Only CoreDatabaseHelper's instance is released. The type-to-class map here stays filled.
     */
    public static void release() {
        CoreDatabaseHelper.release();
    }
}
