package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

/**
 * Text helpers for HTML from the search replies.
 */
public class Html19 {
    /**
     * Removes the tags and keeps the text, e.g. "<span class=H>连衣裙</span>夏" gives "连衣裙夏".
     */
    public static String delHTMLTag(String htmlStr) {
        // [^>]* stops at the first ">", so each tag is removed on its own. htmlStr must not be
        // null.
        return htmlStr.replaceAll("<[^>]*>", "").trim();
    }
}
