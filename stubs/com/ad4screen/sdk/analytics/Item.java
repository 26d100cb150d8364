// Stand-in for the Ad4Screen (Accengage) SDK's analytics item: one product line of a cart or purchase.
package com.ad4screen.sdk.analytics;

public class Item
{
    private final String id;
    private final String category;
    private final String label;
    private final String currency;
    private final double price;
    private final int quantity;

    public Item(String id, String category, String label, String currency, double price, int quantity)
    {
        this.id = id;
        this.category = category;
        this.label = label;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
    }

    public String getId()
    {
        return id;
    }

    public String getCategory()
    {
        return category;
    }

    public String getLabel()
    {
        return label;
    }

    public String getCurrency()
    {
        return currency;
    }

    /**
     * Unit price.
     */
    public double getPrice()
    {
        return price;
    }

    public int getQuantity()
    {
        return quantity;
    }
}
