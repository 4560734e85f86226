/*
 * Wraps a private count whose natural ordering sorts entries by count, highest first.
 */
package com.module.base.common.img;

public class ColorArt {

    private class CountedColor implements java.lang.Comparable {

        private int count;

        @Override
        public int compareTo(Object o) {
            return compareCount((CountedColor) o);
        }

        public int compareCount(CountedColor another) {
            // For example, this count 5 against another's 3 gives -1, so this entry sorts first.
            return (another.getCount() < this.getCount() ? -1 : (another.getCount() == this.getCount() ? 0 : 1));
        }

        public int getCount() {
            return count;
        }
    }

}
