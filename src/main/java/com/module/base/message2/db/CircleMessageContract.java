/*
 * Declares two empty nested interfaces inheriting only the BaseColumns constants _ID and _COUNT.
 */
package com.module.base.message2.db;

import android.provider.BaseColumns;

public interface CircleMessageContract
{
    interface CircleMessageTable extends BaseColumns
    {

    }

    interface CirPostMessageTable extends BaseColumns
    {

    }
}
