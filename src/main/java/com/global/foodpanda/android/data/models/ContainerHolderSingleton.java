/*
 * Keeps one ContainerHolder in a static field. getContainerHolder returns null until
 * setContainerHolder is called, and each call replaces the holder for every reader.
 */
package com.global.foodpanda.android.data.models;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Singleton to keep the shared tag manager container holder.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
        // No-op
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        ContainerHolderSingleton.containerHolder = containerHolder;
    }

}
