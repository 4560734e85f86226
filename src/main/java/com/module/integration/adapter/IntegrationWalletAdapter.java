/*
 * Shows wallet records in a RecyclerView. The caller hands in a list through setItems,
 * getItemCount sizes the adapter from it, and onBindViewHolder fills each row through
 * bindIncomeItem. Each row shows a signed value: the outlay flag picks the sign and indicator
 * icon, and the money-list flag picks which value and which currency icon appear. Every position
 * reports the income view type, so rows are built from the income layout.
 */
package com.module.integration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.wallet.UserIncomeListItem;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.integration.R;

import java.util.ArrayList;
import java.util.List;

public class IntegrationWalletAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;
    private List<UserIncomeListItem> items = new ArrayList<>();

    public IntegrationWalletAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference as it is; passing null makes getItemCount return 0 rather
     * than throw.
     */
    public void setItems(List<UserIncomeListItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unrecognised view type falls back to the income layout, so a holder is always
        // returned.
        switch (viewType) {
            case Type.INCOME:
                View wallet_Item = inflater.inflate(R.layout.integration_wallet_item, parent, false);
                return new ViewHodlerIncome(wallet_Item);
            case Type.FOOT:
                View view = inflater.inflate(R.layout.integration_wallet_item_foot, parent, false);
                return new ViewHolderFoot(view);
            default:
                View wallet_item = inflater.inflate(R.layout.integration_wallet_item, parent, false);
                return new ViewHodlerIncome(wallet_item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only income holders are bound; any other holder keeps its layout as inflated.
        if (holder instanceof ViewHodlerIncome) {
            bindIncomeItem((ViewHodlerIncome) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public void bindIncomeItem(ViewHodlerIncome holder, int index) {
        // A null entry skips all setters, so a recycled row keeps the text and icons of whatever
        // it showed before.
        UserIncomeListItem item = items.get(index);
        if (item != null) {
            holder.descText.setText(item.desc);
            holder.timeText.setText(item.date);
            // An isOutlay of 0 marks a credit and any other value a debit. For example, isOutlay
            // 0, isMoneyList false and gold 50 give "+50" with the plus indicator, while isOutlay
            // 1, isMoneyList true and amount 3 give "-3" with the reduce indicator.
            if (item.isOutlay == 0) {// income
                if (item.isMoneyList) {
                    holder.amountText.setText("+" + item.amount);
                } else {
                    holder.amountText.setText("+" + item.gold);
                }
                holder.indicateIcon.setImageResource(R.drawable.integration_wallet_item_indicate_plus_iv);
            } else {
                if (item.isMoneyList) {
                    holder.amountText.setText("-" + item.amount);
                } else {
                    holder.amountText.setText("-" + item.gold);
                }
                holder.indicateIcon.setImageResource(R.drawable.integration_wallet_item_indicate_reduce_iv);
            }
            // The currency icon follows the same isMoneyList choice as the value shown beside it.
            if (item.isMoneyList) {
                holder.amountIcon.setImageResource(R.drawable.integration_task_money_icon);
            } else {
                holder.amountIcon.setImageResource(R.drawable.integration_task_ir_icon);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return Type.INCOME;
    }

    /**
     * Distinct view-type ids, returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static class Type {
        public static final int INCOME = 10000;
        public static final int FOOT = 10001;
    }

    /**
     * Looks up the row's views once, so later binds do not search the layout again.
     */
    private static class ViewHodlerIncome extends RecyclerView.ViewHolder {
        private TextView descText, timeText, amountText;
        private ImageView indicateIcon, amountIcon;

        public ViewHodlerIncome(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.wallet_desc);
            timeText = itemView.findViewById(R.id.wallet_time);
            amountText = itemView.findViewById(R.id.wallet_amount_tv);
            indicateIcon = itemView.findViewById(R.id.wallet_indicate_v);
            amountIcon = itemView.findViewById(R.id.wallet_amount_iv);
        }
    }

    private static class ViewHolderFoot extends RecyclerView.ViewHolder {
        public ViewHolderFoot(View itemView) {
            super(itemView);
        }
    }
}
