// Stand-in for the Ad4Screen (Accengage) SDK's analytics cart event: one item added to the cart of the given id.
package com.ad4screen.sdk.analytics;

public class Cart
{
    private final String id;
    private final Item item;

    public Cart(String id, Item item)
    {
        this.id = id;
        this.item = item;
    }

    public String getId()
    {
        return id;
    }

    public Item getItem()
    {
        return item;
    }
}
