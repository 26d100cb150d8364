/*
 * Plain mutable holder for a restaurant suggested by the user: its name, street, phone number and
 * a free comment. Each field is set and read through its own getter and setter without any checks,
 * so every field may be null until it is set.
 */
package com.global.foodpanda.android.data.models;

public class RestaurantSuggestion {
    private String restaurantName;

    private String street;

    private String phoneNumber;

    private String comment;

    public RestaurantSuggestion() {
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
