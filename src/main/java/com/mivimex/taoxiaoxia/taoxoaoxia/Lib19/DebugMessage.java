/*
 * Appends a string and a newline to a file on external storage, encoded as GB2312, and logs
 * success or failure. Each call names its file with the current millisecond, so calls normally
 * produce separate files rather than one growing log, and append mode only matters when two calls
 * share a millisecond. Any failure, such as missing storage permission, is only logged.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

public class DebugMessage {
    public static void put(String s) {

        Date curDate=new Date(System.currentTimeMillis());//获取当前时间
        String filename="taokelog"+curDate.getTime()+".txt";
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+filename,true);
            OutputStreamWriter writer = new OutputStreamWriter(fout,"gb2312");
            writer.write(s);
            writer.write("\n");

            writer.flush();
            writer.close();
            Log.e("m", "file write 成功");
        }
        catch (Exception e) {
            Log.e("m", "file write error:"+e.getMessage());
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
