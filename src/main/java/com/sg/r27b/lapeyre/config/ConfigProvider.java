/*
 * Serves five SQLite tables (config, tasks, links, stores, secondloads) through a ContentProvider
 * under AUTHORITY, one URI path segment per table. sUriMatcher turns the path into an integer
 * code. delete, getType, insert, query and update each switch on that code to choose the table,
 * and throw IllegalArgumentException for anything else. query also applies a per-table projection
 * map. DatabaseHelper creates the schema when the database file is first opened, and drops and
 * recreates every table when DATABASE_VERSION changes. Writes notify the table URI, which is the
 * same URI query registers on cursors, so observers of a table see changes to it.
 */
package com.sg.r27b.lapeyre.config;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sg.r27b.lapeyre.utils.LogUtils;

import java.util.HashMap;

public class ConfigProvider extends ContentProvider {

    static final String TAG = LogUtils.makeLogTag(ConfigProvider.class);

    /**
     * Passed to SQLiteOpenHelper. Changing it makes onUpgrade drop and recreate every table,
     * losing all stored rows.
     */
    public static int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ConfigLapeyre2.db";
    public static final String TABLE_CONFIG_NAME = "config";
    public static final String TABLE_TASKS_NAME = "tasks";
    public static final String TABLE_LINKS_NAME = "links";
    public static final String TABLE_STORES_NAME = "stores";
    public static final String TABLE_SECONDLOADS_NAME = "secondloads";

    private static final UriMatcher sUriMatcher;
    /**
     * Match codes returned by sUriMatcher. Each switch in this class maps one code back to its
     * table name.
     */
    private static final int CONFIG_FIELDS = 1;
    private static final int TASKS_FIELDS = 2;
    private static final int LINKS_FIELDS = 3;
    private static final int STORES_FIELDS = 4;
    private static final int SECONDLOADS_FIELDS = 5;
    private DatabaseHelper dbHelper;
    private Context mContext;

    public static final String AUTHORITY = "com.sg.r27b.lapeyre.config.ConfigProvider";

