/*
 * Keeps the app's local SQLite store: one signed-in user record, a synced menu, three lookup lists
 * filled from server JSON, and payments kept locally with an upload status. The helper creates six
 * tables on first open, and drops and recreates all of them when the schema version rises. The
 * personal methods always work on the row with sl=1, so inserting that row marks a login and
 * deleting it on logout clears it. The sync methods write JSON arrays into nav, cust, bank and
 * pmod inside a transaction. The getAll methods read those tables back by column position into
 * lists for the dashboard and spinners, and payments get an auto-assigned tsl that later deletes
 * and upload-status updates use as their key.
 */
package com.tordaria.hindusthanglass.UtilHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.tordaria.hindusthanglass.GetSet.GetSetDashboardItem;
import com.tordaria.hindusthanglass.GetSet.GetSetSavePayments;
import com.tordaria.hindusthanglass.GetSet.GetSetSpinnerData;
import com.tordaria.hindusthanglass.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBController extends SQLiteOpenHelper {

    /**
     * Set once, when this helper is constructed, to the device-local date in yyyy-MM-dd form; it
     * is not refreshed if the instance outlives the day.
     */
    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    /**
     * Also set once at construction: the current calendar year as a string.
     */
    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Opens or creates hindglass.db at schema version 1; raising this number makes the framework
     * call onUpgrade on existing installs.
     */
    public DBController(Context context) {
        super(context, "hindglass.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // personal has no key or unique constraint, so the one-user rule depends on callers always
        // using sl=1.
        String personal = "CREATE TABLE IF NOT EXISTS personal ( " +

                "sl             DOUBLE, " +
                "username       TEXT, " +
                "name           TEXT, " +
                "mob            TEXT, " +
                "type           TEXT, " +
                "stat           TEXT, " +

                "ext1           TEXT, " +
                "ext2           TEXT, " +
                "ext3           TEXT, " +
                "ext4           TEXT, " +
                "ext5           TEXT)";
        database.execSQL(personal);

        // sync_nav fills tsl from the array position; the unique sl is the menu id that
        // getItemIcon maps to an icon.
        String nav = "CREATE TABLE IF NOT EXISTS nav ( " +
                "tsl            INTEGER PRIMARY KEY UNIQUE, " +
                "menu           TEXT, " +
                "sl             TEXT UNIQUE, " +
                "ext1           TEXT, ext2           TEXT, ext3           TEXT)";
        database.execSQL(nav);

        // Unlike nav, only sl1 is unique here, so two customers may share an sl; INSERT OR REPLACE
        // in sync_cust replaces a row on a clash of either tsl or sl1.
        String cust = "CREATE TABLE IF NOT EXISTS cust ( " +
                "tsl            INTEGER PRIMARY KEY UNIQUE, " +
                "nm             TEXT, " +
                "sl             TEXT, " +
                "sl1            TEXT UNIQUE, " +
                "ext1           TEXT, ext2           TEXT, ext3           TEXT)";
        database.execSQL(cust);

        String bank = "CREATE TABLE IF NOT EXISTS bank ( " +
                "tsl            INTEGER PRIMARY KEY UNIQUE, " +
                "nm             TEXT, " +
                "sl             TEXT UNIQUE, " +
                "ext1           TEXT, ext2           TEXT, ext3           TEXT)";
        database.execSQL(bank);

        String pmode = "CREATE TABLE IF NOT EXISTS pmod ( " +
                "tsl            INTEGER PRIMARY KEY UNIQUE, " +
                "nm             TEXT, " +
                "sl             TEXT UNIQUE, " +
                "ext1           TEXT, ext2           TEXT, ext3           TEXT)";
        database.execSQL(pmode);

        // tsl is an INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns it when
        // savePayment leaves it out; every other column, amount and coordinates included, is
        // stored as TEXT.
        String payments = "CREATE TABLE IF NOT EXISTS payments ( " +

                "tsl             INTEGER PRIMARY KEY UNIQUE, " +
                "custSl          TEXT, " +
                "custNm          TEXT, " +
                "bankSl          TEXT, " +
                "bankNm          TEXT, " +
                "paySl           TEXT, " +
                "payNm           TEXT, " +
                "refno           TEXT, " +
                "remark          TEXT, " +
                "amount          TEXT, " +

                "lat             TEXT, " +
                "lng             TEXT, " +
                "date            TEXT, " +
                "upstat          TEXT, " +
                "stat            TEXT, " +

                "ext1            TEXT, " +
                "ext2            TEXT, " +
                "ext3            TEXT)";

        database.execSQL(payments);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate rebuilds them, so an upgrade discards the stored
        // user, the synced lists and any saved payments.
        database.execSQL("DROP TABLE IF EXISTS " + "personal");
        database.execSQL("DROP TABLE IF EXISTS " + "nav");

        database.execSQL("DROP TABLE IF EXISTS " + "cust");
        database.execSQL("DROP TABLE IF EXISTS " + "bank");
        database.execSQL("DROP TABLE IF EXISTS " + "pmod");

        database.execSQL("DROP TABLE IF EXISTS " + "payments");

        onCreate(database);
    }

    /**
     * The row is always written with sl=1, which is the row the getters and isPersonExists("1")
     * look for. No constraint stops a second call from adding another sl=1 row, and the getters
     * then read whichever matching row the cursor returns first.
     */
    public void insertPersonal(String username, String name, String mob, String type, String stat) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sl", 1);
        values.put("username", username);
        values.put("name", name);
        values.put("mob", mob);
        values.put("type", type);
        values.put("stat", stat);


        database.insert("personal", null, values);
        database.close();
    }

    /**
     * Rewrites every sl=1 row; when none exists, update changes nothing and creates no row, so
     * insertPersonal must have run first.
     */
    public void updatePersonal(String username, String name, String mob, String type, String stat) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("sl", 1);
        values.put("username", username);
        values.put("name", name);
        values.put("mob", mob);
        values.put("type", type);
        values.put("stat", stat);

        database.update("personal", values, "sl=1", null);
        database.close();
    }

    /**
     * Returns true when at least one personal row has the given numeric sl; the messaging service
     * passes "1" to test whether a user is signed in.
     */
    public boolean isPersonExists(String sl) {
        // Rejects non-numeric input before it is placed in the query
        Integer.parseInt(sl);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select sl from personal where sl=" + sl, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * Removes every personal row, not only sl=1, so afterwards all the person getters return null.
     */
    public void delPerson() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from personal");
        db.close();
    }

    /**
     * Reads name from the sl=1 row, or null when no user is stored.
     */
    public String getPersonName() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select name from personal where sl=1", null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Same lookup as getPersonName, but for username, which the token upload sends as the mob
     * parameter; returns null when nobody is stored.
     */
    public String getPersonUsername() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select username from personal where sl=1", null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Returns the stored type, or null when there is no user; the token upload sends it as typ.
     */
    public String getUserType() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select type from personal where sl=1", null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Reads mob from the sl=1 row, or null when no user is stored.
     */
    public String getPersonMobile() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select mob from personal where sl=1", null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }


    /**
     * Signing out only clears the personal table; synced lists and saved payments stay in place.
     */
    public void logout() {
        delPerson();
    }

    //Data Sync



    public void sync_nav(JSONArray array) {
        // The old menu is cleared and the rows are written by position in one transaction.
        // Element i gets tsl = i + 1, so nav holds exactly the menu of this sync.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO nav(tsl,menu,sl) VALUES(?,?,?)");
            db.beginTransaction();
            db.delete("nav", null, null);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // The compiled statement is reused for every element, so values bound for the
                // previous row are cleared before the next row is bound.
                st.clearBindings();

                // tsl comes from the position, so the third element gets "3", bound as text into
                // the INTEGER column.
                st.bindString(1, String.valueOf(i+1));
                st.bindString(2, object.getString("menu"));
                st.bindString(3, object.getString("sl"));

                st.execute();
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (JSONException e) {
            e.printStackTrace();
            // Rolls back the transaction begun above, so nothing stays open or locked.
            this.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Rows are upserted by position without clearing the table first, so a shorter array leaves
     * older rows in place: after a sync of 5 customers, a later sync of 3 replaces tsl 1 to 3 and
     * keeps tsl 4 and 5. An element missing nm, sl or sl1 throws JSONException, and the whole
     * batch is rolled back.
     */
    public void sync_cust(JSONArray array) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO cust(tsl,nm,sl,sl1) VALUES(?,?,?,?)");
            db.beginTransaction();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                st.clearBindings();

                st.bindString(1, String.valueOf(i+1));
                st.bindString(2, object.getString("nm"));
                st.bindString(3, object.getString("sl"));
                st.bindString(4, object.getString("sl1"));

                st.execute();
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (JSONException e) {
            e.printStackTrace();
            // Rolls back the transaction begun above, so nothing stays open or locked.
            this.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Uses the same positional upsert as sync_cust, for banks: rows past the new array's length
     * are kept, and a missing nm or sl rolls back the batch.
     */
    public void sync_bank(JSONArray array) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO bank(tsl,nm,sl) VALUES(?,?,?)");
            db.beginTransaction();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                st.clearBindings();

                st.bindString(1, String.valueOf(i+1));
                st.bindString(2, object.getString("nm"));
                st.bindString(3, object.getString("sl"));

                st.execute();
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (JSONException e) {
            e.printStackTrace();
            // Rolls back the transaction begun above, so nothing stays open or locked.
            this.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Uses the same positional pattern for payment modes, keyed on tsl and the unique sl.
     */
    public void sync_pmod(JSONArray array) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO pmod(tsl,nm,sl) VALUES(?,?,?)");
            db.beginTransaction();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                st.clearBindings();

                st.bindString(1, String.valueOf(i+1));
                st.bindString(2, object.getString("nm"));
                st.bindString(3, object.getString("sl"));

                st.execute();
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (JSONException e) {
            e.printStackTrace();
            // Rolls back the transaction begun above, so nothing stays open or locked.
            this.getWritableDatabase().endTransaction();
        }
    }


    //Data fetch Dashboard Menu Option
    public boolean isMenuEmpty() {
        // count(*) always yields exactly one row, so column 0 can be read after moveToFirst
        // without an empty check; the method returns true only when the count is zero.
        String countQuery = "SELECT count(*) FROM nav";
        boolean stat = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            stat = false;
        } else {
            stat = true;
        }
        return stat;
    }

    /**
     * Columns are read by position from the nav schema, where 1 is menu and 2 is sl. The query has
     * no ORDER BY, so the list follows whatever order SQLite returns, and the list is empty when
     * nav has no rows.
     */
    public ArrayList<GetSetDashboardItem> getAllMenu() {
        ArrayList<GetSetDashboardItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + "nav";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetDashboardItem object = new GetSetDashboardItem();
                object.setId(cursor.getString(2));
                object.setTitle(cursor.getString(1));
                object.setIcon(getItemIcon(cursor.getString(2)));
                list.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Maps a menu sl to a drawable resource id returned as a string: "11" gives logo_status, while
     * "12" or any other unlisted value falls back to logo_payment. Ids 6 to 10 reuse the icons of
     * 1 to 5, and a null argument throws NullPointerException at the first equals.
     */
    public String getItemIcon(String i) {
        String icn;
        if(i.equals("1")) {
            icn = String.valueOf(R.drawable.logo_payment);
        } else if(i.equals("2")) {
            icn = String.valueOf(R.drawable.logo_statements);
        } else if(i.equals("3")) {
            icn = String.valueOf(R.drawable.logo_biils);
        } else if(i.equals("4")) {
            icn = String.valueOf(R.drawable.logo_place_order);
        } else if(i.equals("5")) {
            icn = String.valueOf(R.drawable.logo_estimates);
        } else if(i.equals("6")) {
            icn = String.valueOf(R.drawable.logo_payment);
        } else if(i.equals("7")) {
            icn = String.valueOf(R.drawable.logo_statements);
        } else if(i.equals("8")) {
            icn = String.valueOf(R.drawable.logo_biils);
        } else if(i.equals("9")) {
            icn = String.valueOf(R.drawable.logo_place_order);
        } else if(i.equals("10")) {
            icn = String.valueOf(R.drawable.logo_estimates);
        } else if(i.equals("11")) {
            icn = String.valueOf(R.drawable.logo_status);
        } else {
            icn = String.valueOf(R.drawable.logo_payment);
        }
        return icn;
    }

    /**
     * Index 0 always holds a prompt entry with an empty sl, so real customers start at index 1 and
     * an empty sl means no choice was made. The sl column at position 2 becomes the item key; sl1
     * is not read.
     */
    public ArrayList<GetSetSpinnerData> getAllCust() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Customer"));
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + "cust";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData object = new GetSetSpinnerData();
                object.setSl(cursor.getString(2));
                object.setName(cursor.getString(1));
                list.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Has the same shape as getAllCust: a prompt at index 0, then each bank with sl from position
     * 2 and nm from position 1.
     */
    public ArrayList<GetSetSpinnerData> getAllBank() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Bank"));
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + "bank";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData object = new GetSetSpinnerData();
                object.setSl(cursor.getString(2));
                object.setName(cursor.getString(1));
                list.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Has the same shape for payment modes, with its own prompt text first.
     */
    public ArrayList<GetSetSpinnerData> getAllPmod() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Pay Mode"));
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + "pmod";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData object = new GetSetSpinnerData();
                object.setSl(cursor.getString(2));
                object.setName(cursor.getString(1));
                list.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Positions 0 to 14 follow the column order of the payments table, and the three ext columns
     * are not read. Every stored payment is returned, whatever its upstat.
     */
    public ArrayList<GetSetSavePayments> getAllSavePayments() {
        ArrayList<GetSetSavePayments> list = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "SELECT  * FROM " + "payments";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSavePayments object = new GetSetSavePayments();
                object.setTsl(cursor.getString(0));
                object.setCustSl(cursor.getString(1));
                object.setCustNm(cursor.getString(2));
                object.setBankSl(cursor.getString(3));
                object.setBankNm(cursor.getString(4));
                object.setPaySl(cursor.getString(5));
                object.setPayNm(cursor.getString(6));
                object.setRefno(cursor.getString(7));
                object.setRemark(cursor.getString(8));
                object.setAmount(cursor.getString(9));
                object.setLat(cursor.getString(10));
                object.setLng(cursor.getString(11));
                object.setDate(cursor.getString(12));
                object.setUpstat(cursor.getString(13));
                object.setStat(cursor.getString(14));
                list.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * tsl is left out so SQLite assigns the next rowid, which getAllSavePayments returns and
     * deletePayment and updateUploadStat take as their key. The date parameter shadows the field
     * of the same name.
     */
    public void savePayment(String custSl, String custNm, String bankSl, String bankNm, String paySl, String payNm,
                            String refno, String remark, String amount, String lat, String lng,
                            String date, String upstat, String stat) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("custSl", custSl);
        contentValues.put("custNm", custNm);
        contentValues.put("bankSl", bankSl);
        contentValues.put("bankNm", bankNm);
        contentValues.put("paySl", paySl);
        contentValues.put("payNm", payNm);
        contentValues.put("refno", refno);
        contentValues.put("remark", remark);
        contentValues.put("amount", amount);
        contentValues.put("lat", lat);
        contentValues.put("lng", lng);
        contentValues.put("date", date);
        contentValues.put("upstat", upstat);
        contentValues.put("stat", stat);

        database.insert("payments", null, contentValues);
        database.close();
    }

    /**
     * Deletes by tsl through a bound argument; a tsl that matches no row deletes nothing.
     */
    public void deletePayment(String tsl) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("payments", "tsl = ?", new String[]{tsl});
        database.close();
    }

    /**
     * Changes only upstat on the matching row; the other columns, stat included, keep their saved
     * values.
     */
    public void updateUploadStat(String tsl, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("upstat", stat);
        db.update("payments", cv, "tsl=?", new String[]{tsl});
        db.close();
    }


}
