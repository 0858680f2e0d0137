/*
 * Inflates the channel layout and, once the view exists, hands that view, the host activity and
 * the recycler-view field to a ChannelList, whose init call then does the remaining setup of the
 * screen.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.ChannelList;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class ChannelFragment extends Fragment{
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    View view;

    ChannelList cl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_channell, container, false);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=view;
        // ChannelList is built here, not in onCreateView, so the inflated view it receives already
        // exists.
        cl=new ChannelList(mPullLoadMoreRecyclerView,getActivity(),view);
        cl.init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
