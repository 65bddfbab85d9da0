/*
 * Checks WelroNexDbHelper through TestDbHelper, a subclass that names the file, allows main-thread
 * queries, runs query commands in place, and records its create, open and query hooks in calls.
 * The test inserts and reads a note through TestDb's DAO, checks the order and kinds of hooks, and
 * then closes the database.
 */
package com.welronex.model.lslib

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import com.welronex.model.lslib.db.WelroNexDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class TestDbHelper(app: Application) : WelroNexDbHelper<TestDb>(app) {
    /**
     * Records hook calls in the order they happen.
     */
    val calls = mutableListOf<String>()
    override fun getDataBaseFileName() = "test.db"
    override fun isAllowRoomRunningOnMainThread() = true
    override fun onDbCreate(db: SupportSQLiteDatabase) { calls += "create" }
    override fun onDbOpen(db: SupportSQLiteDatabase) { calls += "open" }
    /**
     * Keeps only the SQL verb, so "INSERT INTO ..." becomes "query:INSERT".
     */
    override fun onDbQuery(sqlQuery: String, bindArgs: List<Any>) { calls += "query:" + sqlQuery.substringBefore(' ') }
    /**
     * Runs each command on the calling thread, so hooks are recorded before the assertions.
     */
    override fun onQueryExecute(command: Runnable) = command.run()
}

@RunWith(RobolectricTestRunner::class)
class DbTest {

    @Test
    fun helperBuildsTheSubclassDatabaseAndCallsItsHooks() {
        val helper = TestDbHelper(RuntimeEnvironment.getApplication())
        val dao = helper.getDb().noteDao()
        dao.insert(TestDb.Note().apply { text = "a" })
        assertEquals(listOf("a"), dao.texts())
        // On a new file, create comes before open.
        assertEquals(listOf("create", "open"), helper.calls.take(2))
        assertTrue(helper.calls.containsAll(listOf("query:INSERT", "query:SELECT")))
        helper.closeDB()
        assertFalse(helper.getDb().isOpen)
    }
}
