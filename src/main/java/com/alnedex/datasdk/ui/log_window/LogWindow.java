/*
 * Shows JSON log entries as indented text in an overlay panel that can be dragged vertically,
 * cleared or closed. LogWindowManager adds it, passes the same LayoutParams through
 * setWindowParams, and forwards entries to showEventLog. showEventLog may be called from any
 * thread because the text update is posted to the UI thread.
 */
package com.alnedex.datasdk.ui.log_window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.datasdk.R;
import com.alnedex.datasdk.XZSDKManager;
import com.ysj.log.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志窗口
 * 
 * <p>显示日志信息的可拖动窗口，支持日志显示和关闭操作</p>
 * 
 * <h3>组件说明：</h3>
 * <ul>
 *   <li>ScrollView - 滚动容器</li>
 *   <li>TextView - 日志显示区域</li>
 *   <li>Button - 关闭按钮、清空按钮和拖动区域</li>
 * </ul>
 * 
 * <h3>功能特点：</h3>
 * <ul>
 *   <li>✅ 显示事件日志</li>
 *   <li>✅ 自动滚动到底部</li>
 *   <li>✅ 支持拖动移动</li>
 *   <li>✅ 支持关闭窗口</li>
 *   <li>✅ 支持清空日志</li>
 * </ul>
 * 
 * <h3>使用方式：</h3>
 * <pre>
 * LogWindow logWindow = new LogWindow(context);
 * logWindow.showEventLog(jsonObject);
 * </pre>
 * 
 */
class LogWindow extends LinearLayout implements View.OnClickListener {
    /**
     * 滚动视图
     */
    private ScrollView scrollView;
    
    /**
     * 事件文本视图
     */
    private TextView eventTextView;
    
    /**
     * 窗口管理器
     */
    private WindowManager windowManager;
    
    /**
     * 窗口布局参数
     */
    private WindowManager.LayoutParams windowParams;
    
    /**
     * 拖动开始时窗口的Y坐标
     */
    private float dragStartY;
    
    /**
     * 触摸开始时的原始Y坐标
     */
    private float touchStartRawY;

    /**
     * 构造函数（代码创建）
     * 
     * @param context 上下文
     */
    public LogWindow(Context context) {
        super(context);
        initViews();
    }

    /**
     * 构造函数（XML创建）
     * 
     * @param context 上下文
     * @param attrs 属性集
     */
    public LogWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 构造函数（XML创建，带样式）
     * 
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 默认样式
     */
    public LogWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化视图
     * 
     * <p>初始化界面和事件监听</p>
     */
    private void initViews() {
        // Uses the SDK's stored application context for the WindowManager that moves this window
        // while dragging.
        windowManager = (WindowManager) XZSDKManager.appContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_log_window, this);
        scrollView = findViewById(R.id.eventSV);
        eventTextView = findViewById(R.id.eventTV);
        
        Button closeButton = findViewById(R.id.closeBtn);
        Button dragButton = findViewById(R.id.dragBtn);
        Button clearButton = findViewById(R.id.clearBtn);
        
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        dragButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before setWindowParams there is no position to move, so the touch is not
                // consumed.
                if (windowParams == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragStartY = windowParams.y;
                        touchStartRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the vertical position moves: start y plus the finger's travel. For
                        // example, a window at 100 with the touch down at raw 500 and now at 560
                        // gives 160. Raw screen coordinates stay steady while the window moves
                        // under the finger.
                        windowParams.y = (int) (dragStartY + event.getRawY() - touchStartRawY);
                        windowManager.updateViewLayout(LogWindow.this, windowParams);
                        break;
                }
                // Consuming the press keeps the following move events coming here; release and
                // other actions change nothing.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            // The manager removes this view and forgets it, so showLog is ignored until show runs
            // again.
            LogWindowManager.hide();
        } else if(v.getId() == R.id.clearBtn){
            // Only the text is emptied; the next entry will still begin with its two separating
            // newlines.
            eventTextView.setText("");
        }
    }

    /**
     * 显示事件日志
     * 
     * <p>处理JSON数据后，通过post在UI线程追加显示</p>
     * <p>包含base64解码功能，将cpack字段的base64数据解码为JSON对象</p>
     * 
     * @param jsonObject 要显示的JSON对象
     */
    void showEventLog(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // 克隆JSONObject以避免修改原始对象
            JSONObject processedJson = new JSONObject(jsonObject.toString());
            
            // 处理cpack字段的base64解码
            if (processedJson.has("cpack")) {
                try {
                    // The decoded bytes become a String in the platform default charset and must
                    // parse as a JSON object, which is added as decoded_cpack beside the original
                    // cpack.
                    String cpackBase64 = processedJson.optString("cpack");
                    // 解码base64得到JSON字符串
                    String cpackDecoded = new String(Base64.decode(cpackBase64, Base64.NO_WRAP));
                    // 将解码后的字符串解析为JSONObject
                    JSONObject cpackJson = new JSONObject(cpackDecoded);
                    // 将解码后的JSON对象放入decoded_cpack字段
                    processedJson.put("decoded_cpack", cpackJson);
                } catch (Exception e) {
                    // On any decode or parse failure the entry is still shown, just without
                    // decoded_cpack.
                    L.error("DataSDK", "解码cpack失败：" + processedJson + "，原因：" + e);
                }
            }
            
            // Formatting with a four-space indent happens on the calling thread; only the finished
            // string is posted to the UI thread, where TextView changes must be made.
            final String prettyJson = processedJson.toString(4);
            eventTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Entries are separated by a blank line, and the text grows until the clear
                    // button empties it.
                    String textStr = eventTextView.getText() + "\n\n" + prettyJson;
                    eventTextView.setText(textStr);
                    // Posted again so the scroll runs after the new text has been laid out,
                    // reaching the end of the added entry.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // If copying or formatting fails, the trace is printed and nothing is appended.
            e.printStackTrace();
        }
    }

    /**
     * 设置窗口参数
     * 
     * @param windowParams 窗口布局参数
     */
    public void setWindowParams(WindowManager.LayoutParams windowParams) {
        // The drag handler edits this object's y and resubmits it, so it should be the object the
        // window was added with.
        this.windowParams = windowParams;
    }

}
