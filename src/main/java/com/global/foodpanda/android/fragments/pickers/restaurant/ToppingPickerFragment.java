package com.global.foodpanda.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ToppingsAdapter;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;
import com.global.foodpanda.android.utils.ProductUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The fragment used for displaying the toppings pickers to the user.
 */
public class ToppingPickerFragment extends FPDialogFragment implements View.OnClickListener,
		ListView.OnItemClickListener {

	protected static final String BUNDLE_TITLE_STRING = "title";
	protected static final String BUNDLE_TITLE_RESOURCE = "title_resource";
	protected static final String BUNDLE_ITEMS = "items";
	protected static final String BUNDLE_CHOICES = "choices";
	protected static final String BUNDLE_VARIATION_ID = "variation_id";
	protected static final String BUNDLE_TYPE = "type";

	private ListView toppingsList;
	private ToppingsAdapter adapter;

	private View priceLayout;
	private TextView priceTextView;

	// notified when one of the arrows is pressed
	private PickerArrowListener listener;

	private ArrayList<CartChoice> addedChoices = new ArrayList<>();
	private ArrayList<Choice> items;
	private String type;
	private int variationId;
	// initialized to minus one in order to be able not to display the price
	private double toppingsPrice = -1;

	public interface PickerArrowListener {
		void onArrowPressed(boolean isLeftArrow);
	}

	/**
	 * @param title         the dialog's title
	 * @param items         the choices from which we'll allow the user to select
	 * @param choices       the previously selected choices
	 * @param type          the type of option
	 * @param hasLeftArrow  whether we should enable the left button
	 * @param hasRightArrow whether we should enable the right button
	 * @return the dialog instance
	 */
	public static ToppingPickerFragment getInstance(ArrayList<Choice> items, ArrayList<CartChoice> choices,
			@CartOption.OptionType String type, boolean hasLeftArrow, boolean hasRightArrow, String title,
			int variationId) {
		final ToppingPickerFragment fragment = new ToppingPickerFragment();
		final Bundle args = new Bundle();
		args.putString(BUNDLE_TITLE_STRING, title);
		args.putParcelableArrayList(BUNDLE_ITEMS, items);
		args.putBoolean("has_left_arrow", hasLeftArrow);
		args.putBoolean("has_right_arrow", hasRightArrow);
		if (choices != null) {
			args.putParcelableArrayList(BUNDLE_CHOICES, choices);
		}
		args.putString(BUNDLE_TYPE, type);
		args.putInt(BUNDLE_VARIATION_ID, variationId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Return the cart choices that match the meaning of current choices. If it doesn't match it
	 * doesn't make much sense to get them.
	 *
	 * @param choices        the current choices
	 * @param addedCartItems the previously set cart choices
	 * @return a filtered version of the cart items that only contain the choices that match the
	 * meaning of the current choices.
	 */
	public static ArrayList<CartChoice> removeOtherChoices(ArrayList<Choice> choices,
			ArrayList<CartChoice> addedCartItems) {
		// Order follows the saved cart choices; a cart choice that matches no current choice is
		// dropped, and null inputs give an empty list.
		final ArrayList<CartChoice> outputChoices = new ArrayList<>();
		if (addedCartItems != null) {
			for (CartChoice choice : addedCartItems) {
				if (choices != null) {
					for (Choice possibleChoice : choices) {
						if (choice.equalsChoice(possibleChoice)) {
							outputChoices.add(choice);
							break;
						}
					}
				}
			}
		}
		return outputChoices;
	}

	/**
	 * Checks whether the choice should add more items before ending.
	 *
	 * @param choice the choice to check
	 * @return whether the amount of selected options is below the minimum requirement
	 */
	public static boolean mustAddMoreItems(Choice choice, ArrayList<CartChoice> addedChoices, String type) {
		final int minQuantity = choice.getMinQuantity();
		// A minimum of zero or less never blocks, whatever is selected.
		if (minQuantity > 0) {
			final CartChoice cartChoice = Utils.getListElementViaId(addedChoices, choice.getId());
			// Only options with the given type count towards the minimum; a choice absent from the
			// cart counts as zero.
			final int optionsCount = cartChoice != null ? cartChoice.getOptions(type).size() : 0;

			return optionsCount < minQuantity;
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof PickerArrowListener) {
			listener = (PickerArrowListener) getParentFragment();
		} else if (getActivity() instanceof PickerArrowListener) {
			listener = (PickerArrowListener) getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
		if (getArguments() != null) {
			items = getArguments().getParcelableArrayList(BUNDLE_ITEMS);
			variationId = getArguments().getInt(BUNDLE_VARIATION_ID);
		}
		ArrayList<CartChoice> choicesToAdd = null;
		// Saved selections are reused only when they were saved for this same variation; after a
		// variation change the arguments are used instead.
		if (savedInstanceState != null && savedInstanceState.getInt(BUNDLE_VARIATION_ID) == variationId) {
			final ArrayList<CartChoice> cartChoices = savedInstanceState.getParcelableArrayList(BUNDLE_CHOICES);
			choicesToAdd = removeOtherChoices(items, cartChoices);
		}
		if (getArguments() != null) {
			type = getArguments().getString(BUNDLE_TYPE);

			// if we already have a saved instance that matches the one being displayed we use that
			if (choicesToAdd == null) {
				choicesToAdd = getArguments().getParcelableArrayList(BUNDLE_CHOICES);
				if (choicesToAdd != null) {
					/*
					 * if the contents of the current page are the same as the one received we copy them
					 * over. Only a deep copy needs to be done. Since the possible choices will be the same,
					 * their check should return true when comparing them to the current group so that they'll
					 * be copied over.
					 */
					final ArrayList<CartChoice> matchingChoices = new ArrayList<>();
					for (CartChoice originalChoice : choicesToAdd) {
						if (matchesItems(originalChoice)) {
							// Each choice is cloned before trimming, so removing the other types'
							// options does not alter the caller's cart choices.
							final CartChoice newChoice = filterOptionsByType(originalChoice.clone());
							matchingChoices.add(newChoice);
						}
					}
					choicesToAdd = matchingChoices;
				}
			}
		}

		setAddedChoices(choicesToAdd);
		// Recomputed after the choices are set, so the displayed total matches the restored
		// selections.
		toppingsPrice = ProductUtils.getToppingsPrice(addedChoices, null);
		adapter = new ToppingsAdapter(items);
	}

	// returns true if the cart choice contains ids that match with the group of choices of the fragment
	private boolean matchesItems(CartChoice choice) {
		boolean matchingGroupId = false;

		if (items != null && choice != null) {
			for (Choice item : items) {
				// True as soon as any item matches; the loop still visits every item.
				matchingGroupId |= choice.equalsChoice(item);
			}
		}

		return matchingGroupId;
	}

	// filters out all the options of the cart choice whose position doesn't match the fragment's type
	private CartChoice filterOptionsByType(CartChoice choice) {
		if (choice != null) {
			final ArrayList<CartOption> optionsToRemove = new ArrayList<>();
			for (CartOption option : choice.getCartOptions()) {
				if (!option.getPosition().equals(type)) {
					optionsToRemove.add(option);
				}
			}
			// Options are collected first and removed afterwards, since removing while iterating
			// the list would throw.
			choice.getCartOptions().removeAll(optionsToRemove);
		}
		return choice;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.topping_picker_layout, container, false);
		toppingsList = (ListView) view.findViewById(R.id.toppingsList);
		toppingsList.setAdapter(adapter);
		toppingsList.setOnItemClickListener(this);
		priceLayout = view.findViewById(R.id.priceLayout);
		priceTextView = (TextView) view.findViewById(R.id.priceTextView);
		final FoodPandaTextView title = (FoodPandaTextView) view.findViewById(R.id.pickerTitle);
		final String titleString = getArguments().getString(BUNDLE_TITLE_STRING);
		if (titleString == null) {
			// Falls back to the title resource, then to the generic toppings title, when no title
			// string was given.
			title.setCustomText(getArguments().getInt(BUNDLE_TITLE_RESOURCE, R.string.NEXTGEN_TOPPINGS));
		} else {
			title.setText(titleString);
		}

		final View leftArrow = view.findViewById(R.id.leftArrow);
		final View rightArrow = view.findViewById(R.id.rightArrow);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		if (getArguments() != null) {
			leftArrow.setEnabled(getArguments().getBoolean("has_left_arrow", false));
			rightArrow.setEnabled(getArguments().getBoolean("has_right_arrow", false));
		}

		updatePriceDisplay();

		return view;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		restoreCheckedItems();
	}

	private void restoreCheckedItems() {
		// Restore checked items
		boolean hasScrolled = false;
		if (toppingsList != null) {
			// Clears list checks first so that only the added choices of this fragment's type end
			// up checked after restore.
			toppingsList.clearChoices();
			for (final CartChoice cartChoice : getAddedChoices()) {
				for (final CartOption cartOption : cartChoice.getCartOptions()) {
					if (TextUtils.equals(type, cartOption.getPosition())) {
						final int itemPosition = adapter.getItemPosition(cartOption.toOption(), true);
						if (itemPosition >= 0) {
							toppingsList.setItemChecked(itemPosition, true);
							// Only the first matched item is scrolled to, so later matches do not
							// keep moving the list.
							if (!hasScrolled) {
								scrollToPosition(toppingsList, itemPosition);
								hasScrolled = true;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(BUNDLE_CHOICES, addedChoices);
		outState.putInt(BUNDLE_VARIATION_ID, variationId);
		super.onSaveInstanceState(outState);
	}

	private void updatePriceDisplay() {
		if (priceLayout != null && priceTextView != null) {
			if (toppingsPrice > 0.0) {
				priceTextView.setText(Utils.formatCurrency(toppingsPrice));
				priceLayout.setVisibility(View.VISIBLE);
			} else {
				priceLayout.setVisibility(View.GONE);
			}
		}
	}

	private void addToPrice(double pricePart) {
		toppingsPrice += pricePart;
	}

	/**
	 * Check whether we can add more options from the given choice
	 *
	 * @param choice the choice to check
	 * @return whether fewer options than the choice's maximum quantity have been added
	 */
	public boolean canAddMoreItems(Choice choice) {
		if (choice != null) {
			final CartChoice cartChoice = Utils.getListElementViaId(getAddedChoices(), choice.getId());
			final int optionsCount = cartChoice != null ? cartChoice.getCartOptions().size() : 0;
			// Counts options of every type, unlike mustAddMoreItems which counts only this
			// fragment's type.
			return choice.getMaxQuantity() > optionsCount;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v.getId() == R.id.leftArrow) {
				listener.onArrowPressed(true);
			} else if (v.getId() == R.id.rightArrow) {
				listener.onArrowPressed(false);
			}
		}
	}

	// we use this when a new option is added. we search for the CartChoice or create it. we also
	// create the CartOption if it doesn't exist.
	private void addOption(final Choice selectedChoice, Option selectedOption) {
		final ArrayList<CartChoice> addedChoices = getAddedChoices();
		final CartChoice cartChoice;
		CartChoice tempCartChoice = Utils.getListElementViaId(addedChoices, selectedChoice.getId());
		if (tempCartChoice == null) {
			tempCartChoice = new CartChoice(selectedChoice);
			addedChoices.add(tempCartChoice);
		}
		cartChoice = tempCartChoice;
		final CartOption selectedCartOption = new CartOption(selectedOption, type);
		//only add it if it doesn't exist.
		if (!cartChoice.getCartOptions().contains(selectedCartOption)) {
			cartChoice.getCartOptions().add(selectedCartOption);
		}

		if (selectedOption.getPrice() > 0.0) {
			addToPrice(selectedOption.getPrice());
			updatePriceDisplay();
		}
	}

	// we remove the options with the same position from the cart choice matching this choice.
	// this is used for single choice items.
	private void removeOptionsForChoice(final Choice selectedChoice) {
		final ArrayList<CartChoice> addedChoices = getAddedChoices();
		final CartChoice possibleCartChoice = Utils.getListElementViaId(addedChoices, selectedChoice.getId());
		if (possibleCartChoice != null) {
			final ArrayList<CartOption> optionsToRemove = new ArrayList<>();
			for (CartOption item : possibleCartChoice.getCartOptions()) {
				if (TextUtils.equals(type, item.getPosition())) {
					optionsToRemove.add(item);
					final int optionPosition = adapter.getItemPosition(item.toOption(), true);
					// A match at list position 0 is neither unchecked nor subtracted from the
					// price, though it is still removed from the cart.
					if (optionPosition > 0) {
						toppingsList.setItemChecked(optionPosition, false);
						if (item.getPrice() > 0.0) {
							addToPrice(-1 * item.getPrice());
							updatePriceDisplay();
						}
					}
				}
			}

			// Removal runs after the loop so the options list is not changed while it is being
			// iterated.
			possibleCartChoice.getCartOptions().removeAll(optionsToRemove);
		}
	}

	// we use this when a new option is removed. we search for the CartChoice. we also search for
	// the matching CartOption. normally it should exist. otherwise there's no point to call this
	private void removeOption(Choice selectedChoice, Option selectedOption) {
		final ArrayList<CartChoice> addedChoices = getAddedChoices();
		final CartChoice possibleCartChoice = Utils.getListElementViaId(addedChoices, selectedChoice.getId());
		if (possibleCartChoice != null) {
			final CartOption cartOption = possibleCartChoice.getCartOption(selectedOption, type);
			if (cartOption != null) {
				possibleCartChoice.getCartOptions().remove(cartOption);
				final int optionPosition = adapter.getItemPosition(selectedOption, true);
				if (optionPosition > 0) {
					toppingsList.setItemChecked(optionPosition, false);
					if (selectedOption.getPrice() > 0.0) {
						addToPrice(-1 * selectedOption.getPrice());
						updatePriceDisplay();
					}
				}
				// the CartChoice is removed if it has 0 options
				if (possibleCartChoice.getCartOptions().size() == 0) {
					addedChoices.remove(possibleCartChoice);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Object tag = adapter.getItem(position);
		final Choice selectedChoice = adapter.getChoiceForPosition(position);
		String error = null;

		if (tag instanceof Option && selectedChoice != null) {
			Option selectedOption = (Option) tag;
			if (selectedChoice.isSingleChoice()) {
				// The list has already toggled the check state before this callback, so a checked
				// item here means it was just selected.
				if (toppingsList.isItemChecked(position)) {
					// this case treats the situation of a previously set option. we remove it
					removeOptionsForChoice(selectedChoice);
					addOption(selectedChoice, selectedOption);
				} else {
					// A single-choice item cannot be unchecked by tapping it again; it is checked
					// back on.
					toppingsList.setItemChecked(position, true);
				}
				if (listener != null) {
					// for single choice lists we immediately go to the next fragment.
					listener.onArrowPressed(false);
				}
			} else {
				// we don't remove other children if there are more than one.
				// the max quantity limits how many options can be checked
				if (toppingsList.isItemChecked(position)) {
					// Over the maximum the tap is undone by unchecking the item, and a toast
					// reports the limit.
					if (canAddMoreItems(selectedChoice)) {
						addOption(selectedChoice, selectedOption);
					} else {
						//we restore the status of the item
						error = TranslationUtils.getInstance().loadString(getActivity(), null, null, R
								.string.NEXTGEN_SELECT_MAX_ITEMS, NumberFormat.getNumberInstance().format
								(selectedChoice.getMaxQuantity()));
						toppingsList.setItemChecked(position, false);
					}
				} else {
					removeOption(selectedChoice, selectedOption);
				}
			}
		}
		if (!TextUtils.isEmpty(error)) {
			Utils.showTranslatedToast(getActivity(), error);
		}
	}

	public PickerArrowListener getListener() {
		return listener;
	}

	public void setListener(PickerArrowListener listener) {
		this.listener = listener;
	}

	public ArrayList<CartChoice> getAddedChoices() {
		return addedChoices;
	}

	private void setAddedChoices(ArrayList<CartChoice> addedChoices) {
		if (addedChoices != null) {
			// A non-null list is used as the live list itself, not copied; null keeps the current
			// list and empties it.
			this.addedChoices = addedChoices;
		} else {
			this.addedChoices.clear();
		}
		toppingsPrice = ProductUtils.getToppingsPrice(this.addedChoices, null);
	}

	public String getType() {
		return type;
	}

	/**
	 * Scroll to make the given position visible.
	 *
	 * @param listView the list view to scroll
	 * @param position the position to make visible
	 */
	private void scrollToPosition(ListView listView, int position) {
		// Tries to scroll to the selected item
		final int firstVisiblePosition = listView.getFirstVisiblePosition();
		final int lastVisiblePosition = listView.getLastVisiblePosition();
		// Example: with items 3 to 9 visible and position 5, the target is 5 + 6 - 2 = 9,
		// scrolling down so the item sits above the bottom.
		if (position >= firstVisiblePosition && lastVisiblePosition > 0) {
			listView.smoothScrollToPosition(position + (lastVisiblePosition - firstVisiblePosition) - 2);
		} else {
			listView.smoothScrollToPosition(position);
		}
	}

	@Override
	protected String getScreenName() {
		return "Variations and Toppings Screen";
	}

	public int getCurrentVariationId() {
		return variationId;
	}
}
