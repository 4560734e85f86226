/*
 * Identifies a content item within a scenario for de-duplication. Two instances are equal when
 * both scenario and contentId match, while seq alone decides sort order. Because ordering ignores
 * the identity fields and equality ignores seq, equal objects can compare unequal, and a sorted
 * collection treats entries with the same seq as the same position.
 */
package com.alnedex.datasdk.model.entity.news;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NewsInfoDeDuplication implements Comparable {
    private String scenario;

    private String contentId;

    private int seq = 0;

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without checking, so comparing against any other type throws ClassCastException.
        return compareSeq((NewsInfoDeDuplication)o);
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface NewsInfoStatus
    {
    }

    public NewsInfoDeDuplication(String scenario, String contentId, int seq) {
        this.scenario = scenario;
        this.contentId = contentId;
        this.seq = seq;
    }

    public String getScenario() {
        return scenario;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }else if(obj instanceof NewsInfoDeDuplication) {
            // When either field is empty, no other object is equal to this one, and only the
            // identity check above can return true.
            if(!TextUtils.isEmpty(scenario) && !TextUtils.isEmpty(contentId)) {
                NewsInfoDeDuplication other = (NewsInfoDeDuplication) obj;
                return scenario.equals(other.getScenario()) && contentId.equals(other.getContentId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(!TextUtils.isEmpty(scenario) && !TextUtils.isEmpty(contentId)) {
            // Combines the same two strings that equals compares, so equal objects share a hash.
            // Without them, identityHashCode matches the identity-only equality.
            return 31 * scenario.hashCode() + contentId.hashCode();
        }
        return System.identityHashCode(this);
    }

    public int compareSeq(@NonNull NewsInfoDeDuplication newsInfoDeDuplication) {
        // Subtracts the two seq values: seq 5 against seq 3 gives 2, so this entry sorts after the
        // other.
        return this.getSeq() - newsInfoDeDuplication.getSeq();
    }


    @Override
    public String toString() {
        return "NewsInfo{" +
                "scenario='" + scenario + '\'' +
                ", contentId='" + contentId + '\'' +
                ", seq=" + seq +
                '}';
    }
}
