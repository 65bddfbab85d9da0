/*
 * Builds one Room database per helper instance in the constructor, taking the database class from
 * the subclass's generic argument and the file name, main-thread policy, migrations and lifecycle
 * hooks from overridable methods. The hooks are wired into a Room callback, so onDbCreate and
 * onDbOpen run when Room first opens the file, not during construction. Callers get the instance
 * through getDb and may release it with closeDB.
 */
package com.welronex.model.lslib.db

import android.app.Application
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.lang.reflect.ParameterizedType

open class WelroNexDbHelper<T : RoomDatabase>(application: Application) {

    private var mDb: T? = null

    init {
        // 自定义 DataBaseHelper<RoomDataBase实现类> {...}.getDb()获取数据库
        val builder = Room
            .databaseBuilder(
                application.applicationContext,
                this.getDataBaseClass(),
                this.getDataBaseFileName()
            )
        // Left false, Room rejects queries made on the main thread; a subclass overrides
        // isAllowRoomRunningOnMainThread to lift that.
        if (isAllowRoomRunningOnMainThread()) {
            // 允许在主线程中访问数据库
            builder.allowMainThreadQueries()
        }
        mDb = builder
            .addCallback(object : RoomDatabase.Callback() {
                // Room calls this only when the database file is first created, before onOpen for
                // that same opening.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    this@WelroNexDbHelper.onDbCreate(db)
                    Log.e("SSS", "onCreate")
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                    this@WelroNexDbHelper.onDbOpen(db)
                    Log.e("SSS", "onOpen")
                }

                override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                    super.onDestructiveMigration(db)
                    this@WelroNexDbHelper.onDbDestructiveMigration(db)
                    Log.e("SSS", "onDestructiveMigration")
                }
            }).setQueryCallback({ sqlQuery: String, bindArgs: List<Any> ->
                onDbQuery(sqlQuery, bindArgs)
            }) { command: Runnable ->
                onQueryExecute(
                    command
                )
            }
            .addMigrations(*getMigrations())
            .build()
    }

    /**
     * Returns the instance built in init; after closeDB it still returns that same, now closed,
     * object.
     */
    open fun getDb(): T {
        if (mDb == null) {
            throw Exception("数据库没有初始化")
        }
        return mDb!!
    }

    fun closeDB() {
        if (mDb != null) {
            if (mDb!!.isOpen) {
                mDb!!.close()
            }
        }
    }

    /**
     * 获取数据库的类型
     *
     * @return 类型
     */
    @Suppress("UNCHECKED_CAST")
    open fun getDataBaseClass(): Class<T> {
        // Works only for a direct subclass such as Helper : WelroNexDbHelper<MyDb>; an anonymous or
        // indirect generic subclass fails the cast or yields a non-Class type.
        val type = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    /**
     * 设置数据文件的名称
     *
     * @return 文件名称
     */
    open fun getDataBaseFileName(): String {
        // Override to use a different file; helpers that return the same name open the same
        // database file.
        return "WelroNex"
    }

    /**
     * 是否允许在主线程中运行
     */
    open fun isAllowRoomRunningOnMainThread(): Boolean {
        return false
    }

    /**
     * 创建数据库时调用
     */
    open fun onDbCreate(db: SupportSQLiteDatabase) {}

    /**
     * 破坏性迁移时调用
     */
    open fun onDbDestructiveMigration(db: SupportSQLiteDatabase) {}

    /**
     * 数据库打开时调用
     */
    open fun onDbOpen(db: SupportSQLiteDatabase) {}

    /**
     * 执行SQL查询时调用。
     *
     * @param sqlQuery 执行的SQL查询。
     * @param bindArgs 查询的参数，如果未使用，则为空。
     */
    open fun onDbQuery(sqlQuery: String, bindArgs: List<Any>) {}

    /**
     * @param command 执行查询的可运行命令。
     */
    open fun onQueryExecute(command: Runnable) {}

    /**
     * Migration信息
     */
    open fun getMigrations(): Array<Migration> {
        return arrayOf()
    }
}
