/*
 * Turns a product's menu choices into ordered picker sections and tracks which cart options are
 * chosen in each. The main constructor sorts the choices by section kind and groups them into
 * HandledChoice sections keyed by a hint resource id. It lays the sections out in CHOICE_TYPES
 * order, then copies matching cart selections into each section for its full, left or right side.
 * Position accessors and the section iterator expose that list, the static checks report the first
 * section still missing items, and mergeCartChoices folds the sections back into one CartChoice
 * per choice.
 */
package com.global.foodpanda.android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.HandledChoice;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPickerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This Wrapper handles the product choices in an understandable way by NEXTGEN
 */
public class ProductChoicesHandler implements Parcelable {
    /**
     * Each section type is a string resource id, so one int both keys the sections and serves as
     * the section's label when the product has no left/right split.
     */
    public static final int FULL_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_VARIATION;
    public static final int FULL_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_ADDITIONS;
    public static final int LEFT_HALF_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_FIRST_HALF;
    public static final int RIGHT_HALF_MANDATORY_CHOICE_HINT = R.string.NEXTGEN_SECOND_HALF;
    public static final int LEFT_HALF_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_FIRST_HALF_ADDITIONS;
    public static final int RIGHT_HALF_OPTIONAL_CHOICE_HINT = R.string.NEXTGEN_SECOND_HALF_ADDITIONS;
    //Order in which the choice sections are listed
    public static final ArrayList<Integer> CHOICE_TYPES = new ArrayList<>();
    /**
     * Maps each section type to the hint shown when the product is split into halves: both left
     * types share one resource, both right types share another, and the two full types share a
     * third.
     */
    private static final SparseArrayCompat<Integer> hintResources;

    static {
        CHOICE_TYPES.add(FULL_MANDATORY_CHOICE_HINT);
        CHOICE_TYPES.add(LEFT_HALF_MANDATORY_CHOICE_HINT);
        CHOICE_TYPES.add(LEFT_HALF_OPTIONAL_CHOICE_HINT);
        CHOICE_TYPES.add(RIGHT_HALF_MANDATORY_CHOICE_HINT);
        CHOICE_TYPES.add(RIGHT_HALF_OPTIONAL_CHOICE_HINT);
        CHOICE_TYPES.add(FULL_OPTIONAL_CHOICE_HINT);
    }

    static {
        hintResources = new SparseArrayCompat<>();
        hintResources.put(FULL_MANDATORY_CHOICE_HINT, R.string.empty_string);
        hintResources.put(FULL_OPTIONAL_CHOICE_HINT, R.string.empty_string);
        hintResources.put(LEFT_HALF_MANDATORY_CHOICE_HINT, R.string.NEXTGEN_LEFT_CHOICE_PARAM);
        hintResources.put(LEFT_HALF_OPTIONAL_CHOICE_HINT, R.string.NEXTGEN_LEFT_CHOICE_PARAM);
        hintResources.put(RIGHT_HALF_MANDATORY_CHOICE_HINT, R.string.NEXTGEN_RIGHT_CHOICE_PARAM);
        hintResources.put(RIGHT_HALF_OPTIONAL_CHOICE_HINT, R.string.NEXTGEN_RIGHT_CHOICE_PARAM);
    }

    private ArrayList<HandledChoice> handledChoices = new ArrayList<>();
    private boolean hasLeftRight;

    /**
     * Reads the fields in the same order writeToParcel writes them, the list first and then the
     * flag byte; changing one side without the other corrupts the restored handler.
     */
    public ProductChoicesHandler(Parcel in) {
        handledChoices = in.readArrayList(HandledChoice.class.getClassLoader());
        hasLeftRight = in.readByte() == 1;
    }

    /**
     * Fills each new section's selection list with the same CartChoice objects, which are shared
     * rather than cloned, so editing one of them shows in both handlers.
     */
    public ProductChoicesHandler(ProductChoicesHandler otherCopy) {
        hasLeftRight = otherCopy.hasLeftRight;
        handledChoices = new ArrayList<>();
        for (HandledChoice choice : otherCopy.handledChoices) {
            HandledChoice newChoice = new HandledChoice(choice.choices, choice.type);
            newChoice.selectedOptions.addAll(choice.selectedOptions);
            handledChoices.add(newChoice);
        }
    }

    public ProductChoicesHandler(ArrayList<Choice> choices, boolean hasLeftRight, ArrayList<CartChoice> selectedChoices) {
        // hasLeftRight must be set before grouping, because the sort comparator reads it to rank
        // the choices.
        this.hasLeftRight = hasLeftRight;
        groupChoices(choices);
        // Selections are applied after grouping because they are matched against the finished
        // sections and their side types.
        applySelectedOptions(selectedChoices);
    }

