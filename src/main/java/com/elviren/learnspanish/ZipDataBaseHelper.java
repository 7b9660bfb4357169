/*
 * Ships a prebuilt SQLite database in the app assets and reads it from the app's databases
 * directory. createDatabase compares the version stored inside an existing file with
 * DATABASE_VERSION and deletes the file when the code's version is higher; if no file remains, it
 * copies the asset. getData, getFullData and getOne each check that the file exists, open it, run
 * one query and close it again. When the file is missing they return a placeholder string
 * resource. Neither SQLiteOpenHelper callback builds the schema, and createDatabase calls
 * onUpgrade itself.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

class ZipDataBaseHelper extends SQLiteOpenHelper
{
    /**
     * Static and reassigned by every constructor, so all instances share one path; it stays empty
     * until the first instance is built.
     */
    private static String DATABASE_PATH = "";
    private static final String DATABASE_NAME= "spanish_database.db";
    /**
     * Compared with the version_number in App_Information; raising it makes the next
     * createDatabase call replace the copied file.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String HELPER_TAG = "HELPER_TAG";
    private final Context myContext;
    private SQLiteDatabase myDataBase;

    ZipDataBaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        // The databases folder under the app's data directory, where the asset copy is written and
        // where every read looks.
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (newVersion > oldVersion)
        {
            Log.v(HELPER_TAG,"Database version is higher than old.");
            db_delete();
        }
    }

    void createDatabase() throws IOException
    {
        boolean dbExist = isDatabaseExists();
        if (dbExist)
        {
            Log.v(HELPER_TAG, "Database exists");
            int oldVersion = getVersionNumber();
            int newVersion = DATABASE_VERSION;
            // onUpgrade acts only on the two versions; for example, a stored 1 against a code
            // value of 2 deletes the file.
            onUpgrade(myDataBase,oldVersion,newVersion);
        }
        // Checked again because the upgrade step may have just deleted the file.
        dbExist = isDatabaseExists();
        if (!dbExist)
        {
            // Lets SQLiteOpenHelper create the databases directory and a file, which the copy
            // overwrites once close has released it.
            this.getReadableDatabase();
            try
            {
                this.close();
                copyDataBase();
            } catch (IOException e) {
                // The IOException turns into an Error, so callers that catch IOException do not
                // catch a failed copy.
                throw new Error("Error copying database");
            }
        }
    }

    boolean isDatabaseExists()
    {
        boolean dbExist;
        try
        {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File dbFile = new File(myPath);
            dbExist = dbFile.exists();
        } catch (SQLiteException e) {
            Log.v(HELPER_TAG,Objects.requireNonNull(e.getMessage()));
            dbExist = false;
        }
        return dbExist;
    }

    private void copyDataBase() throws IOException
    {
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        // Both streams are closed even when a read or write fails.
        try (InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
             OutputStream myOutput = new FileOutputStream(outFileName))
        {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read reports no more bytes; each write takes only the
            // length actually read.
            while ((length = myInput.read(buffer))>0) {myOutput.write(buffer, 0, length);}
            myOutput.flush();
        }
    }

    private void db_delete()
    {
        String file_path = DATABASE_PATH + DATABASE_NAME;
        File db_file = new File(file_path);
        if (db_file.exists())
        {
            if (db_file.delete())
            {
                Log.v(HELPER_TAG, "Database Deleted");
            }
        }
    }

    private void openDatabase() throws SQLException
    {
        String myPath = DATABASE_PATH  + DATABASE_NAME;
        // Opens read-write and keeps the handle in myDataBase, which closeDataBase closes later.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private synchronized void closeDataBase() throws SQLException
    {
        if(myDataBase != null) myDataBase.close();
        // Also closes any database that SQLiteOpenHelper itself opened, such as the one from
        // getReadableDatabase.
        super.close();
    }

    private int getVersionNumber()
    {
        openDatabase();
        // Expects at least one row in App_Information and uses the version from the first row.
        String selectQuery = "Select version_number from App_Information";
        Cursor base_cursor = myDataBase.rawQuery(selectQuery, null);
        base_cursor.moveToFirst();
        int version_number = base_cursor.getInt(0);
        base_cursor.close();
        closeDataBase();
        return version_number;
    }

    ArrayList<String> getData(String table, String column)
    {
        ArrayList<String> list = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists())
        {
            openDatabase();
            // Table and column names are joined into the SQL text because identifiers cannot be
            // bound; callers pass constants or names read from the index tables.
            String selectQuery = "Select " + column + " from " + table;
            Cursor base_cursor = myDataBase.rawQuery(selectQuery, null);
            base_cursor.moveToFirst();
            // An empty result leaves the cursor after the last row at once, so the list comes back
            // empty.
            while (!base_cursor.isAfterLast())
            {
                String data = base_cursor.getString(base_cursor.getColumnIndex(column));
                list.add(data);
                base_cursor.moveToNext();
            }
            base_cursor.close();
            closeDataBase();
        } else {
            // A missing file yields a one-item list holding a placeholder string rather than an
            // empty list.
            list.add(myContext.getString(R.string.base_data));
        }
        return list;
    }

    ArrayList<String> getFullData(String table, String column)
    {
        ArrayList<String> list = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists())
        {
            openDatabase();
            // Selects every column and then reads the named one, so that column must exist in the
            // table.
            String selectQuery = "Select * from " + table;
            Cursor base_cursor = myDataBase.rawQuery(selectQuery, null);
            base_cursor.moveToFirst();
            while (!base_cursor.isAfterLast())
            {
                String data = base_cursor.getString(base_cursor.getColumnIndex(column));
                list.add(data);
                base_cursor.moveToNext();
            }
            base_cursor.close();
            closeDataBase();
        } else {
            list.add(myContext.getString(R.string.base_data));
        }
        return list;
    }

    String getOne(String table, String return_column, String target_column, String column_value)
    {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        String data;
        if (dbFile.exists())
        {
            openDatabase();
            // Only the compared value is bound as a parameter; when several rows match, the first
            // row returned is used.
            String selectQuery = "Select " + return_column + " from " + table + " where " + target_column + "= ?";
            Cursor base_cursor = myDataBase.rawQuery(selectQuery,new String[]{column_value});
            base_cursor.moveToFirst();
            data = base_cursor.getString(base_cursor.getColumnIndex(return_column));
            base_cursor.close();
            closeDataBase();
        } else {
            data = myContext.getString(R.string.base_data);
        }
        return data;
    }

}
