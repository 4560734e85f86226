/*
 * Binds a list of chat messages for a ListView, picking one of six row layouts from the sender
 * flag (isSelf 1 or 0) and the message type (1 text, 2 image, 3 video). getView fills the text or
 * media, the role badge of other members, the avatar, the send-state indicator and a time
 * separator computed against the previous message. Image and video rows are recorded by position
 * in mMediaCache, and tapping one opens a gallery of all cached media in position order. Rows in
 * state 3 are put in mPenddingCache under a generated key and reported to the IMessageState
 * controller, which later calls updatMessageState with that key.
 */
package com.module.circle.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.user.model.User;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.selectedText.SelectableTextBetaHelper;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.message.IMessageState;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.chat.util.ChatDateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int KEY_POS = 1;
    private final CommonLog log = LogFactory.createLog("SampleNews.ChatAdapter");
    /**
     * The caller's list is kept by reference, and refresh, loadHistory and the add methods change
     * it in place.
     */
    private List<MessageEntity> mMessageDateSet;

    private static final int TYPE_FROM_OTHER_TXT = 1;
    private static final int TYPE_FROM_OTHER_IMAGE = 2;
    private static final int TYPE_FROM_OTHER_VIDEO = 3;
    private static final int TYPE_FROM_ME_TXT = 4;
    private static final int TYPE_FROM_ME_IMAGE = 5;
    private static final int TYPE_FROM_ME_VIDEO = 6;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * It is declared as a HashMap but must stay a LinkedHashMap, because previewBigPicture casts
     * it to one. Keys are list positions, so any change that shifts positions must clear it.
     */
    private HashMap<Integer, MessageEntity> mMediaCache = new LinkedHashMap<>();
    /**
     * It maps a key generated in getView to a message awaiting a state update. The key is the bind
     * time in milliseconds, raised until it is unused.
     */
    private HashMap<Long, MessageEntity> mPenddingCache = new HashMap<>();
    private IMessageState mStateController;
    private SelectableTextBetaHelper mSelectableTextHelper;
    private Queue<ImageView> mUsedAgain = new LinkedList<ImageView>();

    /**
     * Send time of the row above the one being bound, or -1 for the first row; getView resets it
     * on every bind.
     */
    private long lastSendTime = -1;

    private boolean isDisplayRole = true;


    /**
     * The fragment must be attached, because its activity supplies the inflater, the colours and
     * every later context. The fragment also serves as the IMessageState controller.
     */
    public ChatAdapter(CircleChatFragment controller, List<MessageEntity> dataSet) {
        this.mMessageDateSet = dataSet;
        this.mContext = controller.getActivity();
        this.mInflater = LayoutInflater.from(mContext);
        this.mStateController = controller;
        this.mSelectableTextHelper = new SelectableTextBetaHelper.Builder(mContext)
                .setHighlightColor(mContext.getResources().getColor(R.color.detail_menu_bg))
                .setTextSize(20.0F)
                .setHandleColor(mContext.getResources().getColor(R.color.detail_menu_select)).build();
    }


    public void refresh(List<MessageEntity> list) {
        mMessageDateSet.clear();
        mMessageDateSet.addAll(list);
        if (mMediaCache != null) {
            // Every position may now point to a different message, so the media entries are
            // dropped and rebuilt as rows bind again.
            mMediaCache.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * @param list load history date
     */
    public int loadHistory(List<MessageEntity> list) {
        // Prepending shifts every existing row down by count. For example, 20 older messages move
        // the row at 0 to 20, which is why the position-keyed media cache is cleared.
        int count = list.size();
        mMessageDateSet.addAll(0, list);
        if (mMediaCache != null) {
            mMediaCache.clear();
        }
        notifyDataSetChanged();
        return count;
    }


    /**
     * 更新消息的发送状态
     */
    public void updatMessageState(long id, int state) {

        if (mMessageDateSet == null) {
            return;
        }
        MessageEntity entity = mPenddingCache.get(id);

            // A move to state 2 from state 1 takes the message out and appends it at the end of
            // the list. That shifts positions, so the media cache is cleared as well. Any other
            // case changes the state in place.
            if (state == 2) {
                
                if (entity.getState() == 1) {

                    mMessageDateSet.remove(entity);

                    entity.setState(state);

                    mMessageDateSet.add(entity);
                    if (mMediaCache != null) {
                        mMediaCache.clear();
                    }

                }else {

                    entity.setState(state);
                }
            } else {

                entity.setState(state);
            }

        mPenddingCache.remove(id);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the new row. For example, adding to 5 messages returns 5.
     */
    public int addModel(MessageEntity model) {
        mMessageDateSet.add(model);
        notifyDataSetChanged();
        return mMessageDateSet.size() - 1;
    }


    /**
     * 虚拟的消息
     */
    public void addVirtualTextModel(String text, int state) {

        // Builds a local text message from the current user with the given state. The send time is
        // in seconds (the millisecond clock divided by 1000), matching the unit the time separator
        // compares.
        MessageEntity messageEntity = new MessageEntity.Builder()
                .setState(state)
                .setType(1)
                .setText(text)
                .setIsSelf(1)
                .setIcon(CircleUserUtil.getUserAvatar())
                .setSendTime(System.currentTimeMillis()/1000)
                .build();

        addModel(messageEntity);
    }

    /**
     * Nulls the selection helper, both caches and the controller. Binding of media or pending rows
     * uses them, so the list should not bind rows after this call.
     */
    public void onDestory() {

        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.release();
            mSelectableTextHelper = null;
        }

        if (mMediaCache != null) {
            mMediaCache = null;
        }

        mStateController = null;

        if (mPenddingCache != null) {
            mPenddingCache = null;
        }
    }

    public int addModels(List<MessageEntity> models) {
        // A null or empty list returns 0 without notifying. Otherwise the method returns the index
        // of the last appended row.
        if (models == null || models.size() == 0) {
            return 0;
        }

        mMessageDateSet.addAll(models);
        notifyDataSetChanged();
        return mMessageDateSet.size() - 1;
    }

    @Override
    public int getCount() {
        return mMessageDateSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageDateSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are prepended or moved.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The view types in use are 1 to 6, and ListView needs each type to be below this count.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {

        // isSelf 1 marks the current user's message and 0 another member's. For example, isSelf 0
        // with msgType 2 gives TYPE_FROM_OTHER_IMAGE.
        int direction = mMessageDateSet.get(position).getIsSelf();
        int type = mMessageDateSet.get(position).getMsgType();

        if (direction == 1 && type == 1)
            return TYPE_FROM_ME_TXT;
        if (direction == 1 && type == 3)
            return TYPE_FROM_ME_VIDEO;
        if (direction == 1 && type == 2)
            return TYPE_FROM_ME_IMAGE;
        if (direction == 0 && type == 1)
            return TYPE_FROM_OTHER_TXT;
        if (direction == 0 && type == 2)
            return TYPE_FROM_OTHER_IMAGE;
        if (direction == 0 && type == 3)
            return TYPE_FROM_OTHER_VIDEO;

        // -1 is AdapterView's ignore type, so ListView does not recycle rows with an unknown
        // sender or type.
        return -1;
    }


    private View createConvertView(int position) {

        View convertView = null;

        switch (getItemViewType(position)) {
            case TYPE_FROM_ME_TXT:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me, null);
                break;
            case TYPE_FROM_ME_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_image, null);
                break;
            case TYPE_FROM_ME_VIDEO:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me_video, null);
                break;
            case TYPE_FROM_OTHER_TXT:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other, null);
                break;
            case TYPE_FROM_OTHER_IMAGE:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_image, null);
                break;
            case TYPE_FROM_OTHER_VIDEO:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_other_video, null);
                break;
            // Rows of unknown type fall back to the current user's text layout.
            default:
                convertView = mInflater.inflate(R.layout.circle_chatroom_item_message_me, null);
                break;
        }

        return convertView;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int type = getItemViewType(position);

        final MessageEntity entity = mMessageDateSet.get(position);

        // ListView recycles only within a view type, so a reused convertView already has the
        // holder for this row's layout.
        if (null == convertView) {
            convertView = createConvertView(position);
            final ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final String content = entity.getText();
        final String name = entity.getUserName();
        final int role = entity.getRoleId();
        String headUrl = entity.getIcon();
        final long currentTime = entity.getSendTime();
        final int isSelf = entity.getIsSelf();

        // This is boxed and used both to time the bind and as the base of the pending-cache key.
        final Long startTime = System.currentTimeMillis();

        // The first row has no predecessor, so -1 lets formatMessageTime decide the separator on
        // its own.
        if (position == 0) {
            lastSendTime = -1;
        } else {
            lastSendTime = mMessageDateSet.get(position - 1).getSendTime();
        }

        switch (type) {
            case TYPE_FROM_ME_TXT:
            case TYPE_FROM_OTHER_TXT: {
                // Layouts without a nickname view leave this holder field null, so each optional
                // view is checked before use.
                if (holder.nicknameView != null) {
                    holder.nicknameView.setText(name);
                }
                holder.contentView.setText(content);
                holder.contentView.setTag(position);
                mSelectableTextHelper.bindTo(holder.contentView);
                break;
            }
            case TYPE_FROM_OTHER_IMAGE:
            case TYPE_FROM_ME_IMAGE:{
                if (holder.nicknameView != null) {
                    holder.nicknameView.setText(name);
                }

                // Image rows expect getImage to be present; its width and height decide the
                // orientation of the box.
                int imgWidth = entity.getImage().getWidth();
                int imgHeight = entity.getImage().getHeight();

                // The ImageView is sized again on every bind, because a recycled row may have held
                // an image of the other orientation.
                holder.imageView = createFillImageview(holder.imageLayout, imgWidth, imgHeight);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String img = entity.getImage().getUrl();


                GlideImageLoader.loadOriginImageSpecial2(mContext, holder.imageView,
                        img, R.drawable.circle_tab_message_chat_default_bg, 0, true,
                        ImageView.ScaleType.CENTER_CROP,null);

                // The tapped position is read back in onClick and passed to previewBigPicture.
                holder.imageLayout.setTag(R.id.tag_img, position);
                holder.imageLayout.setOnClickListener(this);

                // The entry is overwritten per position, and the cache is cleared when the list
                // shifts, for example after loadHistory.
                mMediaCache.put(position, entity);

                break;
            }

            case TYPE_FROM_OTHER_VIDEO:
            case TYPE_FROM_ME_VIDEO:{
                if (holder.nicknameView != null) {
                    holder.nicknameView.setText(name);
                }
                // A video row without a video still gets the click tag and a media-cache entry
                // below.
                if (entity.getVideo() != null) {
                    entity.getVideo().getUrl();

                    if (holder.videoTimeView != null) {
                        int times = entity.getVideo().getDuration();
                        holder.videoTimeView.setText(ChatDateUtils.formatDuration(times));
                    }

                    if (entity.getVideo().getImage() != null) {

                        int imgWidth = entity.getVideo().getImage().getWidth();
                        int imgHeight = entity.getVideo().getImage().getHeight();
                        holder.imageView = createFillImageview(holder.imageLayout, imgWidth, imgHeight);
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        // The smaller thumbnail URL (surl) is used when it is non-empty; otherwise
                        // the full image URL is used.
                        String imgUrl =TextUtils.isEmpty(entity.getVideo().getImage().getSurl()) ? entity.getVideo().getImage().getUrl()
                                :entity.getVideo().getImage().getSurl();

                        GlideImageLoader.loadOriginImageSpecial2(mContext, holder.imageView,
                                imgUrl, R.drawable.circle_tab_message_chat_video_default_bg, 0, true,
                                ImageView.ScaleType.CENTER_CROP,null);
                    }
                }
                holder.imageLayout.setTag(R.id.tag_img, position);
                holder.imageLayout.setOnClickListener(this);
                mMediaCache.put(position, entity);
                break;
            }
            default:
                break;
        }

        // Only other members' rows carry a badge. Role 1 gets the creator background and role 2
        // the admin background; any other role hides the badge.
        if (isDisplayRole) {

            switch (type) {
                case TYPE_FROM_OTHER_TXT:
                case TYPE_FROM_OTHER_IMAGE:
                case TYPE_FROM_OTHER_VIDEO:
                    if (holder.roleView != null) {
                        if (role == 1 || role == 2) {
                            holder.roleView.setText(handleRole(role));
                            int colorInt = ContextCompat.getColor(mContext, R.color.white);
                            holder.roleView.setTextColor(colorInt);

                            if (role == 1) {
                                holder.roleView.setBackgroundResource(R.drawable.circle_role_bg_creator);
                            } else if (role == 2) {
                                holder.roleView.setBackgroundResource(R.drawable.circle_role_bg_admin);
                            } else {
                                holder.roleView.setBackground(null);
                            }

                            // The badge gets 3dp of horizontal padding, converted to pixels for
                            // this screen.
                            int padding = DensityUtils.dp2px(mContext, 3);
                            holder.roleView.setPadding(padding, 0, padding, 0);

                            holder.roleView.setVisibility(View.VISIBLE);
                        } else {
                            holder.roleView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Every row loads its avatar, and the entity is attached so onClick can open that member's
        // profile.
        GlideImageLoader.getInstance().loadImage(mContext, holder.avatarView,
                headUrl, GlideImageLoader.getNormalPlaceholder(0), 0, false, false, true, null);
        holder.avatarView.setTag(R.id.circle_item_tag, entity);
        holder.avatarView.setOnClickListener(this);

        //消息状态
        switch (entity.getState()) {
            // In state 2 the indicators are hidden only on the current user's rows.
            case 2:
                if (isSelf == 1) {
                    holder.failedStateView.setVisibility(View.GONE);
                    holder.pendingProgressBar.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (holder.failedStateView != null) {
                    holder.failedStateView.setVisibility(View.VISIBLE);
                    holder.failedStateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the failed icon sets state 3 and rebinds. The next getView
                            // then takes the state-3 path and reports the message to the
                            // controller.
                            entity.setState(3);
                            notifyDataSetChanged();
                        }
                    });
                    holder.pendingProgressBar.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (holder.pendingProgressBar != null) {
                    holder.failedStateView.setVisibility(View.GONE);
                    holder.pendingProgressBar.setVisibility(View.VISIBLE);

                    // Rebinding a pending row must not report it twice, so the cache values are
                    // searched first.
                    if (!mPenddingCache.containsValue(entity)) {
                        // Keys start at the bind time and step up past taken keys. For example, if
                        // 5000 is already in use, the message gets 5001.
                        long pendingKey = startTime;
                        while (mPenddingCache.containsKey(pendingKey)) {
                            pendingKey++;
                        }
                        mPenddingCache.put(pendingKey, entity);
                        // The controller must later call updatMessageState with this same
                        // pendingKey key.
                        mStateController.updateState(pendingKey, entity);
                    }
                }
                break;
            default:
                break;
        }

        // An empty result hides the separator, so rows close in time to the previous one show no
        // date.
        String timeFormat = ChatDateUtils.formatMessageTime(currentTime, lastSendTime);

        if (!TextUtils.isEmpty(timeFormat)) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(timeFormat);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        // startTime was taken before binding, so this logs how long the bind took.
        log.i("getView spend:%sms, position:%s", (System.currentTimeMillis() - startTime), position);
        return convertView;
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Image and video boxes open the gallery; avatars open the profile screen.
        if (id == R.id.fl_chat_image) {
            int pos = (int) v.getTag(R.id.tag_img);
            previewBigPicture(pos);
        } else if (id == R.id.ri_chat_avater) {
            // Only avatars bound by getView carry a MessageEntity tag, and other tags are ignored.
            if (!(v.getTag(R.id.circle_item_tag) instanceof MessageEntity)) {
                return;
            }
            MessageEntity entity = (MessageEntity) v.getTag(R.id.circle_item_tag);
            String userId = "";
            // For the current user's own message, a logged-out user is sent to login instead. When
            // logged in, the id and name come from the account manager, and the name is also
            // written into the message.
            if (entity.getIsSelf() == 1) {

                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.openThirdLogin(mContext);
                    return;
                }

                PiAccountManager accountManager = PiAccountManager.getInstance(mContext, "ChatAdapter");
                User userInfo = accountManager.getUser();
                if (userInfo != null) {
                    userId = userInfo.userId;
                    entity.setUserName(userInfo.userName);
                }
            } else {
                // Other members' ids are numeric, so they are turned into the string the profile
                // screen takes.
                userId = entity.getUserId() + "";
            }

            AccountController.start(mContext, userId, entity.getUserName(), entity.getIcon());
        }
    }

    private void previewBigPicture(int position) {

        // Nothing opens when no media row has been bound since the cache was last cleared.
        if (mMediaCache == null || mMediaCache.isEmpty()) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, ImageGalleryBrowserUI.class);

        List<NAViewPagerAdapter.Gallery> photos = new ArrayList<>();
        NAViewPagerAdapter.Gallery current = null;
        //图片和视频公用Message entity
        for (Object item : CircleUtil.sortMessagesByKey((LinkedHashMap) mMediaCache).values()) {
            MessageEntity messageEntity = (MessageEntity) item;
            NAViewPagerAdapter.Gallery galleryEntity = new NAViewPagerAdapter.Gallery();
            if (messageEntity.getMsgType() == 3) {
                // Video entries assume a video is present; thumbnail fields are set only when a
                // thumbnail exists. Messages of other types still add an empty Gallery item.
                if (messageEntity.getVideo().getImage() != null) {
                    galleryEntity.thumbnailUrl = messageEntity.getVideo().getImage().getUrl();
                    galleryEntity.thumbnailHeight = messageEntity.getVideo().getImage().getHeight();
                    galleryEntity.thumbnailWidth = messageEntity.getVideo().getImage().getWidth();
                }
                galleryEntity.videoUrl = messageEntity.getVideo().getUrl();
                galleryEntity.gType = 1;
                galleryEntity.fileSize = messageEntity.getVideo().getFileSize();

            } else if (messageEntity.getMsgType() == 2) {
                galleryEntity.url = messageEntity.getImage().getUrl();
                galleryEntity.gType = 0;
                galleryEntity.fileSize = messageEntity.getImage().getFileSize();
            }

            // The tapped item is found by identity against the cache entry at that position. If
            // that position is not cached, current stays null and the extra position is -1.
            if (messageEntity == mMediaCache.get(position)) {
                current = galleryEntity;
            }

            photos.add(galleryEntity);
        }

        // ArrayList is Serializable, and the Gallery items must be too for the extra to be
        // written.
        intent.putExtra("image_gallery_model", (Serializable) photos);
        intent.putExtra("image_gallery_position", photos.indexOf(current));

        // The context must be an Activity, because it is cast to one to set the transition.
        mContext.startActivity(intent);

        ((Activity) mContext).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }

    /**
     * Clears any text selection held by the shared selection helper, for example when the list
     * scrolls.
     */
    public void dismissSelection() {
        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.clearSelection();
        }
    }

    /**
     * Fields are null wherever the inflated layout lacks that view. imageView is not found here;
     * each media bind sets it.
     */
    static class ViewHolder {
        private TextView dateView;
        private TextView nicknameView;
        private TextView roleView;
        private ImageView imageView;
        private SelectionTextView contentView;
        private ImageView failedStateView;
        private ProgressBar pendingProgressBar;
        private ImageView avatarView;
        private TextView videoTimeView;

        private FrameLayout imageLayout;


        ViewHolder(View convertView) {
            dateView = (TextView) convertView.findViewById(R.id.tv_chat_date);
            nicknameView = (TextView) convertView.findViewById(R.id.tv_chat_item_nickname);
            roleView = (TextView) convertView.findViewById(R.id.tv_chat_member_role);
            contentView = (SelectionTextView) convertView.findViewById(R.id.tv_chat_content);
            failedStateView = (ImageView) convertView.findViewById(R.id.iv_chat_state_failed);
            pendingProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_chat_state_pendding);
            avatarView = (ImageView) convertView.findViewById(R.id.ri_chat_avater);
            videoTimeView = (TextView) convertView.findViewById(R.id.tv_chat_video_timesize);


            imageLayout = (FrameLayout) convertView.findViewById(R.id.fl_chat_image);

        }
    }

    /**
     * The box is fixed at 150 by 113 dp. An image wider than tall gets 150 wide and 113 high, and
     * any other image, square included, gets 113 wide and 150 high. For example, 800x600 gives
     * 150x113 dp. The first child is reused on rebinds so images do not stack, and a null layout
     * returns null.
     */
    private ImageView createFillImageview(FrameLayout layout, int imgWidth, int imgHeight) {
        if (layout == null) {
            return null;
        }

        int sizeScreenAtUI_W_H = 150;
        int sizeScreenAtUI_H_W = 113;

        int widthUI = DensityUtils.dp2px(mContext, sizeScreenAtUI_W_H);
        int heightUI = DensityUtils.dp2px(mContext, sizeScreenAtUI_H_W);


        ImageView imageView;

        if (layout.getChildCount() == 0) {
            imageView = new ImageView(mContext);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = imgWidth > imgHeight ? widthUI : heightUI;
            lp.height = imgWidth > imgHeight ? heightUI : widthUI;


            layout.addView(imageView, lp);

        } else {
            imageView = (ImageView) layout.getChildAt(0);
            //ImageView available
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = imgWidth > imgHeight ? widthUI : heightUI;
            lp.height = imgWidth > imgHeight ? heightUI : widthUI;

            imageView.setLayoutParams(lp);
        }
        return imageView;
    }

    private String handleRole(int role) {

        // getView asks only for roles 1 and 2. Role 3 has its own text, and any other role gets an
        // empty string.
        if (role == 2) {
            return mContext.getString(R.string.circle_setting_role_admin);
        }
        if (role == 3) {
            return mContext.getString(R.string.circle_setting_role_common_user);
        }
        if (role == 1) {
            return mContext.getString(R.string.circle_setting_role_creator);
        }

        return "";
    }

    /**
     * Rows already on screen keep their badges; the change shows as rows bind again.
     */
    public void setDisplayRole(boolean displayRole) {
        isDisplayRole = displayRole;
    }
}
