package com.global.foodpanda.android.data.models.vendors;

/**
 * An element of a list that can be looked up by its numeric id (see Utils.getListElementViaId).
 */
public interface ListElement {

    /**
     * The id a list is searched by; Menu and MenuCategory return their JSON "id".
     */
    int getId();
}
