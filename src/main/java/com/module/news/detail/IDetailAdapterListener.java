/*
 * Declares click callbacks for reply, more-comments and view-more actions in a detail view.
 */
package com.module.news.detail;

import android.os.Bundle;

public interface IDetailAdapterListener {
   public void onClickReply(Bundle bundle);

   public void onClickViewMoreComment();

   public void onClickViewMore();
}
