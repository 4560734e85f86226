/*
 * Builds the randomized path that a floating heart follows upward from a point near the bottom of
 * a view. The path is two joined cubic Bezier curves, and its sizes come from layout attributes
 * read into Config. Subclasses supply animate to move a view along it.
 */
package com.module.news.widget.danmaku;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.module.news.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description 弹幕动画的生成
 */
public abstract class AbstractPathAnimator {


    protected final Config config;
    private final Random random;

    public AbstractPathAnimator(Config config) {
        this.config = config;
        random = new Random();
    }


    /**
     * A uniform value in [-14.3, 14.3), drawn from the same generator as the path randomness.
     */
    public float randomOffset() {
        return random.nextFloat() * 28.6f - 14.3f;
    }

    /**
     * Path length grows with the counter, with count times animLength and with a random extra. For
     * example, counter 2, count 1, animLength 100 and a random 30 give 30 + 100 + 30 = 160. With a
     * view height of 1000 and initY 50, the path starts at y 950, bends at y 870 and ends at y
     * 790.
     */
    public Path createPath(AtomicInteger heart, View view, int count) {
        Random random = this.random;
        /**
         * Randomize
         */
        int xRand = random.nextInt(config.xRand);
        int xRand2 = random.nextInt(config.xRand);

        int viewH = view.getHeight();

        int heartH = heart.intValue();

        // Random.nextInt throws IllegalArgumentException unless its bound is positive, so
        // config.xRand and config.animLengthRand must both be at least 1.
        int animLengthRand = random.nextInt(config.animLengthRand);
        // the counter value lengthens the path by 15 per step
        int totalAnimLength = heartH * 15 + config.animLength * count + animLengthRand;

        // y值正方向为自上而下
        int initY = viewH - config.initY;// 动画起点的Y轴
        int initX = config.initX;// 动画起点的X轴

        // control point offset, a fraction of the totalAnimLength
        int bezierFactor = totalAnimLength / config.bezierFactor;

        // The middle and end points each sit at xPointFactor plus their own random shift, so the
        // curve wanders sideways as it rises. config.bezierFactor must be non-zero for the integer
        // division above; for example, 160 / 6 gives a control offset of 26.
        int xPoint1 = config.xPointFactor + xRand;

        int xPoint2 = config.xPointFactor + xRand2;


        int endY = initY - totalAnimLength;

        int yPoint = initY - totalAnimLength/2;

        Path path = new Path();
        path.moveTo(initX, initY);


        //Curve1
        path.cubicTo(initX, initY - bezierFactor,
                xPoint1, yPoint + bezierFactor,
                xPoint1, yPoint);


        //Curve2
        path.moveTo(xPoint1, yPoint);
        // The second curve starts where the first ends, so the two form one continuous upward
        // stroke.
        path.cubicTo(xPoint1, yPoint - bezierFactor,
                xPoint2, endY + bezierFactor,
                xPoint2, endY);

        return path;
    }

    public static class Config {
        public int initX;
        public int initY;
        public int xRand;
        public int animLengthRand;
        public int bezierFactor;
        public int xPointFactor;
        public int animLength;
        public int heartWidth;
        public int heartHeight;
        public int animDuration;

        /**
         * Each value comes from the layout attribute when it is set, otherwise from the matching
         * resource default; dimensions are truncated to whole pixels.
         */
        static Config fromTypedArray(TypedArray array) {

            Config result = new Config();

            Resources res = array.getResources();
            result.initX = (int) array.getDimension(R.styleable.HeartLayout_initX, res.getDimensionPixelOffset(R.dimen.heart_anim_init_x));
            result.initY = (int) array.getDimension(R.styleable.HeartLayout_initY, res.getDimensionPixelOffset(R.dimen.heart_anim_init_y));
            result.xRand = (int) array.getDimension(R.styleable.HeartLayout_xRand, res.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            result.animLength = (int) array.getDimension(R.styleable.HeartLayout_animLength, res.getDimensionPixelOffset(R.dimen.heart_anim_length));
            result.animLengthRand = (int) array.getDimension(R.styleable.HeartLayout_animLengthRand, res.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            result.bezierFactor = array.getInteger(R.styleable.HeartLayout_bezierFactor, res.getInteger(R.integer.heart_anim_bezier_factor));
            result.xPointFactor = (int) array.getDimension(R.styleable.HeartLayout_xPointFactor, res.getDimensionPixelOffset(R.dimen.heart_anim_x_point_factor));
            result.heartWidth = (int) array.getDimension(R.styleable.HeartLayout_heart_width, res.getDimensionPixelOffset(R.dimen.heart_size_width));
            result.heartHeight = (int) array.getDimension(R.styleable.HeartLayout_heart_height, res.getDimensionPixelOffset(R.dimen.heart_size_height));
            result.animDuration = array.getInteger(R.styleable.HeartLayout_anim_duration, res.getInteger(R.integer.anim_duration));
            return result;
        }
    }

    public abstract void animate(View view, ViewGroup group);
}
