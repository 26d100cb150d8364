package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A menu of a vendor with its categories and the hours ("HH:mm", vendor time) it is served in.
 */
public class Menu implements Parcelable, ListElement {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("start_hour")
    private String startHour;
    @SerializedName("end_hour")
    private String endHour;
    @SerializedName("menu_categories")
    private ArrayList<MenuCategory> menuCategories;

    public Menu() {
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MenuCategory> getMenuCategories() {
        return menuCategories;
    }

    /**
     * Whether the current time in the given zone lies within the menu's hours. A menu without
     * hours is always open; an end before the start means the menu runs past midnight.
     */
    public boolean isOpen(String timeZone) {
        int start = minutesOfDay(startHour);
        int end = minutesOfDay(endHour);
        // -1 marks a missing or unreadable hour. Equal start and end set no limit, so "10:00" to
        // "10:00" is open all day.
        if (start < 0 || end < 0 || start == end) {
            return true;
        }
        // An empty zone uses the device's zone. TimeZone.getTimeZone falls back to GMT for an ID
        // it does not know.
        Calendar now = TextUtils.isEmpty(timeZone) ? Calendar.getInstance()
                : Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (start < end) {
            // The end is exclusive: 11:00 to 15:00 (660 to 900) is open at 14:59 (899) and closed
            // at 15:00.
            return current >= start && current < end;
        }
        // Past midnight, e.g. 22:00 to 02:00 (1320, 120): open at 23:00 (1380) and 01:00 (60),
        // closed at 03:00 (180).
        return current >= start || current < end;
    }

    /**
     * "HH:mm" or "HH:mm:ss" as minutes since midnight, or -1 if missing or not readable.
     */
    private static int minutesOfDay(String hour) {
        if (TextUtils.isEmpty(hour)) {
            return -1;
        }
        String[] parts = hour.trim().split(":");
        try {
            // Seconds are ignored: "09:30:15" gives 9 * 60 + 30 = 570.
            int minutes = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            // 1440 is allowed so that "24:00" can end a menu at midnight.
            return minutes >= 0 && minutes <= 24 * 60 ? minutes : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(startHour);
        dest.writeString(endHour);
        dest.writeList(menuCategories);
    }

    public Menu(Parcel in) {
        id = in.readInt();
        name = in.readString();
        startHour = in.readString();
        endHour = in.readString();
        // The class loader lets the nested MenuCategory parcelables be rebuilt; a null list comes
        // back null.
        menuCategories = in.readArrayList(MenuCategory.class.getClassLoader());
    }

    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
