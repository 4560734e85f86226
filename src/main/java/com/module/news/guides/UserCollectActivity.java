/*
 * Shows the user's collected news as a list with pull-down refresh, pull-up paging, edit-mode
 * selection and batch removal. The network callbacks put each response into a reusable runnable
 * and hand it to listView.stopPullLoading, and that runnable rebuilds newsList and the adapter.
 * The page and lastCollectId values are carried between requests. If the device is offline before
 * any server response, a cached list is shown instead, and a non-null cachedNews tells the next
 * pull-up to replace it rather than append. Handler messages rebuild the list after a delete or
 * toggle edit mode. Observers drop un-collected items, schedule a reload for onResume and mark
 * images for forced loading.
 */
package com.module.news.guides;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.common.ListParamUtil;
import com.module.base.common.NotificationHelper;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.user.biz.adapter.UserCenterFlowNewsAdapter;
import com.module.base.user.biz.model.UserBizBase;
import com.module.base.user.biz.model.UserFlowNews;
import com.module.base.widget.listview.IListView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserCollectActivity extends UserCenterBaseActivity {

	/**
	 * Page number for the next request. A successful pull-down leaves it at 2, and each non-empty
	 * pull-up page raises it by one.
	 */
	private int page = 1;
	private ArrayList<UserBizBase> newsList = null;
	/**
	 * Filled by getSelectedIds with the items not chosen for deletion. Handler message 101 copies
	 * them back into newsList and then clears it.
	 */
	private ArrayList<UserBizBase> unselectedList = null;
	private Dialog progressDialog;
	private IListView listView = null;
	/**
	 * Holds three ints filled by ListParamUtil.resolveAttrParams in initData. They are passed as
	 * the three numeric arguments of every loadCollectList call.
	 */
	private int[] collectParams = new int[3];
	/**
	 * Taken from each response and sent with the next request, for both pull-down and pull-up.
	 */
	private String lastCollectId = "";
	/**
	 * Set by the collect observer and consumed in onResume to start one pull-down.
	 */
	private boolean needReload;

	/**
	 * True once the offline cache has been applied, which stops loadFromCache from reading it
	 * again. The collect observer resets it.
	 */
	private boolean cacheLoaded = false;
	/**
	 * Non-null only while the list is showing cached items. Any server response clears it.
	 */
	private ArrayList<FlowNewsinfo> cachedNews;

	/**
	 * Once a server response has been applied, pulls always go to the network, even when offline.
	 */
	private boolean hasResponded = false;
	/**
	 * One runnable per direction is reused: the callback stores the response in it and passes it
	 * to stopPullLoading.
	 */
	private PullDownResponseRunnable pullDownRunnable = new PullDownResponseRunnable();
	private PullUpResponseRunnable pullUpRunnable = new PullUpResponseRunnable();
	private OnDataLoadCallBack<FlowNews> pullDownCallBack = new OnDataLoadCallBack<FlowNews>() {
		@Override
		public void onSuccess(FlowNews response) {
			// Skips UI work when the response arrives after the activity has started finishing.
			if (isFinishing()) {
				return;
			}
			pullDownRunnable.response = response;
			listView.stopPullLoading(1,
					pullDownRunnable);
		}

		@Override
		public void onError(int errorCode, JSONObject json, String errorMsg) {
			if (isFinishing()) {
				return;
			}
			// The list starts out GONE, so it is made visible here before the error empty-state
			// message is posted.
			listView.stopPullLoading(1, null);
			listView.setVisibility(View.VISIBLE);
			listView.sendMessage(2,
					4002,
					R.string.loading_error_text,
					R.drawable.lib_listview_emptyer_favorite_nodata);
		}
	};

	private OnDataLoadCallBack<FlowNews> pullUpCallBack = new OnDataLoadCallBack<FlowNews>() {

		@Override
		public void onSuccess(FlowNews entity) {
			if (isFinishing()) {
				return;
			}
			pullUpRunnable.response = entity;
			listView.stopPullLoading(2,
					pullUpRunnable);
		}

		@Override
		public void onError(int errorCode, JSONObject json, String errorMsg) {
			if (isFinishing()) {
				return;
			}
			// A pull-up error leaves page, lastCollectId and the list unchanged, so the next
			// pull-up asks for the same page again.
			listView.stopPullLoading(2, null);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 101 leaves edit mode and replaces newsList with the unselected items. For
			// example, 5 items with 2 selected leave 3. If nothing remains, page resets and a
			// pull-down reloads from the server. unselectedList can be null when getSelectedIds
			// never saw any items.
			case 101: {
				toggleEditMode();
				newsList.clear();
				if (unselectedList != null) {
					newsList.addAll(unselectedList);
					unselectedList.clear();
				}
				((UserCenterFlowNewsAdapter) adapter).setData(newsList);
				rightButton.setEnabled(newsList.size() > 0);

				if (newsList.size() == 0) {
					page = 1;
					listView.startPullDownLoading();
				} else {
					listView.refreshFooterAndEmptyer();
				}
				break;
			}
			// Message 103 is sent on a long click.
			case 103: {
				toggleEditMode();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	public class PullDownResponseRunnable implements Runnable {

		public FlowNews response;

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			// Server data supersedes the cache, and the offline cache fallback stops.
			hasResponded = true;
			cachedNews = null;
			listView.setVisibility(View.VISIBLE);
			lastCollectId = response.lastCollectId;
			// A pull-down rebuilds the list from scratch and leaves page at 2, so the next pull-up
			// requests the second page.
			newsList.clear();
			if (response.newsBlocks.size() >= 0) {
				page = 1;
				page++;
				for (FlowNewsinfo info : response.newsBlocks) {
					newsList.add(new UserFlowNews(info));
				}
				// In edit mode, items whose ids are still in selectedIds are marked selected
				// again, so a refresh keeps the user's selection.
				if (isEditMode()) {
					if (selectedIds.size() > 0) {
						for (long id : selectedIds) {
							for (UserBizBase base : newsList) {
								if (id == base.getNewsId()) {
									base.setSelected(true);
								}
							}
						}
					}
				}
				((UserCenterFlowNewsAdapter) adapter).setData(newsList);

				rightButton.setEnabled(newsList.size() > 0);
			} else {
				((UserCenterFlowNewsAdapter) adapter).setData(newsList);
			}
			listView.sendMessage(3,
					3001,
					getString(R.string.xlistview_footer_hint_normal));
			listView.sendMessage(2,
					4002,
					R.string.collect_no_data_text,
					R.drawable.lib_listview_emptyer_favorite_nodata);
			// Drops the reference so the reused runnable does not keep the last response.
			response = null;
		}
	};

	public class PullUpResponseRunnable implements Runnable {

		public FlowNews response;

		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			lastCollectId = response.lastCollectId;
			hasResponded = true;
			boolean changeData = false;
			// If cached items are showing, the first server page replaces them instead of being
			// appended.
			if (cachedNews != null) {
				// 如果之前已经加载了缓存
				cachedNews = null;
				newsList.clear();
				changeData = true;
			}
			// A non-empty page is appended. An empty page turns off pull-up and auto pull-up until
			// onPullDown enables them again.
			if (response.newsBlocks.size() > 0) {
				page++;
				for (FlowNewsinfo info : response.newsBlocks) {
					newsList.add(new UserFlowNews(info));
				}
				((UserCenterFlowNewsAdapter) adapter).setData(newsList);
				rightButton.setEnabled(newsList.size() > 0);
				listView.sendMessage(3,
						3001,
						getString(R.string.xlistview_footer_hint_normal));
			} else {
				// The cache was cleared but no items came, so the adapter still needs the emptied
				// list.
				if (changeData) {
					((UserCenterFlowNewsAdapter) adapter).setData(newsList);
				}
				listView.setPullUpEnabled(false);
				listView.setAutoPullUpEnabled(false);
				listView.sendMessage(3,
						3001,
						getString(R.string.app_list_no_more_data));
			}
			response = null;
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_collect);

		// This sets listView, so it must run before initData, which uses it.
		refreshDeleteButton();

		initData();//收藏（collect）数据
	}

	/**
	 * Sets the title, hides the list until the first result and keeps the right button disabled
	 * until items exist. It then wires the batch-delete button.
	 */
	private void refreshDeleteButton() {

		titleView.setText(R.string.user_center_collect);
		listView = (IListView) findViewById(R.id.collect_listView);
		listView.setVisibility(View.GONE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isQuickClick(R.id.user_center_delete_btn)) {
					return;
				}

				// Besides returning the selected content ids, getSelectedIds refills
				// unselectedList, which message 101 consumes.
				final ArrayList<String> ids = getSelectedIds();
				// With nothing selected, message 101 only leaves edit mode. The list keeps every
				// item because getSelectedIds put them all in unselectedList.
				if (ids == null || ids.size() < 1) {
					handler.sendEmptyMessage(101);
					return;
				}
				// 验证选择条数
				if (ids.size() > 50) {
					ToastUtils.show(UserCollectActivity.this, R.string.max_num_50,
							Toast.LENGTH_SHORT);
					return;
				}

				// The loading dialog is created on first use and reused afterwards.
				if (progressDialog == null) {
					progressDialog = DialogFactory.createLoadingDialog(UserCollectActivity.this,
							getString(R.string.user_center_deleting));
				}
				progressDialog.show();
				// Both outcomes close the dialog, send 101 so the selected items leave the local
				// list, and notify each id as not collected. The error path also deletes each id's
				// cached news.
				XZDataAgent.unmarkContents(ids, new IRequestCallback() {
					@Override
					public void onResult(Result result) {
						if (isFinishing()) {
							return;
						}
						DialogFactory.dismissDialog(progressDialog);
						handler.sendEmptyMessage(101);
						for (String id : ids) {
							NotificationHelper.notifyCollect(id, false);
						}
					}

					@Override
					public void onError(int errorCode, JSONObject json,
							String errorMsg) {
						if (isFinishing()) {
							return;
						}
						DialogFactory.dismissDialog(progressDialog);
						handler.sendEmptyMessage(101);
						for (String id : ids) {
							NotificationHelper.notifyCollect(id, false);
							ReSubmitRequestUtil.deleteNewsCache(id);
						}
					}

					@Override
					public Object parseResponse(JSONObject data) {
						return data;
					}
				});
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickLintener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (newsList == null || newsList.size() < 0) {
				return;
			}
			// Converts the adapter position to a newsList index by subtracting header rows. For
			// example, one header and position 3 gives index 2. Header and footer rows fall
			// outside the range and are ignored.
			int postion = position - listView.getHeaderViewsCount();
			if ((postion >= newsList.size()) || (postion < 0))
				return;
			UserFlowNews flowNews = (UserFlowNews) newsList.get(postion);
			if (flowNews == null || null == flowNews.getFlowNews()) {
				return;
			}

			FlowNewsinfo news = flowNews.getFlowNews();
			// In edit mode a tap toggles selection and reports it through selectCallback.
			// Otherwise it opens the detail screen and logs the content_id.
			if (isEditMode()) {
				flowNews.setSelected(!flowNews.isSelected());
				if (flowNews.isSelected()) {
					selectCallback.select(news.id);
				} else {
					selectCallback.deselect(news.id);
				}
				adapter.notifyDataSetChanged();
			} else {
				NewsDetailController.openNewsDetailPlain(UserCollectActivity.this,
						news);

				JSONObject json = new JSONObject();
				try {
					json.put("content_id", news.content_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AnalysisProxy.onEvent(UserCollectActivity.this
						.getApplicationContext(), "favorites_list_click", json);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickLintener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			handler.sendEmptyMessage(103);
			// Returning true consumes the long click.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (needReload) {
			needReload = false;
			listView.startPullDownLoading();
		}
	}

	//加载网络数据，以及观察者
	private void initData() {
		// Resolves the three list parameters once; every load call reuses them.
		ListParamUtil.resolveAttrParams("0x0106ff", false, collectParams);

		newsList = new ArrayList<UserBizBase>();
		// The adapter starts empty, and the runnables later supply newsList through setData.
		adapter = new UserCenterFlowNewsAdapter(this,
				new ArrayList<>(), selectCallback, 1);
		adapter.context = this;
		listView.setAdapter(adapter);
		listView.setPullCallBackListener(new IPullCallBacks.IPullCallBackListener() {
			@Override
			public void onPullUp() {
				// Offline before any server response, the cache is used. The loadType of 2 tells
				// stopPullLoading which pull to end.
				if (!hasResponded && !NetworkUtil.isNetworkAvailable(UserCollectActivity.this)) {
					loadFromCache(2);
					return;
				}
				// Page 1 is never requested by a pull-up; a pull-up after a reset asks for page 2.
				if (page == 1) {
					page++;
				}
                XZSDKManager.setProductType(1);
				XZDataAgent.loadCollectList(page, "0x0106ff", 10,
						collectParams[0], collectParams[1], collectParams[2],
						lastCollectId,pullUpCallBack);
			}

			@Override
			public void onPullDown() {
				if (!hasResponded && !NetworkUtil.isNetworkAvailable(UserCollectActivity.this)) {
					loadFromCache(1);
					return;
				}
					// Resets paging and re-enables the pull-up that an empty page may have turned
					// off.
					page = 1;
					listView.setPullUpEnabled(true);//激活监听，上拉监听
					listView.setAutoPullUpEnabled(true);//自动上拉监听
                    XZSDKManager.setProductType(1);
					XZDataAgent.loadCollectList(page, "0x0106ff", 10,
						collectParams[0],collectParams[1], collectParams[2],
						lastCollectId,pullDownCallBack);
			}
		});

		listView.setOnItemClickListener(onItemClickLintener);
		listView.setOnItemLongClickListener(onItemLongClickLintener);

		// On an un-collect notification, this removes the first item whose content_id matches. Any
		// non-null notification schedules a reload on resume and allows the cache to be read
		// again.
		loginStateChangeObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (data == null) {
					return;
				}
				Bundle bundle = (Bundle) data;
				String id = bundle.getString("id");
				boolean isCollect = bundle.getBoolean("isCollect");
				if (!isCollect) {
					int len = newsList.size();
					for (int i = 0; i < len; i++) {
						UserFlowNews flowNews = (UserFlowNews) newsList.get(i);
						FlowNewsinfo info = flowNews.getFlowNews();
						if (info == null) {
							continue;
						}
						if (info.content_id.equals(id)) {
							// Breaking right after the removal keeps the loop from using the index
							// len, which was captured before the list shrank.
							newsList.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				needReload = true;
				cacheLoaded = false;
			}
		};

		// Both observers are registered here and removed in onDestroy.
		EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE",
				"UserCollectActivity", imageLoadObserver);//注册观察者

		NotificationMgr.addObserver("ACTION_COLLECT",
				loginStateChangeObserver);

		// The first load is a pull-down.
		listView.startPullDownLoading();
	}

	//断网缓存
	private void loadFromCache(final int loadType) {
		if (!cacheLoaded) {
			ReSubmitRequestUtil.loadCachedNews(new ObjectSaveUtils.IFileCache() {
				@Override
				public void onCacheResponse(final int errorCode, final Object response) {
					// The cache result is applied through the handler after 800 ms.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// cacheLoaded is checked again here because two pulls can both request
							// the cache before either result is applied.
							if (!cacheLoaded) {
								cacheLoaded = true;
								newsList.clear();
								// A null or non-ArrayList response still marks the cache as loaded
								// and shows an empty list.
								if (response != null && response instanceof ArrayList) {
									if (isFinishing()) {
										return;
									}
									cachedNews = (ArrayList<FlowNewsinfo>) response;
									if (cachedNews.size() >= 0) {
										page = 1;
										page++;
										for (FlowNewsinfo info : cachedNews) {
											newsList.add(new UserFlowNews(info));
										}
									}
								}
								((UserCenterFlowNewsAdapter) adapter).setData(newsList);
								rightButton.setEnabled(newsList.size() > 0);
								listView.setVisibility(View.VISIBLE);
							}
							// Loading is stopped whether or not this run changed the list.
							listView.stopPullLoading(loadType, null);
							listView.sendMessage(
									2,
									4002,
									R.string.collect_no_data_text,
									R.drawable.lib_listview_emptyer_favorite_nodata);
						}
					}, 800);
				}
			});
		} else {
			// The cache was already shown, so the pull only stops and the list stays as it is.
			listView.stopPullLoading(loadType, null);
			listView.sendMessage(
					2,
					4002,
					R.string.collect_no_data_text,
					R.drawable.lib_listview_emptyer_favorite_nodata);
		}
	}

	private Observer loginStateChangeObserver;
	//图片观察者
	private EventEye.IObserver imageLoadObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(String action,
				EventEye.CustomObservable observable, Bundle data) {
			// data carries a string array whose second element is matched against content_id, and
			// data2 carries the image index within that item.
			Object docIdObject = data.getStringArray("data");
			int position = data.getInt("data2");
			if (docIdObject != null) {
				String[] docId = (String[]) docIdObject;
				if (docId.length >= 2) {
					// Only the visible rows are scanned. The first index is shifted by the header
					// count and clamped at 0.
					int first = Math.max(listView.getFirstVisiblePosition()
							- listView.getHeaderViewsCount(), 0);
					int last = listView.getLastVisiblePosition();
					while (first < last && first < newsList.size()) {
						FlowNewsinfo news = ((UserFlowNews) newsList.get(first))
								.getFlowNews();
						if (news != null && news.content_id.equals(docId[1])) {
							if (news.list_images != null
									&& news.list_images.size() > position) {
								// The image is forced to load only when that index exists in
								// list_images, and the scan stops at the first matching item.
								news.list_images.get(position).isForceLoad = true;
								adapter.notifyDataSetChanged();
							}
							break;
						}
						first++;
					}
				}
			}
		}
	};

	/**
	 * Returns the content ids of the selected items and puts the unselected ones into
	 * unselectedList. Items without news data go into neither list.
	 */
	private ArrayList<String> getSelectedIds() {
		ArrayList<String> ids = new ArrayList<String>();
		int len = newsList.size();
		if (len > 0) {
			// unselectedList is replaced only when there are items, so an empty newsList leaves it
			// as it was.
			unselectedList = new ArrayList<UserBizBase>();
		}
		for (int i = 0; i < len; i++) {
			UserBizBase bizBase = newsList.get(i);
			UserFlowNews flowNews = (UserFlowNews) bizBase;
			FlowNewsinfo news = flowNews.getFlowNews();
			if (news != null) {
				if (flowNews.isSelected()) {
					ids.add(news.content_id);
				} else {
					unselectedList.add(flowNews);
				}
			}
		}
		return ids;
	}

	@Override
	protected void onDestroy() {
		DialogFactory.dismissDialog(progressDialog);
		progressDialog = null;
		if (listView != null) {
			listView.release();
		}
		EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE",
				"UserCollectActivity", imageLoadObserver);
		NotificationMgr.removeObserver("ACTION_COLLECT",
				loginStateChangeObserver);
		// Removes pending messages and the delayed cache runnable so they do not touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
