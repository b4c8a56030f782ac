/*
 * Wraps an ORMLite SQLite helper as one shared instance driven by a TriggerConfig. init stores the
 * config and entity maps in static fields, then opens the database so that onCreate or onUpgrade
 * runs at once. onCreate builds every registered table and its insert triggers. onUpgrade works
 * through each upgrade table in turn: it pulls the old rows through a reflected cache class, drops
 * and rebuilds the table, re-adds its insert trigger and hands the rows back for migration. getDao
 * hands out cached DAOs only for create-list classes, and release closes the helper and empties
 * that cache so init can run again.
 */
package com.sellarel.framework.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 封装数据库操作，读取classMap统一继承和操作Dao;
 */
public class CoreDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /** 触发器配置项 */
    private static TriggerConfig config;

    /** 数据库帮助类的实例 */
    private static CoreDatabaseHelper instance;

    /** 存储缓存实体类的map,在初始化时需要赋值；key为实体类，value为实体类对应的CacheXXX */
    private static HashMap<Class<?>, String> cacheClassMap = new HashMap<>();

    /** 存储数据库版本号的Map,在初始化时需要同构规则赋值 */
    private static SparseArray<List<Class<?>>> tableClassesByVersion = new SparseArray<>();

    /** 缓存表的dao */
    private static HashMap<Class<?>, Dao<?, ?>> daoCache = new HashMap<>();

    public CoreDatabaseHelper(Context context) {
        // Reads the static config, so init must have set it first; OpenHelperManager builds this
        // helper by reflection, and a null config here fails with a NullPointerException.
        super(context, config.getDatabaseName(), null, config.getVersion());
    }

    public static synchronized CoreDatabaseHelper getInstance() {

        // Throws rather than creating a helper, because only init has the context and config
        // needed to build one.
        if (instance == null)
            throw new NullPointerException("你必须保障init总是第一时间被初始化。");
        return instance;
    }

    public synchronized static void init(Context context, TriggerConfig config,
                                         HashMap<Class<?>, String> cacheClassMap, SparseArray<List<Class<?>>> tableClassesByVersion) {

        // A second init while an instance exists is ignored, including its config and maps;
        // release must run first for new ones to take effect.
        if (instance == null) {

            CoreDatabaseHelper.config = config;
            CoreDatabaseHelper.cacheClassMap = cacheClassMap;
            CoreDatabaseHelper.tableClassesByVersion = tableClassesByVersion;
            // The static fields must be assigned before this call, since the constructor and the
            // create and upgrade callbacks read them.
            instance = OpenHelperManager.getHelper(context, CoreDatabaseHelper.class);
            // Opening the database here makes SQLite run onCreate on first install, or onUpgrade
            // when the stored version is lower than config.getVersion(), instead of waiting for
            // the first query.
            instance.getReadableDatabase();

        }
    }

    /**
     * instance and daoCache are cleared. config and the maps keep their values.
     */
    public static void release() {
        // After this, getInstance throws until init runs again.
        OpenHelperManager.releaseHelper();
        instance = null;
        // Cleared under the same lock that getDao holds, so the clear never interleaves with a
        // cache lookup.
        synchronized (daoCache) {
            daoCache.clear();
        }
    }

    private void createTriggers(SQLiteDatabase db) {
        if (config.getInsertTriggers() != null) {
            // Only insert triggers are created here. The loop sits inside one try, so the first
            // statement that fails skips the remaining triggers; the failure is printed, not
            // rethrown.
            try {
                for (Map.Entry<Class<?>, String> entry : config.getInsertTriggers()
                        .entrySet()) {
                    db.execSQL(entry.getValue());
                }
            } catch (SQLException e) {

                e.printStackTrace();
            }
        }
    }

    /** 寻找Trigger的SQL */
    private String findTriggerSql(TriggerOperation operation, Class<?> classType) {

        // Operations other than INSERT and DELETE leave triggers null, so the method returns null
        // for them.
        Map<?, ?> triggers = null;
        switch (operation) {
            case INSERT:
                triggers = config.getInsertTriggers();
                break;
            case DELETE:
                triggers = config.getDeleteTriggers();
                break;
            default:
                break;
        }

        if (triggers != null) {
            // Linear scan with equals on the class key; a class with no registered trigger yields
            // null.
            for (Map.Entry<?, ?> item : triggers.entrySet()) {
                if (classType.equals(item.getKey())) {
                    return (String) item.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {

        Log.e("trigger", "================onCreate================");
        // Must come before table creation, because config supplies the table list.
        if (config == null) {
            throw new NullPointerException("请保障第一时间配置好数据库表结构。");
        }
        Log.e("trigger", "onCreate--->建所有表");
        for (Class<?> clazz : config.getCreateTables()) {
            // Each table is created in its own try, so a class that fails is printed and the rest
            // are still created.
            try {
                TableUtils.createTable(cs, clazz);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        Log.e("trigger", "onCreate---> 建所有触发器");
        // Triggers come after the tables, since each CREATE TRIGGER names a table that must
        // already exist.
        createTriggers(db);
        Log.e("trigger", "================onCreate end================");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {

        Log.e("trigger", "=====onUpgrade:" + oldVersion + "," + newVersion + "===============");

        // With no config the upgrade does nothing and the existing tables stay as they are.
        if (config != null) {

            Log.e("trigger", "onUpgrade--->丢弃所有触发器");

            for (Class<?> clazz : config.getUpgradeTables()) {

                Log.e("trigger", "onUpgrade--->开始操作：" + clazz + "\n\n");

                // Old rows must be read before the drop below, or they are gone. The result is
                // null when the class has no cache class or reflection fails.
                List<?> result = loadUpgradeData(clazz);

                Log.e("trigger", "onUpgrade--->丢表" + clazz.getSimpleName());
                try {

                    // ignoreErrors is true, so a missing table does not stop the rebuild. SQLite
                    // drops a table's triggers along with it, which is why the insert trigger is
                    // recreated below.
                    TableUtils.dropTable(cs, clazz, true);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }


                Log.e("trigger", "onUpgrade--->建表" + clazz.getSimpleName());
                try {
                    TableUtils.createTable(cs, clazz);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }


                try {

                    // Only the insert trigger is restored here; this method does not execute a
                    // delete trigger registered in config.
                    String insertTriggerSql = findTriggerSql(TriggerOperation.INSERT, clazz);
                    if (insertTriggerSql != null) {
                        db.execSQL(insertTriggerSql);
                        Log.d("trigger", clazz.getSimpleName() + "onUpgrade--->执行触发器操作：" + insertTriggerSql);
                    } else {
                        Log.d("trigger", clazz.getSimpleName() + "onUpgrade--->执行触发器操作：" + null);
                    }
                    Log.d("trigger", "onUpgrade--->" + clazz.getSimpleName() + "执行数据迁移：" + (result == null ? 0 : result.size()) + "条");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("trigger", e.getMessage());

                }


                // Runs even if the earlier steps failed; with null or empty rows it only logs.
                transferUpgradeData(clazz, result, oldVersion, newVersion);
            }
        }
        Log.d("trigger", "===========onUpgrade end==============");

    }

    @SuppressWarnings(
            {
                    "unchecked", "hiding"
            })
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws java.sql.SQLException {

        // Any class not in the create list gets null, even one registered for upgrade, so callers
        // must check for null.
        if (config == null || !config.getCreateTables().contains(clazz)) {
            return null;
        }

        // daoCache is static and guarded by its own lock. The first DAO built for a class is
        // reused until release.
        synchronized (daoCache) {
            if (!daoCache.containsKey(clazz)) {
                // super.getDao is called once per class; later calls return the same cached object
                // until release clears the map.
                daoCache.put(clazz, super.getDao(clazz));
            }
            return (D) daoCache.get(clazz);
        }
    }

    private <T> List<?> loadUpgradeData(Class<?> clazz) {
        Log.e("trigger", "=======reflectPrepareUpgradeData start==========" + clazz);
        // The map value is a fully qualified class name, because it is passed to Class.forName
        // below.
        String cacheClazz = cacheClassMap.get(clazz);

        if (TextUtils.isEmpty(cacheClazz)) {
            Log.e("trigger", "=======reflectPrepareUpgradeData end  no cacheClazz==========");

            return null;
        }


        Class<?> cls;
        List<T> result = null;
        try {
            cls = Class.forName(cacheClazz);
            // getDeclaredMethod finds only a no-argument method declared on that class itself, not
            // an inherited one. Invoking with a null receiver requires the method to be static.
            Method method = cls.getDeclaredMethod("prepareUpgradeData");
            result = (List<T>) method.invoke(null);
            Log.d("trigger", clazz.getSimpleName() + "查询旧表的数据" + (result != null ? result.size() : 0));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.w("trigger", "InvocationTargetException==" + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.w("trigger", "NoSuchMethodException==" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.w("trigger", "IllegalAccessException==" + e.getMessage());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.w("trigger", "ClassNotFoundException==" + e.getMessage());
        }
        Log.e("trigger", "=======reflectPrepareUpgradeData end==========");
        return result;
    }

    public void transferUpgradeData(Class<?> clazz, List<?> data, int oldVersion, int newVersion) {
        Log.e("trigger", "=======reflectRunDataTransfer start==========" + clazz);

        String cacheClazz = cacheClassMap.get(clazz);
        if (TextUtils.isEmpty(cacheClazz)) {
            Log.e("trigger", "=======reflectRunDataTransfer no cache==========");
            return;
        }

        // Nothing is invoked for null or empty data, so the cache class is never called with an
        // empty migration.
        if (data != null && data.size() > 0) {
            Log.e("trigger", "=======reflectRunDataTransfer transfer data size" + data.size());

            Class<?> cls;
            try {
                cls = Class.forName(cacheClazz);
                // Looks up runUpgradeDataTransfer(array, Integer, Integer), where the array type
                // is whatever toArray returns, Object[] for an ArrayList. The int versions are
                // boxed to match the Integer parameters.
                Method method = cls.getDeclaredMethod("runUpgradeDataTransfer", data.toArray().getClass(), Integer.class, Integer.class);
                // Passing three arguments keeps the array as one argument instead of spreading it
                // as varargs; the null receiver means a static method.
                method.invoke(null, data.toArray(), oldVersion, newVersion);
            } catch (Exception e) {
                // Log不接受null消息，而反射异常的消息常为null
                Log.w("trigger", "" + e.getMessage());
            }
        } else {
            Log.e("trigger", "=======reflectRunDataTransfer transfer data is null==========" + data);
        }
        Log.e("trigger", "=======reflectRunDataTransfer end==========");


    }

}
