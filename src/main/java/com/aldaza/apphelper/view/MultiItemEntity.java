package com.aldaza.apphelper.view;

/**
 * An item that tells a multi-type adapter which layout type it has.
 */
public interface MultiItemEntity {
    /**
     * The value picks the layout, so each type an adapter handles needs its own number.
     */
    int getItemType();
}
