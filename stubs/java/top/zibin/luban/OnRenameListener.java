// Stand-in for top.zibin.luban.OnRenameListener (Luban, not served): names the compressed file.
package top.zibin.luban;

public interface OnRenameListener {

    /**
     * @param filePath the source file's path
     * @return the file name for the compressed output
     */
    String rename(String filePath);
}
