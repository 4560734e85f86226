/*
 * Callback interface that hands a result list back through onResult.
 */
package com.module.base.message2.db;

import java.util.ArrayList;

public interface IAsyncCallback<T>{
      void onResult(ArrayList<T> data);
}
