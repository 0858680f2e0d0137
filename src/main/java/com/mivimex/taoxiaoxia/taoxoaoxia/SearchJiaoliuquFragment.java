/*
 * Reuses the list fragment it extends and changes only how a page is fetched. A refresh resets
 * page_no to 1, load more adds one to it, and both fetch that page into the inherited mDataList
 * through the inherited handler.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SearchJiaoliuquAsyncTask;

/**
 * The 交流区 list: SearchDataokeFragment's list, refresh, load more, filter reload and
 * promoted-goods marking, loading through SearchJiaoliuquAsyncTask instead.
 */
public class SearchJiaoliuquFragment extends SearchDataokeFragment {
    @Override
    protected void loadMore() {
        page_no++;
        search();
    }

    @Override
    public void setList() {
        page_no = 1;
        search();
    }

    private void search() {
        // A "keyword" argument replaces the inherited keyword on every fetch; without one, the
        // inherited value is used.
        if (getArguments().getString("keyword") != null) {
            keyword = getArguments().getString("keyword");
        }
        // Apart from the keyword and page_no, every value passed here is a fixed constant.
        new SearchJiaoliuquAsyncTask(handler, mDataList).execute(keyword,
                String.valueOf(page_no),
                String.valueOf(0),
                String.valueOf(0),
                String.valueOf(1),
                String.valueOf(0),
                String.valueOf(0)
        );
    }
}