    /**
     * Projection maps for SQLiteQueryBuilder, each mapping a requested column name to itself. When
     * a caller passes a null projection, the query selects the map's values, so the map decides
     * the default columns. The tasks map has no _id entry, so a null projection on tasks returns
     * no _id column.
     */
    private static HashMap<String, String> configProjectionMap;
    private static HashMap<String, String> tasksProjectionMap;
    private static HashMap<String, String> linksProjectionMap;
    private static HashMap<String, String> storesProjectionMap;
    private static HashMap<String, String> secondloadsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_CONFIG_NAME,   CONFIG_FIELDS);
        sUriMatcher.addURI(AUTHORITY, TABLE_TASKS_NAME,   TASKS_FIELDS);
        sUriMatcher.addURI(AUTHORITY, TABLE_LINKS_NAME,   LINKS_FIELDS);
        sUriMatcher.addURI(AUTHORITY, TABLE_STORES_NAME,   STORES_FIELDS);
        sUriMatcher.addURI(AUTHORITY, TABLE_SECONDLOADS_NAME,   SECONDLOADS_FIELDS);

        configProjectionMap = new HashMap<String, String>();
        configProjectionMap.put(ContentProviderHelper.ID, ContentProviderHelper.ID);
        configProjectionMap.put(ContentProviderHelper.CACHEDELAY, ContentProviderHelper.CACHEDELAY);
        configProjectionMap.put(ContentProviderHelper.ERASEDATE,   ContentProviderHelper.ERASEDATE);
        configProjectionMap.put(ContentProviderHelper.UPDATELINK,   ContentProviderHelper.UPDATELINK);
        configProjectionMap.put(ContentProviderHelper.MINVERSION,   ContentProviderHelper.MINVERSION);
        configProjectionMap.put(ContentProviderHelper.CURRENTVERSION,   ContentProviderHelper.CURRENTVERSION);

        tasksProjectionMap = new HashMap<String, String>();
        tasksProjectionMap.put(ContentProviderHelper.TAGID, ContentProviderHelper.TAGID);
        tasksProjectionMap.put(ContentProviderHelper.TYPE, ContentProviderHelper.TYPE);
        tasksProjectionMap.put(ContentProviderHelper.URL, ContentProviderHelper.URL);
        tasksProjectionMap.put(ContentProviderHelper.TITLE,   ContentProviderHelper.TITLE);
        tasksProjectionMap.put(ContentProviderHelper.SUBTITLE,   ContentProviderHelper.SUBTITLE);
        tasksProjectionMap.put(ContentProviderHelper.KTACOLOR,   ContentProviderHelper.KTACOLOR);
        tasksProjectionMap.put(ContentProviderHelper.USERTYPE,   ContentProviderHelper.USERTYPE);
        tasksProjectionMap.put(ContentProviderHelper.MENU,   ContentProviderHelper.MENU);
        tasksProjectionMap.put(ContentProviderHelper.POSITION,   ContentProviderHelper.POSITION);
        tasksProjectionMap.put(ContentProviderHelper.ICON,   ContentProviderHelper.ICON);

        linksProjectionMap = new HashMap<String, String>();
        linksProjectionMap.put(ContentProviderHelper.ID, ContentProviderHelper.ID);
        linksProjectionMap.put(ContentProviderHelper.NAME, ContentProviderHelper.NAME);
        linksProjectionMap.put(ContentProviderHelper.URL, ContentProviderHelper.URL);

        storesProjectionMap = new HashMap<String, String>();
        storesProjectionMap.put(ContentProviderHelper.CODE, ContentProviderHelper.CODE);
        storesProjectionMap.put(ContentProviderHelper.NAME, ContentProviderHelper.NAME);
        storesProjectionMap.put(ContentProviderHelper.ADDRESS1, ContentProviderHelper.ADDRESS1);
        storesProjectionMap.put(ContentProviderHelper.ADDRESS2, ContentProviderHelper.ADDRESS2);
        storesProjectionMap.put(ContentProviderHelper.POSTAL, ContentProviderHelper.POSTAL);
        storesProjectionMap.put(ContentProviderHelper.CITY, ContentProviderHelper.CITY);
        storesProjectionMap.put(ContentProviderHelper.PHONE, ContentProviderHelper.PHONE);
        storesProjectionMap.put(ContentProviderHelper.LAT, ContentProviderHelper.LAT);
        storesProjectionMap.put(ContentProviderHelper.LNG, ContentProviderHelper.LNG);
        storesProjectionMap.put(ContentProviderHelper.FAX, ContentProviderHelper.FAX);
        storesProjectionMap.put(ContentProviderHelper.HPART, ContentProviderHelper.HPART);
        storesProjectionMap.put(ContentProviderHelper.HPRO, ContentProviderHelper.HPRO);
        storesProjectionMap.put(ContentProviderHelper.INFOV, ContentProviderHelper.INFOV);
        storesProjectionMap.put(ContentProviderHelper.INFOT, ContentProviderHelper.INFOT);
        storesProjectionMap.put(ContentProviderHelper.EXCEP, ContentProviderHelper.EXCEP);
        storesProjectionMap.put(ContentProviderHelper.STOCK, ContentProviderHelper.STOCK);
        storesProjectionMap.put(ContentProviderHelper.DRIVE, ContentProviderHelper.DRIVE);

        secondloadsProjectionMap = new HashMap<String, String>();
        secondloadsProjectionMap.put(ContentProviderHelper.ID, ContentProviderHelper.ID);
        secondloadsProjectionMap.put(ContentProviderHelper.IMG, ContentProviderHelper.IMG);
        secondloadsProjectionMap.put(ContentProviderHelper.STARTDATE, ContentProviderHelper.STARTDATE);
        secondloadsProjectionMap.put(ContentProviderHelper.ENDDATE,   ContentProviderHelper.ENDDATE);
        secondloadsProjectionMap.put(ContentProviderHelper.DELAY,   ContentProviderHelper.DELAY);
        secondloadsProjectionMap.put(ContentProviderHelper.TYPE,   ContentProviderHelper.TYPE);
        secondloadsProjectionMap.put(ContentProviderHelper.URL,   ContentProviderHelper.URL);
    }

    public ConfigProvider(){

    }
    /**
     * Public constants shared with callers such as ConfigParser: MIME types, the base content URI,
     * and column names. A column constant is reused across tables wherever tables share a column,
     * for example URL in tasks, links and secondloads.
     */
    public static final class ContentProviderHelper {
        /**
         * All five types are vnd.android.cursor.dir, since every matched URI addresses a whole
         * table rather than a single row.
         */
        public static final String CONTENT_CONFIG_TYPE = "vnd.android.cursor.dir/vnd.config";
        public static final String CONTENT_LINKS_TYPE = "vnd.android.cursor.dir/vnd.links";
        public static final String CONTENT_TASKS_TYPE = "vnd.android.cursor.dir/vnd.tasks";
        public static final String CONTENT_STORES_TYPE = "vnd.android.cursor.dir/vnd.stores";
        public static final String CONTENT_SECONDLOADS_TYPE = "vnd.android.cursor.dir/vnd.secondloads";

        private ContentProviderHelper() {

        }

        /**
         * Base URI with no table segment. Callers append a table name, as ConfigParser does with
         * Uri.withAppendedPath, to get a URI that sUriMatcher accepts.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

        public static final String ID = "_id";
        public static final String CACHEDELAY = "cacheDelay";
        public static final String ERASEDATE = "erasedate";
        public static final String UPDATELINK = "updateLink";
        public static final String MINVERSION = "minVersion";
        public static final String CURRENTVERSION = "currentVersion";

        /**
         * Stored in column "id", separate from the "_id" row key, so the task identifier from the
         * XML can repeat or be absent without affecting the primary key.
         */
        public static final String TAGID = "id";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String SUBTITLE = "subtitle";
        public static final String USERTYPE = "userType";
        public static final String KTACOLOR = "ktaColor";
        public static final String MENU = "menu";
        public static final String POSITION = "position";
        public static final String ICON = "icon";

        public static final String NAME = "name";

        public static final String CODE = "code";
        public static final String ADDRESS1 = "address1";
        public static final String ADDRESS2 = "address2";
        public static final String POSTAL = "postalcode";
        public static final String CITY = "city";
        public static final String PHONE = "phonenumber";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String FAX = "fax";
        public static final String HPART = "hpart";
        public static final String HPRO = "hpro";
        public static final String EXCEP = "exceptional";
        public static final String INFOV = "infov";
        public static final String INFOT = "infot";
        public static final String STOCK = "stock";
        public static final String DRIVE = "drive";

        public static final String IMG = "img";
        public static final String STARTDATE = "startDate";
        public static final String ENDDATE = "endDate";
        public static final String DELAY = "delay";

    }

    /**
     * Owns the database file named DATABASE_NAME. SQLiteOpenHelper calls onCreate on the first
     * open of a new file, and calls onUpgrade when the stored version is lower than
     * DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is TEXT except menu, which is INT DEFAULT 0. A menu value such as "2"
            // sent as a string is stored as an integer through SQLite type affinity, and a task
            // with no menu value gets 0.
            db.execSQL("CREATE TABLE " + TABLE_TASKS_NAME + " ("
                    + ContentProviderHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContentProviderHelper.TAGID + " TEXT,"
                    + ContentProviderHelper.TYPE + " TEXT,"
                    + ContentProviderHelper.URL + " TEXT,"
                    + ContentProviderHelper.TITLE + " TEXT,"
                    + ContentProviderHelper.SUBTITLE + " TEXT,"
                    + ContentProviderHelper.USERTYPE + " TEXT,"
                    + ContentProviderHelper.KTACOLOR + " TEXT,"
                    + ContentProviderHelper.POSITION + " TEXT,"
                    + ContentProviderHelper.ICON + " TEXT,"
                    + ContentProviderHelper.MENU + " INT DEFAULT 0);");
            db.execSQL("CREATE TABLE " + TABLE_LINKS_NAME + " ("
                    + ContentProviderHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContentProviderHelper.NAME + " TEXT,"
                    + ContentProviderHelper.URL + " TEXT);");
            db.execSQL("CREATE TABLE " + TABLE_CONFIG_NAME + " ("
                    + ContentProviderHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContentProviderHelper.ERASEDATE + " TEXT,"
                    + ContentProviderHelper.CACHEDELAY + " TEXT,"
                    + ContentProviderHelper.UPDATELINK + " TEXT,"
                    + ContentProviderHelper.MINVERSION + " TEXT,"
                    + ContentProviderHelper.CURRENTVERSION + " TEXT);");
            // Stores are keyed by their text code instead of an autoincrement _id. Inserting a
            // second row with an existing code fails the insert.
            db.execSQL("CREATE TABLE " + TABLE_STORES_NAME + " ("
                    + ContentProviderHelper.CODE + " TEXT PRIMARY KEY,"
                    + ContentProviderHelper.NAME + " TEXT,"
                    + ContentProviderHelper.ADDRESS1 + " TEXT,"
                    + ContentProviderHelper.ADDRESS2 + " TEXT,"
                    + ContentProviderHelper.POSTAL + " TEXT,"
                    + ContentProviderHelper.CITY + " TEXT,"
                    + ContentProviderHelper.PHONE + " TEXT,"
                    + ContentProviderHelper.LAT + " TEXT,"
                    + ContentProviderHelper.LNG + " TEXT,"
                    + ContentProviderHelper.FAX + " TEXT,"
                    + ContentProviderHelper.HPART + " TEXT,"
                    + ContentProviderHelper.HPRO + " TEXT,"
                    + ContentProviderHelper.EXCEP + " TEXT,"
                    + ContentProviderHelper.INFOV + " TEXT,"
                    + ContentProviderHelper.INFOT + " TEXT, "
                    + ContentProviderHelper.STOCK + " TEXT,"
                    + ContentProviderHelper.DRIVE + " TEXT);");
            db.execSQL("CREATE TABLE " + TABLE_SECONDLOADS_NAME + " ("
                    + ContentProviderHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContentProviderHelper.IMG + " TEXT,"
                    + ContentProviderHelper.STARTDATE + " TEXT,"
                    + ContentProviderHelper.ENDDATE + " TEXT,"
                    + ContentProviderHelper.DELAY + " TEXT,"
                    + ContentProviderHelper.TYPE + " TEXT,"
                    + ContentProviderHelper.URL + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data is migrated. Every table is dropped, and onCreate rebuilds the schema empty,
            // so the config must be parsed again.
            LogUtils.LOGD(TAG, "new version" + newVersion + " old " + oldVersion );
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKS_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORES_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECONDLOADS_NAME);
            onCreate(db);
        }


    }

    /**
     * Deletes rows from the table chosen by the URI. A null where clause, as ConfigParser passes,
     * removes the whole table. The change notification is sent even when no row matched.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONFIG_FIELDS:
                count = db.delete(TABLE_CONFIG_NAME, where, whereArgs);
                break;
            case TASKS_FIELDS:
                count = db.delete(TABLE_TASKS_NAME, where, whereArgs);
                break;
            case LINKS_FIELDS:
                count = db.delete(TABLE_LINKS_NAME, where, whereArgs);
                break;
            case STORES_FIELDS:
                count = db.delete(TABLE_STORES_NAME, where, whereArgs);
                break;
            case SECONDLOADS_FIELDS:
                count = db.delete(TABLE_SECONDLOADS_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Uses the same URI that query sets on its cursors, so cursors open on this table are told
        // to refresh.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (sUriMatcher.match(uri)) {
            case CONFIG_FIELDS:
                contentType = ContentProviderHelper.CONTENT_CONFIG_TYPE;
                break;
            case TASKS_FIELDS:
                contentType = ContentProviderHelper.CONTENT_TASKS_TYPE;
                break;
            case LINKS_FIELDS:
                contentType = ContentProviderHelper.CONTENT_LINKS_TYPE;
                break;
            case STORES_FIELDS:
                contentType = ContentProviderHelper.CONTENT_STORES_TYPE;
                break;
            case SECONDLOADS_FIELDS:
                contentType = ContentProviderHelper.CONTENT_SECONDLOADS_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Rejects any URI that sUriMatcher does not map to one of the five table codes before the
        // database is opened.
        if (sUriMatcher.match(uri) != CONFIG_FIELDS && sUriMatcher.match(uri) != TASKS_FIELDS && sUriMatcher.match(uri) != LINKS_FIELDS
                && sUriMatcher.match(uri) != TASKS_FIELDS && sUriMatcher.match(uri) != STORES_FIELDS && sUriMatcher.match(uri) != SECONDLOADS_FIELDS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }else{
            ContentValues values;
            if (initialValues != null) {
                // Copies the caller's values into a new ContentValues, and uses an empty one when
                // null is passed.
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId;
            switch (sUriMatcher.match(uri)){
                case CONFIG_FIELDS:
                    rowId = db.insert(TABLE_CONFIG_NAME, "", values);
                    break;
                case TASKS_FIELDS:
                    rowId = db.insert(TABLE_TASKS_NAME, "", values);
                    break;
                case LINKS_FIELDS:
                    rowId = db.insert(TABLE_LINKS_NAME, "", values);
                    break;
                case STORES_FIELDS:
                    rowId = db.insert(TABLE_STORES_NAME, "", values);
                    break;
                case SECONDLOADS_FIELDS:
                    rowId = db.insert(TABLE_SECONDLOADS_NAME, "", values);
                    break;
                default:
                    throw new SQLException("Failed to insert row into " + uri);
            }

            // SQLiteDatabase.insert returns -1 on failure, such as a duplicate stores code, so any
            // id above 0 is a real row. The returned uri is CONTENT_URI plus the row id with no
            // table segment. It therefore does not match sUriMatcher, so the notification goes to
            // the table uri instead.
            if (rowId > 0) {
                Uri noteUri = ContentUris.withAppendedId(ContentProviderHelper.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return noteUri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        dbHelper = new DatabaseHelper(mContext);
        return true;
    }

    /**
     * Closes the current helper and builds a new one on the given context. The next CRUD call
     * opens the database again, and runs onCreate if the file no longer exists.
     */
    public void resetDatabase(Context context) {
        dbHelper.close();
        dbHelper = new DatabaseHelper(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case CONFIG_FIELDS:
                qb.setTables(TABLE_CONFIG_NAME);
                qb.setProjectionMap(configProjectionMap);
                break;

            case TASKS_FIELDS:
                qb.setTables(TABLE_TASKS_NAME);
                qb.setProjectionMap(tasksProjectionMap);
                break;
            case LINKS_FIELDS:
                qb.setTables(TABLE_LINKS_NAME);
                qb.setProjectionMap(linksProjectionMap);
                break;
            case STORES_FIELDS:
                qb.setTables(TABLE_STORES_NAME);
                qb.setProjectionMap(storesProjectionMap);
                break;
            case SECONDLOADS_FIELDS:
                qb.setTables(TABLE_SECONDLOADS_NAME);
                qb.setProjectionMap(secondloadsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A readable database is enough for a query. This is the same instance that a writable
        // open returns, unless the disk is full.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,null,null,sortOrder);
        // Registers the cursor on the request URI, so the notifyChange calls in delete, insert and
        // update for that table reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONFIG_FIELDS:
                count = db.update(TABLE_CONFIG_NAME, values, where, whereArgs);
                break;
            case TASKS_FIELDS:
                count = db.update(TABLE_TASKS_NAME, values, where, whereArgs);
                break;
            case LINKS_FIELDS:
                count = db.update(TABLE_LINKS_NAME, values, where, whereArgs);
                break;
            case STORES_FIELDS:
                count = db.update(TABLE_STORES_NAME, values, where, whereArgs);
                break;
            case SECONDLOADS_FIELDS:
                count = db.update(TABLE_SECONDLOADS_NAME, values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the table URI whatever the count, matching delete and insert, so observers
        // re-query even after an update that matched nothing.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
