/*
 * Has no behavior: the private constructor prevents instances and no members are declared.
 */
package com.module.news.offline;

public class OfflineDownloadType {
    private OfflineDownloadType() {
    }

}
