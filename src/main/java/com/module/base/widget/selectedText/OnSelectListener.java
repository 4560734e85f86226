/*
 * Declares an empty selection listener interface with no methods to implement.
 */
package com.module.base.widget.selectedText;

public interface OnSelectListener {
}