    /**
     * =============================================================
     * HELPERS
     * ==============================================================
     */

    @CartOption.OptionType
    public static String getOptionType(int choiceType)
    {
        // Unknown types, such as the 0 that getTypeForPosition returns for a bad position, fall
        // through to "full".
        switch(choiceType) {
            case FULL_MANDATORY_CHOICE_HINT:
                return "full";
            case LEFT_HALF_OPTIONAL_CHOICE_HINT:
                return "left";
            case RIGHT_HALF_OPTIONAL_CHOICE_HINT:
                return "right";
            case LEFT_HALF_MANDATORY_CHOICE_HINT:
                return "left";
            case RIGHT_HALF_MANDATORY_CHOICE_HINT:
                return "right";
            case FULL_OPTIONAL_CHOICE_HINT:
                return "full";
            default:
                return "full";
        }
    }

    /**
     * With halves, the type is translated through hintResources; without halves, the type id
     * itself is returned as the label resource.
     */
    public static int getHintResourceForType(int choiceType, boolean hasLeftRight) {
        return hasLeftRight ? hintResources.get(choiceType) : choiceType;
    }

    /**
     * Ranks a choice by the CHOICE_TYPES position of the first section it will land in. With
     * halves the ranks are full mandatory 0, half mandatory 1, half optional 2 and other optional
     * 5. Without halves only mandatory 0 and optional 5 exist, so half and full optionals tie and
     * keep their input order under the stable sort.
     */
    private static int getSortIndex(Choice choice, boolean hasLeftRight)
    {
        if (hasLeftRight)
        {
            if (!choice.isHalfHalfAvailable() && choice.isMandatory())
            {
                return CHOICE_TYPES.indexOf(FULL_MANDATORY_CHOICE_HINT);
            }
            else if (choice.isHalfHalfAvailable() && choice.isMandatory())
            {
                return CHOICE_TYPES.indexOf(LEFT_HALF_MANDATORY_CHOICE_HINT);
            }
            else if (choice.isHalfHalfAvailable())
            {
                return CHOICE_TYPES.indexOf(LEFT_HALF_OPTIONAL_CHOICE_HINT);
            }
            return CHOICE_TYPES.indexOf(FULL_OPTIONAL_CHOICE_HINT);
        }
        else if (choice.isMandatory())
        {
            return CHOICE_TYPES.indexOf(FULL_MANDATORY_CHOICE_HINT);
        }
        return CHOICE_TYPES.indexOf(FULL_OPTIONAL_CHOICE_HINT);
    }

    public static boolean mustAddMoreItems(HandledChoice handledChoice)
    {
        boolean itemsNeeded = false;
        if (handledChoice != null)
        {
            String type = getOptionType(handledChoice.type);
            // Stops at the first choice that ToppingPickerFragment reports as short of items,
            // passing along the section's side string and its selections; a null section reports
            // that nothing is needed.
            for (Choice choice : handledChoice.choices)
            {
                itemsNeeded = ToppingPickerFragment.mustAddMoreItems(choice, handledChoice.selectedOptions, type);
                if (itemsNeeded)
                {
                    break;
                }
            }
        }
        return itemsNeeded;
    }

