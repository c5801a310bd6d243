package com.chad.library.adapter.base.entity;

/**
 * Stands in for BRVAH 2.x's MultiItemEntity (BaseRecyclerViewAdapterHelper 2.x is not served):
 * a list item that tells a multi-type adapter its view type.
 */
public interface MultiItemEntity {

    int getItemType();
}
