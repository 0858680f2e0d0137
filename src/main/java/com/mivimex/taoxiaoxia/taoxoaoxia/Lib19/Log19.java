/*
 * Logs a trimmed string under a fixed tag in slices of at most 4000 characters, splitting the same
 * way as CommonUse.log but with no offset in the tag; e.g. 9000 characters log as slices of 4000,
 * 4000 and 1000, and empty input logs nothing.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.util.Log;

public class Log19 {
    public static void show(String str)
    {
        // Log输出太长的字符会被截断，所以需要将String数据分割打印
        str = str.trim();
        int index = 0;
        int maxLength = 4000;
        String sub;
        while(index < str.length())
        {
            if(str.length() <= index + maxLength)
            {
                sub = str.substring(index);
            }
            else
            {
                sub = str.substring(index, maxLength + index);
            }

            index += maxLength;
            Log.e("自定义出错", sub.trim());

        }
    }

}
