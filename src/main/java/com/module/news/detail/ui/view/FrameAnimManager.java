/*
 * Plays an AnimationDrawable in one ImageView and can freeze it on a single frame. showFrame
 * replaces the image with that frame and tags the view "reset". play() checks the tag and puts the
 * full animation back before starting. start must run first; until then the other calls mostly do
 * nothing.
 */
package com.module.news.detail.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.module.news.R;

public class FrameAnimManager {

    private ImageView imageView;
    private AnimationDrawable animation;
    private int animResId;

    /**
     * 开始帧动画
     * @param animResId 动画的 Drawable 文件Id
     * @param imageView 展示的 ImageView 对象
     */
    public void start(int animResId, ImageView imageView) {
        // Stops any animation that is already playing before a new drawable replaces it.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        this.animResId = animResId;
        this.imageView = imageView;

        // The resource must be an animation-list drawable, because it is cast to
        // AnimationDrawable.
        animation = (AnimationDrawable) this.imageView.getContext().getResources().getDrawable(animResId);
        this.imageView.setImageDrawable(animation);
        play();
    }

    /**
     * 开始播放动画
     */
    public void play() {
        if (imageView != null) {
            Object tag = imageView.getTag(R.id.id_poll_anim_tag);
            // Set by showFrame. The view then shows a lone frame, so the full drawable is restored
            // and the tag cleared before starting.
            if (tag != null && tag instanceof String) {
                if ("reset".equals(tag)) {
                    imageView.setImageDrawable(animation);
                    imageView.setTag(R.id.id_poll_anim_tag, "");
                }
            }
        }
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    /**
     * 停止播放动画
     */
    public void stop() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
            // After stopping, the view is frozen on frame 0.
            showFrame(0);
        }
    }

    /**
     * 播放/暂停动画
     */
    protected void toggle() {

        if (animation != null && animation.isRunning()) {
            animation.stop();
            showFrame(0);
        } else if (animation != null && !animation.isRunning()) {
            play();
        }
    }

    /**
     * 用于显示动画的第framePosition帧图片
     *
     * @param framePosition 帧序号
     */
    public void showFrame(int framePosition) {
        if (animation != null && animation.isRunning()){
            animation.stop();
        }
        if (imageView != null) {
            imageView.setImageDrawable(animation.getFrame(framePosition));
            imageView.setTag(R.id.id_poll_anim_tag, "reset");
        }
    }

    public void release(){
        // Stops and drops the drawable. The ImageView reference is kept until the next start.
        stop();
        animation = null;
    }
}
