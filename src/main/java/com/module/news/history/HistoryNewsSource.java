/*
 * Runs history database work on one shared background thread and reports back on the main thread.
 * Each public method packs its inputs into a DBArgs with this object as sender, puts the task code
 * in arg1, and posts it to the worker. WorkerHandler reads the current language, calls
 * HistoryNewsDao, and sends the same DBArgs back to the sender. handleMessage on the main looper
 * then calls the callback if one is set. Items are stored as Java-serialized FlowNewsinfo blobs.
 */
package com.module.news.history;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alnedex.common.LanguageSetting;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.user.biz.model.HistoryNews;
import com.module.news.history.model.DBNews;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class HistoryNewsSource extends Handler {

	protected class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The task comes from arg1, not what; what is only echoed back on the reply.
			int task = msg.arg1;
			int msgWhat = msg.what;
			DBArgs args = (DBArgs) msg.obj;
			// The reply is built on the sender's handler, so it is delivered on the main looper.
			Message result = args.sender.obtainMessage(msgWhat);
			// Language is re-read for every task, so deletes and trims follow any language change
			// made since the last task.
			language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
			switch (task) {
			case SINGLE_SAVE:
				saveNewsToDb(args.newsinfo, args.fromPush);
				break;
			case SINGLE_SAVE_UPDATE:
				refreshFlowNews(args.newsinfo);
				break;
			case LOAD_HISTORY:
				args.result = loadHistory(args.fromPush);
				break;
			case SINGLE_DELETE:
				dao.delete(args.contentId, args.fromPush);
				break;
			case DELETE_ALL:
				dao.deleteByLanguage(language, args.fromPush);
				break;
			case TRIM_OLD:
				dao.trimOldNews(language);
				break;
			}
			// The same DBArgs goes back, carrying LOAD_HISTORY's result and the callback to the
			// main thread. arg1 is copied so handleMessage knows which task finished.
			result.obj = args;
			result.arg1 = msg.arg1;
			result.sendToTarget();
		}

	}

	public static final int SINGLE_SAVE = 0;
	public static final int SINGLE_SAVE_UPDATE = 1;
	public static final int LOAD_HISTORY = 2;
	public static final int SINGLE_DELETE = 3;
	public static final int DELETE_ALL = 4;
	public static final int TRIM_OLD = 5;

	/**
	 * Carries one request to the worker and its reply back; result is filled only for
	 * LOAD_HISTORY.
	 */
	protected static class DBArgs {
		public Handler sender;
		public FlowNewsinfo newsinfo;
		public String contentId;
		public boolean fromPush;
		public IAsyncHandlerCallback callback;
		public ArrayList<HistoryNews> result;
	}

	private Handler worker;
	/**
	 * Static, so every instance posts to one worker thread and database tasks run one after
	 * another in the order they were posted.
	 */
	private static Looper looper;
	private static HistoryNewsSource instance;
	private HistoryNewsDao dao;
	private String language;

	public HistoryNewsSource() {
		// Replies from the worker are handled on the main thread.
		super(Looper.getMainLooper());
		synchronized (HistoryNewsSource.class) {
			if (looper == null) { // 只能初始化一次，保证所有实例都在同一个线程，操作安全。
				HandlerThread workerThread = new HandlerThread("HistoryNewsSourceHandler");
				workerThread.start();
				looper = workerThread.getLooper();
			}
		}
		worker = new WorkerHandler(looper);
		language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
		dao = new HistoryNewsDao(BaseMainApplication.getInstance());
	}

	public static HistoryNewsSource getInstance() {
		// Lazy creation with a second check inside the lock, so concurrent first calls build only
		// one instance.
		if (instance == null) {
			synchronized (HistoryNewsSource.class) {
				if (instance == null) {
					instance = new HistoryNewsSource();
				}
			}
		}
		return instance;
	}

    /**
     * 保存一则新闻到历史记录
     *
     * @param sender
     * @param fromPush 是否从推送新闻进入历史
     * @param callback
     */
    public void saveNews(FlowNewsinfo sender, boolean fromPush, IHistoryDBCallback callback) {
        // 这两种内容类型不记入历史
        if(sender.content_type == 0x20 || sender.content_type == 0x80){
            return;
        }

        FlowNewsinfo copy = sender.copy();
        // The detail is cleared before serialization, so it is not stored in the blob.
        copy.newsDetailInfo = null;
        // Here both what and arg1 hold SINGLE_SAVE; the worker reads only arg1.
        Message msg = worker.obtainMessage(SINGLE_SAVE);
        msg.arg1 = HistoryNewsSource.SINGLE_SAVE;
        DBArgs args = new DBArgs();
        args.sender = this;
        args.newsinfo = copy;
        args.callback = callback;
        args.fromPush = fromPush;
        msg.obj = args;
        worker.sendMessage(msg);
    }

    private void saveNewsToDb(FlowNewsinfo sender, boolean fromPush) {
        language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
        // The stored timestamp is the save time, so saving an item again moves it to the top of
        // history.
        dao.saveOrUpdate(sender.content_id, sender.scenario, sender.content_type, sender.ifread, serialize(sender),
                System.currentTimeMillis(), language, fromPush);
    }

    /**
     * 拉取历史新闻
     *
     * @param fromPush true为推送，false为本地
     * @param callback
     */
    public void queryHistory(boolean fromPush, IAsyncHandlerCallback callback) {
        // (int) Math.random() is always 0 because the random value is below 1, so what is 0 and
        // the task travels in arg1.
        Message msg = worker.obtainMessage((int) Math.random());
        msg.arg1 = HistoryNewsSource.LOAD_HISTORY;
        DBArgs args = new DBArgs();
        args.sender = this;
        args.callback = callback;
        args.fromPush = fromPush;
        msg.obj = args;
        worker.sendMessage(msg);
    }

    private ArrayList<HistoryNews> loadHistory(boolean fromPush) {
        language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
        ArrayList<HistoryNews> items = new ArrayList<HistoryNews>();
        ArrayList<DBNews> dbNewsList = dao.queryByLanguage(language, fromPush);
        for (int i = 0; i < dbNewsList.size(); i++) {
            DBNews dbNews = dbNewsList.get(i);
            HistoryNews item = new HistoryNews();
            item.contentId = dbNews.title;
            item.addTime = dbNews.timestamp;
            item.flowNewsinfo = deserialize(dbNews.content);
            // deserialize returns null when a read fails. Such items are skipped, as are items
            // missing content_id or title.
            if (item.flowNewsinfo != null && item.flowNewsinfo.content_id != null &&
                    item.flowNewsinfo.title != null) {
                // 历史记录中的新闻统一使用历史场景
                item.flowNewsinfo.scenario = "0x010521";
                items.add(item);
            }
        }
        return items;
    }

    private void refreshFlowNews(FlowNewsinfo newsinfo) {
        // Replaces the blob for both push flags of this content_id.
        dao.updateFlowNews(newsinfo.content_id, serialize(newsinfo));
    }

	/**
	 * No callback is set, so the main-thread reply is dropped.
	 */
	public void removeNews(String contentId, boolean fromPush){
        Message msg = worker.obtainMessage((int) Math.random());
        msg.arg1 = HistoryNewsSource.SINGLE_DELETE;
        DBArgs args = new DBArgs();
        args.sender = this;
        args.contentId = contentId;
        args.fromPush = fromPush;
        msg.obj = args;
        worker.sendMessage(msg);
	}

    /**
     * Deletes only the current language's history for this flag, with no callback.
     */
    public void clearHistory(boolean fromPush) {
        Message msg = worker.obtainMessage((int) Math.random());
        msg.arg1 = HistoryNewsSource.DELETE_ALL;
        DBArgs args = new DBArgs();
        args.sender = this;
        args.fromPush = fromPush;
        msg.obj = args;
        worker.sendMessage(msg);
    }

    /**
     * 在线程中删除过期的历史数据
     */
    public void trimOldNewsAsync() {
        // fromPush stays false here, but TRIM_OLD trims both the local and the push rows.
        Message msg = worker.obtainMessage((int) Math.random());
        msg.arg1 = HistoryNewsSource.TRIM_OLD;
        DBArgs args = new DBArgs();
        args.sender = this;
        msg.obj = args;
        worker.sendMessage(msg);
    }

	private byte[] serialize(FlowNewsinfo sender) {
		ByteArrayOutputStream baos;
		ObjectOutputStream oos;
		// Stays null if serialization fails; saveOrUpdate then stores a null blob, which
		// queryByLanguage later skips.
		byte[] result = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(sender);
			oos.flush();
			result = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private FlowNewsinfo deserialize(byte[] content) {
		byte[] data = content;
		// content is never null here, because queryByLanguage drops rows with a null blob.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInputStream ois;
		FlowNewsinfo result = null;
		try {
			ois = new ObjectInputStream(bais);
			result = (FlowNewsinfo) ois.readObject();
			ois.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int task = msg.arg1;
		DBArgs args = (DBArgs) msg.obj;
		// 没有回调时不做处理
		if (args.callback == null) {
			return;
		}
		// Only saveNews and queryHistory set a callback. saveNews takes an IHistoryDBCallback, so
		// the cast in the default branch holds for SINGLE_SAVE replies.
		switch (task) {
		case LOAD_HISTORY:
			args.callback.onHistoryLoaded(args.result);
			break;
		default:
			((IHistoryDBCallback) args.callback).onDone();
			break;
		}
	}
}
