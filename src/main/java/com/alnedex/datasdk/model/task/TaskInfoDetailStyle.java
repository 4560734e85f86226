/*
 * Holds display settings for a task detail button: highlighted by default, with no button text
 * until one is set.
 */
package com.alnedex.datasdk.model.task;

public class TaskInfoDetailStyle {

    /**
     * 按钮高亮样式
     */
    public boolean isButtonHighlight = true;

    /**
     * 按钮显示文字
     */
    public String buttonText = null;

    @Override
    public String toString() {
        return "TaskInfoDetailStyle{" +
                "isButtonHighlight=" + isButtonHighlight +
                ", buttonText='" + buttonText + '\'' +
                '}';
    }
}
