/*
 * Shows subscription sources that match a search keyword in a pull-to-refresh list, fetching them
 * through XZDataAgent.searchSubscribed. Replies are applied by two reused PullResponseRunnable
 * instances. Pull-down replaces the shared subscriptions list and pull-up appends to it. Each
 * callback drops a reply whose request time no longer equals the latest pullDownTime or
 * pullUpTime. EventEye observers keep rows in step with subscription and label-switch changes made
 * elsewhere, and a visibility listener reports how long the list stayed on screen. Fields survive
 * recreation through an ISaveState parcel stored under a Base64 scenario key.
 */
package com.module.news.search.main.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.search.main.adapter.SearchSourceAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the list's pull callback: the list calls onPullDown and onPullUp, and this class posts
 * the results back to the list.
 */
public class SearchSourceFragment extends SearchResultFragment implements IPullCallBacks.IPullCallBackListener {
	
	private FrameLayout rootView;
	private IRecyclerView searchList;
	private SearchSourceAdapter adapter;
	private LinearLayoutManager layoutManager;
	private CommonDividerLinearItemDecoration itemDecoration;
	/**
	 * Assigned only in onRestoreState. Otherwise it stays 0, so the observer tag becomes
	 * "SearchSourceFragment0".
	 */
	private int sourceId;
	/**
	 * The adapter is given this same list and it is changed in place, so rows follow every clear
	 * and addAll. If it is already non-null when initRecyclerView runs, the view is treated as
	 * restored.
	 */
	private ArrayList<Subscription> subscriptions;
	private String keyword;
	
	
	/**
	 * Serves both as the tag passed with a request and as the value its reply must still match.
	 */
	private long pullDownTime; // 下拉加载时间
	private long pullUpTime; // 上拉加载时间
	/**
	 * The status last shown over an empty list while the network was up. A value of 1 or 2 stops
	 * refreshIfEmpty from retrying, and search resets it to 0.
	 */
	private int errorType;
	
	
	public static SearchSourceFragment newInstance() {
		return new SearchSourceFragment();
	}
	
	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached, so setup and observer registration run once per instance
		// even if onCreateView is called again.
		if(rootView == null) {
			rootView = (FrameLayout) inflater.inflate(R.layout.news_search_result_source, container, false);
			initRecyclerView();
			bindRecyclerView(rootView);
			applyAdapter();
			initItemDecoration();
		}
		setFragmentViewCreated(true);
		return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Passes the list's current visibility so a visible list starts a timing interval. onPause
		// passes GONE, which ends the interval and reports it.
		visibilityListener.onVisibilityChanged(searchList.getVisibility());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		visibilityListener.onVisibilityChanged(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pull listener first keeps a late pull event from reaching the fragment
		// after release.
		if(searchList != null) {
			searchList.setPullCallBackListener(null);
			searchList.release();
		}
		EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
		if(subscriptionObserver != null) {
			EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", subscriptionObserverTag, subscriptionObserver);
		}
	}
	
	private EventEye.IObserver labelSwitchObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private String scenarioId = "0x010722";
	
	private void initRecyclerView() {
		if(subscriptions == null) {
			subscriptions = new ArrayList<Subscription>();
		}else {
			// A list that already exists means restored data, so initItemDecoration shows it right
			// away instead of waiting for a reply.
			restored = true;
		}
		// Built here, after any restore has set sourceId, because applyAdapter registers the
		// subscription observer under this tag.
		subscriptionObserverTag = "SearchSourceFragment" + sourceId;
		adapter = new SearchSourceAdapter(getActivity(), subscriptions, keyword, getActivity());
		layoutManager = new LinearLayoutManager(getActivity());
	}
	
	private boolean restored = false;
	
	private void bindRecyclerView(ViewGroup container) {
		searchList = (IRecyclerView) container.findViewById(R.id.search_list);
	}
	
