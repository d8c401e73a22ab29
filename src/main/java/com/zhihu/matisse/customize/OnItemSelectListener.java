/*
 * One-method callback that receives the type code of a selected item.
 */
package com.zhihu.matisse.customize;

public interface OnItemSelectListener {
    void onSelect(int type);
}
