/*
 * Collects the settings the database helper needs: name, version, the table classes to create and
 * those to rebuild on upgrade, and CREATE TRIGGER statements for each class. registerTable files a
 * class into one of two lists without duplicates. registerTrigger builds SQL whose triggers add a
 * UseLog row for each inserted row, skipping ids already logged, and remove that entry on delete,
 * keyed by the table's class. The helper reads these collections through the getters, which return
 * the fields themselves rather than copies.
 */
package com.sellarel.framework.data;

import android.content.Context;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.UseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 管理表与触发器的类
 */
public final class TriggerConfig {
    

    /**
     * Selects which list registerTable fills: the helper's onCreate builds ON_CREATE tables, and
     * its onUpgrade drops and rebuilds ON_UPGRADE tables.
     */
    public enum TriggerTiming{
        ON_CREATE,
        ON_UPGRADE
    }
    /*
     * 数据库名字
     */
    private String databaseName;

    /*
     * 数据库版本
     */
    private int version;

    /*
    *创建数据库的上下文环境
    */
    private Context context;

    /*
    * 创建的表的集合
    */
    private List<Class<?>> createTables;
    /*
    * 升级时重建的表的集合
    */
    private List<Class<?>> upgradeTables;

    //触发器的内容映射集合表
    /** 键：创建触发器的Table类名，值：对应Table的Trigger的信息 */
    private HashMap<Class<?>, String> insertTriggers;

    /** 键：创建触发器的Table类名，值：对应Table的Trigger的信息 */
    private HashMap<Class<?>, String> deleteTriggers;

    // 触发器的名字映射集合表
    /** 键：创建触发器的Table类名，值：对应Table的Trigger的名字 */
    private HashMap<Class<?>, String> insertTriggerNames;

    /** 键：创建触发器的Table类名，值：对应Table的Trigger的名字 */
    private HashMap<Class<?>, String> deleteTriggerNames;

    /** 日志标签 */
    private final String tag = TriggerConfig.class.getSimpleName();


    /**
     * 构建TriggerConfig
     *
     * @param databaseName 数据库名称
     * @param version      数据库版本
     * @param context      创建数据库的上下文环境
     */
    public TriggerConfig(String databaseName, int version,Context context) {
        // Every collection starts empty, so the getters never return null, even before anything is
        // registered.
        this.context = context;
        this.databaseName = databaseName;
        this.version = version;
        createTables = new ArrayList<>();
        upgradeTables = new ArrayList<>();
        insertTriggers = new HashMap<>();
        deleteTriggers = new HashMap<>();
        insertTriggerNames = new HashMap<>();
        deleteTriggerNames = new HashMap<>();
    }

    public HashMap<Class<?>, String> getInsertTriggers() {
        // Returns the map itself; the helper executes each value as SQL when the database is
        // created.
        return insertTriggers;
    }

    public HashMap<Class<?>, String> getDeleteTriggers() {
        return deleteTriggers;
    }

    /**
     * 获取数据库名字
     * @return databaseName
     * */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * 获取数据库版本
     * @return version
     * */
    public int getVersion() {
        return version;
    }

    /**
     * 获取要建表对象列集合
     * @return createTables
     * */
    public List<Class<?>> getCreateTables() {
        return createTables;
    }

    /**
     * 获取要更新表对象类的集合
     * @return upgradeTables
     * */
    public List<Class<?>> getUpgradeTables() {
        return upgradeTables;
    }

    public void registerTable(Class<?> classInfo, TriggerTiming timing) {
        // A class can be registered under both timings and then appears in both lists.
        switch (timing) {
            case ON_CREATE:
                addToCreateList(classInfo);
                break;
            case ON_UPGRADE:
                addToUpgradeList(classInfo);
                break;
        }
    }


    public void registerTrigger(Class<?> classInfo, TriggerMoment moment, TriggerOperation operation, int type) {

        // Only the simple class name is used: an INSERT trigger on class Foo is named TRIGGER_
        // plus the operation text plus _Foo, and Foo is also the table name in the SQL.
        String triggerName = "TRIGGER_" + operation.toString() + "_" + classInfo.getSimpleName();

        //创建SQL语句
        String createTriggerSql = buildTriggerSql(triggerName, moment, operation, classInfo.getSimpleName(), type);

        FrameworkLog.logDebug("trigger", createTriggerSql);

        // Registering the same class and operation again replaces the earlier name and SQL. For
        // any operation other than INSERT and DELETE, nothing is stored.
        switch (operation) {
            case INSERT:
                insertTriggerNames.put(classInfo, triggerName);
                insertTriggers.put(classInfo, createTriggerSql);
                break;
            case DELETE:
                deleteTriggerNames.put(classInfo, triggerName);
                deleteTriggers.put(classInfo, createTriggerSql);
                break;
        }
    }


