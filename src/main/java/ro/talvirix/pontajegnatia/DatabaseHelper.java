/*
 * Creates and maintains six SQLite tables (FoiParcurs, Masini, wonumber, Concediu, program,
 * zilelibere) and wraps the reads and writes the rest of the app makes on them. Most write helpers
 * open the writable database, run one insert, update or delete, close it, and return true. Query
 * helpers return an open Cursor from the readable database, and the caller must close it; the
 * boolean checks close their own cursors. A status column drives syncing: new or closed FoiParcurs
 * rows get status 0, the unsynced queries return those rows, the update*Status methods change the
 * value, and the bulk deletes remove only status 1 rows. Opening a FoiParcurs activity closes the
 * row whose id is one lower.
 */
package ro.talvirix.pontajegnatia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper

    {
        /**
         * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops every
         * table together with its rows.
         */
        private final static int DB_VERSION = 2;

        public DatabaseHelper(Context mContext)
        {
            // Passing DB_NAME and DB_VERSION here lets Android call onCreate on the first open and
            // onUpgrade when the stored version is lower.
            super(mContext, DB_NAME, null, DB_VERSION);
        }

        public static final String DB_NAME = "PontajEgnatia";

        public static final String COLUMN_ID_SERVER = "id_server";
        public static final String COLUMN_ID = "id";
        public static final String NR_MASINA = "nr_masina";
        /**
         * Dates and times are stored as text (VARCHAR), so range checks on them need a numeric
         * conversion, as DataDinConcediu does.
         */
        public static final String DATA_PLECARE = "dataPlecare";
        public static final String DATA_SOSIRE = "dataSosire";
        public static final String ORA_PLECARE = "oraPlecare";
        public static final String ORA_SOSIRE = "oraSosire";
        public static final String LONG = "long";
        public static final String LAT = "lat";
        public static final String PROJECT = "project";
        public static final String KM_START = "kmStart";
        public static final String KM_END = "kmEnd";
        /**
         * WONUMBER_ID, MASINA_ID, PROGRAM_ID, ZILE_ID, CONCEDIU_ID and COLUMN_ID all name the same
         * column "id", so queries use them interchangeably on any table.
         */
        public static final String WONUMBER_ID = "id";
        public static final String TABLE_WONUMBER = "wonumber";
        public static final String WONUMBER_FIX = "wonumber";
        public static final String NR_MASINA_FIX = "nr_masina";
        public static final String MASINA_ID = "id";
        public static final String PROGRAM_ID = "id";
        public static final String DATA_ZI = "data";
        public static final String  ZILE_ID = "id";
        public static final String TABLE_PROGRAM = "program";
        public static final String TABLE_ZILE_LIBERE = "zilelibere";
        public static final String CONCEDIU_ID = "id";
        public static final String CONCEDIU_TIP = "tip";
        public static final String DATA_CONCEDIU_START = "data_start";
        public static final String DATA_CONCEDIU_END = "data_end";
        public static final String TABLE_CONCEDIU = "Concediu";
        public static final String ORA_START = "ora_start";
        public static final String ORA_END = "ora_end";
        /**
         * SYNC_CONCEDIU and COLUMN_STATUS are both "status", which is why addConcediu can write
         * COLUMN_STATUS into Concediu.
         */
        public static final String SYNC_CONCEDIU = "status";

        public static final String TABLE_NAME = "FoiParcurs";
        public static final String COLUMN_STATUS = "status";
        public static final String TABLE_MASINI = "Masini";

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A FoiParcurs row whose oraSosire is NULL counts as an open activity. AUTOINCREMENT
            // keeps SQLite from reusing the ids of deleted rows, and the close-previous step in
            // addFoaieParcurs depends on these ids.
            String CREATE_FOI_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_SERVER + " VARCHAR, " + NR_MASINA + " VARCHAR, " + KM_START + " VARCHAR, " + KM_END + " VARCHAR, " + DATA_PLECARE + " VARCHAR, " + ORA_PLECARE + " VARCHAR, " + DATA_SOSIRE + " VARCHAR, " + ORA_SOSIRE + " VARCHAR, " + LAT + " REAL, " + LONG + " REAL, " + PROJECT + " VARCHAR, " +
                    COLUMN_STATUS + " TINYINT);";

            String CREATE_MASINI_TABLE= "CREATE TABLE " + TABLE_MASINI + "(" +
                    MASINA_ID + " INTEGER PRIMARY KEY , " +
                    NR_MASINA_FIX + " VARCHAR" +
                    COLUMN_STATUS + " TINYINT);";

            String CREATE_WO_TABLE= "CREATE TABLE " + TABLE_WONUMBER + "(" +
                    WONUMBER_ID + " INTEGER PRIMARY KEY , " +
                    WONUMBER_FIX + " VARCHAR);";

            String CREATE_CONCEDIU_TABLE= "CREATE TABLE " + TABLE_CONCEDIU + "(" +
                    CONCEDIU_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATA_CONCEDIU_START + " VARCHAR," +
                    DATA_CONCEDIU_END + " VARCHAR," +
                    CONCEDIU_TIP + " VARCHAR," +
                    SYNC_CONCEDIU + " TINYINT);";

            String CREATE_PROGRAM_TABLE= "CREATE TABLE " + TABLE_PROGRAM + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ORA_START + " VARCHAR," +
                    ORA_END + " VARCHAR);";

            String CREATE_ZILELIBERE_TABLE= "CREATE TABLE " + TABLE_ZILE_LIBERE + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATA_ZI + " VARCHAR);";

            db.execSQL(CREATE_FOI_TABLE);
            db.execSQL(CREATE_MASINI_TABLE);
            db.execSQL(CREATE_WO_TABLE);
            db.execSQL(CREATE_CONCEDIU_TABLE);
            db.execSQL(CREATE_PROGRAM_TABLE);
            db.execSQL(CREATE_ZILELIBERE_TABLE);

        }

        /**
         * Runs for any version change and ignores oldVersion and newVersion, so every local row,
         * including rows with status 0, is lost before the tables are created again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drop older tables if they exist
            String SQL_DELETE_ENTRIES= "DROP TABLE IF EXISTS " + TABLE_NAME;
            String SQL_DELETE_ENTRIES_MASINI= "DROP TABLE IF EXISTS " + TABLE_MASINI;
            String SQL_DELETE_ENTRIES_WONUMBER= "DROP TABLE IF EXISTS " + TABLE_WONUMBER;
            String SQL_DELETE_ENTRIES_CONCEDIU= "DROP TABLE IF EXISTS " + TABLE_CONCEDIU;
            String SQL_DELETE_ENTRIES_PROGRAM= "DROP TABLE IF EXISTS " + TABLE_PROGRAM;
            String SQL_DELETE_ENTRIES_ZILELIBERE= "DROP TABLE IF EXISTS " + TABLE_ZILE_LIBERE;
            db.execSQL(SQL_DELETE_ENTRIES);
            db.execSQL(SQL_DELETE_ENTRIES_MASINI);
            db.execSQL(SQL_DELETE_ENTRIES_WONUMBER);
            db.execSQL(SQL_DELETE_ENTRIES_CONCEDIU);
            db.execSQL(SQL_DELETE_ENTRIES_PROGRAM);
            db.execSQL(SQL_DELETE_ENTRIES_ZILELIBERE);
            // Create tables again
            onCreate(db);
        }
        /**
         * Removes every work-order row, whatever its id.
         */
        public void deleteAllWO()
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WONUMBER);
            db.close();
        }

        /**
         * Inserts the row, or replaces an existing row with the same id, so repeated downloads
         * keep one row per id.
         */
        public boolean addwonumberUpdate(String wonumber, String id)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(WONUMBER_ID, id);
            contentValues.put(WONUMBER_FIX, wonumber);
            db.insertWithOnConflict(TABLE_WONUMBER, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            return true;
        }

        /**
         * Plain insert: if the id already exists, SQLiteDatabase.insert logs the error, returns -1
         * and leaves the old row in place, and this method still returns true.
         */
        public boolean addwonumber(String wonumber,int status,String id)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(WONUMBER_ID, id);
            contentValues.put(WONUMBER_FIX, wonumber);
            // Inserting Row
            db.insert(TABLE_WONUMBER, null, contentValues);
            contentValues.put(COLUMN_STATUS, status);
            db.close(); // Closing database connection
            return true;
        }
        /**
         * Stores one car under the given id. A duplicate id is rejected by the plain insert, and
         * the result is still true.
         */
        public boolean addMasini(String nrMasina,String id)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("nr_masina", nrMasina);
            contentValues.put(MASINA_ID,id);
            // Inserting Row
            db.insert(TABLE_MASINI, null, contentValues);
            db.close(); // Closing database connection
            return true;
        }

        /**
         * Restores a row received from the server with its given local id and status. The text
         * "null" in the car, km and arrival fields is turned into SQL NULL, so a row that had no
         * arrival time comes back open. Departure date, time and project are stored unchanged. An
         * id that already exists makes the insert fail without an error being raised.
         */
        public boolean addFoaieParcursResync(Integer id,String nrMasina,String kmStart,String kmEnd,String dataPlecare,String oraPlecare,String oraSosire,String dataSosire,String project,Double lat,Double lng,int status)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(NR_MASINA, (nrMasina.equals("null")) ? null:nrMasina);
            contentValues.put(KM_START, (kmStart.equals("null")) ? null:kmStart);
            contentValues.put(KM_END, (kmEnd.equals("null")) ? null:kmEnd);
            contentValues.put(DATA_PLECARE, dataPlecare);
            contentValues.put(ORA_PLECARE, oraPlecare);
            contentValues.put(ORA_SOSIRE, (oraSosire.equals("null")) ? null:oraSosire);
            contentValues.put(DATA_SOSIRE, (dataSosire.equals("null")) ? null:dataSosire);
            contentValues.put(LAT, lat);
            contentValues.put(LONG, lng);
            contentValues.put(PROJECT, project);
            contentValues.put(COLUMN_STATUS, status);
            contentValues.put(COLUMN_ID, id);
            // Inserting Row
            db.insert(TABLE_NAME, null, contentValues);
            db.close();

            return true;
        }

        /**
         * Restores a leave row with its given id and sync value. If that id is already present,
         * the plain insert is rejected and the existing row stays.
         */
        public boolean ResyncConc(String dataStart,String dataEnd,String tip,Integer id, int sync)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DATA_CONCEDIU_START, dataStart);
            contentValues.put(DATA_CONCEDIU_END, dataEnd);
            contentValues.put(CONCEDIU_TIP, tip);
            contentValues.put(SYNC_CONCEDIU, sync);
            contentValues.put(COLUMN_ID, id);

            db.insert(TABLE_CONCEDIU, null, contentValues);

            db.close();

            return true;
        }

        /**
         * Adds an activity and closes the previous one while it is still open. The previous one gets
         * this start date and time as its arrival, plus status 0, so it is synced again. The previous
         * activity is assumed to be the row with id one less than the new row.
         */
        public boolean addFoaieParcurs(String nrMasina,String kmStart,
                                       String kmEnd,
                                       String dataPlecare,
                                       String oraPlecare,String oraSosire,String dataSosire,String project,Double lat,Double lng,int status)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            ContentValues closeActivity = new ContentValues();
            // Values are stored as given, with no conversion of "null" text. A null oraSosire
            // leaves the new row open, and ActivitatiDeschise and the next add will see it as
            // open.
            contentValues.put(NR_MASINA, nrMasina);
            contentValues.put(KM_START, kmStart);
            contentValues.put(KM_END, kmEnd);
            contentValues.put(DATA_PLECARE, dataPlecare);
            contentValues.put(ORA_PLECARE, oraPlecare);
            contentValues.put(ORA_SOSIRE, oraSosire);
            contentValues.put(DATA_SOSIRE, dataSosire);
            contentValues.put(LAT, lat);
            contentValues.put(LONG, lng);
            contentValues.put(PROJECT, project);
            contentValues.put(COLUMN_STATUS, status);
            closeActivity.put(DATA_SOSIRE, dataPlecare);
            closeActivity.put(ORA_SOSIRE, oraPlecare);
            closeActivity.put(COLUMN_STATUS, 0);
            // Inserting Row
            long Curid = db.insert(TABLE_NAME, null, contentValues);
            // close the previous activity at the start of the new one
            if (Curid-1>0)
            {
                // Example: a new row with id 7 closes row 6. With a new id of 1, or a failed
                // insert (-1), Curid-1 is not positive and nothing is updated. If row Curid-1 was
                // deleted or already has its arrival time, the update matches no row.
                db.update(TABLE_NAME, closeActivity, COLUMN_ID + "=" + (Curid - 1) + " and " + ORA_SOSIRE + " is null", null);
            }
            db.close();

        return true;
        }
    /**
     * Follows the same flow as addFoaieParcurs for an activity with no car. The car, km and
     * arrival columns stay NULL, so the new row is open. Unlike addFoaieParcurs, closing the
     * previous row (id Curid-1, only while its oraSosire is null) does not put status 0, so that
     * row keeps the status it already had.
     */
    public boolean addProjectFaraMasina(String dataPlecare,String oraPlecare,String project,Double lat,Double lng,int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        ContentValues closeActivity = new ContentValues();
        contentValues.put(DATA_PLECARE, dataPlecare);
        contentValues.put(ORA_PLECARE, oraPlecare);
        contentValues.put(LAT, lat);
        contentValues.put(LONG, lng);
        contentValues.put(PROJECT, project);
        contentValues.put(COLUMN_STATUS, status);
        closeActivity.put(DATA_SOSIRE, dataPlecare);
        closeActivity.put(ORA_SOSIRE, oraPlecare);
        // Inserting Row
        long Curid = db.insert(TABLE_NAME, null, contentValues);
        Log.d("FaraMasina",String.valueOf(Curid));
        if (Curid-1>0)
        {
            db.update(TABLE_NAME, closeActivity, COLUMN_ID + "=" + (Curid - 1) + " and " + ORA_SOSIRE + " is null", null);
        }
        db.close();

        return true;
    }

    /**
     * With a null id, SQLite assigns the next autoincrement id. With a given id, any existing row
     * with that id is replaced, so a server copy overwrites the local one.
     */
    public boolean addConcediu(String dataStart,String dataEnd,String tip,int status,String id)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_STATUS, status);
            contentValues.put(DATA_CONCEDIU_START, dataStart);
            contentValues.put(DATA_CONCEDIU_END, dataEnd);
            contentValues.put(CONCEDIU_TIP, tip);
            if (id==null)
            {
                db.insert(TABLE_CONCEDIU, null, contentValues);
            }
            else
            {
                contentValues.put(CONCEDIU_ID, id);
                db.insertWithOnConflict(TABLE_CONCEDIU, null, contentValues,SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.close(); // Closing database connection
            return true;
        }

        /**
         * The int id is concatenated straight into the WHERE clause.
         */
        public boolean updateWonumber(int id, int status)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_STATUS, status);
            db.update(TABLE_WONUMBER, contentValues, COLUMN_ID + "=" + id,null);
            db.close(); // Closing database connection
            return true;
        }

    /**
     * Sets the sync status of one FoiParcurs row, matched by local id through a bound argument. An
     * unknown id updates nothing.
     */
    public boolean updateFoaieStatus(String id, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_STATUS, status);
        db.update(TABLE_NAME, contentValues, COLUMN_ID + "=?", new String[] {id});
        db.close(); // Closing database connection
        return true;
    }

        /**
         * Returns every car in ascending id order.
         */
        public Cursor getMasini()
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_MASINI + " ORDER BY " + MASINA_ID + " ASC;";

            Cursor c = db.rawQuery(sql, null);

            return c;
        }
        public Cursor getWonumber()
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_WONUMBER + " ORDER BY " + WONUMBER_ID + " ASC;";

            Cursor c = db.rawQuery(sql, null);

            return c;
        }
        /**
         * Substring search: "%" is added on both sides, so "12" matches "A123". SQLite's LIKE
         * ignores ASCII case, and a "%" or "_" inside search also acts as a wildcard. Only the
         * five matches with the highest ids come back.
         */
        public Cursor getWonumberSearch(String search)
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_WONUMBER + " WHERE wonumber LIKE ? ORDER BY " + WONUMBER_ID + " DESC LIMIT 5;";
            Log.d("listaWO",sql);
            Cursor c = db.rawQuery(sql,new String[] {"%" + search + "%"});
            return c;
        }

        /**
         * Returns the 31 newest activities, highest local id first.
         */
        public Cursor getFoaie()
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_ID + " DESC LIMIT 31;";

            Cursor c = db.rawQuery(sql, null);

            return c;
        }

    public Cursor getFoaieById(String id)
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_NAME + " where "  + COLUMN_ID + "=?";
            Cursor c = db.rawQuery(sql, new String[] {id});
            return c;
        }
    /**
     * Returns a cursor with at most the newest row. An empty table gives a cursor with no rows.
     */
    public Cursor getLast()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1;";
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * Status 0 marks rows still to be sent. Rows closed by addFoaieParcurs or the
     * InchideActivitate methods are set back to 0, so they appear here again.
     */
    public Cursor getUnsyncedFoi() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " = 0;";
        Cursor c = db.rawQuery(sql, null);
        return c;
    }


        /**
         * Closes one row. The given date and time become its arrival, and status goes back to 0 so
         * the closed row is sent again.
         */
        public boolean InchideActivitate(String id,String dataPlecare,String oraPlecare)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues closeActivity = new ContentValues();
            closeActivity.put(COLUMN_STATUS, 0);
            closeActivity.put(DATA_SOSIRE, dataPlecare);
            closeActivity.put(ORA_SOSIRE, oraPlecare);
            db.update(TABLE_NAME, closeActivity, COLUMN_ID + "=?", new String[] {id});
            db.close();
            return true;
        }

        /**
         * Same as InchideActivitate, but the arrival is given directly and the final km reading is
         * stored as well.
         */
        public boolean InchideActivitateMasina(String id,String dataSosire,String oraSosire,String kmEnd)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues closeActivity = new ContentValues();
            closeActivity.put(DATA_SOSIRE, dataSosire);
            closeActivity.put(COLUMN_STATUS, 0);
            closeActivity.put(ORA_SOSIRE, oraSosire);
            closeActivity.put(KM_END, kmEnd);
            db.update(TABLE_NAME, closeActivity, COLUMN_ID + "=?", new String[] {id});
            db.close();
            return true;
        }

   // the last activity is still open when it has no arrival time
   public boolean ActivitatiDeschise() {
       SQLiteDatabase db = this.getReadableDatabase();
       String sql = "SELECT * FROM " + TABLE_NAME + " order by "+ COLUMN_ID + " desc " + " LIMIT 1";
       Cursor cursor = db.rawQuery(sql, null);
       boolean  returnVal = false;
       // An empty table gives false, and so does a newest row that has any arrival time.
       if (cursor.moveToFirst()) {
           String dataDeschis = cursor.getString(cursor.getColumnIndex(ORA_SOSIRE));
           if (dataDeschis == null)
               returnVal = true;
           else
               Log.d("ActivitatiDeschiseFalse",dataDeschis);

       }
       else {
           Log.d("ActivitatiDeschiseFalse","");
       }
       cursor.close();
       return  returnVal;
   }
    /**
     * Returns true when the given d/M/yyyy date lies inside any Concediu period, with both ends
     * included. In SQL, the date and both bounds are turned into yyyyMMdd numbers, so the
     * comparison is numeric and not textual.
     */
    public Boolean DataDinConcediu(String data) {

        SQLiteDatabase db = this.getReadableDatabase();
        // a d/M/yyyy date as the number yyyyMMdd: SQLite reads the leading digits of each part
        String zi = "(substr(%1$s, -4) * 10000 + substr(%1$s, 3 + (substr(%1$s, 2, 1) <> '/')) * 100 + %1$s)";
        // Example: '5/3/2024' has '/' as its second character, so the month is read from position
        // 3 ('3/2024' gives 3), and 2024*10000 + 300 + 5 = 20240305. For '15/03/2024' the month is
        // read from position 4 ('03/2024' gives 3), which gives 20240315. The ?1 placeholder binds
        // data at every use.
        String sql = "SELECT " + DATA_CONCEDIU_END+ " FROM " + TABLE_CONCEDIU + "  where "+ String.format(zi, "?1") + " >= "+ String.format(zi, DATA_CONCEDIU_START) + " " +" and "+ String.format(zi, "?1") + " <= "+ String.format(zi, DATA_CONCEDIU_END) + ";";
        Cursor cursor = db.rawQuery(sql, new String[] {data});

        // One matching row is enough. The selected column is never read.
        if(cursor.moveToFirst()) {
            cursor.close();
            Log.d("datainConcediu",sql);
            return true;

        }
        else
        {
            cursor.close();
            return false;
        }
    }

    /**
     * Looks only at the Concediu row with the highest id. It reports whether today comes strictly
     * before that row's end date, parsed as dd/MM/yyyy, so on the end date itself the result is
     * false. With no rows, acum and newDate are the same Date, so the result is false.
     */
    public Boolean InConcediu() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(cal.getTime());

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + DATA_CONCEDIU_END + " FROM "+ TABLE_CONCEDIU + " "+ " ORDER BY " + CONCEDIU_ID +  " DESC LIMIT 1;" ;
        Log.d("formatedConcediu",sql);
        Cursor cursor = db.rawQuery(sql, null);
        Date acum = new Date();
        Date newDate = acum;

        if(cursor.moveToFirst()) {
            String dataEndDB = cursor.getString(cursor.getColumnIndex(DATA_CONCEDIU_END));
            Log.d("dataEndConcediu",dataEndDB);
            try {
                newDate = df.parse(dataEndDB);
                Log.d("dataEndConcediu",newDate.toString());
                // Formatting and then parsing today drops the time of day, so today compares as
                // midnight, the same way the parsed end date does.
                acum =df.parse(formattedDate);
                Log.d("dataEndConcediu",acum.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
        while(cursor.moveToNext()){
        }
        cursor.close();

        return acum.before(newDate);
    }

    /**
     * Returns up to 31 leave rows, highest id first.
     */
    public Cursor getConcediuCurent()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_CONCEDIU + "    ORDER BY " + CONCEDIU_ID +  " DESC limit 31 ;";
        Cursor c = db.rawQuery(sql, null);

        return c;
    }

    /**
     * Returns rows with status 0 or 2, while ConcNesicronizate checks only status 0.
     */
    public Cursor getUnsyncedConcediu()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_CONCEDIU + "  WHERE " + SYNC_CONCEDIU + " in (0,2) ;";
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * Sets the sync status of one leave row, matched by id through a bound argument.
     */
    public boolean updateConcediuStatus(String id, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNC_CONCEDIU, status);
        db.update(TABLE_CONCEDIU, contentValues, COLUMN_ID + "=?", new String[] {id});
        db.close(); // Closing database connection
        return true;
    }

    /**
     * COUNT always yields exactly one row, so moveToFirst succeeds, and an empty table gives 0.
     */
    public int getWoCount() {
        String countQuery = "SELECT COUNT( id ) from wonumber";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();

        int cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    /**
     * Returns the highest stored work-order id, or 0 when the table is empty.
     */
    public int getWoLastId() {
        int lastId=0;
        String countQuery = "SELECT  id from wonumber order by id desc limit 1" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            lastId = cursor.getInt(0);
            cursor.close();
        }
        else
            cursor.close();
        return lastId;
    }
    /**
     * Same as getWoCount for the Masini table: an empty table gives 0.
     */
    public int getMasiniCount() {
        String countQuery = "SELECT COUNT( id ) from Masini";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();

        int cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    /**
     * Removes every car row. The Masini table is not filtered by status here.
     */
    public void deleteAllMasini()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from Masini");
        db.close();
    }

    /**
     * Deletes only status 1 rows, so rows with status 0 stay and remain visible to getUnsyncedFoi.
     */
    public void deleteAllPontaj()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from FoiParcurs where status=1");
        db.close();
    }

    /**
     * Deletes only status 1 rows, so status 0 and status 2 rows stay for getUnsyncedConcediu.
     */
    public void deleteAllConcedii()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from Concediu where status=1");
        db.close();
    }

    /**
     * Returns true when at least one FoiParcurs row has status 0.
     */
    public boolean ActNesicronizate() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM   " + TABLE_NAME + "  where status=0 order by "+ COLUMN_ID + " desc " ;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        }
        else {
            cursor.close();
            return false;
        }
    }

    /**
     * Checks only status 0, so a table that holds just status 2 rows gives false here but still
     * returns rows from getUnsyncedConcediu.
     */
    public boolean ConcNesicronizate() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM   " + TABLE_CONCEDIU + "  where status=0 order by "+ CONCEDIU_ID + " desc " ;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;

        }
        else {
            cursor.close();
            return false;
        }
    }

    }
