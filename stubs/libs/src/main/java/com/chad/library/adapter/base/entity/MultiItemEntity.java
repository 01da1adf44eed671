/** Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a row of a multi-type list names its view type. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type that BaseMultiItemQuickAdapter.addItemType maps to a layout. */
    int getItemType();
}
