/*
 * Hosts a product's pickers in a dialog with a ViewPager: an optional variation page first, then
 * one topping picker page per choice group, plus a page indicator and a next button whose label
 * names the following page. currentPosition is always a pager index, while the
 * ProductChoicesHandler shared with the pager adapter counts only topping pages, so
 * adjustForVariationsPicker and finishOrAdvance convert between the two. Leaving a page copies
 * that page's picks into the handler. On the last page the next button checks minimum quantities,
 * then either reports the picks and dismisses or jumps back to the first unfinished page.
 * Listeners come from the parent fragment or the activity; choices are reported either on success
 * or on dismissal, depending on screenName.
 */
package com.global.foodpanda.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ProductToppingsPagerAdapter;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.foodpanda.android.custom.views.viewpager.PageIndicator;

import java.util.ArrayList;

/**
 * Dialog that shows the variation and toppings pickers of a product in a view pager.
 */
public class ToppingPagerPickerFragment extends FPDialogFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ToppingPickerFragment.PickerArrowListener, VariationPickerFragment.ProductVariationListener {
	/**
	 * These keys are used both for the creation arguments and for saved state, so
	 * BUNDLE_FRAGMENT_POSITION holds the initial position in one and the restored current page in
	 * the other.
	 */
	protected static final String BUNDLE_CHOICE_HANDLER = "choice_handler";
	protected static final String BUNDLE_VARIATIONS = "product_variations";
	protected static final String BUNDLE_CURRENT_VARIATION = "current_variation";
	protected static final String BUNDLE_FRAGMENT_POSITION = "initial_position";
	private static final String BUNDLE_SCREEN_NAME = "screen_name";

	/**
	 * Stays null when neither the parent fragment nor the activity implements the interface, so
	 * each use checks for null first.
	 */
	private ChoicesPickerListener choicesPickerListener;

	private ViewPager viewPager;
	/**
	 * Counts the variation page when it is shown, so it can be one higher than the matching index
	 * in the choice handler.
	 */
	private int currentPosition;
	private ProductToppingsPagerAdapter pagerAdapter;
	private FoodPandaButton nextButton;
	/**
	 * The same instance is handed to the pager adapter, and it is swapped in both places when
	 * another variation is picked.
	 */
	private ProductChoicesHandler choiceHandler;
	private ProductVariation currentVariation;
	private String screenName;

	public interface ChoicesPickerListener {
		void onChoicesSelected(ProductChoicesHandler choiceHandler, ProductVariation currentVariation);
	}

