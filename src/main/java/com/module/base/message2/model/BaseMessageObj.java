/*
 * Base message model adding read state, a code, a row id and a message timestamp to BaseObj,
 * ordered newest first.
 */
package com.module.base.message2.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.se.config.MustParam;

public class BaseMessageObj extends BaseObj implements Comparable {
      public int readStatus;
      public int cCode;
      public int _id;
      /**
       * 消息时间
       */
      public long messageTime;



      /**
       * Casts its argument, so comparing with anything but a BaseMessageObj throws
       * ClassCastException.
       */
      @Override
      public int compareTo(@NonNull Object o) {
            return compareMessageTime((BaseMessageObj) o);
      }

      public int compareMessageTime(@NonNull BaseMessageObj obj) {
            // Descending by time: this.messageTime 200 against obj.messageTime 100 gives -1, so
            // the newer message sorts first.
            return this.messageTime < obj.messageTime ? 1 : this.messageTime == obj.messageTime ? 0 : -1;
      }

      public String formatTime(Context context){
            return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), messageTime);
      }
}
