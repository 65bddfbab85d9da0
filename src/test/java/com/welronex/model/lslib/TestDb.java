package com.welronex.model.lslib;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

/** The test's Room database (room-compiler makes TestDb_Impl). */
@Database(entities = {TestDb.Note.class}, version = 1, exportSchema = false)
public abstract class TestDb extends RoomDatabase {

    public abstract NoteDao noteDao();

    @Entity
    public static class Note {
        /**
         * With autoGenerate, a note inserted with id 0 gets the next id from SQLite.
         */
        @PrimaryKey(autoGenerate = true)
        public long id;
        public String text;
    }

    @Dao
    public interface NoteDao {
        @Insert
        long insert(Note note);

        @Query("SELECT text FROM Note")
        List<String> texts();
    }
}
