package com.module.news.detail;

import android.os.Bundle;

public interface IDetailAdapterListener {
   public void onBundleReceived(Bundle bundle);

   public void notifyDataChanged();

   public void onDetailEmpty();
}
