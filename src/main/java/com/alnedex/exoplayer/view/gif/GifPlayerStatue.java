/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.alnedex.exoplayer.view.gif;

public class GifPlayerStatue {
}
