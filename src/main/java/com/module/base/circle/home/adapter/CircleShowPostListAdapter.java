/*
 * Binds a list of posts into rows that show a title, an image and a divider. Each row stores its
 * position as a tag, and onClick reads that tag back to hand the matching post to an optional
 * OnItemClickListener. A null post list counts as empty.
 */
package com.module.base.circle.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.R;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class CircleShowPostListAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	private List<CirPostModel> posts;
	private OnItemClickListener itemClickListener;

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_list_item_circle_show_post_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (!(holder instanceof ViewHolder)) {
			return;
		}

		ViewHolder viewHolder = (ViewHolder)holder;
		CirPostModel post = posts.get(position);
		// An Integer position is stored here, and onClick unboxes it; the tag stays correct
		// because each bind overwrites it.
		holder.itemView.setTag(R.id.circle_item_tag, position);
		holder.itemView.setOnClickListener(this);
		if (viewHolder.titleView != null) {
			viewHolder.titleView.setText(post.getText());
		}
		if (viewHolder.imageView != null) {
			CircleUtil.loadImage(holder.itemView.getContext(), viewHolder.imageView, post.getIcon());
		}
		if (viewHolder.dividerView != null) {
			// Only the last row hides its divider. With 4 posts, position 3 is GONE and positions
			// 0 to 2 are VISIBLE.
			viewHolder.dividerView.setVisibility(position == posts.size() - 1 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return posts == null ? 0 : posts.size();
	}

	public CirPostModel getPostAt(int position) {
		// Returns null when there is no list; otherwise it indexes straight in, so the position
		// has to be in range.
		return posts == null ? null : posts.get(position);
	}

	@Override
	public void onClick(View v) {
		int position = (int)v.getTag(R.id.circle_item_tag);
		// With no listener set, clicks do nothing.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, getPostAt(position));
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View v, CirPostModel item);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		ImageView imageView;
		View dividerView;

		public ViewHolder(View itemView) {
			super(itemView);
			// findViewById returns null when the layout lacks an id, which is why every field is
			// null-checked before binding.
			titleView = itemView.findViewById(R.id.circle_list_show_post_title_tv);
			imageView = itemView.findViewById(R.id.circle_list_show_post_image_iv);
			dividerView = itemView.findViewById(R.id.circle_list_show_post_divider);
		}
	}
}
