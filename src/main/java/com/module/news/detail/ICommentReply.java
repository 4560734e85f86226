package com.module.news.detail;

import android.os.Bundle;

public interface ICommentReply {
   public void handleReplyArguments(Bundle data);
}
