/*
 * Runs a chat-room screen. The view is inflated once, the arguments are read, the views and
 * listeners are bound, and then a controller (chosen by chatType) and a ChatAdapter are built over
 * the shared messages list. Keyboard state is inferred from large height changes of the chat
 * container and tracked in flags, not queried from the system. Sending, the bottom panel and the
 * join dialog are gated by login and by the controller's isAdmin answer. Confirming the dialog
 * updates the circle status on the server, marks the cached circle as joined and broadcasts an
 * event. The arguments and the message list survive recreation through the parcelable ISaveState.
 */
package com.module.circle.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.db.LoginUserSource;
import com.module.base.controller.LoginController;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.setting.SoftKeyboardFixerForFullscreen;
import com.module.base.util.ViewUtil;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.adapter.ChatAdapter;
import com.module.circle.chat.controller.CircleChatBaseController;
import com.module.circle.chat.controller.CircleChatController;
import com.module.circle.chat.controller.ICircleChatBaseController;
import com.module.circle.chat.message.Factories;
import com.module.circle.chat.message.IMessageState;
import com.module.circle.home.ui.CircleBaseFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own click, layout-change, refresh, confirm-dialog and message-state
 * listener, so all of those callbacks arrive on this instance and share its fields.
 */
public class CircleChatFragment extends CircleBaseFragment implements View.OnClickListener, View.OnLayoutChangeListener, SwipeRefreshLayout.OnRefreshListener,ConfirmDialog.IConfirmDialogClickListener, IMessageState{
	
    private static final String LOG_TAG = "CircleChatFragment";
    
	private ListView chatList;
	private EditText messageInput;
	private ImageView moreButton;

	private RelativeLayout bottomLayout;
	private ImageView sendButton;
	private ImageView albumButton;
	private ImageView cameraButton;
	private LinearLayout chatContainer;
	private NotesView notesView;
	private SwipeRefreshLayout refreshLayout;
	
	private ICircleChatBaseController chatController;
	private CopySeriesBoard copyBoard;
	private ConfirmDialog confirmDialog;
	private View rootView;
	private ChatAdapter chatAdapter;
	private RxPermissions rxPermissions;
	private SoftKeyboardFixerForFullscreen keyboardFixer;
	
	/**
	 * The same list object is handed to ChatAdapter in setupChat, so the adapter works on
	 * whichever list this field holds at that moment; onRestoreState may replace it.
	 */
	private List<MessageEntity> messages = new ArrayList<>();
	
	/**
	 * Mirrors the visibility of bottomLayout; only toggleBottomPanel flips it, and it must stay in
	 * step with that view.
	 */
	private boolean bottomVisible = false;
	/**
	 * A third of the screen height. For example, a 2400 px display gives 800, so only height
	 * changes larger than 800 px count as the keyboard opening or closing.
	 */
	private int keyboardThreshold = 0;
	private int screenHeight = 0;
	/**
	 * Kept up to date by showKeyboard, hideKeyboard, the focus listener and onLayoutChange, rather
	 * than read from the input method.
	 */
	private boolean keyboardClosed = true;
	private boolean notesShown = false;
	/**
	 * Becomes false once the user closes the notes view, after which appendMessages no longer
	 * makes it visible.
	 */
	private boolean notesEnabled = true;
	private boolean roleEnabled;
	private String scenario = "";
	private String chatId;
	private int chatType;
	/**
	 * Cleared either when the keyboard first opens or when the first batch of 10 or more messages
	 * arrives while the list is at the bottom.
	 */
	private boolean firstLoad = true;

	/**
	 * Stays -1 until setChatMode is called.
	 */
	private int chatMode = -1;
	private boolean showWelcome = true;
	/**
	 * Holds the one welcome entry so that onResume can refresh its avatar after a login.
	 */
	private MessageEntity welcomeMessage = null;

    /**
     * Remembered so that the fixer created again in each onResume gets the same extra offset.
     */
    private int fixerMode = 0;

