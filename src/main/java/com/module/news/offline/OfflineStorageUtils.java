/*
 * Removes the offline folder under the application's internal files directory in a single FileUtil
 * call, then logs and returns the success flag it reports; the path is fixed when the class loads.
 */
package com.module.news.offline;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.module.base.application.BaseMainApplication;

public class OfflineStorageUtils {

    private static final String offlineDir = BaseMainApplication.getInstance().getFilesDir() + "/offline/";

    private static CommonLog log = LogFactory.createLog();

    public static boolean deleteAllFiles(){
        boolean isDelete = FileUtil.deleteWithPath(offlineDir);
        log.d("Delete all files " + (isDelete ? "success" : "fail"));
        return isDelete;
    }

}