	private void applyAdapter() {
		// Needs layoutManager from initRecyclerView, so initRecyclerView has to run before this
		// method.
		initItemDecoration2();
		searchList.setLayoutManager(layoutManager);
		searchList.setItemAnimator(null);
		searchList.setPullCallBackListener(this);
		searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Starts loadMore when fewer than three data rows lie past the last visible
				// position. For example, 25 items with one footer and last visible position 22
				// give 25-1-22 = 2, which triggers it. The check runs only when the scroll state
				// changes.
				if(searchList.getAdapter().getItemCount() - searchList.getFooterViewsCount()
						- searchList.getLastVisiblePosition() < 3) {
					searchList.loadMore();
				}
			}
		});
		searchList.setViewVisibilityChangedListener(visibilityListener);
		EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);
		
		EventEye.registerObserver("SUBSCRIPTION_CHANGED", subscriptionObserverTag, subscriptionObserver);
	}
	
	private IRecyclerView.OnViewVisibilityChangedListener visibilityListener = new IRecyclerView.OnViewVisibilityChangedListener() {
		// Starts as INVISIBLE so the first VISIBLE starts timing. GONE is folded into INVISIBLE,
		// so moving between the two never reports twice.
		private int currentVisibility = View.INVISIBLE;
		private long visibleStartMillis;/* 开始可见时间 */
		private long visibleStartNanos;/* 开始可见时间 */
		private long visibleEndNanos;/* 不可见时间 */

		@Override
		public void onVisibilityChanged(int visibility) {
			if(visibility == View.GONE) {
				visibility = View.INVISIBLE;
			}
			if (visibility != currentVisibility) {
				if (visibility == View.VISIBLE) {
					this.visibleStartMillis = System.currentTimeMillis();
					this.visibleStartNanos = System.nanoTime();
				} else {
					this.visibleEndNanos = System.nanoTime();
					// Reports the finished interval, then zeroes the start and end marks so the
					// next interval starts clean.
					XZReportAgent.reportListExit(scenarioId, this.visibleStartMillis, this.visibleStartNanos, this.visibleEndNanos, buildReportParams());
					this.visibleStartMillis = 0;
					this.visibleStartNanos = 0;
					this.visibleEndNanos = 0;
				}
				this.currentVisibility = visibility;
			}
		}
		
		public HashMap<String, String> buildReportParams() {
			HashMap<String, String> map = new HashMap<String, String>();
			// "2" when offline mode is on, "1" otherwise.
			map.put("view_mode", OfflineManagerTools.isOfflineMode() ? "2" : "1");
			return map;
		}
	};
	
	private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
			// This local sourceId hides the field and is compared with each row's getSource(). A
			// missing or empty value ignores the event.
			String sourceId = bundle.getString("SUBSCRIPTION_SOURCE", "");
			if(TextUtils.isEmpty(sourceId)) {
				return;
			}
			// The detail form wins when both keys are present. It copies both the subscribed flag
			// and the follower count, and only the first matching row is updated.
			if(bundle.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
				Subscription tempSubscription = bundle.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
				if(tempSubscription == null) {
					return;
				}
				for(int i = 0; i < subscriptions.size(); i++) {
					if(subscriptions.get(i).getSource().equals(sourceId)) {
						subscriptions.get(i).setSubscribed(tempSubscription.isSubscribed());
						subscriptions.get(i).setFollowersCount(tempSubscription.getFollowersCount());
						adapter.notifyItemChanged(i);
						break;
					}
				}
			}else if(bundle.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
				for(int i = 0; i < subscriptions.size(); i++) {
					if(subscriptions.get(i).getSource().equals(sourceId)) {
						subscriptions.get(i).setSubscribed(bundle.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
						adapter.notifyItemChanged(i);
						break;
					}
				}
			}
		}
	};
	
	private String subscriptionObserverTag = "";
	
	/**
	 * Attaches the adapter and sets the first visibility. On a fresh start the list stays
	 * invisible until showStateMessage runs for the first reply.
	 */
	private void initItemDecoration() {
		searchList.setAdapter(adapter);
		searchList.setVisibility(restored ? View.VISIBLE: View.INVISIBLE);
		if(restored) {
			if(subscriptions.size() > 0) {
				searchList.showContent();
			}else {
				searchList.showEmptyView();
			}
		}
	}
	
	
	/**
	 * Each runnable is reused for every request of its kind. Its fields are overwritten by each
	 * reply and run clears items afterwards.
	 */
	private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
	private PullResponseRunnable pullUpResponse = new PullResponseRunnable();
	/**
	 * Incremented by each non-empty reply, reset to 1 by search, and carried through saved state.
	 */
	private int page = 1;
	
    private String sessionId = "";
    
	@Override
	public void onPullDown() {
		// A newer pull-down overwrites this value. An older reply then carries a different
		// requestTime and is ignored in onResult and onError.
		pullDownTime = System.currentTimeMillis();

		IRequestCallback.IRequestCallbackAdapter requestCallback =
				new IRequestCallback.IRequestCallbackAdapter(pullDownTime) {
					@Override
					public Object parseResponse(long requestTime, JSONObject originalDataObject) {
						int code = originalDataObject!=null?originalDataObject.optInt("code"): -1;
						SearchSubscription media = new SearchSubscription();
						media.subscriptions = Subscription.listFromJson(originalDataObject.optJSONArray("data"));
						media.code = code;
						return media;
					}

					@Override
					public void onResult(long requestTime, Result result) {
						// Also drops replies that arrive after the activity is gone or finishing.
						if (getActivity() == null || getActivity().isFinishing() || requestTime != pullDownTime)
							return;

						SearchSubscription media = (SearchSubscription) result.getData();
						pullDownResponse.mode = 1;
						pullDownResponse.items = media.subscriptions;
						// Codes 200 and 102 count as success (status 1) and anything else as
						// status 2. For example, code 500 gives status 2, which shows the timeout
						// message on an empty list and blocks refreshIfEmpty.
						pullDownResponse.status = media.code == 200 || media.code == 102 ? 1 : 2;
						searchList.postPullResult(1, pullDownResponse);
					}

					@Override
					public void onError(long requestTime, int errorCode, JSONObject originalDataObject, String message) {
						if (getActivity() == null || getActivity().isFinishing() || requestTime != pullDownTime)
							return;

						int code = originalDataObject!=null? originalDataObject.optInt("code"): -1;
						pullDownResponse.mode = 1;
						pullDownResponse.items = null;
						// An error reply that still carries code 102 is treated as an empty
						// success. All other errors, including a missing body, give status 3.
						pullDownResponse.status = code == 102 ? 1 : 3;
						searchList.postPullResult(1, pullDownResponse);
					}
				};
		// Pull-down and pull-up send the same call with only the keyword. They differ only in how
		// run merges the reply.
		XZDataAgent.searchSubscribed(keyword, requestCallback);
	}
	
	@Override
	public void onPullUp() {
		// Keeps its own timestamp, so a pull-up reply is not discarded just because a pull-down
		// started later.
		pullUpTime = System.currentTimeMillis();
		IRequestCallback.IRequestCallbackAdapter requestCallback =
				new IRequestCallback.IRequestCallbackAdapter(pullUpTime) {
					@Override
					public Object parseResponse(long requestTime, JSONObject originalDataObject) {
						int code = originalDataObject!=null?originalDataObject.optInt("code"): -1;
						SearchSubscription media = new SearchSubscription();
						media.subscriptions = Subscription.listFromJson(originalDataObject.optJSONArray("data"));
						media.code = code;
						return media;
					}

					@Override
					public void onResult(long requestTime, Result result) {
						if (getActivity() == null || getActivity().isFinishing() || requestTime != pullUpTime)
							return;

						SearchSubscription media = (SearchSubscription) result.getData();
						pullUpResponse.mode = 2;
						pullUpResponse.items = media.subscriptions;
						pullUpResponse.status = media.code == 200 || media.code == 102 ? 1 : 2;
						searchList.postPullResult(2, pullUpResponse);
					}

					@Override
					public void onError(long requestTime, int errorCode, JSONObject originalDataObject, String message) {
						if (getActivity() == null || getActivity().isFinishing() || requestTime != pullUpTime)
							return;

						int code = originalDataObject!=null? originalDataObject.optInt("code"): -1;
						pullUpResponse.mode = 2;
						pullUpResponse.items = null;
						pullUpResponse.status = code == 102 ? 1 : 3;
						searchList.postPullResult(2, pullUpResponse);
					}
				};
		XZDataAgent.searchSubscribed(keyword, requestCallback);
	}
	
	private class PullResponseRunnable implements Runnable {
		int mode;
		ArrayList<Subscription> items = null;
		int status;

		@Override
		public void run() {
			// A null list counts as zero items, so a failed reply changes no rows.
			int datasize = items != null ? items.size() : 0;
			if (mode == 1) {
				if (datasize > 0) {
					++page;
					// Pull-down results replace the current items and the whole adapter is
					// refreshed.
					subscriptions.clear();
					subscriptions.addAll(items);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (datasize > 0) {
					++page;
					subscriptions.addAll(items);
					// Inserts only the new tail. For example, 10 existing rows plus 5 new gives
					// total 15, and insertItems starts at 10 with count 5.
					int total = subscriptions.size();
					int count = items.size();
					adapter.insertItems(searchList, total - count, count);
				}
			}
			showStateMessage(status);

			// With status 1, an empty reply turns off manual and automatic pull-up and hides the
			// footer; a non-empty one turns pull-down and both pull-up modes on and shows the
			// footer. Other statuses
			// leave these switches as they are.
			if (status == 1) {
				if (datasize == 0) {
					searchList.setPullUpEnabled(false);
					searchList.setAutoPullUpEnabled(false);
					searchList.hideFooter();
				} else {
					searchList.setPulldownEnabled(true);
					searchList.setPullUpEnabled(true);
					searchList.setAutoPullUpEnabled(true);
					searchList.showFooter();
				}
			}

			searchList.sendMessage(3, 3001, "");

			// Counts as a failure whenever no items came back, even when status is 1.
			AnalysisProxy.onEvent(getActivity(), items == null || items.size() <= 0 ?
                    "search_request_fail" : "search_request_success");

			// Drops the reference so the reused runnable does not keep the last page alive.
			items = null;
		}
	}
	
	/**
	 * A static class with its own copies of the fragment's fields. onSaveState fills them and
	 * onRestoreState copies them back.
	 */
	final static class ISaveState implements Parcelable {

		protected ISaveState(Parcel in) {
			// Reads must follow the exact order and types used in writeToParcel, or every later
			// field is misread.
			sourceId = in.readInt();
			subscriptions = in.createTypedArrayList(Subscription.CREATOR);
			keyword = in.readString();
			page = in.readInt();
			sessionId = in.readString();
			pullDownTime = in.readLong();
			pullUpTime = in.readLong();
			errorType = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(sourceId);
			dest.writeTypedList(subscriptions);
			dest.writeString(keyword);
			dest.writeInt(page);
			dest.writeString(sessionId);
			dest.writeLong(pullDownTime);
			dest.writeLong(pullUpTime);
			dest.writeInt(errorType);
		}

		@Override
		public int describeContents() {
			return 0;
		}
		
		private int sourceId;
		private ArrayList<Subscription> subscriptions;
		private String keyword;
		private int page = 1;
		private String sessionId = "";
		private long pullDownTime;
		private long pullUpTime;
		private int errorType;
		
		
		ISaveState() {}

	    public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
	        @Override
	        public ISaveState createFromParcel(Parcel in) {
	            return new ISaveState(in);
	        }

	        @Override
	        public ISaveState[] newArray(int size) {
	            return new ISaveState[size];
	        }
	    };
		
	}
	
	/**
	 * Kept empty: state goes through onSaveState and onRestoreState instead.
	 */
	@Override
	protected void restoreFields(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void saveFields(Bundle outState) {
		
	}
	
	/**
	 * Carries the parsed list and reply code from parseResponse to onResult through
	 * result.getData().
	 */
	private static class SearchSubscription {

		public int code;
		public ArrayList<Subscription> subscriptions;
	}

	@Override
	public void search(String keywords) {
		// Before the view exists, subscriptions is still null, so only the fields below are reset.
		if(subscriptions != null) {
			searchList.hideFooter();
			subscriptions.clear();
			adapter.setKeyword(keywords);
			adapter.notifyDataSetChanged();
			layoutManager.scrollToPositionWithOffset(0, 0);
			// Restores the pull listener, which showStateMessage removes after a no-result reply.
			searchList.setPullCallBackListener(this);
			searchList.setPulldownEnabled(true);
			// The same message showStateMessage sends when the list has items.
			searchList.sendMessage(2, 4003);
			// Stays hidden until showStateMessage makes it visible for the next reply.
			searchList.setVisibility(View.INVISIBLE);
		}
		errorType = 0;
		page = 1;
    	sessionId = "";
    	keyword = keywords;
	}
	
	@Override
	public void changeKeyword(String key) {
		keyword = key;
		if(searchList != null) {
			searchList.startRefresh();
		}
	}
	
	@Override
	public void refreshIfEmpty() {
		// Retries only a non-empty keyword whose list is empty and whose last status was not 1 or
		// 2. For example, keyword "x" with errorType 3 refreshes, while errorType 1 does not.
		if(!TextUtils.isEmpty(keyword) && subscriptions != null && subscriptions.size() == 0 
				&& errorType != 1 && errorType != 2) {
			searchList.startRefresh();
		}
	}
	
	private void showStateMessage(int errorType) {
		// Made visible on every reply, which undoes the INVISIBLE set by search and
		// initItemDecoration.
		searchList.setVisibility(View.VISIBLE);
		// The error message only appears when the list is still empty; with items present the list
		// is simply shown loaded. errorType is stored only when the network is available, so
		// refreshIfEmpty can later skip retrying for status 1 or 2.
		if(subscriptions.size() == 0) {
			if(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
				this.errorType = errorType;
				if(errorType == 1) {
					searchList.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
					// After a no-result reply, the pull listener is removed so the empty state
					// cannot be pulled. The other branches put it back.
					searchList.setPullCallBackListener(null);
				}else {
					searchList.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
					searchList.setPullCallBackListener(this);
				}
			}else {
				searchList.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
				searchList.setPullCallBackListener(this);
			}
		}else {
			searchList.sendMessage(2, 4003);
		}
	}
	
	@Override
	public void refreshTheme() {
		
		// A null adapter means the view was never built, so there is nothing to restyle.
		if(adapter != null) {
			adapter.refresh();
			// The old decoration is removed before initItemDecoration2 adds a new one, so only one
			// divider set stays attached.
			searchList.removeItemDecoration(itemDecoration);
			initItemDecoration2();
		}
	}
	
	private void initItemDecoration2() {
		int padding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
		// The divider drawable and background follow the night-mode flag at the time of the call,
		// so refreshTheme must rebuild it after a skin change.
		itemDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically()? 2: 1,
				ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode()? R.drawable.linear_itemdecoration_night: R.drawable.linear_itemdecoration), false, false, padding, null);
		itemDecoration.setCustomDivider(ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode()? R.drawable.linear_itemdecoration_bg_night: R.drawable.linear_itemdecoration_bg));
		searchList.addItemDecoration(itemDecoration);
	}

	@Override
	protected void onSaveState(Bundle state) {
		super.onSaveState(state);

		ISaveState ss = new ISaveState();
		ss.sourceId = sourceId;
		// Holds the live list rather than a copy, so later changes before writeToParcel runs are
		// saved too.
		ss.subscriptions = subscriptions;
		ss.keyword = keyword;
		ss.page = page;
		ss.sessionId = sessionId;
		ss.pullDownTime = pullDownTime;
		ss.pullUpTime = pullUpTime;
		ss.errorType = errorType;

		// The key combines the keyword with this instance's hashCode, then is Base64-encoded and
		// prefixed "search_". It is stored in the bundle so onRestoreState can look up the parcel
		// saved under it.
		String scenarioKey = "w="+ keyword +"&t=3&hash=" + hashCode();
		scenarioKey = "search_" + Base64Code.encode(scenarioKey);
		state.putString("scenario", scenarioKey);

		IssueTransactionTooLargeException.onSaveInstanceStateAsync(state, scenarioKey, ss);
	}

	@Override
	protected void onRestoreState(Bundle state) {
		super.onRestoreState(state);

		String scenarioKey = state.getString("scenario");
		ISaveState ss = (ISaveState) IssueTransactionTooLargeException.
				onRestoreInstanceState(state, scenarioKey);

		// If nothing was stored under the key, every field keeps its current value.
		if (ss != null) {
			sourceId = ss.sourceId;
			subscriptions = ss.subscriptions;
			keyword = ss.keyword;
			page = ss.page;
			sessionId = ss.sessionId;
			pullDownTime = ss.pullDownTime;
			pullUpTime = ss.pullUpTime;
			errorType = ss.errorType;
		}
	}

	@Override
	public void onOfflineModeChanged(boolean isOffline) {

	}

	@Override
	public String getListReportScenario() {
		return "";
	}

}
