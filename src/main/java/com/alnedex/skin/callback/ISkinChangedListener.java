package com.alnedex.skin.callback;

/**
 * Told by SkinManager after a skin or night mode has been applied, to refresh what the skin
 * attributes do not cover.
 */
public interface ISkinChangedListener {

    void onSkinChanged();
}
