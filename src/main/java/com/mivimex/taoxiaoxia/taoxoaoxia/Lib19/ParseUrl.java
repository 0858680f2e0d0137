package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query parameters of an address.
 */
public class ParseUrl {
    /**
     * "http://a/b?x=1&y=2" gives {x=1, y=2}; an address without a query gives an empty map.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return mapRequest;
        }
        // Values are returned still URL-encoded.
        for (String pair : url.substring(start + 1).split("&")) {
            // A limit of 2 keeps any "=" inside a value, so "a=b=c" gives a → "b=c".
            String[] kv = pair.split("=", 2);
            // Empty names, from "&&" or a trailing "&", are skipped.
            if (!kv[0].equals("")) {
                mapRequest.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return mapRequest;
    }
}
