/*
 * Flattens a list of Choice objects into rows for a list view: each choice with options becomes a
 * header row followed by one row per Option. The constructor and setMenuOptionals both recompute
 * the row count and rebuild the flattened list, because getCount reads the count while row lookups
 * read the list. getView picks an option, header or message row by view type, and only option rows
 * are enabled. A header shows the choice name only when at least two choices have options, and it
 * always shows a quantity message built from the choice's minimum and maximum.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToppingsAdapter extends BaseAdapter {

    /*
     * We use a SectionedAdapter design pattern here. Consider every choice as a "section"
     * This class is simply a collection of Choice of Option
     * For every section/Choice, the layout consists of a section header view which is the Choice.
     * And following this, a number of section item views, which is the Option.
     * */
    private List<Choice> menuOptionals;
    /**
     * Flattened rows: each Choice header is followed by its Option objects; getItemViewType would
     * treat an Integer entry as a message string resource.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    /**
     * Cached row count returned by getCount; it is computed from hasOptions, separately from
     * items.
     */
    private int itemCount;
    /**
     * Turns true only once a second choice with options is added; header rows read it to decide
     * whether to show the choice name.
     */
    private boolean multipleChoicesPresent = false;

    public ToppingsAdapter(List<Choice> menuOptionals) {
        this.menuOptionals = menuOptionals;
        calculateCount();
        rebuildItems();
    }

    private void calculateCount() {
        itemCount = 0;
        if (menuOptionals != null) {
            for  (Choice c : menuOptionals) {
                // The number of items' options will be a section header + number of options
                if (c.hasOptions()) {
                    // Example: choices with 2 and 3 options give (2 + 1) + (3 + 1) = 7 rows.
                    itemCount += c.getOptions().size() + 1;
                }

            }
        }
    }

    /*
    * This method will rebuild an array, so as to contain all the Options and Choices in a flattened
    * structure.
    * */
    private void flattenItems(ArrayList<Object> dest, List<Choice> rawList) {
        int choicesAdded = 0;
        // Reset before the null check, so a null list also clears the flag.
        multipleChoicesPresent = false;
        if (rawList == null) {
            return;
        }
        for (Choice c : rawList) {
            if (c.getOptions() != null && c.getOptions().size() > 0) {
                // A non-zero count means at least one earlier choice was added, so this is the
                // second or a later choice.
                if (choicesAdded > 0) {
                    multipleChoicesPresent = true;
                }
                dest.add(c);
                dest.addAll(c.getOptions());
                choicesAdded++;
            }
        }
    }

    private void rebuildItems() {
        if (items == null) {
            items = new ArrayList<Object>();
        } else {
            // The existing list is cleared so that rows from the previous choices are not kept.
            items.clear();
        }
        flattenItems(items, menuOptionals);
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    /*
    * We have three types of items: the Option (0), the Choice header (1) and a message (2)
    * given as a string resource id
    * */

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        // A position past the end of items is typed as a header; getChoiceHeaderView then gets
        // null from getItem and only inflates the layout.
        if (items == null || items.size() <= position) {
            itemViewType = 1;
        }
        else {
            Object item = items.get(position);
            if (item instanceof Option) {
                itemViewType = 0;
            } else {
                itemViewType = item instanceof Integer ? 2 : 1;
            }
        }
        return itemViewType;

    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only option rows can be clicked; headers and messages are disabled.
        return getItemViewType(position) == 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /*
    * We have three viewtypes/ layout designations: options are clickable,
    * choice headers and messages are not
    * */

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType can return (0, 1 and 2) so that recycled
        // views are matched to their own row type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return type == 2 ? getMessageView(position, convertView, parent) :
                type == 1 ? getChoiceHeaderView(position, convertView, parent) :
                        getOptionView(position, convertView, parent);
    }

    /**
     * Walks back from position to the nearest Choice, which is the section header of that row.
     * Example: for [ChoiceA, opt1, opt2, ChoiceB], position 2 checks opt2, then opt1, then stops
     * at ChoiceA. The position must be below items.size(), or items.get throws.
     */
    public Choice getChoiceForPosition(int position) {
        Choice choice = null;
        int index = position;
        while (index >= 0) {
            Object item = items.get(index);
            if (item instanceof Choice) {
                choice = (Choice) item;
                break;
            }
            index--;
        }
        return choice;
    }

    private View getOptionView(int position, View convertView, ViewGroup parent) {
        View optView = convertView;
        if (optView == null) {
            // A view is inflated only when there is no recycled view to reuse.
            optView = getInflater(parent.getContext()).inflate(R.layout.topping_list_item, parent, false);
        }

        Option item = (Option) getItem(position);
        CompoundButton checkbox = (CompoundButton) optView.findViewById(R.id.titleButton);
        TextView priceView = (TextView) optView.findViewById(R.id.priceTextView);
        TextView descriptionText = (TextView) optView.findViewById(R.id.optionDescriptionText);

        if (item != null) {
            Choice c = getChoiceForPosition(position);

            // Single-choice sections use a radio drawable; a multi-choice section or a null choice
            // uses a checkbox.
            if (c != null && c.isSingleChoice()) {
                checkbox.setButtonDrawable(R.drawable.radio_button_selector);
            }
            else {
                checkbox.setButtonDrawable(R.drawable.custom_checkbox);
            }

            checkbox.setText(item.getTitle());
            // A price of zero or less hides the price view.
            if (item.getPrice() > 0) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(item.getPriceFormatted());
            } else {
                priceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getDescription())) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(item.getDescription());
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        } else {
            priceView.setVisibility(View.GONE);
        }
        return optView;
    }


    private View getChoiceHeaderView(int position, View convertView, ViewGroup parent) {
        View titleView = convertView;

        if (titleView == null) {
            titleView = getInflater(parent.getContext()).inflate(R.layout.toppings_list_header_item, parent, false);
        }

        Choice choice = (Choice) getItem(position);
        if (choice != null) {
            FoodPandaTextView titleText = (FoodPandaTextView) titleView.findViewById(android.R.id.text1);

            // A lone section shows no name, since there is nothing to tell it apart from.
            if (multipleChoicesPresent) {
                String name = choice.name.toUpperCase(Locale.getDefault());
                if (!TextUtils.isEmpty(name)) {
                    titleText.setText(name);
                }
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }

            FoodPandaTextView selectMinErrorMsg = (FoodPandaTextView) titleView.findViewById(R.id.selectMinError);

            // Quantities are formatted with the default locale's number format.
            NumberFormat format = NumberFormat.getNumberInstance();
            int stringId = 0;
            Object[] params = null;

            // Example: min 1 and max 3 use the min/max string with "1" and "3"; min 0 and max 2
            // use the max-only string with "2".
            if (choice.getMinQuantity() > 0) {
                stringId = R.string.NEXTGEN_SELECT_MIN_MAX_ITEMS;
                params = new Object[]{format.format(choice.getMinQuantity()), format.format(choice.getMaxQuantity())};

            } else {
                stringId = R.string.NEXTGEN_SELECT_MAX_ITEMS;
                params = new Object[]{format.format(choice.getMaxQuantity())};
            }

            selectMinErrorMsg.setCustomText(stringId, params);
            selectMinErrorMsg.setVisibility(View.VISIBLE);
        }

        return titleView;
    }

    private View getMessageView(int position, View convertView, ViewGroup parent) {
        View messageView = convertView;
        if (messageView == null) {
            // Message rows reuse the header layout and its text1 view.
            messageView = getInflater(parent.getContext()).inflate(R.layout.toppings_list_header_item, parent, false);
        }

        FoodPandaTextView messageText = (FoodPandaTextView) messageView.findViewById(android.R.id.text1);
        Integer stringResId = (Integer) getItem(position);
        if (stringResId != null) {
            messageText.setCustomText(stringResId);
        }

        // The colour is set on every bind, so it applies to recycled views as well.
        messageText.setTextColor(parent.getContext().getResources().getColor(R.color.action_bar_bkg));
        return messageView;
    }

    public List<Choice> getMenuOptionals() {
        return menuOptionals;
    }

    public void setMenuOptionals(List<Choice> menuOptionals) {
        // The count, the flattened list and the notification must all follow a change to the
        // choices, or the list would show stale rows.
        this.menuOptionals = menuOptionals;
        calculateCount();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * The inflater is created from the first context seen and then reused.
     */
    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    public int getItemPosition(Object o, boolean findFirstMatch) {
        if (items == null) {
            return -1;
        }
        // Matches by equals; findFirstMatch picks the first or the last occurrence. Returns -1
        // when there is no match or when items is null.
        return findFirstMatch ?  items.indexOf(o) : items.lastIndexOf(o);

    }
}
