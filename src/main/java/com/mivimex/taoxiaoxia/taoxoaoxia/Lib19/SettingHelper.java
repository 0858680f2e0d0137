package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * Reads and writes named values in the "setting" table, one row a name.
 */
public class SettingHelper {
    Db19 db19;

    public SettingHelper(Db19 db19) {
        this.db19 = db19;
    }

    /**
     * Returns "" when the name has no row.
     */
    public String GetValue(String name) {
        JSONObject row = db19.getByField("setting", "name", name);
        // A missing row and an SQL NULL value both read as "".
        if (row == null || row.isNull("value")) {
            return "";
        }
        return row.optString("value");
    }

    public void SetValue(String name, String value) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("value", value);
        // Through replace, setting a name again replaces its row instead of adding one, as the
        // one-row-a-name rule needs.
        db19.replace("setting", cv);
    }
}
