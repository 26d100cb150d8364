// Stand-in for the Ad4Screen (Accengage) SDK's display format that groups several child formats; a child
// is addressed by the group id, "#" and its index.
package com.ad4screen.sdk.model.displayformats;

public abstract class GroupFormat extends DisplayFormat
{
    public Item[] items = new Item[0];

    public static class Item
    {
        public DisplayFormat format;
    }
}
