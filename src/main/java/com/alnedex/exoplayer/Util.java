/*
 * Holds no members; its private constructor blocks creating instances.
 */
package com.alnedex.exoplayer;

final class Util {

    private Util(){
    }


}
