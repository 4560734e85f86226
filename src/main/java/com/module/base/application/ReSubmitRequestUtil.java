/*
 * Caches data for requests and feed items that may need to be resent, using two stores: the
 * "resubmit_request" preferences file for keys and flags, and files in the app's files directory
 * for feed objects. Each feed item's file is named "co_<time in millis>_<content id>". That naming
 * lets loadCachedNews return newest first by sorting names, and lets the delete and remove methods
 * find every file for one content id. All file work is handed to ObjectSaveUtils.asyncTask; the
 * preference updates are made before that hand-off.
 */
package com.module.base.application;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/***
 * 重提交缓存管理类
 */
public final class ReSubmitRequestUtil {

    //保存重提交信息
    public static final void saveResubmitContent(String key,String value){
        // The key is stored with the "fb2_" prefix, e.g. key "7" becomes "fb2_7".
        SharedPreferenceHelp.saveStringToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request","fb2_"+key, value);
    }
    
    //移除掉重提交请求
    public static final void removeResubmitRequest(String key){
        // Removes the entry named by key from the same "resubmit_request" preferences file.
        SharedPreferenceHelp.removeValueToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request", key);
    }
    
    //缓存feed操作
    public static final void saveNews(final FlowNewsinfo newsinfo){
        // The flag "co_<content id>" is set to 1 at once, while the object itself is written later
        // by the async task; saving the same item twice makes two files with different times.
        SharedPreferenceHelp.saveIntToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request","co_"+newsinfo.content_id, 1);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                // Name "co_<millis>_<contentId>" lets loading sort by time and deleting match by the
                // exact content id.
                String fileName = "co_"+System.currentTimeMillis()+"_"+newsinfo.content_id;
                ObjectSaveUtils.asyncWriteToFileCache(BaseMainApplication.getInstance(), fileName, newsinfo,null);
            }
        }, null);
    }
    
    //feed缓存删除
    public static final void deleteNewsCache(final String contentId){
        // The flag is set to 0 rather than removed, unlike removeNewsCache; both delete every
        // cache file for the id.
        SharedPreferenceHelp.saveIntToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request","co_"+contentId, 0);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                File filesDir=BaseMainApplication.getInstance().getFilesDir();// 获取当前文件夹路径
                if(filesDir!=null){
                    File[] deleteFiles = filesDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // Matches only "co_<millis>_<contentId>" for this exact content id.
                            return filename.matches("co_\\d+_" + Pattern.quote(contentId));
                        }
                    });
                    // Each matching file is deleted by name through ObjectSaveUtils, so every
                    // earlier save of this id goes.
                    for (File file : deleteFiles) {
                        ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), file.getName());
                    }
                }
            }
        }, null);
    }
    
    //feed缓存移除
    public static final void removeNewsCache(final String contentId){
        SharedPreferenceHelp.removeValueToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request","co_"+contentId);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                File filesDir=BaseMainApplication.getInstance().getFilesDir();// 获取当前文件夹路径
                if(filesDir!=null){
                    File[] deleteFiles = filesDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // Example: id "12" matches "co_1453_12" but not "co_1453_123" or
                            // "co_1453_x12"; Pattern.quote keeps characters such as "." in the id
                            // literal.
                            return filename.matches("co_\\d+_" + Pattern.quote(contentId));
                        }
                    });
                    for (File file : deleteFiles) {
                        ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), file.getName());
                    }
                }
            }
        }, null);
    }
    
    //加载缓存列表
    public static final void loadCachedNews(final ObjectSaveUtils.IFileCache fileCache){
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                File filesDir=BaseMainApplication.getInstance().getFilesDir();// 获取当前文件夹路径
                ArrayList<FlowNewsinfo> newsList = null;
                if(filesDir!=null){
                    File[] filterFiles = filesDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // Takes every file starting with "co_", whatever its content id,
                                // without consulting the preference flags.
                                return filename.startsWith("co_");
                            }
                        });
                    // Zero or one file needs no sort.
                    if(filterFiles.length > 1){
                        Arrays.sort(filterFiles, new Comparator() {

                            public int compare(Object lhs, Object rhs) {
                                File file1=(File) lhs;
                                File file2=(File) rhs;
                                return compareFiles(file1, file2);
                            }
                            
                            public int compareFiles(File file1, File file2) {
                                // Reversed name order. With millisecond prefixes of equal length
                                // this puts the most recent save first, e.g. "co_2000_5" before
                                // "co_1000_9".
                                return file2.getName().compareTo(file1.getName());
                            }
                        });
                    }
                    for (File file : filterFiles) {
                        FlowNewsinfo newsinfo = (FlowNewsinfo) ObjectSaveUtils.readFromFileCache(BaseMainApplication.getInstance(), file.getName());
                        // Files that read back as null are skipped.
                        if(newsinfo != null){
                            if(newsList == null){
                                newsList = new ArrayList<FlowNewsinfo>();
                            }
                            newsList.add(newsinfo);
                        }
                    }
                }
                if(fileCache != null){
                    // newsList is null, not empty, when no file was read successfully; the first
                    // argument is always 1.
                    fileCache.onCacheResponse(1, newsList);
                }
            }
        }, null);
    }
}