    /**
     * Example: type 3 INSERT on class Foo gives "CREATE
     * TRIGGER TRIGGER_<op>_Foo <moment> <op> ON Foo WHEN (new.id NOT IN (SELECT data FROM UseLog
     * where type=3)) BEGIN INSERT INTO UseLog(...) VALUES (new.master_account_id,3,new.id,...);
     * END;".
     */
    private String buildTriggerSql(String triggerName, TriggerMoment moment, TriggerOperation operation, String tableName, int type) {

        // 6 为心电(ecg)类型，类型取自数据行本身的dcgType
        if (type == UseLog.TYPE_RECORD_ECG) {

            FrameworkLog.logDebug(tag, "createUseLogTriggerSql ecg +");
            switch (operation) {
                case INSERT:
                    // The WHEN guard compares against the row's dcgType, the same type that is
                    // logged.
                    return String.format("CREATE TRIGGER %s %s %s ON %s %s BEGIN %s END;", triggerName, moment.toString(), operation.toString(), tableName, "WHEN (new.id NOT IN (SELECT data FROM UseLog where type=new.dcgType))", buildSyncSql(operation));
                case DELETE:
                    // Delete triggers carry no WHEN clause, so they fire for every deleted row.
                    return String.format("CREATE TRIGGER %s %s %s ON %s %s BEGIN %s END;", triggerName, moment.toString(), operation.toString(), tableName, "", buildSyncSql(operation));
            }
        } else {

            FrameworkLog.logDebug(tag, "createUseLogTriggerSql type +" + type);

            switch (operation) {
                case INSERT:
                    // For type 2 the guard reads WHEN (new.id NOT IN (SELECT data FROM UseLog
                    // where type=2)), so a row id already logged under that type is not logged
                    // twice, and the body writes 2 as the type.
                    return String.format("CREATE TRIGGER %s %s %s ON %s %s BEGIN %s END;", triggerName, moment.toString(), operation.toString(), tableName, buildTypeCondition(type), buildTypeSql(operation, type));
                case DELETE:
                    return String.format("CREATE TRIGGER %s %s %s ON %s %s BEGIN %s END;", triggerName, moment.toString(), operation.toString(), tableName, "", buildTypeSql(operation, type));
            }
        }

        // Reached only for an operation that neither branch handles; an empty string is then
        // returned instead of SQL.
        return "";

    }


    private static String buildTypeCondition(int type) {
        // The type is written into the SQL as a plain integer literal, so 5 gives type=5.
        return String.format(Locale.CHINA, "WHEN (new.id NOT IN (SELECT data FROM UseLog where type=%d))", type);
    }

    /** 创建特殊类数据类型注册触发器的模板 */
    private static String buildSyncSql(TriggerOperation operation) {

        String result = null;
        switch (operation) {
            case INSERT:
                // new.* refers to the inserted row, so the table needs master_account_id, dcgType,
                // id, measureTime and master_contact_person_id columns.
                result = String.format(Locale.CHINA, "INSERT INTO UseLog(master_account_id,type,data,time,agent) VALUES (new.master_account_id,new.dcgType,new.id,new.measureTime,new.master_contact_person_id); ");

                break;
            case DELETE:
                // old.* refers to the deleted row; matching on account, dcgType and id removes the
                // UseLog entry that the insert trigger wrote for it.
                result = String.format(Locale.CHINA, "DELETE FROM UseLog WHERE master_account_id = old.master_account_id AND TYPE = old.dcgType AND data = old.id;");
                break;
        }

        // Any operation other than INSERT or DELETE ends here with an exception rather than an
        // empty trigger body.
        if (result == null) {
            throw new NullPointerException("Trigger you input is un-exceptioned.");

        }

        return result;
    }

    private static String buildTypeSql(TriggerOperation operation, int type) {

        String result = null;
        switch (operation) {
            case INSERT:
                // Same column layout as the ecg template, but the logged type is the fixed
                // registration type, not a column of the row.
                result = String.format(Locale.CHINA, "INSERT INTO UseLog(master_account_id,type,data,time,agent) VALUES (new.master_account_id,%d,new.id,new.measureTime,new.master_contact_person_id); ", type);
                break;
            case DELETE:
                result = String.format(Locale.CHINA, "DELETE FROM UseLog WHERE master_account_id = old.master_account_id AND TYPE = %d AND data = old.id;", type);
                break;
        }
        if (result == null) {
            throw new NullPointerException("Trigger you input is un-exceptioned.");

        }
        return result;

    }

    private void addToCreateList(Class<?> classInfo) {
        // contains compares classes by equality, so a repeat registration is logged and ignored,
        // keeping each class once and in first-registration order.
        if (!createTables.contains(classInfo)) {
            createTables.add(classInfo);
        } else {
            FrameworkLog.logInfo(tag, classInfo.getSimpleName() + "已经在ON_CREATE列表中了，取消重复添加。");
        }
    }

    private void addToUpgradeList(Class<?> classInfo) {
        // Same duplicate rule as the create list.
        if (!upgradeTables.contains(classInfo)) {
            upgradeTables.add(classInfo);
        } else {
            FrameworkLog.logInfo(tag, classInfo.getSimpleName() + "已经在ON_UPGRADE列表中了，取消重复添加。");
        }
    }

}
