/*
 * Shows one product so the user can pick its variation, choices and quantity, then hands the
 * finished cart product back to the hosting activity. onCreate builds or restores a
 * LocalShoppingCartProduct and a ProductChoicesHandler. onCreateView wires the buttons and calls
 * bindProduct, which leads on through bindVariations, bindVariationLine, bindSections and
 * bindChoiceLines to updateQuantity and updateTotalPrice. Tapping the variation line or an option
 * line opens ToppingPagerPickerFragment, and its onChoicesSelected callback swaps in the returned
 * handler, merges its choices into the cart product, clears the cached toppings price and rebinds.
 * The add button checks for missing mandatory choices before setting RESULT_OK and finishing the
 * activity.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FPCheckbox;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.HandledChoice;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.foodpanda.android.utils.ProductUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Listens to clicks on its fixed buttons and on the option lines it inflates at run time, and
 * receives the picker's result through ChoicesPickerListener.
 */
public class ProductDetailsFragment extends ActionBarFragment implements View.OnClickListener,
        ToppingPagerPickerFragment.ChoicesPickerListener {
    /**
     * Key of the result intent extra that carries the configured cart product back to the caller.
     */
    public static final String BUNDLE_RESULT = "result";
    public static final String BUNDLE_PRODUCT_VARIATION = "product_variation";

    /**
     * Put into the arguments only when an existing cart product is being edited; the add button
     * copies it into the result so the caller can tell which entry was changed.
     */
    public static final String BUNDLE_INITIAL_IDENTIFIER = "initial_identifier";
    public static final String SCREEN_NAME = "Variations and Toppings Screen";

    private FoodPandaTextView quantityText;
    private FoodPandaTextView totalPriceText;
    private FPImageView topImage;
    /**
     * The single mutable model this screen edits; it is saved in onSaveInstanceState and returned
     * as the result.
     */
    private LocalShoppingCartProduct cartProduct;
    // Negative until computed from the selected choices
    private double toppingsPrice = -1;
    /**
     * Variation requested through the arguments for a new product; 0 means none was asked for, and
     * bindVariations then falls back to the first variation.
     */
    private int productVariationId;
    /**
     * Per-position model of the choice sections; it is replaced whenever the variation changes or
     * the picker returns.
     */
    private ProductChoicesHandler choicesHandler;

    /**
     * Arguments for adding a new product, read back under the same keys in onCreate.
     */
    public static Bundle getBundle(Product product, int productVariationId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        bundle.putInt(BUNDLE_PRODUCT_VARIATION, productVariationId);
        return bundle;
    }

    /**
     * Arguments for editing a product that is already in the cart.
     */
    public static Bundle getBundle(LocalShoppingCartProduct localShoppingCartProduct) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("shopping_cart_product", localShoppingCartProduct);
        return bundle;
    }

    /**
     * On a fresh start the cart product comes from the arguments, or a new one wraps the bare
     * product; on a restore both the cart product and the handler come from saved state, so
     * selections made in the picker survive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalShoppingCartProduct localShoppingCartProduct = null;
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                localShoppingCartProduct = getArguments().getParcelable("shopping_cart_product");
                if (localShoppingCartProduct == null) {
                    Product product = getArguments().getParcelable("product");
                    localShoppingCartProduct = new LocalShoppingCartProduct();
                    localShoppingCartProduct.setProduct(product);
                    productVariationId = getArguments().getInt(BUNDLE_PRODUCT_VARIATION);
                } else {
                    // The arguments bundle outlives recreation, so the original identifier is
                    // still there when the add button builds the result.
                    getArguments().putString(BUNDLE_INITIAL_IDENTIFIER, localShoppingCartProduct.getIdentifier());
                }
            }

        } else {
            localShoppingCartProduct = savedInstanceState.getParcelable("shopping_cart_product");
            choicesHandler = savedInstanceState.getParcelable("choices");
        }

        cartProduct = localShoppingCartProduct;
        // With no product there is nothing to show, so the activity is closed; onCreateView then
        // finds no product and returns the unbound layout.
        if (cartProduct == null || cartProduct.getProduct() == null) {
            getActivity().finish();
        } else {
            // A new product has no variation yet, so its handler is created later by
            // applyVariation; an edited product passes its existing choices so it opens with its
            // earlier selections.
            if (cartProduct.getProductVariation() != null && choicesHandler == null) {
                choicesHandler = new ProductChoicesHandler(cartProduct.getProductVariation().getMenuOptionals(),
                        cartProduct.getProduct().hasHalf(), cartProduct.getChoices());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_view, container, false);

        Product product = null;
        if (cartProduct != null) {
            product = cartProduct.getProduct();
        }
        if (product != null) {
            // The image is loaded only when the product has a path and the configuration allows
            // image downloads; otherwise its view is removed from the layout.
            if (product.getFilePath() != null && ConfigurationStore.shouldDownloadImagesConfiguration()) {
                topImage = (FPImageView) view.findViewById(R.id.topImage);
                topImage.loadUrl(product.getFilePath());
            } else {
                view.findViewById(R.id.topImage).setVisibility(View.GONE);
            }

            view.findViewById(R.id.addToCartButton).setOnClickListener(this);
            view.findViewById(R.id.minusButton).setOnClickListener(this);
            view.findViewById(R.id.plusButton).setOnClickListener(this);
            view.findViewById(R.id.productVariationsLine).setOnClickListener(this);

            quantityText = (FoodPandaTextView) view.findViewById(R.id.quantityTextView);
            totalPriceText = (FoodPandaTextView) view.findViewById(R.id.totalPriceTextView);

            // Binding runs after the quantity and price views are found, because updateQuantity
            // and updateTotalPrice skip their work while those fields are null.
            bindProduct(view);
            AdjustTrackingManager.trackDishView(product);
        }
        return view;
    }

    /**
     * Drops the image view reference, since the view hierarchy it belongs to is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        topImage = null;
    }

    /**
     * On a restore this binds again after the framework has restored view state, so texts and
     * option lines end up reflecting cartProduct and choicesHandler.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            bindProduct(getView());
        }
    }

    /**
     * Ignores null and the variation that is already set. Otherwise it clears the choices and the
     * cached toppings price, and builds a handler with no selections, because the old choices
     * belong to another variation's optionals.
     */
    private void applyVariation(ProductVariation productVariation) {
        if (productVariation != null && !productVariation.equals(cartProduct.getProductVariation())) {
            toppingsPrice = -1;
            cartProduct.updateChoices(null);
            cartProduct.setProductVariation(productVariation);

            choicesHandler = new ProductChoicesHandler(productVariation.getMenuOptionals(),
                    cartProduct.getProduct().hasHalf(), null);
        }
    }

    private void bindProduct(View view) {
        Product product = cartProduct.getProduct();

        if (view == null || product == null) {
            return;
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        if (TextUtils.isEmpty(product.getTitle())) {
            titleTextView.setVisibility(View.GONE);

        } else {
            titleTextView.setText(product.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        }

        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        if (TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setVisibility(View.GONE);
            view.findViewById(R.id.separatorTitleDescription).setVisibility(View.GONE);

        } else {
            descriptionTextView.setText(product.getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        }

        // With several variations the single price block is hidden, since the price depends on the
        // selection. With exactly one, it is applied if none is set yet and its price is shown.
        // With none, the whole variations area is hidden.
        if (product.getProductVariations() != null && product.getProductVariations().size() != 0) {
            if (product.getProductVariations().size() != 1) {
                view.findViewById(R.id.basicPriceLayout).setVisibility(View.GONE);

            } else {
                ProductVariation variation = (ProductVariation) product.getProductVariations().get(0);
                if (cartProduct.getProductVariation() == null) {
                    applyVariation(variation);
                }

                // The struck-through old price appears only when the price differs from a non-zero
                // undiscounted price; for example a price of 8 against 10 shows the old price
                // crossed out beside the discounted one.
                if (variation.getPrice() != variation.getPriceWithoutDiscount() && variation.getPriceWithoutDiscount() != 0) {
                    TextView originalPrice = ((TextView) view.findViewById(R.id.oldPriceTextView));
                    originalPrice.setVisibility(View.VISIBLE);
                    originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPrice.setText(variation.getPriceFormatted());
                }

                ((TextView) view.findViewById(R.id.currentPriceTextView)).setText(variation.getDiscountPriceFormatted());
            }

        } else {
            view.findViewById(R.id.productVariationsArea).setVisibility(View.GONE);
        }

        bindVariations(view);
    }

    /**
     * When no variation is set yet, it uses productVariationId if that is non-zero and found in
     * the product, and otherwise the first variation. It then binds the variation line before the
     * sections, because bindSections checks that line's visibility. onChoicesSelected also calls
     * it after a variation change.
     */
    private void bindVariations(View view) {
        Product product = cartProduct.getProduct();

        if (view == null || product.getProductVariations() == null || product.getProductVariations().size() <= 0) {
            return;
        }

        if (cartProduct.getProductVariation() == null) {
            ProductVariation productVariation = null;
            if (productVariationId != 0) {
                productVariation = ProductUtils.getVariationForId(product, productVariationId);
            }

            if (productVariation != null) {
                applyVariation(productVariation);
            } else {
                applyVariation((ProductVariation) product.getProductVariations().get(0));
            }
        }

        bindVariationLine(view);
        bindSections(view);
    }

    /**
     * The line is shown only for more than one variation, and then bindVariations has already
     * ensured a variation is set, so getProductVariation is not null here.
     */
    private void bindVariationLine(View view) {
        if (view == null) {
            return;
        }

        View variationLine = view.findViewById(R.id.productVariationsLine);

        int visibily = View.GONE;
        if (cartProduct.getProduct().getProductVariations().size() > 1) {
            view.findViewById(R.id.selectTextView).setVisibility(View.VISIBLE);
            CompoundButton title = (CompoundButton) variationLine.findViewById(R.id.optionalTitleTextView);
            title.setText(cartProduct.getProductVariation().getTitle());
            title.setChecked(true);

            TextView price = (TextView) variationLine.findViewById(R.id.optionalPriceTextView);
            price.setVisibility(View.VISIBLE);
            price.setText(cartProduct.getProductVariation().getDiscountPriceFormatted());
            visibily = View.VISIBLE;
        }
        variationLine.setVisibility(visibily);
    }

    /**
     * Flattens every option title across all choices into one comma-separated string; count puts a
     * separator only between items, so options Cheese and Ham in two choices give "Cheese, Ham". A
     * null or empty list gives "".
     */
    private String joinOptionTitles(ArrayList<CartChoice> cartOptions) {
        String titles = "";
        int count = 0;
        if (cartOptions != null) {
            for (CartChoice choice : cartOptions) {
                ArrayList<CartOption> cartChoices = choice.getCartOptions();
                if (cartChoices != null) {
                    for (CartOption item : cartChoices) {
                        if (count > 0) {
                            titles += ", ";
                        }
                        titles += item.getTitle();
                        count++;
                    }
                }
            }
        }
        return titles;
    }

    /**
     * The line's id is the section position and its tag is the choice type; bindChoiceLines and
     * onClick read both to recognise option lines and to find their position in the handler.
     */
    private View addOptionLine(ViewGroup container, int id, Object tag) {
        View optionLine = LayoutInflater.from(container.getContext()).inflate(R.layout.product_details_option_line,
                container, false);
        optionLine.setId(id);
        optionLine.setTag(tag);
        container.addView(optionLine);
        optionLine.setOnClickListener(this);
        return optionLine;
    }

    /**
     * With no selection it shows a hint, naming the only choice when there is exactly one, and
     * hides the price. With a selection it shows the joined titles and the toppings price for that
     * half.
     */
    private void bindOptionLine(View view, int position) {
        if (choicesHandler == null || view == null || cartProduct.getProduct() == null) {
            return;
        }
        FPCheckbox title = (FPCheckbox) view.findViewById(R.id.optionalTitleTextView);
        TextView price = (TextView) view.findViewById(R.id.optionalPriceTextView);
        int choiceType = choicesHandler.getTypeForPosition(position);

        ArrayList<CartChoice> cartOptions = choicesHandler.getSelectedChoicesForPosition(position);

        if (cartOptions == null || cartOptions.size() == 0) {
            ArrayList<Choice> choices = choicesHandler.getChoicesForPosition(position);
            title.setChecked(false);
            if (choices.size() == 1) {
                title.setCustomText(ProductChoicesHandler.getHintResourceForType(choiceType, true), choices.get(0).name);
            } else {
                title.setCustomText(ProductChoicesHandler.getHintResourceForType(choiceType, false));
            }
            price.setVisibility(View.GONE);

        } else {
            title.setText(joinOptionTitles(cartOptions));
            title.setChecked(true);
            String type = cartProduct.getProduct().getHalfType();
            boolean charge = true;
            String productOptionType = ProductChoicesHandler.getOptionType(choiceType);

            // A full option is priced without the product's half type. A right-half option passes
            // charge false, and every other type is charged with the product's half type.
            if (productOptionType.equals("full")) {
                type = null;
                charge = true;

            } else if (productOptionType.equals("right")) {
                charge = false;

            } else {
                charge = true;
            }
            price.setText(Utils.formatCurrency(ProductUtils.getToppingsPriceForHalf(cartOptions, type, charge)));
            price.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a choice type's string resource id to its container: additions go to the full options,
     * both first-half types go to the left column, both second-half types go to the right column,
     * and the variation type and any unknown type go to the mandatory group.
     */
    private ViewGroup findChoiceGroup(int type, View view) {
        ViewGroup group;
        switch (type) {
            case R.string.NEXTGEN_ADDITIONS: {
                group = (ViewGroup) view.findViewById(R.id.fullOptions);
                break;
            }
            case R.string.NEXTGEN_FIRST_HALF: {
                group = (ViewGroup) view.findViewById(R.id.leftChoices);
                break;
            }
            case R.string.NEXTGEN_FIRST_HALF_ADDITIONS: {
                group = (ViewGroup) view.findViewById(R.id.leftChoices);
                break;
            }
            case R.string.NEXTGEN_SECOND_HALF: {
                group = (ViewGroup) view.findViewById(R.id.rightChoices);
                break;
            }
            case R.string.NEXTGEN_SECOND_HALF_ADDITIONS: {
                group = (ViewGroup) view.findViewById(R.id.rightChoices);
                break;
            }
            case R.string.NEXTGEN_VARIATION: {
                group = (ViewGroup) view.findViewById(R.id.mandatoryFullChoices);
                break;
            }
            default: {
                group = (ViewGroup) view.findViewById(R.id.mandatoryFullChoices);
                break;
            }
        }
        return group;
    }

    /**
     * Walks the whole tree recursively and rebinds any view tagged with a choice type, using its
     * id as the position; this refreshes the lines without rebuilding them.
     */
    private void bindChoiceLines(View view) {
        if (view == null) {
            return;
        }

        Object tag = view.getTag();
        if (tag != null && ProductChoicesHandler.CHOICE_TYPES.contains(tag)) {
            bindOptionLine(view, view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                bindChoiceLines(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Returns false for a null container or one with no visible children.
     */
    private boolean hasVisibleChild(ViewGroup view) {
        if (view != null) {
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                if (view.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every container is emptied first so repeated binding does not duplicate lines. The position
     * then counts across all sections in iterator order, so each line's id matches the handler's
     * index; for example, a third section becomes id 2 whichever container it lands in.
     */
    private void bindSections(View view) {
        if (view == null || choicesHandler == null) {
            return;
        }
        Iterator<HandledChoice> choicesIterator = choicesHandler.getSectionsIterator();

        for (Integer type : ProductChoicesHandler.CHOICE_TYPES) {
            findChoiceGroup(type, view).removeAllViews();
        }
        int position = 0;
        while (choicesIterator.hasNext()) {
            HandledChoice handledChoice = choicesIterator.next();
            addOptionLine(findChoiceGroup(handledChoice.type, view), position, handledChoice.type);
            position++;
        }

        // A container and its wrapper are shown only when at least one line landed in them, so
        // products without halves or additions leave those blocks hidden.
        ViewGroup mandatoryFullChoices = (ViewGroup) view.findViewById(R.id.mandatoryFullChoices);
        boolean hasMandatory = false;
        if (hasVisibleChild(mandatoryFullChoices)) {
            mandatoryFullChoices.setVisibility(View.VISIBLE);
            hasMandatory = true;
        } else {
            mandatoryFullChoices.setVisibility(View.GONE);
        }

        ViewGroup mandatoryFullChoiceAndVariations = (ViewGroup) view.findViewById(R.id.mandatoryFullVariationAndChoices);
        // The select label may already have been made visible by bindVariationLine; here it is
        // hidden again only when there are no mandatory lines and nothing else in the wrapper is
        // visible.
        if (!hasMandatory && !hasVisibleChild(mandatoryFullChoiceAndVariations)) {
            mandatoryFullChoiceAndVariations.setVisibility(View.GONE);
            view.findViewById(R.id.selectTextView).setVisibility(View.GONE);
        } else {
            mandatoryFullChoiceAndVariations.setVisibility(View.VISIBLE);
            view.findViewById(R.id.selectTextView).setVisibility(View.VISIBLE);
        }

        ViewGroup leftChoices = (ViewGroup) view.findViewById(R.id.leftChoices);
        if (hasVisibleChild(leftChoices)) {
            leftChoices.setVisibility(View.VISIBLE);
            view.findViewById(R.id.leftHalfLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.leftHalfLayout).setVisibility(View.GONE);
        }

        ViewGroup rightChoices = (ViewGroup) view.findViewById(R.id.rightChoices);
        if (hasVisibleChild(rightChoices)) {
            rightChoices.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rightHalfLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rightHalfLayout).setVisibility(View.GONE);
        }

        ViewGroup fullOptions = (ViewGroup) view.findViewById(R.id.fullOptions);
        if (hasVisibleChild(fullOptions)) {
            fullOptions.setVisibility(View.VISIBLE);
            view.findViewById(R.id.fullOptionsLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.fullOptionsLayout).setVisibility(View.GONE);
        }

        // Lines are filled only after they exist, and then the quantity and price texts are
        // refreshed from the current state.
        bindChoiceLines(view);
        updateQuantity(cartProduct.getQuantity());
    }

    /**
     * Values below 1 are ignored, so pressing minus at quantity 1 leaves it at 1, but the total is
     * still recomputed. The number is formatted for the locale and put into the translated line,
     * and the text is coloured black from the number's first occurrence to the end of the line.
     */
    private void updateQuantity(int quantity) {
        if (quantity >= 1) {
            cartProduct.setQuantity(quantity);
            if (quantityText != null) {
                String value = NumberFormat.getNumberInstance().format(quantity);
                String line = TranslationUtils.getInstance().loadString(getActivity(), null, null,
                        R.string.NEXTGEN_QUANTITY, new Object[]{value});
                int index = line.indexOf(value);
                Spannable spannable = new SpannableString(line);
                if (index >= 0) {
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)), index, line.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                quantityText.setText(spannable);
            }
        }
        updateTotalPrice();
    }

    /**
     * The toppings price is computed only while the cache is negative, and callers reset it to -1
     * after choices change. The total is (variation price + toppings) × quantity, so 8.50 + 1.50
     * with quantity 3 gives 30.00. Nothing happens until the view and a variation exist.
     */
    private void updateTotalPrice() {
        ProductVariation variation = cartProduct.getProductVariation();
        if (totalPriceText != null && variation != null && cartProduct.getProduct() != null) {
            if (toppingsPrice < 0) {
                toppingsPrice = ProductUtils.getToppingsPrice(cartProduct.getChoices(),
                        cartProduct.getProduct().getHalfType());
            }

            double price = 0;
            price += variation.getPrice();
            price += toppingsPrice;
            price *= cartProduct.getQuantity();

            totalPriceText.setText(Utils.formatCurrency(price));
        }
    }

    /**
     * Uses the product's category name as the bar title, or an empty string when there is none.
     */
    @Override
    public String getTitle(Context context) {
        if (cartProduct != null && cartProduct.getProduct() != null
                && !TextUtils.isEmpty(cartProduct.getProduct().getProductCategoryName())) {
            return cartProduct.getProduct().getProductCategoryName();
        }
        return "";
    }

    /**
     * Both objects are saved so the restore path in onCreate can rebuild the screen without the
     * arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("shopping_cart_product", cartProduct);
        outState.putParcelable("choices", choicesHandler);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * The tag lookup keeps repeated taps from stacking a second picker. The starting page is one
     * past the section position, while showVariationPicker starts at page 0.
     */
    private void showChoicesPicker(int startingPosition) {
        final String TAG = "picker_tag";
        boolean picker = getChildFragmentManager().findFragmentByTag(TAG) != null;
        if (!picker) {
            showDialogFragment(ToppingPagerPickerFragment.getInstance(choicesHandler,
                    cartProduct.getProduct().getProductVariations(), cartProduct.getProductVariation(),
                    startingPosition + 1, getScreenName()), TAG, getChildFragmentManager());
        }
    }

    /**
     * The variation picker opens only when the product has more than one variation to choose from.
     */
    private void showVariationPicker() {
        final String TAG = "picker_tag";
        boolean picker = getChildFragmentManager().findFragmentByTag(TAG) != null;
        if (!picker) {
            Product product = cartProduct.getProduct();
            if (product != null && product.getProductVariations() != null && product.getProductVariations().size() > 1) {
                showDialogFragment(ToppingPagerPickerFragment.getInstance(choicesHandler,
                        cartProduct.getProduct().getProductVariations(), cartProduct.getProductVariation(),
                        0, getScreenName()), TAG, getChildFragmentManager());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.productVariationsLine:
                showVariationPicker();
                break;
            case R.id.minusButton: {
                // A drop to 0 is rejected inside updateQuantity.
                updateQuantity(cartProduct.getQuantity() - 1);
                break;
            }
            case R.id.plusButton: {
                // The quantity is capped at 20; further presses are ignored.
                if (cartProduct.getQuantity() < 20) {
                    updateQuantity(cartProduct.getQuantity() + 1);
                }
                break;
            }
            case R.id.addToCartButton: {
                // A non-negative result is treated as the position of a section that still needs a
                // selection, so the picker opens there instead of returning.
                int pos = ProductChoicesHandler.mustAddMoreItems(choicesHandler);
                if (pos >= 0) {
                    showChoicesPicker(pos);
                    Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_MANDATORY_CHOICES);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, cartProduct);

                    // The identifier is added only when the screen was opened to edit an existing
                    // cart product.
                    if (getArguments() != null && getArguments().containsKey(BUNDLE_INITIAL_IDENTIFIER)) {
                        intent.putExtra(BUNDLE_INITIAL_IDENTIFIER, getArguments().getString(BUNDLE_INITIAL_IDENTIFIER));
                    }
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                break;
            }
            default: {
                // Option lines have ids that are section positions rather than layout ids, so they
                // reach this branch; the tag confirms the view is an option line before its id is
                // used as the position.
                if (view.getTag() != null && ProductChoicesHandler.CHOICE_TYPES.contains(view.getTag())) {
                    showChoicesPicker(view.getId());
                }
                break;
            }
        }
    }

    /**
     * If the variation is unchanged, only the lines are rebound. If it changed, the variation is
     * set directly rather than through applyVariation, which keeps the handler returned by the
     * picker, and the sections are rebuilt. In both cases the merged choices replace the cart
     * product's choices, and the cached toppings price is reset.
     */
    @Override
    public void onChoicesSelected(ProductChoicesHandler choicesHandler, ProductVariation productVariation) {
        this.choicesHandler = choicesHandler;
        if (productVariation.equals(cartProduct.getProductVariation())) {
            bindChoiceLines(getView());

        } else {
            cartProduct.setProductVariation(productVariation);
            bindVariations(getView());
        }
        cartProduct.updateChoices(ProductChoicesHandler.mergeCartChoices(this.choicesHandler));
        toppingsPrice = -1;
        // The price is refreshed only while the fragment is attached, since updateQuantity reads
        // resources and the activity.
        if (isAdded()) {
            updateQuantity(cartProduct.getQuantity());
        }
    }
}
