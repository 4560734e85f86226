package com.module.base.message2;

import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.CommentMessage;

import java.util.ArrayList;
import java.util.Collections;

final class CommentMessageManager$7 implements IAsyncCallback<CommentMessage> {

	IAsyncCallback callback;

	@Override
	public void onResult(ArrayList<CommentMessage> result) {
		// Sorts in place by CommentMessage's natural order before handing the same list on.
		Collections.sort(result);
		callback.onResult(result);
	}

}
