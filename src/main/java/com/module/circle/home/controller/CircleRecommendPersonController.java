/*
 * Drives a paged list of recommended users shown in a RecyclerView that an ICircleRecommendView
 * supplies. loadPersons requests 20 users from nextCursor; the response is parsed into
 * CirclePersonCard objects and handed to loadCallback. After a delay chosen by the view,
 * loadCallback either replaces or extends personCards and moves nextCursor to the last card's
 * cursor. The controller and RecommendPersonAdapter share one personCards list. Tapping an accept
 * button records that card's position so that removeAcceptedPerson can later drop it.
 */
package com.module.circle.home.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.router.IMRouter;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.account.AccountController;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.ui.CircleRecommendPersonActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleRecommendPersonController implements RecyclerView.OnChildAttachStateChangeListener {
	private IRecyclerView recyclerView;
	private RecommendPersonAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initAdapter; the callbacks change it
	 * inside runnables posted to the RecyclerView, so on the UI thread, and then call
	 * notifyDataSetChanged.
	 */
	private List<CirclePersonCard> personCards;
	
	private int nextCursor = 0;
	/**
	 * Mode of the most recent loadPersons call; loadCallback reads it when the response arrives,
	 * to choose between appending and replacing and to pick the delay.
	 */
	private boolean loadMore;
	private String colorCode = "0x0823ff";
	private ICircleRecommendView view;
	/**
	 * The adapter is installed right away, so the view must already return its RecyclerView when
	 * this controller is constructed.
	 */
	public CircleRecommendPersonController(ICircleRecommendView view,
										   String colorCode) {
		this.view = view;
		this.recyclerView = view.getRecyclerView();
		this.recyclerView.addOnChildAttachStateChangeListener(this);
		this.colorCode = colorCode;
		initAdapter(view.getContext());
	}
	
	private void initAdapter(Context context) {
		personCards = new ArrayList<>();
		adapter = new RecommendPersonAdapter(context, personCards);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onChildViewAttachedToWindow(@NonNull View view) {
	}
	
	@Override
	public void onChildViewDetachedFromWindow(@NonNull View view) {
	}
	
	/**
	 * Passing false resets nextCursor to 0 so the page replaces the list; true continues from the
	 * cursor saved by the last non-empty page.
	 */
	public void loadPersons(boolean loadMore) {
		this.loadMore = loadMore;
		IRequestCallback.SimpleRequestCallback callback = new IRequestCallback.SimpleRequestCallback(loadCallback) {
			@Override
			public Object parseResponse(JSONObject response) {
				return parsePersons(response);
			}
			
			public List<CirclePersonCard> parsePersons(JSONObject response) {
				// A missing response, or any code other than 200, yields null instead of a list.
				if (response == null || response.optInt("code") != 200) {
					return null;
				}
				return CirclePersonCard.parse(response.optJSONArray("data"));
			}
		};
		if (!loadMore) {
			nextCursor = 0;
		}
		XZCircleDataAgent.getRecommendUsers(20, nextCursor, callback);
	}
	
	/**
	 * Both branches first check that the view is still alive, then work in a runnable posted to
	 * the RecyclerView after view.getPageSize(loadMore) milliseconds, so the indicators stop only
	 * after that delay.
	 */
	private OnDataLoadCallBack<List<CirclePersonCard>> loadCallback = new OnDataLoadCallBack<List<CirclePersonCard>>() {
		@Override
		public void onSuccess(final List<CirclePersonCard> items) {
			if (view != null && !view.isFinishing2()) {
				int delay = view.getPageSize(loadMore);
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With 20 cards shown, a refresh that returns 20 leaves 20 cards, while a
						// load-more that returns 20 leaves 40.
						if (loadMore) {
							personCards.addAll(items);
						} else {
							personCards.clear();
							personCards.addAll(items);
						}
						// Only a non-empty page moves the cursor, so after an empty page the next
						// load-more asks from the same position again.
						if (!ListUtils.isEmpty(items)) {
							nextCursor = items.get(items.size() - 1).cursor;
						}
						adapter.notifyDataSetChanged();
						view.stopRefreshing();
						view.stopLoadMore();
					}
				}, delay);
			}
		}
		
		@Override
		public void onError(int code, JSONObject error, String msg) {
			// On failure the list and cursor stay as they were, and only the indicators are
			// stopped, after the same delay.
			if (view != null && !view.isFinishing2()) {
				int delay = view.getPageSize(loadMore);
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.stopRefreshing();
						view.stopLoadMore();
					}
				}, delay);
			}
		}
		
	};
	
	/**
	 * Holds no copy of the cards; its size and contents follow the controller's list.
	 */
	public static class RecommendPersonAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Index in cards of the person whose add-friend screen was last opened, or -1 when none is
		 * pending.
		 */
		private int selectedPosition = -1;
		private List<CirclePersonCard> cards;
		public RecommendPersonAdapter(Context context, List<CirclePersonCard> cards) {
			this.context = context;
			this.cards = cards;
			inflater = LayoutInflater.from(this.context);
		}
		
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new RecommendPersonHolder(inflater.inflate(R.layout.circle_recommend_person_item,
					parent, false));
		}
		
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindCard((RecommendPersonHolder)holder, cards.get(position));
		}
		
		@Override
		public int getItemCount() {
			return cards.size();
		}
		
		private void bindCard(RecommendPersonHolder holder, CirclePersonCard card) {
			holder.postsView.setText(context.getString(R.string.circle_post_number, card.postCount));
			holder.fansView.setText(context.
					getString(R.string.circle_person_number, card.fansCount));
			CircleUtil.loadImage(context, holder.avatarView, card.avatar);
			// The row gets a fixed id so that onClick can tell a row tap from an accept-button
			// tap, and both views carry the card under the same tag key.
			holder.itemView.setId(R.id.circle_recommend_person_item);
			holder.itemView.setTag(R.id.circle_recommend_person_item_tag, card);
			holder.itemView.setOnClickListener(this);
			holder.acceptView.setOnClickListener(this);
			holder.acceptView.setTag(R.id.circle_recommend_person_item_tag, card);
			holder.nameView.setText(card.nickname);
		}
		
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.circle_recommend_person_item) {
				CirclePersonCard card = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item_tag);
				AccountController.start(context, card.uid + "", card.nickname, card.avatar);
			} else if (id == R.id.circle_recommend_person_accept) {
				if (CircleUserUtil.isLoggedIn()) {
					final CirclePersonCard card = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item_tag);
					// context is cast to Activity, so this path needs the adapter to have been
					// built with an Activity context.
					IMRouter.openAddFriend((Activity) context, card.uid + "");
					// indexOf gives -1 if the card is no longer in the list, and
					// removeAcceptedItem ignores that value.
					selectedPosition = cards.indexOf(card);
				} else {
					// When the user is not logged in, the login flow opens and selectedPosition
					// stays as it was.
					LoginController.openThirdLogin(context);
				}
			}
		}
		
		/**
		 * Resetting the index after removal makes a second call do nothing.
		 */
		public void removeAcceptedItem() {
			if (selectedPosition >= 0 && selectedPosition < cards.size()) {
				cards.remove(selectedPosition);
				notifyDataSetChanged();
				selectedPosition = -1;
			}
		}
		
		public static class RecommendPersonHolder extends RecyclerView.ViewHolder {
			private CircleImageView avatarView;
			private TextView nameView;
			private TextView acceptView;
			private TextView fansView;
			private TextView postsView;
			
			public RecommendPersonHolder(View view) {
				super(view);
				avatarView = view.findViewById(R.id.circle_rec_person_avatar);
				nameView = view.findViewById(R.id.circle_rec_person_name);
				acceptView = view.findViewById(R.id.circle_recommend_person_accept);
				fansView = view.findViewById(R.id.circle_rec_person_fans);
				postsView = view.findViewById(R.id.circle_rec_person_posts);
			}
		}
	}
	
	public void removeAcceptedPerson() {
		if (adapter != null) {
			adapter.removeAcceptedItem();
		}
	}
	
	public int getPersonCount() {
		return personCards.size();
	}
	
	public static void start(Context context) {
		context.startActivity(new Intent(context, CircleRecommendPersonActivity.class));
	}
	/**
	 * The host screen supplies the list widget, the delay before results are applied
	 * (getPageSize), control of the refresh and load-more indicators, a Context and a liveness
	 * check.
	 */
	public interface ICircleRecommendView {
		IRecyclerView getRecyclerView();
		int getPageSize(boolean loadMore);
		void stopRefreshing();
		void stopLoadMore();
		Context getContext();
		boolean isFinishing2();
	}
}
