/*
 * SQLiteOpenHelper that creates the app's six tables when the database file is new and offers
 * generic helpers keyed by table name: paged SELECT into lists of JSONObject, single-row lookups,
 * insert, replace, update, delete, drop table, delete the whole file and row counts. Rows read
 * back hold every non-NULL column as a string keyed by column name. Table names, where clauses and
 * orderBy text are concatenated into the SQL and must be valid fragments, while only the lookup
 * values and the update/delete args are bound as parameters. The schema version comes from
 * Resource.DbVersion and onUpgrade does nothing.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Db19 extends SQLiteOpenHelper {
    /**
     * Used only by deleteDatabase.
     */
    private Context context;
    /**
     * Static, so each constructor call overwrites it for all instances, and deleteDatabase removes
     * whichever name was passed last; the "test.db" initial value is never handed to super.
     */
    private static String DATABASE_NAME = "test.db";
    public Db19(Context context_, String name) {
        super(context_, name, null, Resource.DbVersion);
        DATABASE_NAME = name;
        context = context_;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String SQL = "create table if not exists goods" + "(" +
                "id INTEGER PRIMARY  KEY AUTOINCREMENT," +
                "GoodsID varchar(100) NOT NULL UNIQUE," +
                "Title varchar(200)," +
                "tags varchar(500)," +
                "D_title varchar(200)," +
                "Pic varchar(200)," +
                "cid varchar(10)," +
                "Org_Price double ,price double ,IsTmall integer(1) ,Sales_num integer(10) ,Dsr double ," +
                "SellerID varchar(100) ,Commission_jihua double ,Commission_queqiao double ,Commission_dingxiang double ," +
                "Jihua_link varchar(300) ,Introduce varchar(500) ,Quan_id varchar(100),Quan_price double ,Quan_time varchar(13) ," +
                "Quan_surplus integer(10) ,Quan_receive integer(10) ,Quan_condition varchar(200) ,Quan_link varchar(500),Quan_m_link varchar(500),Source  integer(1)," +
                "createtime integer(13) ,endtime integer(13) ,status  integer(2)," +
                "towinone_status  integer(2) default 0,dingxiang_status  integer(2) default 0,taobao_trans  integer(2) default 0" +
                ")";
        db.execSQL(SQL);

        db.execSQL("create table if not exists taobao_orders" + "(" +
                "id integer primary key AUTOINCREMENT," +
                "earningTime varchar(100)," +
                "bizType integer(1)," +
                "tk3rdPubShareFee double," +
                "shareRate varchar(50)," +
                "auctionId varchar(50)," +
                "auctionUrl varchar(100)," +
                "auctionTitle varchar(200)," +
                "tkShareRate double," +
                "payStatus integer(3)," +
                "exShopTitle varchar(100)," +
                "realPayFeeString double," +
                "auctionNum integer(20)," +
                "payPrice double," +
                "taobaoTradeParentId varchar(100)," +
                "exNickName varchar(100)," +
                "tkShareRateToString double," +
                "tkPubShareFeeString double," +
                "feeString double," +
                "terminalType varchar(100)," +
                "discountAndSubsidyToString varchar(100)," +
                "finalDiscountToString double," +
                "exMemberId varchar(100)," +
                "totalAlipayFeeString varchar(100)," +
                "createtime integer(13) ," +
                "status  integer(1)" +
                ")");


        db.execSQL("create table if not exists setting" + "(" +
                "id integer primary key AUTOINCREMENT," +
                "name varchar(100)  NOT NULL UNIQUE ," +
                "value varchar(100)" +
                ")");

        db.execSQL("create table if not exists pids" + "(" +
                "id integer primary key AUTOINCREMENT," +
                "adzonePid varchar(100)  NOT NULL UNIQUE  ," +
                "name varchar(100)," +
                "nick varchar(100)," +
                "siteid varchar(100)," +
                "adzoneid varchar(100)," +
                "gcid varchar(10)," +
                "pid_type integer(1)" +
                ")");


        db.execSQL("create table if not exists links" + "(" +
                "id integer primary key AUTOINCREMENT," +
                "pids_name varchar(100)," +
                "adzonePid varchar(100)," +
                "GoodsID varchar(100)  ," +
                "taoToken varchar(100)   ," +
                "qrCodeUrl varchar(100)   ," +
                "clickUrl varchar(500)   ," +
                "couponLinkTaoToken varchar(100)   ," +
                "quanTaoToken varchar(100)   ," +
                "couponLink varchar(500)   ," +
                "shortLinkUrl varchar(150)   ," +
                "createtime integer(13) " +
                ")");

        db.execSQL("create table if not exists keywords" + "(" +
                "id integer primary key AUTOINCREMENT," +
                "keyword varchar(100) NOT NULL UNIQUE," +
                "create_time integer(13)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds SELECT * with optional WHERE and ORDER BY, then pages with LIMIT offset,count where
     * offset = (CurrentPage - 1) * PageSize; e.g. page 3 of size 20 gives "limit 40,20".
     * CurrentPage is 1-based. Returns an empty list when nothing matches.
     */
    public List<JSONObject> search(String tablename, String where, String orderBy, int CurrentPage, int PageSize) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        StringBuilder buf = new StringBuilder("SELECT * FROM " + tablename);
        if (where != null && !where.equals("")) {
            buf.append(" WHERE ");
            buf.append(where);
        }
        if (orderBy != null && !orderBy.equals("")) {
            buf.append(" ORDER BY ");
            buf.append(orderBy);
        }
        buf.append(" limit " + (CurrentPage - 1) * PageSize + "," + PageSize);

        Cursor data = getReadableDatabase().rawQuery(buf.toString(), null);
        while (data.moveToNext()) {
            JSONObject row = new JSONObject();
            // getString yields each value as text and null for SQL NULL, and JSONObject.put with a
            // null value removes the key, so NULL columns are absent from the row.
            for (int i = 0, last = data.getColumnCount(); i < last; ++i) {
                String colname = data.getColumnName(i);
                try {
                    row.put(colname, data.getString(i));
                } catch (Exception e) {
                    Log.e("search数据库失败", e.getStackTrace().toString());
                }
            }
            r.add(row);
        }
        data.close();
        return r;
    }

    /**
     * Binds id as a parameter and returns the first matching row, or null when no row matches or a
     * column can't be put; the cursor is closed on each of the three return paths.
     */
    public JSONObject getById(String tablename, String id) {
        String where = "id=?";
        String args[] = {id};
        JSONObject r = new JSONObject();
        Cursor data = getReadableDatabase().rawQuery("SELECT * FROM " + tablename + " WHERE " + where + " " + " limit 1 ", args);
        if (data.getCount() > 0) {
            while (data.moveToNext()) {
                for (int i = 0, last = data.getColumnCount(); i < last; ++i) {
                    String colname = data.getColumnName(i);
                    try {
                        r.put(colname, data.getString(i));
                    } catch (Exception e) {
                        data.close();
                        Log.e("读取数据库失败", e.getStackTrace().toString());
                        return null;
                    }
                }
                break;
            }
            data.close();
            return r;
        } else {
            data.close();
            return null;
        }
    }

    /**
     * Same as getById but matches FieldName, which is concatenated into the SQL while Value is
     * bound; e.g. ("setting", "name", "x") runs WHERE name=? with x bound.
     */
    public JSONObject getByField(String tablename, String FieldName, String Value) {
        String where = FieldName + "=?";
        String args[] = {Value};
        JSONObject r = new JSONObject();
        Cursor data = getReadableDatabase().rawQuery("SELECT * FROM " + tablename + " WHERE " + where + " " + " limit 1 ", args);
        if (data.getCount() > 0) {
            while (data.moveToNext()) {
                for (int i = 0, last = data.getColumnCount(); i < last; ++i) {
                    String colname = data.getColumnName(i);
                    try {
                        r.put(colname, data.getString(i));
                    } catch (Exception e) {
                        data.close();
                        Log.e("读取数据库失败", e.getStackTrace().toString());
                        return null;
                    }
                }
                break;
            }
            data.close();
            return r;
        } else {
            data.close();
            return null;
        }
    }


    /**
     * where must hold one '?' for each entry in args. Returns the first matching row or null.
     */
    public JSONObject getByWhere(String tablename, String where, String[] args) {
        JSONObject r = new JSONObject();
        // Unlike search and count, the values here are bound from args, so they need no quoting
        // inside where.
        Cursor data = getReadableDatabase().rawQuery("SELECT * FROM " + tablename + " WHERE " + where + " " + " limit 1 ", args);
        if (data.getCount() > 0) {
            while (data.moveToNext()) {
                for (int i = 0, last = data.getColumnCount(); i < last; ++i) {
                    String colname = data.getColumnName(i);
                    try {
                        r.put(colname, data.getString(i));
                    } catch (Exception e) {
                        data.close();
                        Log.e("读取数据库失败", e.getStackTrace().toString());
                        return null;
                    }
                }
                break;
            }
            data.close();
            return r;
        } else {
            data.close();
            return null;
        }
    }

    /**
     * Returns the new row id, or 0 when the insert fails or no row id is found.
     */
    public long insert(String tablename, ContentValues cv) {
        long r = 0;
        // Passing "id" as the null-column hack lets an empty cv still insert a row with id NULL,
        // which SQLite fills with the next autoincrement value.
        long insert = getWritableDatabase().insert(tablename, "id", cv);
        if (insert != -1) { //如果有异常，则返回值为-1
            // last_insert_rowid() belongs to the connection, so it must be read right after this
            // insert with no other insert in between; the FROM clause makes it return one
            // identical row per table row, and only the first is read.
            Cursor cursor = getReadableDatabase().rawQuery("select last_insert_rowid() as id from " + tablename ,null);  //查询刚插入的这条记录的自增ID
            if (cursor.moveToFirst()) {
                for (int i = 0, last = cursor.getColumnCount(); i < last; ++i) {
                    String colname = cursor.getColumnName(i);
                    if (colname.equals("id")) {
                        r = cursor.getLong(i);
                        break;
                    }
                }
            }
            cursor.close();
        }
        return r;
    }

    /**
     * Always returns 0, so the row id of the stored row is never reported.
     */
    public long replace(String tablename, ContentValues cv) {
        getWritableDatabase().replace(tablename, "id", cv);

        return 0;
    }


    /**
     * Updates the row whose id equals the given string; matching no row is not an error, and the
     * affected-row count is discarded.
     */
    public void update(String tablename, ContentValues cv, String id) {
        String where = "id=?";
        String args[] = {id};
        getWritableDatabase().update(tablename, cv, where, args);
    }


    /**
     * where may hold ? placeholders filled from args; a null where updates every row.
     */
    public void update(String tablename, ContentValues cv, String where, String[] args) {
        getWritableDatabase().update(tablename, cv, where, args);
    }


    public void delete(String tablename, String id) {
        String where = "id=?";
        String args[] = {id};
        getWritableDatabase().delete(tablename, where, args);
    }

    /**
     * A null where deletes every row of the table.
     */
    public void delete(String tablename, String where, String[] args) {
        getWritableDatabase().delete(tablename, where, args);
    }

    /**
     * onCreate only runs for a new database file, so a dropped table is not recreated when the
     * helper is reopened.
     */
    public void deleteTable(String tablename) {
        String sql = " DROP TABLE IF EXISTS " + tablename;
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes the file named by the static DATABASE_NAME through the Context; true only when a
     * file was deleted.
     */
    public boolean deleteDatabase(){
        return context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns count(*) for the optional where, which is concatenated with no bound args; e.g.
     * count("keywords", "keyword='a'") runs SELECT count(*) as c FROM keywords WHERE keyword='a',
     * so string values must be quoted by the caller.
     */
    public long count(String tablename, String where) {
        long r = 0;
        StringBuilder buf = new StringBuilder("SELECT count(*) as c FROM " + tablename);
        if (where != null && !where.equals("")) {
            buf.append(" WHERE ");
            buf.append(where);
        }
        Cursor data = getReadableDatabase().rawQuery(buf.toString(), null);
        while (data.moveToNext()) {
            r = data.getLong(0);
            break;
        }
        data.close();
        return r;
    }
}