	public static ToppingPagerPickerFragment getInstance(ProductChoicesHandler choiceHandler,
			ArrayList<ProductVariation> variations, ProductVariation currentVariation, int initialPosition,
			String screenName) {
		final ToppingPagerPickerFragment fragment = new ToppingPagerPickerFragment();
		final Bundle args = new Bundle();
		args.putParcelable(BUNDLE_CHOICE_HANDLER, choiceHandler);
		args.putParcelableArrayList(BUNDLE_VARIATIONS, variations);
		args.putParcelable(BUNDLE_CURRENT_VARIATION, currentVariation);
		args.putInt(BUNDLE_FRAGMENT_POSITION, initialPosition);
		args.putString(BUNDLE_SCREEN_NAME, screenName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment takes precedence over the activity when both implement the listener.
		if (getParentFragment() instanceof ChoicesPickerListener) {
			choicesPickerListener = (ChoicesPickerListener) getParentFragment();
		} else if (activity instanceof ChoicesPickerListener) {
			choicesPickerListener = (ChoicesPickerListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
		ArrayList<ProductVariation> variations = null;
		ProductChoicesHandler choiceHandler = null;
		if (getArguments() != null) {
			choiceHandler = getArguments().getParcelable(BUNDLE_CHOICE_HANDLER);
			variations = getArguments().getParcelableArrayList(BUNDLE_VARIATIONS);
			currentVariation = getArguments().getParcelable(BUNDLE_CURRENT_VARIATION);
			currentPosition = getArguments().getInt(BUNDLE_FRAGMENT_POSITION);
			screenName = getArguments().getString(BUNDLE_SCREEN_NAME);
		}
		// A single variation leaves nothing to pick, so the variation page is shown only when
		// there are at least two.
		boolean shouldShowVariationsPicker = variations != null && variations.size() > 1;
		// For example, initial position 2 with no variation page becomes pager page 1.
		if (!shouldShowVariationsPicker && currentPosition > 0) {
			// without a variations page all the pages shift down by one
			currentPosition--;
		}
		// Saved state is read after the shift and replaces it, because the saved value is already
		// a pager index.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(BUNDLE_FRAGMENT_POSITION);
			this.choiceHandler = savedInstanceState.getParcelable(BUNDLE_CHOICE_HANDLER);
			screenName = savedInstanceState.getString(BUNDLE_SCREEN_NAME);
			currentVariation = savedInstanceState.getParcelable(BUNDLE_CURRENT_VARIATION);
		}
		// On a fresh start the handler is rebuilt from the argument; after recreation the saved
		// handler is used as it is.
		if (this.choiceHandler == null) {
			this.choiceHandler = new ProductChoicesHandler(choiceHandler);
		}

		pagerAdapter = new ProductToppingsPagerAdapter(getChildFragmentManager(), this.choiceHandler, variations,
				currentVariation, shouldShowVariationsPicker);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.topping_picker_pager_fragment, container, false);
		nextButton = (FoodPandaButton) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		final PageIndicator pageIndicator = (PageIndicator) view.findViewById(R.id.pagerIndicator);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		// The listener is registered after the initial jump, so the button label for the first
		// shown page is set directly just below.
		viewPager.setCurrentItem(currentPosition);
		pageIndicator.setOnPageChangeListener(this);
		updateNextButtonText(currentPosition);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingMaster.pickersToppingsDisplay();
	}

	@Override
	public void onArrowPressed(boolean isLeftArrow) {
		if (viewPager != null) {
			if (isLeftArrow) {
				// ViewPager keeps the requested item within its page range, so this needs no
				// bounds check at the first or last page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			} else {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextButton) {
			if (viewPager != null) {
				// Every page except the last simply advances; only the last page runs validation.
				if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				} else {
					finishOrAdvance();
				}
			}
		}
	}

	/**
	 * Adjust for the case of a variations pager fragment which is not being
	 * handled by the pager adapter's choice handler
	 *
	 * @param viewPagerPosition the view pager fragment position
	 * @return the position in the choice handler, or -1 if there is no adapter
	 */
	private int adjustForVariationsPicker(int viewPagerPosition) {
		// For example, pager page 3 behind a variation page is handler index 2, and the variation
		// page itself maps to -1.
		if (pagerAdapter != null) {
			if (pagerAdapter.isHasVariationsPicker()) {
				return viewPagerPosition - 1;
			}
		} else {
			return -1;
		}
		return viewPagerPosition;
	}

	private void finishOrAdvance() {
		if (viewPager != null) {
			// The visible page's picks are saved first, so the checks below see selections the
			// user has not yet paged away from.
			saveFragmentChoices(currentPosition);
			final int adjustedPosition = adjustForVariationsPicker(currentPosition);
			final com.global.foodpanda.android.data.models.HandledChoice missingChoice = choiceHandler.getHandledChoiceForPosition(adjustedPosition);
			// If the current page still lacks its minimum, nothing happens and the user stays on
			// that page.
			if (!ProductChoicesHandler.mustAddMoreItems(missingChoice)) {
				final int lowestPendingChoice = ProductChoicesHandler.mustAddMoreItems(choiceHandler);
				if (lowestPendingChoice < 0) {
					// Only the products screen is notified here; the toppings screen gets its
					// result in onDismiss instead.
					if (choicesPickerListener != null && screenName.equalsIgnoreCase("Restaurant Products Screen")) {
						choicesPickerListener.onChoicesSelected(choiceHandler, currentVariation);
					}
					dismissAllowingStateLoss();
					TrackingMaster.pickersToppingsSuccess();
				} else {
					// The handler index is converted back to a pager index, so with a variation
					// page pending choice 0 becomes page 1.
					int shiftedPosition = lowestPendingChoice;
					if (pagerAdapter.isHasVariationsPicker()) {
						shiftedPosition = lowestPendingChoice + 1;
					}
					viewPager.setCurrentItem(shiftedPosition, true);
					TrackingMaster.pickersToppingsError();
				}
			}
		}
	}

	@Override
	public void onItemSelected(ProductVariation variation) {
		// Picking the same variation again skips the rebuild and only moves to the next page.
		if (!variation.equals(currentVariation) && pagerAdapter != null) {
			currentVariation = variation;
			// getting all the selected choices from the old choice handler
			final ArrayList<CartChoice> cartChoices = ProductChoicesHandler.mergeCartChoices(choiceHandler);
			// creating a new choice handler for the new set of option while also pulling
			// leftRight from the old set
			choiceHandler = new ProductChoicesHandler(currentVariation.getMenuOptionals(), pagerAdapter
					.getChoiceHandler().isHasLeftRight(), cartChoices);
			// The adapter gets both the new variation and the new handler before refreshing, so
			// its pages match the new option groups.
			pagerAdapter.setCurrentVariation(variation);
			pagerAdapter.setChoiceHandler(choiceHandler);
			pagerAdapter.notifyDataSetChanged();
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
		updateNextButtonText(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The pager index is stored unadjusted, which matches onCreate restoring it after the
		// shift step.
		outState.putInt(BUNDLE_FRAGMENT_POSITION, currentPosition);
		outState.putParcelable(BUNDLE_CHOICE_HANDLER, choiceHandler);
		outState.putString(BUNDLE_SCREEN_NAME, screenName);
		outState.putParcelable(BUNDLE_CURRENT_VARIATION, currentVariation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// unused
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// no op
	}

	private void updateNextButtonText(int position) {
		CharSequence pageTitle = null;
		// The label names the next page; on the last page, or when the next page has no title, it
		// shows the apply text instead.
		if (position < pagerAdapter.getCount() - 1) {
			pageTitle = pagerAdapter.getPageTitle(position + 1);
		}

		if (pageTitle == null) {
			nextButton.setCustomText(R.string.NEXTGEN_APPLY);
		} else {
			nextButton.setCustomText(R.string.NEXTGEN_GO_TO_PARAM, pageTitle);
		}
	}

	/**
	 * This part is needed since the picker picks only the view that's being displayed
	 * and once the page turns all fragments are restored.
	 *
	 * @param position the view pager position of the picker whose choices are saved
	 */
	private void saveFragmentChoices(int position) {
		// Only topping picker pages carry selections, so the variation page is left untouched.
		Object item = pagerAdapter.instantiateItem(viewPager, position);
		int adjustedPosition = adjustForVariationsPicker(position);
		if (item instanceof ToppingPickerFragment) {
			final ArrayList<CartChoice> handledChoices = choiceHandler.getSelectedChoicesForPosition(adjustedPosition);
			final ArrayList<CartChoice> addedChoices = ((ToppingPickerFragment) item).getAddedChoices();
			// The handler's list may be the same object as the fragment's; clearing it would then
			// also empty the source before the copy.
			if (handledChoices != addedChoices) {
				handledChoices.clear();
				handledChoices.addAll(addedChoices);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// This is worked out from the page being left, before currentPosition changes; a negative
		// value means the variation page, which has nothing to save.
		final int adjustedPosition = adjustForVariationsPicker(currentPosition);
		if (currentPosition != position) {
			// save the choices only if the page has changed
			if (adjustedPosition >= 0 && viewPager != null) {
				saveFragmentChoices(currentPosition);
			}
		}
		currentPosition = position;
		updateNextButtonText(position);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// On the toppings screen the choices are reported on every dismissal, after saving the
		// visible page, even without passing the minimum checks.
		if (choicesPickerListener != null && screenName.equalsIgnoreCase("Variations and Toppings Screen")) {
			saveFragmentChoices(currentPosition);
			choicesPickerListener.onChoicesSelected(choiceHandler, currentVariation);
		}
		super.onDismiss(dialog);
	}
}
