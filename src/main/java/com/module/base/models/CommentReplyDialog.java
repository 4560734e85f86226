/*
 * Builds bottom-anchored comment input dialogs, each with a text field and a send control; one
 * layout also has a character counter and a quoted source comment. A Builder takes a context plus
 * one of two listener types. Each create method inflates a layout and wires three things: a
 * TextWatcher that truncates input past maxLength with a toast, a back-key listener that hides the
 * keyboard and closes the dialog, and a send handler that cleans the text, rejects anything under
 * two characters, dismisses the dialog and hands the text to a listener. Each create call
 * overwrites the Builder's weak view references, so openKeyboard and closeKeyboard act on the most
 * recently created dialog. The context must be an Activity, because it is cast for the finishing
 * checks and for hiding the keyboard.
 */
package com.module.base.models;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.R;
import com.module.base.widget.KeyBackEditText;

import java.lang.ref.WeakReference;

/**
 * Dialog whose only added behaviour is cancelling when a touch lands above its window.
 */
public class CommentReplyDialog extends Dialog{

    public CommentReplyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A negative y means the touch is above the window's top edge, which is the dimmed screen
        // because the create methods set bottom gravity; cancel() runs any cancel listener before
        // the normal touch handling.
        if(event.getY() < 0 ){
            cancel();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds the configuration plus weak references to the views of the last dialog it created; the
     * create methods, openKeyboard and closeKeyboard all read and write this shared state.
     */
    public static class Builder{
        /**
         * Weak references keep the Builder from holding the Activity and views alive, so the
         * guarded methods check get() for null before using them.
         */
        private WeakReference<Context> contextRef;
        private WeakReference<KeyBackEditText> commentEditRef;
        private WeakReference<TextView> submitTextRef;
        private WeakReference<TextView>countTextRef;
        private WeakReference<ImageView>postViewRef;
        private String hintText;
        private String submitLabel;
        /**
         * Character limit that the watchers enforce by truncation. It stays 2048 unless the edit
         * constructor supplies a value, and the values 800 and 50 select their own toast messages.
         */
        private int maxLength = 2048;
        /**
         * Invoked on send by createCommentDialog and createEditDialog; only the first and third
         * constructors set it, so those dialogs need a Builder made with an OnReplyListener.
         */
        private OnReplyListener replyListener; 
        /**
         * Prefill for createCommentDialog; the edit constructor never leaves it null, so its
         * length() calls hold.
         */
        private String initialText = "";
        /**
         * Invoked only by createReplyDialog's send click, which skips the call when this is null.
         */
        private OnReplyListenerNewVersion replyListenerNewVersion;
        private TextView commentSourceView;

        public interface OnReplyListener{
            /**
             * 发表回调
             * @param input
             */
            void onSure(String input);
        }

        /**
         * 初始回复构造函数
         * 
         * @param context
         * @param listener
         */
        public Builder(Context context, OnReplyListener listener){
            // Hint and send label come from string resources; getText returns a CharSequence that
            // is cast to String.
            this.contextRef = new WeakReference<Context>(context);
            this.replyListener = listener;
    		this.hintText = (String) context.getResources().getText(R.string.news_detail_comment_name);
            this.submitLabel = (String) context.getResources().getText(R.string.dialog_comment_submit);
        }
        
        /**
         * 新评论构造函数
         * 
         * @param context
         * @param listenerNewVersion
         */
        public Builder(Context context, OnReplyListenerNewVersion listenerNewVersion){
            this.contextRef = new WeakReference<Context>(context);
            this.replyListenerNewVersion = listenerNewVersion;
    		this.hintText = (String) context.getResources().getText(R.string.news_detail_comment_name);
            this.submitLabel = (String) context.getResources().getText(R.string.dialog_comment_submit);
        }

        /**
         * 继续编辑构造函数
         * 
         * @param context
         * @param initialText
         * @param hintText
         * @param maxLength
         * @param listener
         */
        public Builder(Context context, String initialText, String hintText, int maxLength,
        		OnReplyListener listener) {
            this.contextRef = new WeakReference<Context>(context);
            this.replyListener = listener;
    		this.hintText = hintText;
    		this.maxLength = maxLength;
    		// Unlike the other constructors, the send control here shows the save label.
    		this.submitLabel = (String) context.getResources().getText(R.string.news_detail_save);
    		// Null and empty both become "", so createCommentDialog can call length() without a
    		// null check.
    		if (initialText == null || initialText.isEmpty())
    			this.initialText = "";
    		else 
    			this.initialText = initialText;
		}

		/**
         * 弹出系统键盘
         */
        public void openKeyboard(){
    		if(commentEditRef == null || commentEditRef.get() == null){
    			return;
    		}
            // Posted with a 50 ms delay; the references and the Activity state are checked again
            // inside because the Activity may finish or the view may be collected before the
            // runnable runs.
            commentEditRef.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(contextRef == null || contextRef.get() == null || ((Activity)contextRef.get()).isFinishing()){
                    	return;
                    }
                    if(commentEditRef == null || commentEditRef.get() == null){
                        return;
                    }
                    KeyBoardUtils.openKeybord(commentEditRef.get(), contextRef.get());
                }
            }, 50);
        }
        
        /**
         * 关闭系统键盘
         */
        public void closeKeyboard(){
        	if(contextRef == null || contextRef.get() == null || ((Activity)contextRef.get()).isFinishing()){
        		return;
        	}
        	if(commentEditRef == null || commentEditRef.get() == null){
        		return;
        	}
            // Both calls close the keyboard, one through the field and one through the Activity,
            // on the field's message queue after the guards above pass.
            commentEditRef.get().post(new Runnable() {
				@Override
				public void run() {
					KeyBoardUtils.closeKeybord(commentEditRef.get(), contextRef.get());
					KeyBoardUtils.hideSoftKeyboard((Activity)contextRef.get());
				}
			});
        }

        /**
         * 创建带预填内容的回复框
         * 
		 * @param commentBean
		 * @param string
		 * @param isEdit
		 * @return
		 */
		public CommentReplyDialog createPrefilledDialog(NewsDetailComment commentBean, String string, boolean isEdit) {
    		// Builds on createReplyDialog, passing isEdit as its isNew flag, then fills the field
    		// found through the window's decor view; returns null when that dialog or its window
    		// is missing.
    		final CommentReplyDialog dialog = createReplyDialog(commentBean, isEdit);
    		if(dialog == null){
    			return null;
    		}
    		Window window = dialog.getWindow();
    		if(window == null){
    			return null;
    		}
    		KeyBackEditText commentEdit = (KeyBackEditText) window.getDecorView().findViewById(R.id.comment_edit);
    		ImageView postView = (ImageView) window.findViewById(R.id.post_view);
    		// When not editing, the field gets a mention prefix, e.g. userSimpleName "Ann" gives
    		// "@Ann ", and the nickname string is used when the name is null.
    		if(false == isEdit ){
    			if(commentEdit != null){
    				if(commentBean.userSimpleName != null){
    					commentEdit.setText("@"+commentBean.userSimpleName+" ");
    				}else{
    					commentEdit.setText("@"+commentEdit.getResources().getString(R.string.news_detail_nick_name)+" ");
    				}
    			}
    		}else{
    			// In edit mode the given text is placed in the field and the send icon is chosen:
    			// the active image if the trimmed text is non-blank, otherwise the normal one.
    			if(!TextUtils.isEmpty(string) && commentEdit != null){
    				commentEdit.setText(string);
    				if (string.trim().length() > 0) {
    					postView.setImageResource(R.drawable.base_news_detail_comment_send_btn_f);
    				} else {
						postView.setImageResource(R.drawable.base_news_detail_comment_send_btn_n);
					}
    			}
    		}
    		// Moves the caret to the end of whatever text was placed above.
    		commentEdit.setSelection(commentEdit.getText().length());
    		return dialog;
		}

        /**
         * 创建新版评论框
         */
        public CommentReplyDialog createCommentDialog(final NewsDetailComment replyBean){
        	final CommentReplyDialog dialog;
        	
        	// Returns null when the context is gone or the Activity is finishing, so callers must
        	// handle a null dialog.
        	if(contextRef == null || contextRef.get() == null || ((Activity)contextRef.get()).isFinishing()){
        		LogFactory.createLog().i("mContext is null !!!");
        		return null;
        	}
        	
        	final LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            dialog = new CommentReplyDialog(contextRef.get(), R.style.DialogBottom);
            
            View layout = inflater.inflate(R.layout.dialog_comment_reply_main, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A touch outside the window cancels the dialog, alongside the above-window check in
            // onTouchEvent.
            dialog.setCanceledOnTouchOutside(true);
            
            
            commentSourceView = (TextView) layout.findViewById(R.id.comment_source_text);
            // The quote line is shown only when replying to a comment, formatted as "@userName:
            // commContent"; otherwise it is removed from the layout.
            if(null != replyBean){
            	commentSourceView.setVisibility(View.VISIBLE);
            	commentSourceView.setText("@"+replyBean.userName+": "+replyBean.commContent);
            }else{
            	commentSourceView.setVisibility(View.GONE);
            }

            commentEditRef = new WeakReference<KeyBackEditText>((KeyBackEditText) layout.findViewById(R.id.comment_edit));
            commentEditRef.get().setHint(this.hintText);
            submitTextRef = new WeakReference<TextView>((TextView) layout.findViewById(R.id.comment_dialog_submit));
            submitTextRef.get().setText(this.submitLabel);
            countTextRef = new WeakReference<TextView>((TextView) layout.findViewById(R.id.comment_count_text));
            // The counter starts from the prefill, e.g. "0/2048" for a Builder made by the first
            // constructor.
            countTextRef.get().setText(initialText.length()+"/"+maxLength);

            // 是否传入回复内容
            if (initialText != null && !initialText.isEmpty()) {
            	commentEditRef.get().setText(initialText);
            	commentEditRef.get().setSelection(initialText.length());
    			submitTextRef.get().setEnabled(initialText.length()>1);
    		}
            
            // 超过字数上限时提示并截断
            commentEditRef.get().addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				// Unlike the reply and edit dialogs, this watcher counts raw length including
    				// whitespace.
    				int lastLen = s.length();
    				submitTextRef.get().setEnabled(s.length()>1);
    				// Example with maxLength 50 and a paste to 53 characters: the 50-character
    				// toast shows, the counter is made visible, and the text is cut to 50. The
    				// setText call re-enters this method with length 50, which takes the else
    				// branch and shows "50/50".
    				if (lastLen > maxLength) {
    					String toastString = String.format(contextRef.get().getResources().getString(R.string.size_beyond_limit),
    							maxLength);
    					if (maxLength==800) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_800);
    						countTextRef.get().setVisibility(View.VISIBLE);
    					}else if (maxLength==50) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_50);
    						countTextRef.get().setVisibility(View.VISIBLE);
						}
                    	ToastUtils.show(contextRef.get(), toastString, Toast.LENGTH_SHORT);
						s = s.subSequence(0, maxLength);
                        commentEditRef.get().setText(s);
                        commentEditRef.get().setSelection(s.length());
					}else {
						countTextRef.get().setText(s.length()+"/"+maxLength);
					}
    			}
    			
    			
    	        @Override
               public void beforeTextChanged(CharSequence s, int start,
                        int count, final int after) {
    	        }
    	                
    	        @Override
    	        public void afterTextChanged(Editable editable) {
    	        	
    	       	} 
            });
            
            // Back key hides the keyboard and uses dismiss, so no cancel listener fires here,
            // while the other two dialogs call cancel.
            commentEditRef.get().setKeyBackUpListener(new KeyBackEditText.IKeyBackUpListener() {
                @Override
                public void onBackUp() {
                    closeKeyboard();
                    dialog.dismiss();
                }
            });
            submitTextRef.get().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text is trimmed and passed through StringUtils.getUpDataRules and
					// delLineFeed before the checks; empty input and input under two characters
					// each get their own toast.
					String t = StringUtils.delLineFeed(StringUtils.getUpDataRules(commentEditRef.get().getText().toString().trim()));
					if(StringUtils.isEmpty(t)){
						ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.comm_no_input));
						return;
					}
					if(t.length() < 2){
		        		ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.news_detail_comment_num_limit));
						return;
		        	}
					closeKeyboard();
					// Dismisses before notifying the listener, then clears the field and records
					// the "article_postcomment" analytics event.
					if (null != dialog) { dialog.dismiss(); }
					replyListener.onSure(t);

					commentEditRef.get().setText("");
					AnalysisProxy.onEvent(contextRef.get(), "article_postcomment");
				}
            });

            // Sets bottom gravity and a full-width, wrap-height window so the dialog sits as a
            // strip at the screen's bottom edge.
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * 创建普通回复框
         */
        public CommentReplyDialog createReplyDialog(final NewsDetailComment replyBean, final boolean isNew){
            final CommentReplyDialog dialog;
        	if(contextRef == null || contextRef.get() == null || ((Activity)contextRef.get()).isFinishing()){
        		LogFactory.createLog().i("mContext is null !!!");
        		return null;
        	}
        	final LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            dialog = new CommentReplyDialog(contextRef.get(), R.style.DialogBottom);
            
            View layout = inflater.inflate(R.layout.dialog_comment_reply, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            

            commentEditRef = new WeakReference<KeyBackEditText>((KeyBackEditText) layout.findViewById(R.id.comment_edit));
            postViewRef = new WeakReference<ImageView>((ImageView) layout.findViewById(R.id.post_view));
            
            // 超过字数上限时提示并截断
            commentEditRef.get().addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				// Trimmed length drives both the send icon (active when any non-whitespace is
    				// present) and the limit check, while truncation cuts the raw text to
    				// maxLength characters.
    				int lastLen = s.toString().trim().length();
                    if(lastLen > 0){
                    	postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_f);
                    }else{
                    	 postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_n);
                    }
					if (lastLen > maxLength) {
						
						String toastString = String.format(contextRef.get().getResources().getString(R.string.size_beyond_limit),
								maxLength);
						if (maxLength==800) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_800);
    					}else if (maxLength==50) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_50);
    					}
                    	ToastUtils.show(contextRef.get(), toastString, Toast.LENGTH_SHORT);
						s = s.subSequence(0, maxLength);
                        commentEditRef.get().setText(s);
                        commentEditRef.get().setSelection(s.length());
					}
    			}
    			
    			
    	        @Override
               public void beforeTextChanged(CharSequence s, int start,
                        int count, final int after) {
    	        }
    	                
    	        @Override
    	        public void afterTextChanged(Editable editable) {
    	        	
    	       	} 
            });
            
            commentEditRef.get().setKeyBackUpListener(new KeyBackEditText.IKeyBackUpListener() {
                @Override
                public void onBackUp() {
                    closeKeyboard();
                    // Back key cancels rather than dismisses, so any cancel listener fires.
                    dialog.cancel();
                }
            });
            postViewRef.get().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String t = StringUtils.delLineFeed(StringUtils.getUpDataRules(commentEditRef.get().getText().toString().trim()));
					// Blank input is ignored without a toast; only input under two characters
					// shows one.
					if(StringUtils.isEmpty(t)){
						return;
					}
					if(t.length() < 2){
		        		ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.news_detail_comment_num_limit));
						return;
		        	}
					closeKeyboard();
					if (null != dialog) { dialog.dismiss(); }
					if(null != replyListenerNewVersion){
						replyListenerNewVersion.onReply(t, isNew);
					}
					commentEditRef.get().setText("");
					AnalysisProxy.onEvent(contextRef.get(), "article_postcomment");
				}
            });

            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
        
        /**
         * 创建继续编辑回复框
         */
        public CommentReplyDialog createEditDialog(String string){
            final CommentReplyDialog dialog;
        	if(contextRef == null || contextRef.get() == null || ((Activity)contextRef.get()).isFinishing()){
        		LogFactory.createLog().i("mContext is null !!!");
        		return null;
        	}
        	final LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            dialog = new CommentReplyDialog(contextRef.get(), R.style.DialogBottom);
            
            View layout = inflater.inflate(R.layout.dialog_comment_reply, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            

            commentEditRef = new WeakReference<KeyBackEditText>((KeyBackEditText) layout.findViewById(R.id.comment_edit));
            postViewRef = new WeakReference<ImageView>((ImageView) layout.findViewById(R.id.post_view));
            // The field is prefilled before the watcher is added, so this setText does not reach
            // the watcher and the send icon has to be set here directly.
            if (!TextUtils.isEmpty(string)) {
            	commentEditRef.get().setText(string);
            	commentEditRef.get().setSelection(commentEditRef.get().getText().length());
            	if (string.trim().length() > 0) {
            		postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_f);
            	} else {
            		postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_n);
            	}
            }
            
            // 超过字数上限时提示并截断
            commentEditRef.get().addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				int lastLen = s.toString().trim().length();
                    if(lastLen > 0){
                    	 postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_f);
                    }else{
                    	 postViewRef.get().setImageResource(R.drawable.base_news_detail_comment_send_btn_n);
                    }
					if (lastLen > maxLength) {
						
						String toastString = String.format(contextRef.get().getResources().getString(R.string.size_beyond_limit),
								maxLength);
						if (maxLength==800) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_800);
    					}else if (maxLength==50) {
    						toastString = contextRef.get().getResources().getString(R.string.size_beyond_limit_50);
    					}
                    	ToastUtils.show(contextRef.get(), toastString, Toast.LENGTH_SHORT);
						s = s.subSequence(0, maxLength);
                        commentEditRef.get().setText(s);
                        commentEditRef.get().setSelection(s.length());
					}
    			}
    			
    			
    	        @Override
               public void beforeTextChanged(CharSequence s, int start,
                        int count, final int after) {
    	        }
    	                
    	        @Override
    	        public void afterTextChanged(Editable editable) {
    	        	
    	       	} 
            });
            
            commentEditRef.get().setKeyBackUpListener(new KeyBackEditText.IKeyBackUpListener() {
                @Override
                public void onBackUp() {
                    closeKeyboard();
                    dialog.cancel();
                }
            });
            postViewRef.get().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String t = StringUtils.delLineFeed(StringUtils.getUpDataRules(commentEditRef.get().getText().toString().trim()));
					if(StringUtils.isEmpty(t)){
						return;
					}
					if(t.length() < 2){
		        		ToastUtils.showShort(contextRef.get(), contextRef.get().getString(R.string.news_detail_comment_num_limit));
						return;
		        	}
					closeKeyboard();
					if (null != dialog) { dialog.dismiss(); }
					// Needs a Builder made with an OnReplyListener, since this call has no null
					// guard.
					replyListener.onSure(t);
					commentEditRef.get().setText("");
					AnalysisProxy.onEvent(contextRef.get(), "article_postcomment");
				}
            });

            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
        
        /**
         * Reads the field's current untrimmed text from the given dialog's window and returns null
         * when StringUtils.isEmpty judges it empty.
         */
        public String getInputText(Dialog dialog){
			KeyBackEditText commentEdit = (KeyBackEditText) dialog.getWindow().getDecorView().findViewById(R.id.comment_edit);
			String input = commentEdit.getText().toString();
			if(StringUtils.isEmpty(input)){
				return null;
			}
			return input;
        }
        
        /**
         * Receives the cleaned text from createReplyDialog together with the isNew flag passed to
         * that method.
         */
        public interface OnReplyListenerNewVersion{
            /**
             * 发表回调
             * @param content
             * @param isNew
             */
            public void onReply(String content, final boolean isNew);
        }
    }
}
