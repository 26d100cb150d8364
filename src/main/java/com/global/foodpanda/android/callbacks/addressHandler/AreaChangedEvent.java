/*
 * Event for an area change, holding the new area, a new-area flag and a type meant to be one of
 * the three TYPE_ constants below; the instance count is kept by the base class.
 */
package com.global.foodpanda.android.callbacks.addressHandler;

import com.global.foodpanda.android.data.models.Area;

/**
 * AddressHandlerEvent triggered when we change area.
 */
public class AreaChangedEvent extends AddressHandlerEvent {

    public static final int TYPE_DISTRICT = 1;
    public static final int TYPE_SUB_AREA = 2;
    public static final int TYPE_POLYGON_AREA = 3;

    public final Area newArea;

    public final boolean isNewArea;

    public final int type;

    public AreaChangedEvent(final Area newArea, final boolean isNewArea, final int type, final long currentInstanceCount) {
        super(currentInstanceCount);
        this.newArea = newArea;
        this.isNewArea = isNewArea;
        this.type = type;
    }
}
