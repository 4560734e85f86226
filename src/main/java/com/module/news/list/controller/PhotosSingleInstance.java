/*
 * Holds two photo lists for other screens to share, choosing the slot by a cache key string, and
 * also keeps a plain index value. Unknown keys are ignored on writes and give null on reads, and a
 * null key throws NullPointerException in the switch. releaseAll drops both lists and the shared
 * instance, so the next getInstance creates a new one.
 */
package com.module.news.list.controller;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.util.ArrayList;

public class PhotosSingleInstance {
    private static PhotosSingleInstance instance;

    private ArrayList<BaseObj> photosFirst;
    private ArrayList<BaseObj> photosSecond;
    private int index;


    private PhotosSingleInstance(){
    }

    /**
     * Synchronized so that two first callers cannot each create an instance.
     */
    public synchronized static PhotosSingleInstance getInstance() {
        if (instance == null) {
            instance = new PhotosSingleInstance();
        }
        return instance;
    }

    /**
     * Stores the given list by reference, and a null or empty list makes later reads return null.
     */
    public void setPhotos(String cache,ArrayList<BaseObj> photos){
        switch (cache){
            case "0x010125":
                photosFirst = photos;
                break;
            case "0x010130":
                photosSecond = photos;
                break;
            default:
                break;
        }
    }

    public ArrayList<BaseObj> getPhotos(String cache) {
        ArrayList<BaseObj> photo = null;
        switch (cache){
            case "0x010125":
                if(photosFirst == null || photosFirst.size() <=0){
                    return null;
                }
                // Returns a shallow copy: adding or removing entries in the result leaves the
                // stored list unchanged, while the BaseObj elements themselves are shared.
                photo = (ArrayList<BaseObj>) photosFirst.clone();
                break;
            case "0x010130":
                if(photosSecond == null || photosSecond.size() <=0){
                    return null;
                }
                photo = (ArrayList<BaseObj>) photosSecond.clone();
                break;
            default:
                return null;
        }
        return photo;
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void releasePhotos(String cache) {
        switch (cache){
            case "0x010125":
                photosFirst =  null;
                break;
            case "0x010130":
                photosSecond =  null;
                break;
            default:
                break;
        }
        LogFactory.createLog().i("Tobin PhotosSingleInstance release");
    }

    public void releaseAll(){
        photosSecond = null;
        photosFirst = null;
        // Callers keeping an old reference still hold the old object with its index, not the new
        // instance.
        instance = null;
    }
}
