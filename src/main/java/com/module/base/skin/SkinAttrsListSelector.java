/*
 * Skin attribute "listSelector": applies the resolved Drawable as the item selector of a
 * ChannelDragGridView or a NonScrollableGridView and ignores every other view type.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.channel.widget.ChannelDragGridView;
import com.module.base.widget.NonScrollableGridView;

public class SkinAttrsListSelector extends SkinAttrType<Drawable>
{
    @Override
    public void apply(View view, Drawable o)
    {
        // The ChannelDragGridView test runs first, so a view matching both types takes only that
        // branch.
        if (view instanceof ChannelDragGridView)
        {
            ((ChannelDragGridView) view).setSelector(o);
        }
        else if (view instanceof NonScrollableGridView)
        {
            ((NonScrollableGridView) view).setSelector(o);
        }

    }

    @Override
    public String getAttrName()
    {
        return "listSelector";
    }

    @Override
    public byte getValueType()
    {
        return 3;
    }
}