    /**
     * Verifies if the choices are fulfiled with the selected options
     * @return Returns the index of the section that has failed or -1 if everything is fine
     */
    public static int mustAddMoreItems(ProductChoicesHandler choicesWrapper)
    {
        if (choicesWrapper == null)
        {
            return -1;
        }
        // The index counts sections in iterator order, which matches the positions used by
        // getChoicesForPosition and the other position accessors.
        Iterator<HandledChoice> iterator = choicesWrapper.getSectionsIterator();
        int index = 0;
        while(iterator.hasNext())
        {
            if (mustAddMoreItems(iterator.next()))
            {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Folds the per-section selections into one CartChoice per distinct choice, matched with
     * equalsChoice. For example, a half-and-half choice picked in both a left and a right section
     * comes out as a single CartChoice holding the left options followed by the right ones.
     * handler must not be null.
     */
    public static ArrayList<CartChoice> mergeCartChoices(ProductChoicesHandler handler) {
        ArrayList<CartChoice> result = new ArrayList<>();
        Iterator<HandledChoice> iterator = handler.getSectionsIterator();
        while (iterator.hasNext())
        {
            HandledChoice choice = iterator.next();
            for (CartChoice subChoice : choice.selectedOptions)
            {
                CartChoice filteredChoice = null;
                for (CartChoice item : result)
                {
                    if (item.equalsChoice(subChoice))
                    {
                        filteredChoice = item;
                        break;
                    }
                }
                if (filteredChoice == null)
                {
                    // The first section that selects a choice creates the merged entry; later
                    // sections only append their options to it.
                    filteredChoice = new CartChoice(subChoice);
                    result.add(filteredChoice);
                }
                filteredChoice.getCartOptions().addAll(subChoice.getCartOptions());
            }
        }
        return result;
    }

    /**
     * Orders choices by getSortIndex using the current hasLeftRight value; null entries sort after
     * all others, and two nulls compare as equal.
     */
    private Comparator<Choice> choiceComparator = new Comparator<Choice>() {
        @Override
        public int compare(Choice lhs, Choice rhs) {
            if (lhs == null || rhs == null)
            {
                if (lhs == null && rhs != null)
                {
                    return 1;
                }
                if (lhs == null)
                {
                    return 0;
                }
                return -1;
            }
            Integer lhsIndex = getSortIndex(lhs, hasLeftRight);
            Integer rhsIndex = getSortIndex(rhs, hasLeftRight);
            return lhsIndex.compareTo(rhsIndex);
        }
    };

    /**
     * Wraps one choice in a section of its own under the given type, creating that type's list on
     * first use; groupChoices sends every mandatory choice through here, so each one gets a
     * separate section.
     */
    private void addSingleChoice(SparseArrayCompat<ArrayList<HandledChoice>> container, Choice choice, int halfOptionHint)
    {
        ArrayList<HandledChoice> halfedChoices = container.get(halfOptionHint);
        if (halfedChoices == null)
        {
            halfedChoices = new ArrayList<>();
            container.put(halfOptionHint, halfedChoices);
        }
        ArrayList<Choice> choices = new ArrayList<>();
        choices.add(choice);
        halfedChoices.add(new HandledChoice(choices, halfOptionHint));
    }

    private void addChoiceGroup(SparseArrayCompat<ArrayList<HandledChoice>> container, ArrayList<Choice> group, int halfOptionHint)
    {
        // Empty groups are skipped, so flushing an empty run adds no section.
        if (group != null && group.size() > 0)
        {
            ArrayList<HandledChoice> halfedChoices = container.get(halfOptionHint);
            if (halfedChoices == null)
            {
                halfedChoices = new ArrayList<>();
                container.put(halfOptionHint, halfedChoices);
            }
            // The group is copied because groupChoices clears and reuses currentGroup right after
            // this call; storing it directly would empty the section.
            halfedChoices.add(new HandledChoice(new ArrayList<>(group) ,halfOptionHint));
        }
    }

    /**
     * A half-and-half run is added twice, once as left additions and once as right additions, so
     * the same choices appear in two sections.
     */
    private void addChoiceGroupByHalf(SparseArrayCompat<ArrayList<HandledChoice>> container, ArrayList<Choice> group, boolean m_halfHalf)
    {
        if (m_halfHalf)
        {
            addChoiceGroup(container, group, LEFT_HALF_OPTIONAL_CHOICE_HINT);
            addChoiceGroup(container, group, RIGHT_HALF_OPTIONAL_CHOICE_HINT);
        }
        else
        {
            addChoiceGroup(container, group, FULL_OPTIONAL_CHOICE_HINT);
        }
    }

    /**
     * Sorts the choices, keeps every mandatory choice in its own section and groups
     * consecutive optional choices with the same half availability together.
     */
    private void groupChoices(ArrayList<Choice> choices)
    {
        if (choices == null)
        {
            // A null list is treated as no choices and gives zero sections.
            choices = new ArrayList<>();
        }
        // Sorts the caller's list in place, which brings choices of the same section type together
        // before the run-based grouping below.
        Collections.sort(choices, choiceComparator);
        SparseArrayCompat<ArrayList<HandledChoice>> handledChoicesDict = new SparseArrayCompat<>();
        // m_halfHalf is the half availability of the optional run being collected in currentGroup.
        boolean m_halfHalf = false;
        ArrayList<Choice> currentGroup = new ArrayList<>();
        for (Choice choice : choices)
        {
            if (choice.isMandatory()) {
                // A mandatory choice ends the current optional run, which is flushed before the
                // choice gets its own section or sections.
                if (currentGroup.size() > 0)
                {
                    addChoiceGroupByHalf(handledChoicesDict, currentGroup, m_halfHalf);
                    currentGroup.clear();
                }
                if(choice.isHalfHalfAvailable())
                {
                    // A half-and-half mandatory choice gets two sections, one for each half.
                    addSingleChoice(handledChoicesDict, choice, LEFT_HALF_MANDATORY_CHOICE_HINT);
                    addSingleChoice(handledChoicesDict, choice, RIGHT_HALF_MANDATORY_CHOICE_HINT);
                }
                else
                {
                    addSingleChoice(handledChoicesDict, choice, FULL_MANDATORY_CHOICE_HINT);
                }
            } else {
                // A change in half availability ends the run; at the first optional choice the run
                // may still be empty, and addChoiceGroup then adds nothing.
                if (choice.isHalfHalfAvailable() != m_halfHalf)
                {
                    addChoiceGroupByHalf(handledChoicesDict, currentGroup, m_halfHalf);
                    currentGroup.clear();
                }

                m_halfHalf = choice.isHalfHalfAvailable();
                currentGroup.add(choice);
            }
        }

        // Flushes the last optional run, which the loop never closes itself.
        addChoiceGroupByHalf(handledChoicesDict, currentGroup, m_halfHalf);
        handledChoices.clear();
        // Sections are emitted in CHOICE_TYPES order and keep their insertion order within a type.
        // For example, with halves, the sorted list [half mandatory M, half optional B, half
        // optional C, full optional A] yields left M, left [B, C], right M, right [B, C] and full
        // [A], five sections in all.
        for (Integer item : CHOICE_TYPES)
        {
            ArrayList<HandledChoice> partialChoices = handledChoicesDict.get(item);
            if (partialChoices != null)
            {
                handledChoices.addAll(partialChoices);
            }
        }
    }

    private CartChoice findCartChoice(Choice choice, ArrayList<CartChoice> selectedChoices)
    {
        // Returns the first selection that matches the choice, or null if none does; later
        // duplicates for the same choice are never used.
        for (CartChoice selectedChoice : selectedChoices)
        {
            if (selectedChoice.equalsChoice(choice))
            {
                return selectedChoice;
            }
        }

        return null;
    }

    private void applySelectedOptions(ArrayList<CartChoice> selectedChoices)
    {
        // For each section, looks up the cart selection for every choice and keeps only the
        // options for that section's side, stored as a new CartChoice built from the selection. A
        // side with no options adds nothing, so a choice picked only on the left adds nothing to
        // the right sections. Null or empty input adds nothing anywhere.
        if (selectedChoices != null && selectedChoices.size() > 0)
        {
            for (HandledChoice handledChoice : handledChoices)
            {
                String type = getOptionType(handledChoice.type);
                for (Choice choice : handledChoice.choices)
                {
                    CartChoice selectedChoice = findCartChoice(choice, selectedChoices);
                    if (selectedChoice != null)
                    {
                        ArrayList<CartOption> finalSelection = selectedChoice.getOptions(type);
                        if (finalSelection.size() > 0)
                        {
                            CartChoice newCartChoice = new CartChoice(selectedChoice);
                            newCartChoice.getCartOptions().addAll(finalSelection);
                            handledChoice.selectedOptions.add(newCartChoice);
                        }
                    }
                }
            }
        }

    }

    public Iterator<HandledChoice> getSectionsIterator() {
        // The iterator runs over the live section list, so removing through it changes the
        // handler.
        return handledChoices.iterator();
    }

    public int getSectionsCount() {
        return handledChoices.size();
    }

    public ArrayList<Choice> getChoicesForPosition(int position) {
        return (position >= 0 && position < handledChoices.size()) ? handledChoices.get(position).choices : new ArrayList<Choice>();
    }

    public ArrayList<CartChoice> getSelectedChoicesForPosition(int position) {
        // Valid positions return the section's live selection list, so adding to it records a
        // selection; out-of-range positions get a fresh empty list, and changes to it are lost.
        return (position >= 0 && position < handledChoices.size()) ? handledChoices.get(position).selectedOptions : new ArrayList<CartChoice>();
    }

    public int getTypeForPosition(int position) {
        // Returns 0 for an out-of-range position, which matches none of the section types.
        return (position >= 0 && position < handledChoices.size()) ? handledChoices.get(position).type : 0;
    }

    public HandledChoice getHandledChoiceForPosition(int position) {
        return (position >= 0 && position < handledChoices.size()) ? handledChoices.get(position) : null;
    }

    /**
     * =============================================================
     * PARCELABLE
     * ==============================================================
     */

    public static final Creator<ProductChoicesHandler> CREATOR = new Creator<ProductChoicesHandler>() {
        @Override
        public ProductChoicesHandler[] newArray(int size) {
            return new ProductChoicesHandler[size];
        }

        @Override
        public ProductChoicesHandler createFromParcel(Parcel p) {
            return new ProductChoicesHandler(p);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(handledChoices);
        // hasLeftRight is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (hasLeftRight ? 1 : 0));
    }

    public boolean isHasLeftRight()
    {
        return hasLeftRight;
    }
}
