/*
 * Hosts the barrage list inside a platform fragment. It reads the comment list from its arguments
 * under "comments_list" and builds a BarrageRecyclerView with a SpeedLinearLayoutManger and a
 * BarrageRecycleViewAdapter when the view is created. It registers itself as the callback for both
 * the recycler view and the adapter. It passes finish and per-comment events on to the parent
 * fragment when that parent can be cast to RefleshBarrageState2ParentPage. Comment updates
 * arriving through onCommentUpdated go to the adapter, and are dropped until the view has been
 * built.
 */
package com.module.news.detail.ui.view.barrage;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;

import java.util.ArrayList;

public class BarrageAppFragment extends Fragment implements
        LoadBarrageData,
        RefleshBarrageState2ParentPage {

    private CommonLog log = LogFactory.createLog();
    private BarrageRecyclerView recyclerView;
    private SpeedLinearLayoutManger layoutManager;
    private BarrageRecycleViewAdapter adapter;
    private ArrayList<NewsDetailComment> comments;

    /**
     * Set only in onAttach, and only when a parent fragment exists and can be cast; otherwise it
     * stays null and the forwarding methods do nothing.
     */
    private RefleshBarrageState2ParentPage parentPage;

    /**
     * The Context overload is marked as needing API 17; a parent that does not implement the
     * callback makes the cast throw, and that exception is logged instead of passed on.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (getParentFragment() != null) {
                parentPage = (RefleshBarrageState2ParentPage) getParentFragment();
            }
        } catch (Exception e) {
            log.i("Exception e: " + e.toString());
        }
        log.i("onAttach...");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The null check keeps a list already held on the field rather than replacing it with
            // the arguments.
            if (comments == null) {
                comments = bundle.getParcelableArrayList("comments_list");
            }
        }
        log.i("onCreate...");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.i("onCreateView...");
        View view = inflater.inflate(R.layout.news_detail_barrage, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        recyclerView = (BarrageRecyclerView) view.findViewById(R.id.fragment_barrage_list);
        layoutManager = new SpeedLinearLayoutManger(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This fragment is also handed to the adapter below, so events from the recycler view and
        // from the item views both reach onBarrageFinished and onBarrageComment here.
        recyclerView.setRefleshBarrageState2ParentPage(this);

        // Falls back to an empty list so the adapter always gets a list to copy, and starts with
        // only its placeholder rows.
        if (null == comments) {
            log.i("comments is null !!!");
            comments = new ArrayList<>();
        }
        adapter = new BarrageRecycleViewAdapter(getActivity(), comments, recyclerView, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log.i("onActivityCreated...");
    }

    @Override
    public void onStart() {
        super.onStart();
        log.i("onStart...");
    }

    @Override
    public void onResume() {
        super.onResume();
        log.i("onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        log.i("onPause...");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.i("onStop...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.i("onDestroyView...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.i("onDestroy...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.i("onDetach...");
    }

    /**
     * The adapter is created in initView, so updates that come before onCreateView are ignored.
     */
    @Override
    public void onCommentUpdated(NewsDetailComment newsDetailComment) {
        if (adapter != null) {
            adapter.refreshComment(newsDetailComment);
        }
    }

    @Override
    public void onBarrageFinished() {
        if (parentPage != null) {
            parentPage.onBarrageFinished();
        }
    }

    @Override
    public void onBarrageComment(NewsDetailComment newsDetailComment) {
        if (parentPage != null) {
            parentPage.onBarrageComment(newsDetailComment);
        }
    }

}