    /**
     * The bundle keys must match the ones initData reads.
     */
    public static CircleChatFragment newInstance(String chatId, int chatType, String scenario, boolean roleEnable) {
        CircleChatFragment fragment = new CircleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putInt("chatType", chatType);
        bundle.putString("scenario", scenario);
        bundle.putBoolean("isRoleEnable", roleEnable);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    // The root is inflated only once and reused after that, so later calls return the cached
	    // view without rebinding listeners or building a new controller.
	    if (this.rootView == null) {
	        this.rootView = inflater.inflate(R.layout.circle_chatroom_fragment, null);
            // The order matters: initData supplies chatType and roleEnabled, setupListeners binds
            // chatList, and setupChat needs both.
            this.initData();
            this.setupListeners(this.rootView);
            this.setupChat();
        }
		return this.rootView;
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		// Without arguments the fields keep their defaults: chatId null, chatType 0, scenario ""
		// and roleEnabled false.
		if(bundle != null) {
			this.chatId = bundle.getString("chatId");
			this.chatType = bundle.getInt("chatType");
			this.scenario = bundle.getString("scenario");
			// If the flag is absent, roles default to enabled.
			this.roleEnabled = bundle.getBoolean("isRoleEnable", true);
		}
		// The display height is read once here; keyboardThreshold is derived from it and is not
		// recomputed later.
		this.screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		this.keyboardThreshold = screenHeight / 3;
		this.rxPermissions = new RxPermissions(this.getActivity());
		this.copyBoard = new CopySeriesBoard(this.getActivity());
	}

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Arguments and messages are copied into a parcelable holder, and the helper is given
        // LOG_TAG, the same key that onRestoreState uses to get it back.
        ISaveState saveState = new ISaveState();
        saveState.chatType = this.chatType;
        saveState.chatId = this.chatId;
        saveState.roleEnabled = this.roleEnabled;
        saveState.scenario = this.scenario;
        saveState.messages = this.messages;
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, LOG_TAG, saveState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        ISaveState saveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, LOG_TAG);
        // A null result means nothing was stored, and the fields keep the values taken from the
        // arguments.
        if (saveState != null) {
            this.chatType = saveState.chatType;
            this.chatId = saveState.chatId;
            this.roleEnabled = saveState.roleEnabled;
            this.scenario = saveState.scenario;
            this.messages = saveState.messages;
        }
    }
	
	private void setupChat() {
		// The factory picks the controller implementation from chatType and gives it this fragment
		// as its IMessageState callback.
		this.chatController = Factories.getMessageControllerFactory().createController(this, this.chatType);
		LogFactory.createLog("#AlnedexHotoday").i("initialze adapter");
		this.chatAdapter = new ChatAdapter(this, this.messages);
        this.chatController.setEnabled(this.roleEnabled);
        // Chats the controller reports as special show messages without role display.
        if (this.chatController.isSpecialChat()) {
            this.chatAdapter.setDisplayRole(false);
        }
        this.chatList.setAdapter(this.chatAdapter);
    }
	
	@Override
	protected void onUserVisibleChanged(boolean visible) {
	    super.onUserVisibleChanged(visible);
	    // The controller's active flag follows whether the user can see the fragment.
	    this.chatController.setActive(visible);
	}

    @Override
    public String getListReportScenario() {
        return this.scenario;
    }

    @Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero bottom means the first layout, so there is nothing to compare it with. Example
		// with a threshold of 800: a bottom of 2200 becoming 1300 shrinks by 900, which counts as
		// the keyboard opening.
		if (oldBottom != 0 && bottom != 0) {
			// the layout shrank by more than a third of the screen: the keyboard opened
			if (oldBottom - bottom > keyboardThreshold) {
				keyboardClosed = false;
				firstLoad = false;
				scrollToBottom();
			} else if (bottom - oldBottom > keyboardThreshold) {
				String message = messageInput.getText().toString().trim();
				if (TextUtils.isEmpty(message)) {
					messageInput.clearFocus();
				}
			}
		}
	}


	/**
	 * bindViews has to run first, because every listener below is attached to a field it assigns.
	 */
	private void setupListeners(View rootView) {
		this.bindViews(rootView);
		this.moreButton.setOnClickListener(this);
		this.albumButton.setOnClickListener(this);
		this.cameraButton.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);
		this.refreshLayout.setOnRefreshListener(this);

		this.notesView.setOnCloseListener(new NotesView.OnCloseListener() {
			@Override
			public void onClose() {
				notesView.setVisibility(View.GONE);
				notesEnabled = false;
			}
		});
		this.chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first scroll event that finds the list at the bottom slides the notes view
				// out once, and notesShown prevents repeats until appendMessages resets it.
				if (isListAtBottom() && !notesShown) {
					notesView.scroll2Display(false, 1500);
					notesShown = true;
				}
				// Stops any refresh spinner once scrolling settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (CircleChatFragment.this.chatList != null) {
                    // Pull-to-refresh is enabled only while the list is scrolled to its top, so
                    // the swipe gesture does not steal ordinary upward scrolls.
                    CircleChatFragment.this.refreshLayout.setEnabled(ViewUtil.isListAtTop(CircleChatFragment.this.chatList));
                }
            }
        });
		messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The text is trimmed, so input made only of whitespace keeps the disabled send
				// icon.
				if (text.toString().trim().length() > 0) {
					sendButton.setImageResource(R.drawable.circle_comment_bottom_reply_icon_normal);
				} else {
					sendButton.setImageResource(R.drawable.circle_comment_bottom_reply_icon_disabled);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int messageLength = messageInput.length();
				if (hasFocus) {
					AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_input_box_click");
				}
				// With the input unfocused and empty, the more button replaces the send button. In
				// any other case the send button shows, an open bottom panel is closed and the
				// keyboard is treated as open.
				if (!hasFocus && messageLength <= 0) {
					sendButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					if (bottomVisible) {
						toggleBottomPanel();
					}
					keyboardClosed = false;
				}
			}
		});
		// Touching the list hides the keyboard, closes the panel and clears any selection.
		// Returning false lets the list still handle the touch and scroll.
		this.chatList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (!keyboardClosed) {
					view.requestFocus();
					hideKeyboard();
				}
				if (bottomVisible) {
					toggleBottomPanel();
				}
				chatAdapter.dismissSelection();
				return false;
			}
		});
	}

	private void bindViews(View rootView) {
		this.chatList = (ListView) rootView.findViewById(R.id.lv_chat_list);
		this.messageInput = (EditText) rootView.findViewById(R.id.et_chat_message_content);
		this.moreButton = (ImageView) rootView.findViewById(R.id.iv_chat_more);
		this.bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
		this.sendButton = (ImageView) rootView.findViewById(R.id.iv_chat_send);
		this.chatContainer = (LinearLayout) rootView.findViewById(R.id.ll_chat_container);
		this.albumButton = (ImageView) rootView.findViewById(R.id.iv_chat_icon_album);
		this.cameraButton = (ImageView) rootView.findViewById(R.id.iv_chat_icon_camera);
		this.notesView = (NotesView) rootView.findViewById(R.id.nv_chat_notes);
		this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_chat_refresh);
	}

	/**
	 * Both keyboard helpers update keyboardClosed, so the flag stays accurate after they are
	 * called.
	 */
	private void hideKeyboard() {
		KeyBoardUtils.closeKeybord(messageInput, getActivity());
		keyboardClosed = true;
	}

	private void showKeyboard() {
		KeyBoardUtils.openKeybord(messageInput, getActivity());
		keyboardClosed = false;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		LogFactory.createLog("#AlnedexHotoday").i(">>>>> Enter into chatroom");
		// The layout changes of this container drive keyboard detection in onLayoutChange.
		this.chatContainer.addOnLayoutChangeListener(this);
		// A new fixer is created on every resume; the previous one is released first.
		if (this.keyboardFixer != null) {
		    this.keyboardFixer.release();
		}
		this.keyboardFixer = SoftKeyboardFixerForFullscreen.create(this.getActivity());
        // Applies the offset stored by setFixerMode to the new fixer.
        this.keyboardFixer.setExtraOffset(this.fixerMode);
		// The welcome message was built with the avatar at that time; after a login it gets the
		// current avatar and the list is redrawn.
		if (CircleUserUtil.isLoggedIn() && this.welcomeMessage != null) {
		    this.welcomeMessage.setIcon(CircleUserUtil.getUserAvatar());
		    if (this.chatAdapter != null) {
		        this.chatAdapter.notifyDataSetChanged();
            }
        }
	}


    @Override
    protected void onListEnter() {
        super.onListEnter();
        // Reporting happens only when the circle is in the local cache.
        CirCircleModel circleModel = CircleUtil.getCachedCircle(this.chatId);
        if (circleModel != null) {
            CircleReportAgent.reportCircleStatus(circleModel, this.scenario, 1);
        }
    }

    @Override
    protected void onListExit() {
        super.onListExit();
        CirCircleModel circleModel = CircleUtil.getCachedCircle(this.chatId);
        if (circleModel != null) {
            CircleReportAgent.reportCircleDetail(circleModel, this.scenario);
        }
    }

    @Override
	public void onClick(View v) {
	    int id = v.getId();
	    // The more button needs a login. With the panel already open it brings up the keyboard;
	    // otherwise, if the controller reports isAdmin, the join dialog is shown instead of the
	    // panel.
	    if (id == R.id.iv_chat_more) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(this.getActivity());
                return;
            }
            if (this.bottomVisible) {
                showKeyboard();
            } else {
                if (chatController.isAdmin()) {
                    this.showJoinDialog(v.getContext());
                    return;
                }
                toggleBottomPanel();
            }
        } else if (id == R.id.iv_chat_send) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(this.getActivity());
                return;
            }
            // The same isAdmin gate as for the more button: the join dialog replaces sending, and
            // the typed text stays in the input so onConfirm can send it.
            if (this.chatController.isAdmin()) {
                this.showJoinDialog(v.getContext());
                return;
            }
            sendMessage();
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_send_button_click");
        } else if (id == R.id.iv_chat_icon_album) {
            // The panel is toggled before the picker opens, and the chosen media come back through
            // onActivityResult.
            toggleBottomPanel();
            CircleController.openImageSelector(getActivity());
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_album_click");
        } else if (id == R.id.iv_chat_icon_camera) {
            // The panel toggle and the camera happen only after permission is granted, but the
            // analytics event is sent whether or not it is granted.
            CameraPermissionUtil.requestCameraPermissions(this.rxPermissions, this.getActivity(),
                    new CameraPermissionUtil.IPermissionListener() {
                        @Override
                        public void onPermissionResult(boolean result) {
                            if (result) {
                                toggleBottomPanel();
                                CircleController.openCamera(getActivity());
                            }
                        }
                    });
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_shot_click");
        }
	}

	/**
	 * A blank or whitespace-only message does nothing. Otherwise the trimmed text goes to the
	 * adapter as a virtual text model of kind 3, the list scrolls if needed and the input is
	 * cleared.
	 */
	private void sendMessage() {
		String textMessage = messageInput.getText().toString().trim();
		if (TextUtils.isEmpty(textMessage)) {
			return;
		}
		this.chatAdapter.addVirtualTextModel(textMessage, 3);
		if (!isListAtBottom()) {
			scrollToBottom();
		}
		clearInput();
	}

    public void showJoinDialog(Context context) {
        // No dialog is shown once the host activity is finishing.
        if (this.isActivityFinish()) {
            return;
        }
        this.confirmDialog = new ConfirmDialog(context);
        this.confirmDialog.setTitleRes(R.string.circle_join_dialog_chat);
        this.confirmDialog.setClickListener(this);
        this.confirmDialog.show();
    }


	private void toggleBottomPanel() {
		this.bottomLayout.setVisibility(this.bottomVisible ? View.GONE : View.VISIBLE);
		this.bottomVisible = !this.bottomVisible;
	}

	private void clearInput() {
		messageInput.setText("");
	}
	
	/**
	 * The host routes key events here. It returns true only for Back while the panel is open, in
	 * which case the panel closes.
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && bottomVisible){
			// Back with the panel open closes the panel, and the event counts as handled.
			toggleBottomPanel();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onInVisible() {
	    super.onInVisible();
		// When the fragment becomes invisible, the keyboard is hidden and message selection is
		// cleared.
		if (!keyboardClosed) {
			hideKeyboard();
		}
		if (this.chatAdapter != null) {
		    this.chatAdapter.dismissSelection();
        }
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
        // The controller is destroyed and nulled, so later callbacks such as the one in onConfirm
        // see null and stop early.
        if (this.chatController != null) {
            this.chatController.onDestroy();
            this.chatController = null;
        }
		if (this.keyboardFixer != null) {
            this.keyboardFixer.release();
            this.keyboardFixer = null;
        }
		
		if (this.chatAdapter != null) {
		    this.chatAdapter.onDestory();
        }
	}

	@Override
	public void updateState(long localId, MessageEntity entity) {
		this.chatController.dispatchMessage(entity, localId);
	}

	@Override
	public boolean hasData() {
		return false;
	}
	
	@Override
	public void onOfflineModeChanged(boolean offline) {
	}

	/**
	 * isListAtBottom is checked before the batch is added. At the bottom, the batch is appended
	 * and scrolled into view. Otherwise, the notes view previews the batch's first entry and the
	 * list stays where it is.
	 */
	public void appendMessages(List<MessageEntity> modelList) {
		if (isListAtBottom()) {
			if (!notesShown) {
				notesView.scroll2Display(false, 1500);
				notesShown = true;
			}
			// Example: firstLoad is true and 12 messages arrive, so the list switches to stacking
			// from the bottom and firstLoad clears. With 5 messages nothing changes and firstLoad
			// stays true.
			if (firstLoad && modelList.size() >= 10) {
				firstLoad = false;
				chatList.setStackFromBottom(true);
			}
			this.chatAdapter.addModels(modelList);
			scrollToBottom();
		} else {
			// Once the user has closed the notes view, it stays hidden, although its content is
			// still updated.
			if (notesEnabled) {
				notesView.setVisibility(View.VISIBLE);
			}
			notesShown = false;
			if (!notesShown) {
				// This path reads index 0, so it expects a non-empty batch.
				MessageEntity lastEntity = modelList.get(0);
				notesView.setNotesContent(lastEntity.getIcon(), lastEntity.getText());
				notesView.scroll2Display(true, 1500);
			}
			this.chatAdapter.addModels(modelList);
		}
	}

	public void updateMessageState(long localId, int state) {
		this.chatAdapter.updatMessageState(localId, state);
	}
	
	private void scrollToBottom() {
		if (this.chatList != null) {
            // The work is posted so that it runs after pending layout passes, and the bottom check
            // is repeated at that point.
            this.chatList.post(new Runnable() {
                @Override
                public void run() {
                    if (!isListAtBottom()) {
                        chatList.setSelection(chatList.getBottom());
                    }
                }
            });
        }
	}

	public void loadHistory(List<MessageEntity> records) {
		// The adapter inserts the older records and returns the position that is then selected.
		this.chatList.setSelection(this.chatAdapter.loadHistory(records));
	}

	public void addWelcomeMessage() {
		// The welcome message is added at most once per instance, and only into an empty list. Its
		// text uses the user's account name, or the app name when the account is empty.
		if (this.chatAdapter.getCount() == 0 && this.showWelcome) {
		    this.welcomeMessage = new MessageEntity.Builder()
                    .setState(2)
                    .setType(1)
                    .setText(this.getString(R.string.circle_chatroom_first_message, TextUtils.isEmpty(CircleUserUtil.getUserAccount()) ? this.getString(R.string.app_name) : CircleUserUtil.getUserAccount()))
                    .setIsSelf(1)
                    .setIcon(CircleUserUtil.getUserAvatar())
                    .setSendTime(System.currentTimeMillis() / 1000)
                    .build();
			this.chatAdapter.addModel(this.welcomeMessage);
			this.showWelcome = false;
		}
		
	}

	private boolean isListAtBottom() {
		if (this.chatAdapter != null) {
            // Compares the last visible row with the last adapter index; without an adapter the
            // list is never treated as being at the bottom.
            return this.chatList.getLastVisiblePosition() == this.chatAdapter.getCount() - 1;
        }
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only OK results are handled, and the request code is not checked, so every OK result is
		// read as a picture-selector result.
		if (resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            handleSelectedMedia(selectList);
		}
	}

    private void handleSelectedMedia(List<LocalMedia> selectedMedia) {
        // A null or empty selection does nothing. Otherwise, each media item becomes a message
        // entity carrying the user's avatar, and the entities are appended and scrolled into view.
        if (selectedMedia == null || selectedMedia.size() == 0) {
            return;
        }
        if (this.chatAdapter != null) {
            List<MessageEntity> entitys = CircleChatBaseController.Tools.fromLocalMedia(selectedMedia, CircleUserUtil.getUserAvatar());
            this.chatAdapter.addModels(entitys);
            scrollToBottom();
        }
    }

	@Override
	public void onRefresh() {
	    // Older messages are requested from the controller, and the spinner is stopped right away
	    // instead of waiting for them to arrive.
	    if (this.chatController != null) {
	        this.chatController.loadOlderMessages();
        }
		this.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }

        // Sends status "1" for this circle and scenario. The callback below runs only after the
        // server answers.
        XZDataAgent.updateCircleStatus(this.scenario, this.chatId, null, String.valueOf(1), new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                // Stops if the screen is finishing or the controller was destroyed while the
                // request was pending.
                if (CircleChatFragment.this.isActivityFinish() || CircleChatFragment.this.chatController == null) {
                    return;
                }
                CircleChatFragment.this.chatController.setStatus(3);

                //点击确定后立马发送消息
                String message = messageInput.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    sendMessage();
                }

                // The cache update runs on the login-user executor; the event is then posted back
                // to the UI thread through chatList.
                LoginUserSource.getExecutor().execute(this::markJoined);
            }

            private void markJoined() {
                CirCircleModel circleModel = CircleUtil.getCachedCircle(chatId);
                if (circleModel != null) {
                    circleModel.setIsAttention(true);
                    final Bundle data = new Bundle();
                    data.putString("CIRCLE_ID", CircleChatFragment.this.chatId);
                    data.putInt("CIRCLE_JOIN_STATE", 1);
                    chatList.post(() -> postJoinEvent(data));
                }
            }

            private void postJoinEvent(Bundle data) {
                EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, data);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                if (CircleChatFragment.this.isActivityFinish()) {
                    return;
                }
                String code = null;
                boolean requestCircleDetail = false;
                if (jsonObject != null) {
                    code = jsonObject.optString("code");
                    // An error code of "321" gets the join-failed toast, which is passed that
                    // code; any other error, or an error without a body, gets the generic failure
                    // toast.
                    requestCircleDetail = "321".equals(code);
                }
                if (requestCircleDetail) {
                    CircleUtil.showJoinFailedToast(CircleChatFragment.this.getActivity(), code);
                } else {
                    CircleUtil.showFailedToast(CircleChatFragment.this.getActivity());
                }
            }
        });
	}

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }
    }

    /**
     * Before setupChat creates the controller, the mode is only stored here, because setupChat
     * does not apply it.
     */
    public void setChatMode(int chatMode) {
	    this.chatMode = chatMode;
	    if (this.chatController != null) {
	        this.chatController.setStatus(this.chatMode);
        }
    }

    public int getChatMode() {
        return chatMode;
    }

    public String getControllerKey() {
	    // "0" is returned unless the controller is a CircleChatController, which supplies its own
	    // maximum message id.
	    String key = "0";
	    if (this.chatController instanceof CircleChatController) {
            key = ((CircleChatController) this.chatController).getMaxMsgId();
        }
        return key;
    }

    public String getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * The offset is applied to the current fixer right away and is reapplied to each fixer created
     * in onResume.
     */
    public void setFixerMode(int mode) {
        this.fixerMode = mode;
        if (this.keyboardFixer != null) {
            this.keyboardFixer.setExtraOffset(this.fixerMode);
        }
    }


    /**
     * The read order in the Parcel constructor must match the write order in writeToParcel, field
     * by field; the boolean travels as a single byte, 1 or 0.
     */
    private static final class ISaveState implements Parcelable {
        private String chatId;
        private int chatType;
        private String scenario;
        private boolean roleEnabled;
        private List<MessageEntity> messages;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.chatId);
            dest.writeInt(this.chatType);
            dest.writeString(this.scenario);
            dest.writeByte(this.roleEnabled ? (byte) 1 : (byte) 0);
            dest.writeList(this.messages);
        }

        public ISaveState() {
        }

        protected ISaveState(Parcel in) {
            this.chatId = in.readString();
            this.chatType = in.readInt();
            this.scenario = in.readString();
            this.roleEnabled = in.readByte() != 0;
            this.messages = new ArrayList<>();
            // Entries are read with MessageEntity's class loader, so the list has to contain only
            // types that loader can resolve.
            in.readList(this.messages, MessageEntity.class.getClassLoader());
        }

        /**
         * Android looks up this static CREATOR field to rebuild the holder from a parcel.
         */
        public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }
}
