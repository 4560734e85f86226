package com.module.base.message2;

import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;

import java.util.ArrayList;
import java.util.Collections;

final class CommentMessageManager$8 implements IAsyncCallback<BaseMessageObj> {

	 IAsyncCallback callback;

	@Override
	public void onResult(ArrayList<BaseMessageObj> result) {
		// Sorts the merged list in place by BaseMessageObj's natural order, then forwards it.
		Collections.sort(result);
		callback.onResult(result);
	}

}
