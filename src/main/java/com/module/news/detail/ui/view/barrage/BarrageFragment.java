/*
 * Shows the barrage of comments in an AndroidX fragment and relays events between the list and a
 * parent fragment. The comments can arrive in three ways: through newInstance, which stores them
 * in the arguments read by onCreate; through setCommentList before the view exists; or through
 * loadInitData and loadMoreData, which go straight to the adapter once it exists. initView builds
 * the recycler view and its adapter and registers this fragment as the callback for both. Finish
 * and per-comment events are forwarded to the parent fragment only when it can be cast to
 * RefleshBarrageState2ParentPage.
 */
package com.module.news.detail.ui.view.barrage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;

import java.util.ArrayList;

public class BarrageFragment extends Fragment implements
        LoadBarrageData,
        RefleshBarrageState2ParentPage {

    private CommonLog log = LogFactory.createLog();
    private BarrageRecyclerView recyclerView;
    private SpeedLinearLayoutManger layoutManager;
    private BarrageRecycleViewAdapter adapter;
    private ArrayList<NewsDetailComment> comments;

    private RefleshBarrageState2ParentPage parentPage;

    /**
     * Stores the list in the arguments under "comments_list", the same key onCreate reads back;
     * fragment arguments are restored when the fragment is recreated.
     */
    public static BarrageFragment newInstance(ArrayList<NewsDetailComment> newsDetailComments) {
        BarrageFragment fragment = new BarrageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("comments_list", newsDetailComments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent that does not implement the callback makes the cast throw; the exception is
            // logged and parentPage stays null, so forwarding becomes a no-op.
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
            // Because of this check, a list given to setCommentList or loadInitData before
            // onCreate takes priority over the one in the arguments.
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
        layoutManager = new SpeedLinearLayoutManger(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefleshBarrageState2ParentPage(this);

        // An empty list stands in when no comments were given, so the adapter starts with only its
        // two placeholder rows.
        if (null == comments) {
            log.i("comments is null !!!");
            comments = new ArrayList<>();
        }
        // The adapter receives this fragment as its parent callback, so likes tapped in item views
        // come back through onBarrageComment here.
        adapter = new BarrageRecycleViewAdapter(getContext(), comments, recyclerView, this);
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

    //在RecyclerView 中初始化
    public void loadInitData(ArrayList<NewsDetailComment> initComments) {
        log.i("loadInitData...");
        // The list is kept on the field so that, when this runs before onCreateView, initView
        // later passes it to the adapter; once the adapter exists it resets to its placeholders
        // followed by these comments.
        comments = initComments;
        if (adapter == null) {
            return;
        }
        adapter.resetComments(initComments);
    }

    //在RecyclerView 中追加
    public void loadMoreData(ArrayList<NewsDetailComment> moreComments) {
        log.i("loadMoreData...");
        // Unlike loadInitData, nothing is stored when the adapter is missing, so comments appended
        // before onCreateView are not kept anywhere.
        if (adapter == null) {
            return;
        }
        adapter.appendComments(moreComments);
    }

    /**
     * Only sets the field: it takes effect if called before onCreate and initView read it, and
     * leaves an adapter that already exists unchanged.
     */
    public void setCommentList(ArrayList<NewsDetailComment> list) {
        this.comments = list;
    }

    @Override
    public void onCommentUpdated(NewsDetailComment newsDetailComment) {
        // Updates arriving before initView has built the adapter are ignored.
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
