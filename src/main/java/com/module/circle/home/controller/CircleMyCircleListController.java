/*
 * Manages a circle list of the user's circles plus a header row whose data is the shared myCircles
 * list of at most four pinned circles. Rows come in through prependNewCircles or addCircles. Pin
 * and delete actions arrive from a lazily built popup menu, and a confirmed tap on a pinned circle
 * removes it from myCircles. Every change to myCircles through pinning or removal sets
 * orderChanged. getSortedCircleIds turns the current pinned order into a comma-separated id
 * string. Leaving a circle also marks the cached circle as not followed and, for non-owners, sends
 * a status update to the server.
 */
package com.module.circle.home.controller;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.home.adapter.CircleListMyAdapter;
import com.module.circle.home.mapper.CircleHomeMapper;
import com.module.circle.home.model.CircleSortCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMyCircleListController extends CircleHomeListController {
    /**
     * Pinned circles shown by the header row. The initial capacity of 4 matches the cap kept by
     * pinCircle.
     */
    private List<CirCircleModel> myCircles = new ArrayList<>(4);
    /**
     * Set by pinCircle, removeCircleById and a confirmed tap removal, and never cleared in this
     * class. setSortCards replaces the list without setting it.
     */
    private boolean orderChanged = false;

    /**
     * Built once and reused, so the delete button's visibility is set again on every open.
     */
    private PopupWindow popupWindow;

    public CircleMyCircleListController(String scrollStateHashTable, IRecyclerView recyclerView, Fragment fragment, boolean isInCircleHome) {
        super(scrollStateHashTable, recyclerView, fragment, isInCircleHome);
    }

    @Override
    protected void createAdapter() {
        // The adapter shares the items list with this controller, so edits to items show after a
        // refresh.
        adapter = new CircleListMyAdapter(recyclerView.getContext(), items);
    }

    @Override
    public boolean prependNewCircles(List<CirCircleModel> circles) {
        // Returns false and leaves items untouched until createAdapter has run.
        if (adapter == null) {
            return false;
        }

        // clear items
        items.clear();

        if (!ListUtils.isEmpty(circles)) {
            int itemType;
            // if in circle home, add my attention circles to the first place
            if (initialFlag) {
                itemType = 10;
                addHeaderItem();
            } else {
                itemType = 1;
            }

            items.addAll(toListItemModels(circles, itemType));
        }

        adapter.refreshAll(recyclerView);
        return true;
    }

    private void addHeaderItem() {
        CircleListItemModel headerItem = new CircleListItemModel();
        headerItem.itemType = 11;
        // The header holds the same list object as myCircles, so later pin or removal changes show
        // after a refresh without rebuilding the header.
        headerItem.data = myCircles;

        items.add(0, headerItem);
    }

    @Override
    public void addCircles(List<CirCircleModel> circles, boolean isNextPage) {
        if (circles == null || circles.size() == 0) {
            return;
        }

        // adapter should have been created
        if (adapter == null) {
            return;
        }

        // if we are in circle home
        if (initialFlag) {
            // insert items at 1
            setInsertPosition(1);
            // The header is only added to an empty list, so inserts from index 1 land after it.
            // For example, an empty list becomes header at 0 and the new circles from 1.
            if (items.size() == 0) {
                addHeaderItem();
            }
        } else {
            setInsertPosition(0);
        }

        // Type 10 is passed whether or not initialFlag is set.
        appendOrInsertCircles(circles, isNextPage, 10);
    }

    @Override
    public void onMoreClick(View view, CircleListItemModel item) {
        super.onMoreClick(view, item);
        if (item.data instanceof CirCircleModel) {
            if (popupWindow == null) {
                popupWindow = CirclePopupWindow.createManageCircleMenu(view.getContext());
            }
            View layout = popupWindow.getContentView();
            if (item.data instanceof CirCircleModel) {
                final CirCircleModel model = (CirCircleModel) item.data;
                TextView deleteBtn = (TextView) layout.findViewById(R.id.circle_menu_delete_tv);
                // The delete button is hidden when the current user owns the circle and shown for
                // anyone else.
                if (model.getOwnerUserId().equals(CircleUserUtil.getUserId())) {
                    deleteBtn.setText(BaseMainApplication.getInstance().getString(R.string.circle_quit_circle));
                    deleteBtn.setVisibility(View.GONE);
                } else {
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }

            CirclePopupWindow.showModelPostMenu(popupWindow, view, item, this);
        }
    }

    @Override
    public String getSortedCircleIds() {
        StringBuilder builder = new StringBuilder();
        // For example, pinned ids a, b, c give "a,b,c"; an empty pinned list gives "".
        for (int i = 0; i < myCircles.size(); i++) {
            builder.append(myCircles.get(i).getCircleId());
            if (i != myCircles.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public void setSortCards(List<CircleSortCard> circles) {
        myCircles.clear();
        myCircles.addAll(CircleHomeMapper.toCircleModels(circles));
        // Requires the adapter to exist, since it is refreshed unconditionally.
        adapter.refreshAll(recyclerView);
    }

    @Override
    public void onMenuItemClick(View view, View root) {
        super.onMenuItemClick(view, root);
        int id = view.getId();
        // The menu view's tag carries the list item the popup was opened for.
        CircleListItemModel item = (CircleListItemModel) view.getTag();
        if (id == R.id.circle_menu_top_tv) {
            // Pinning a circle already pinned changes nothing, but the adapter is still notified.
            pinCircle((CirCircleModel) item.data);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.circle_menu_delete_tv) {
            if (item.data instanceof CirCircleModel) {
                // The row is removed locally before any request is made, and it stays removed
                // whatever the server answers.
                removeItemAt(item.getPosition());
                final CirCircleModel model = (CirCircleModel) item.data;
                // The leave request is only sent when the current user is not the circle's owner.
                if (!model.getOwnerUserId().equals(CircleUserUtil.getUserId())) {
                    // send remove request to server
                    XZDataAgent.updateCircleStatus("0x081834", model.getCircleId(), CircleUserUtil.getUserId(), "0", new IRequestCallback() {

                        @Override
                        public void onResult(Result result) {
                            // A successful result is broadcast with no payload; errors are
                            // ignored.
                            EventEye.notifyObservers("CIRCLE_EXIT_CIRCLE", null, null);
                        }

                        @Override
                        public void onError(int errorId, JSONObject errorData, String errorMsg) {
                        }

                        @Override
                        public Object parseResponse(JSONObject resp) {
                            return resp;
                        }

                    });
                }
            }
        }
    }

    @Override
    public void removeItemAt(int position) {
        // Returns without change when the position is out of range or no adapter exists.
        if (position < 0 || items == null || position >= items.size() || adapter == null) {
            return;
        }

        CircleListItemModel item = items.get(position);
        if (item.data instanceof CirCircleModel) {
            CirCircleModel model = (CirCircleModel) item.data;
            // Also drops the circle from the pinned list if it is there, which sets orderChanged.
            removeCircleById(model.getCircleId());

            CircleUtil.getCachedCircle(model.getCircleId()).setIsAttention(false);
        }

        items.remove(position);
        adapter.refreshAll(recyclerView);
    }

    @Override
    public void onCircleClick(View itemView, final CirCircleModel circle) {
        super.onCircleClick(itemView, circle);
        showConfirmDialog(itemView.getContext(), R.string.circle_to_cancle, new Runnable() {
            @Override
            public void run() {
                // Runs only after confirmation. orderChanged is set only when the circle was
                // actually pinned, but the view refreshes either way.
                if (myCircles.remove(circle)) {
                    orderChanged = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void pinCircle(CirCircleModel circle) {
        // Matching is by id, so a circle that is already pinned keeps its place.
        if (containsCircle(circle.getCircleId())) {
            return;
        }
        myCircles.add(0, circle);

        // Keeps at most four. For example, [A,B,C,D] plus E becomes [E,A,B,C,D], then the last is
        // dropped, giving [E,A,B,C].
        if (myCircles.size() > 4) {
            myCircles.remove(myCircles.size() - 1);
        }

        orderChanged = true;
    }

    private boolean containsCircle(String circleId) {
        for (CirCircleModel model : myCircles) {
            if (model.getCircleId().equals(circleId)) {
                return true;
            }
        }

        return false;
    }

    private boolean removeCircleById(String circleId) {
        for (CirCircleModel model : myCircles) {
            if (model.getCircleId().equals(circleId)) {
                // Returns right after removing the first match, so the for-each loop never
                // advances over the changed list.
                myCircles.remove(model);
                orderChanged = true;
                return true;
            }
        }

        return false;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    @Override
    protected void addDividerDecoration() {
        // add divider
        if (initialFlag) {
            super.addDividerDecoration();
        } else {
            // Outside the initialFlag case, a linear divider is built from the skin drawable
            // instead of the parent's decoration.
            Context context = recyclerView.getContext();
            CommonDividerLinearItemDecoration itemDecoration = new CommonDividerLinearItemDecoration(2, ContextCompat.getDrawable(context, R.drawable.circle_skin_circle_linear_itemdecoration), false, false, 0, null);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Locally added circles of the cache that the server page does not hold yet (matched by id,
     * ignoring case), in cache order; the server page itself is not changed.
     */
    public List<CirCircleModel> mergeCached(List<CirCircleModel> newList, List<CirCircleModel> cacheList) {
        List<CirCircleModel> merged = new ArrayList<>();
        // Always returns a new list, never null. A null or empty cache gives an empty list.
        if (ListUtils.isEmpty(cacheList)) {
            return merged;
        }
        // A null newList leaves every cached circle unmatched. For example, new ids [A, b] against
        // cache [a, B, C] give [C]. Server circles with a null id match nothing.
        for (CirCircleModel cached : cacheList) {
            boolean found = false;
            if (newList != null) {
                for (CirCircleModel circle : newList) {
                    if (circle.getCircleId() != null && circle.getCircleId().equalsIgnoreCase(cached.getCircleId())) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                merged.add(cached);
            }
        }
        return merged;
    }
}
