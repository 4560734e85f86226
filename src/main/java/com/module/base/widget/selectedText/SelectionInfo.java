package com.module.base.widget.selectedText;

/**
 * The selected range of a text view and its text.
 */
public class SelectionInfo {
    public int start;
    public int end;
    public String selectionContent;
}
