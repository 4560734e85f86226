/*
 * Declares a generic reporting contract with reset and a two-int progress report.
 */
package com.alnedex.exoplayer.view;

public interface PlayReportMng<T> {
    void reset();
    void reportProgress(int num, int progress);
}
