/*
 * Declares one callback that opens a reply page from Bundle arguments.
 */
package com.module.news.detail;

import android.os.Bundle;

public interface ICommentReply {
   public void openReplyPage(Bundle data);
}
