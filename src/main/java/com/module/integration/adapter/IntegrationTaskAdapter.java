/*
 * Fills a RecyclerView of task-screen rows from a list of BaseTaskInfoItem. getItemViewType reads
 * each item's own viewType, onCreateViewHolder maps the codes 10001 to 10008 to a holder and
 * layout, and onBindViewHolder picks a bind method by holder class; each bind method checks the
 * item's model class before it fills any views. User actions go to the ITaskAdapterListener:
 * onResult gets a link type and link, and onAction is used for signing. Most of these actions also
 * log an analytics event through AnalysisProxy. The expanded or collapsed state of task details is
 * kept in one set shared by all rows, so it lasts across rebinds.
 */
package com.module.integration.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.task.BaseTaskInfoItem;
import com.alnedex.datasdk.model.task.TaskInfoBanner;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoDetailStyle;
import com.alnedex.datasdk.model.task.TaskInfoFoot;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.model.task.TaskInfoSign;
import com.alnedex.datasdk.model.task.TaskInfoSwitch;
import com.module.base.application.PiAccountManager;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.base.skin.SkinHelper;
import com.module.integration.R;
import com.module.integration.callbacks.ITaskAdapterListener;
import com.module.integration.fragment.IntegrationTaskFragment;
import com.module.integration.util.IntegrationUrlUtil;
import com.module.integration.util.IntegrationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IntegrationTaskAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the list that backs every position; setItems replaces it by reference and does not
     * copy it.
     */
    private List<BaseTaskInfoItem> items = new ArrayList<>();
    private ITaskAdapterListener listener;

    /**
     * Task ids whose detail panel is open. The state is keyed by id, not by position, so it
     * follows a task when holders are recycled. Two tasks with the same id share one state.
     */
    private HashSet<String> expandedKeys = new HashSet<>();

    // 构造函数
    public IntegrationTaskAdapter(Context context, ITaskAdapterListener listener) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.listener = listener;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show up here. It does not
     * notify the RecyclerView, so the caller has to trigger the refresh.
     */
    public void setItems(List<BaseTaskInfoItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogFactory.createLog().i("IntegrationTaskAdapter() - viewType=" + viewType);
        switch (viewType) {
            case 10001:
                return new BannerViewHolder(inflater.inflate(R.layout.integration_task_banner_item, parent, false));

            case 10002:
                return new SignViewHolder(inflater.inflate(R.layout.integration_task_sign_item, parent, false));

            case 10003:
                return new TitleViewHolder(inflater.inflate(R.layout.integration_task_title_item, parent, false));
            case 10004:
                return new InitialViewHolder(inflater.inflate(R.layout.integration_task_initial_item, parent, false));

            case 10005:
                return new TitleViewHolder(inflater.inflate(R.layout.integration_task_title_item, parent, false));
            case 10006:
                return new DailyViewHolder(inflater.inflate(R.layout.integration_task_daily_item, parent, false));

            case 10007:
                return new SwitchViewHolder(inflater.inflate(R.layout.integration_task_switch_item, parent, false));
            case 10008:
                return new FootViewHolder(inflater.inflate(R.layout.integration_task_foot_item, parent, false));


            default:
                return new TitleViewHolder(inflater.inflate(R.layout.integration_task_title_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BannerViewHolder) {
            bindBanner((BannerViewHolder)holder, position);

        } else if (holder instanceof SignViewHolder) {
            bindSign((SignViewHolder)holder, position);
        } else if (holder instanceof SwitchViewHolder) {
            bindSwitch((SwitchViewHolder)holder, position);

        } else if (holder instanceof TitleViewHolder) {
            bindTitle((TitleViewHolder)holder, position);

        } else if (holder instanceof InitialViewHolder) {
            bindInitial((InitialViewHolder)holder, position);

        } else if (holder instanceof FootViewHolder){
            bindFoot((FootViewHolder)holder, position);
        } else if (holder instanceof DailyViewHolder){
            bindDaily((DailyViewHolder)holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null entry gives type 0, which onCreateViewHolder falls back to a title
        // row for.
        int type = 0;
        if (items != null && items.get(position) != null) {
            type = items.get(position).viewType;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * When the item is not a TaskInfoBanner, the recycled holder keeps whatever it showed before.
     */
    public void bindBanner(BannerViewHolder holder, final int position) {
        if (items.get(position) instanceof TaskInfoBanner) {
            final TaskInfoBanner banner = (TaskInfoBanner)items.get(position);

            holder.inviteText.setText(banner.actionName);
            holder.inviteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // State 0 needs a signed-in user: a user gets the link, anyone else is sent
                        // to sign in. Any other state opens the link directly and clears the
                        // pending task toast flag.
                        if (banner.state == 0) {
                            if (PiAccountManager.getInstance(context, IntegrationTaskFragment.TAG).getUser() != null) {
                                listener.onResult(banner.linkType, banner.linkUrl);

                            } else {
                                LoginController.openThirdLogin(context);
                            }

                        } else {
                            CommonWebViewController.openWebPage(context, banner.linkUrl, "", true);
                            IntegrationUtil.hasPendingTaskToast = false;
                        }

                        // The invite event is logged for every state, but the whole click does
                        // nothing while listener is null, including the direct web-page branch.
                        AnalysisProxy.onEvent(context, "banner_invite_click");
                    }
                }
            });

            holder.infoText.setText(banner.title);
            // The FAQ button always opens the same invitation FAQ page, whatever the banner's
            // data. Like the invite button, it only acts when a listener is set.
            holder.moneyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        CommonWebViewController.openWebPage(context, IntegrationUrlUtil.getInvitationFaqUrl(), "", true);
                        AnalysisProxy.onEvent(context, "banner_faq_click");
                    }
                }
            });

            // Glide loads iconUrl as a bitmap and delivers it asynchronously. The root layout's
            // background is replaced only when the bitmap is ready, and until then the layout
            // keeps its previous background.
            Glide.with(context).asBitmap().load(banner.iconUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    holder.rootLayout.setBackground(new BitmapDrawable(resource));
                }
            });
        }
    }

    public void bindSign(SignViewHolder holder, final int position) {
        if (items.get(position) instanceof TaskInfoSign) {
            final TaskInfoSign sign = (TaskInfoSign)items.get(position);
            // A new grid adapter is built on every bind, so the grid always reflects this item's
            // current isSign and signDays.
            IntegrationTaskSignAdapter adapter = new IntegrationTaskSignAdapter(context, sign);

            // isSign selects the signed text with a fixed background. Otherwise the row shows the
            // unsigned text with a selector background.
            if (sign.isSign) {
                holder.signButton.setText(R.string.integration_signed);
                holder.signButton.setBackground(context.getResources().getDrawable(R.drawable.integration_task_help_bg_signed));

            } else {
                holder.signButton.setText(R.string.integration_unsign);
                holder.signButton.setBackground(context.getResources().getDrawable(R.drawable.integration_task_help_bg_selector));
            }
            holder.signGrid.setAdapter(adapter);
            // The click does not check isSign. onSignClick only calls listener.onAction and logs
            // sign.reportName, and it does neither when listener is null.
            holder.signButton.setOnClickListener(view -> onSignClick(sign, view));
        }
    }

    private void onSignClick(TaskInfoSign sign, View v) {
        if (listener != null) {
            listener.onAction();
            AnalysisProxy.onEvent(context, sign.reportName);
        }
    }

    /**
     * Both title codes bind here, and the item's class decides which section heading and icon to
     * show. An item of any other class leaves the recycled text and icon unchanged.
     */
    public void bindTitle(TitleViewHolder holder, final int position) {
        if (items.get(position) instanceof TaskInfoInitial) {
            holder.titleText.setText(context.getResources().getString(R.string.integration_initial_title));
            holder.titleIcon.setImageResource(R.drawable.integration_task_initial_title_iv);

        } else if (items.get(position) instanceof TaskInfoDaily) {
            holder.titleText.setText(context.getResources().getString(R.string.integration_daily_title));
            holder.titleIcon.setImageResource(R.drawable.integration_task_daily_title_iv);
        }
    }

    public void bindInitial(InitialViewHolder holder, final int position) {
        if (items.get(position) instanceof TaskInfoInitial) {
            final TaskInfoInitial initial = (TaskInfoInitial)items.get(position);

            // The detail toggle is wired first, so the detail panel's visibility matches the
            // stored state for this taskId before the texts are filled.
            bindDetailToggle(holder.contentLayout, holder.detailLayout, initial.taskId);
            holder.titleText.setText(initial.taskName);
            // The points text defaults to amount. Type 2 replaces it with gold and the gold icon,
            // for example gold 50 gives "+50". Type 1 keeps amount with the money icon. Any other
            // type keeps amount and leaves whatever icon the recycled holder had.
            holder.pointsText.setText("+" + initial.amount);
            if(initial.type == 2){
                holder.pointsText.setText("+" + initial.gold);
                holder.rewardIcon.setImageResource(R.drawable.integration_task_ir_icon);
            }else if(initial.type == 1){
                holder.pointsText.setText("+" + initial.amount);
                holder.rewardIcon.setImageResource(R.drawable.integration_task_money_icon);
            }
            holder.detailText.setText(initial.taskDesc);

            // A finished task shows the finish string with the non-highlight background, and its
            // click handler does nothing.
            String buttonText = initial.isFinish ? context.getString(R.string.integration_task_finish) : initial.buttonDesc;
            setActionButton(holder.actionText, buttonText, !initial.isFinish);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!initial.isFinish && listener != null) {
                        listener.onResult(initial.linkType, initial.link);
                        AnalysisProxy.onEvent(context, initial.reportName);
                    }
                }
            });
        }
    }

    public void bindDaily(DailyViewHolder holder, final int position) {
        if (items.get(position) instanceof TaskInfoDaily) {
            final TaskInfoDaily daily = (TaskInfoDaily)items.get(position);

            bindDetailToggle(holder.contentLayout, holder.detailLayout, daily.taskId);
            holder.titleText.setText(daily.taskName);
            holder.pointsText.setText("+" + daily.amount);
            if(daily.type == 2){
                holder.pointsText.setText("+" + daily.gold);
                holder.rewardIcon.setImageResource(R.drawable.integration_task_ir_icon);
            }else if(daily.type == 1){
                holder.pointsText.setText("+" + daily.amount);
                holder.rewardIcon.setImageResource(R.drawable.integration_task_money_icon);
            }
            holder.detailText.setText(daily.taskDesc);

            // The listener may supply a style for the daily task. If it returns null, or there is
            // no listener, the fallback matches the initial-task rule. Unlike initial tasks, a
            // click here is forwarded even when the task is finished.
            TaskInfoDetailStyle detailStyle = listener != null ? listener.toDetailStyle(daily) : null;
            if (detailStyle == null) {
                detailStyle = new TaskInfoDetailStyle();
                detailStyle.isButtonHighlight = !daily.isFinish;
                detailStyle.buttonText = daily.isFinish ? context.getString(R.string.integration_task_finish) : daily.buttonDesc;
            }

            setActionButton(holder.actionText, detailStyle.buttonText, detailStyle.isButtonHighlight);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResult(daily.linkType, daily.link);
                        AnalysisProxy.onEvent(context, daily.reportName);
                    }
                }
            });
        }
    }

    /**
     * A highlighted button picks the night or day background from SkinHelper.nightMode at bind
     * time. A non-highlighted button uses one completed background in both modes.
     */
    private void setActionButton(TextView button, String text, boolean isHighlight) {
        button.setText(text);

        if (isHighlight) {
            if(SkinHelper.nightMode){
                button.setBackgroundResource(R.drawable.integration_skin_task_make_money_action_bg_night);
            }else{
                button.setBackgroundResource(R.drawable.integration_skin_task_make_money_action_bg);
            }
        } else {
            button.setBackgroundResource(R.drawable.integration_task_completed);
        }
    }

    // Clicking the content toggles the detail view; the expanded state is kept per key.
    private void bindDetailToggle(View button, View detail, final String key) {
        // Each bind replaces the listener, so a recycled holder always toggles the key of the task
        // it currently shows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedKeys.contains(key)) {
                    expandedKeys.remove(key);
                    detail.setVisibility(View.GONE);

                } else {
                    expandedKeys.add(key);
                    detail.setVisibility(View.VISIBLE);
                }
            }
        });

        // Visibility is reset from the stored state on every bind, because a recycled holder may
        // still carry the visibility of another task.
        detail.setVisibility(expandedKeys.contains(key) ? View.VISIBLE : View.GONE);
    }

    public void bindSwitch(SwitchViewHolder holder, final int position) {
        // The sign-in check comes before the item-type check. A signed-out user gets a collapsed,
        // gone container. A signed-in user whose item is not a TaskInfoSwitch leaves the container
        // as it was.
        if (PiAccountManager.getInstance(context, IntegrationTaskFragment.TAG).getUser() != null) {
            if (items.get(position) instanceof  TaskInfoSwitch) {
                holder.switchContainer.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.switchContainer.getLayoutParams();
                // The 56dp height is converted to pixels. This restores the height after a
                // signed-out bind of the same holder set it to 0.
                layoutParams.height = DensityUtils.dp2px(context, 56.0F);
                holder.switchContainer.setLayoutParams(layoutParams);

                // The checked state is read from IntegrationUtil on each bind. Toggling writes
                // back through setTaskToastEnabled and logs an open or close event.
                holder.switchView.setChecked(IntegrationUtil.isTaskToastEnabled());
                holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IntegrationUtil.setTaskToastEnabled(isChecked);
                        LogFactory.createLog().i("Mirel Switch is : " + isChecked);
                        if (isChecked) {
                            AnalysisProxy.onEvent(context, "task_toast_open");
                        } else {
                            AnalysisProxy.onEvent(context, "task_toast_close");
                        }
                    }
                });
            }

        } else {
            holder.switchContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.switchContainer.getLayoutParams();
            layoutParams.height = 0;
            holder.switchContainer.setLayoutParams(layoutParams);
        }
    }

    public void bindFoot(FootViewHolder holder, final int position) {
        if (items.get(position) instanceof  TaskInfoFoot) {
            // The footer only shows the item's description text.
            holder.footText.setText(((TaskInfoFoot)items.get(position)).description);
        }
    }

    /**
     * Finds the position with equals-based indexOf. It returns -1 when the item is absent or the
     * list is null.
     */
    public int indexOfItem(BaseTaskInfoItem item) {
        if (items != null) {
            return items.indexOf(item);

        } else {
            return -1;
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView inviteText;
        private TextView infoText;
        private TextView moneyButton;

        public BannerViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout)view.findViewById(R.id.task_banner_root_rl);
            inviteText = (TextView)view.findViewById(R.id.task_banner_invite_tv);
            infoText = (TextView)view.findViewById(R.id.task_banner_make_money_info_tv);
            moneyButton = (TextView)view.findViewById(R.id.task_banner_make_money_tv);
        }
    }

    public class SignViewHolder extends RecyclerView.ViewHolder {
        private GridView signGrid;
        private TextView signButton;

        public SignViewHolder(View view) {
            super(view);
            signGrid = (GridView)view.findViewById(R.id.task_sign_gv);
            signButton = (TextView)view.findViewById(R.id.task_sign_tv);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView titleIcon;

        public TitleViewHolder(View view) {
            super(view);

            titleText = (TextView)view.findViewById(R.id.task_title_tv);
            titleIcon = (ImageView)view.findViewById(R.id.task_title_iv);
        }
    }

    /**
     * Uses the same view ids as DailyViewHolder. The two classes differ only in type, which steers
     * onBindViewHolder to bindInitial rather than bindDaily.
     */
    public class InitialViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private RelativeLayout detailLayout;
        private TextView titleText;
        private TextView pointsText;
        private ImageView rewardIcon;
        private TextView detailText;
        private TextView actionText;

        public InitialViewHolder(View view) {
            super(view);

            contentLayout = (RelativeLayout)view.findViewById(R.id.task_content);
            detailLayout = (RelativeLayout)view.findViewById(R.id.task_detail);
            titleText = (TextView)view.findViewById(R.id.task_content_title_iv);
            pointsText = (TextView)view.findViewById(R.id.integration_task_tv);
            rewardIcon = view.findViewById(R.id.integration_task_icon);
            detailText = (TextView)view.findViewById(R.id.task_detail_tv);
            actionText = (TextView)view.findViewById(R.id.task_action_tv);
        }
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private RelativeLayout detailLayout;
        private TextView titleText;
        private TextView pointsText;
        private ImageView rewardIcon;
        private TextView detailText;
        private TextView actionText;

        public DailyViewHolder(View view) {
            super(view);

            contentLayout = (RelativeLayout)view.findViewById(R.id.task_content);
            detailLayout = (RelativeLayout)view.findViewById(R.id.task_detail);
            titleText = (TextView)view.findViewById(R.id.task_content_title_iv);
            pointsText = (TextView)view.findViewById(R.id.integration_task_tv);
            rewardIcon = view.findViewById(R.id.integration_task_icon);
            detailText = (TextView)view.findViewById(R.id.task_detail_tv);
            actionText = (TextView)view.findViewById(R.id.task_action_tv);
        }
    }

    /**
     * switchContainer's height and visibility are changed at bind time, so the row can collapse to
     * zero height when no user is signed in.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat switchView;
        private RelativeLayout switchContainer;

        public SwitchViewHolder(View view) {
            super(view);

            switchView = (SwitchCompat)view.findViewById(R.id.task_switch);
            switchContainer = (RelativeLayout)view.findViewById(R.id.task_switch_rl);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView footText;

        public FootViewHolder(View view) {
            super(view);

            footText = (TextView)view.findViewById(R.id.task_foot_tv);
        }
    }
}
