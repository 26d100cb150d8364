/*
 * Holds one shared checkout cart for a single vendor. It tracks the cart lines, per-product
 * quantity and price sums, a running total cost, the delivery mode, payment, voucher, address and
 * group-order data, and turns all of it into JSON and Android parcels. The static methods manage
 * the shared instance, and initWithVendor replaces it with a fresh cart only when the vendor
 * changes, so callers set the vendor before adding items. Every quantity change, whether from
 * addToCart, updateCartProduct, removeProduct or addAllFromReorder, goes through
 * applyProductQuantity, which keeps the list, both per-product maps and totalCost in step and
 * reports each change to tracking. toJson builds the order payload from the current state, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.ParcelableUtils;
import com.global.foodpanda.android.utils.ProductUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart implements Parcelable {

    public static final String DELIVERY_TYPE = "delivery";
    public static final String PICKUP_TYPE = "pickup";
    public static final Creator<ShoppingCart> CREATOR = new Creator<ShoppingCart>() {
        @Override
        public ShoppingCart createFromParcel(Parcel source) {
            return new ShoppingCart(source);
        }

        @Override
        public ShoppingCart[] newArray(int size) {
            return new ShoppingCart[size];
        }
    };
    /**
     * Static, so every cart shares it. It is replaced when initWithVendor creates a new cart and
     * also whenever a cart is read from a Parcel.
     */
    public static String mCartHash = "";
    /**
     * The cart returned by getInstance. It is null until initWithVendor or setInstance runs, and
     * again after clearInstance, so callers must null-check it.
     */
    private static ShoppingCart currentInstance;
    private Vendor currentVendor;
    /**
     * Stays null until the first accepted addToCart or a parcel read, which is why the methods
     * that walk it check for null first.
     */
    private ArrayList<LocalShoppingCartProduct> shoppingCartProducts;
    /**
     * Sums quantities over every cart line with the same product id, so several variations of one
     * product add up under one key. It is changed only by deltas in applyProductQuantity.
     */
    private SparseArrayCompat<Integer> quantitiesByProductId = new SparseArrayCompat<>();
    // Map to keep the Product -> double (price in the cart) relation.
    private SparseArrayCompat<Double> pricesByProductId = new SparseArrayCompat<>();
    /**
     * A running sum of price deltas that is never recomputed from the list, so it stays correct
     * only while every quantity change goes through applyProductQuantity.
     */
    private double totalCost;
    private String deliveryType = DELIVERY_TYPE;
    private PaymentType selectedPayment;
    private Voucher voucher;
    /**
     * -1 means no change amount has been set, and toJson sends change_for only when this is 0 or
     * more.
     */
    private double changeFor = -1;
    private Area area;
    private Address userAddress;
    /**
     * Reorder entries that were unavailable or whose variation was not found in the given menus.
     */
    private ArrayList<VendorCartProductResult> invalidProducts = new ArrayList<>();
    private String additionalComment = null;
    private String cardTypeUsed;
    private boolean replacementSelected;
    private String outDatedOrderCode;
    private GroupOrder groupOrder;
    private GroupOrderShoppingCartWrapper groupShoppingCartWrapper;
    private HashMap<String, String> userData;

    /**
     * Private, so a new cart comes only from initWithVendor or from the Parcel constructor.
     */
    private ShoppingCart() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The payment is read at two
     * positions because it is written at two positions, and dropping either one would shift every
     * field after it.
     */
    public ShoppingCart(Parcel in) {
        currentVendor = in.readParcelable(Vendor.class.getClassLoader());
        shoppingCartProducts = in.readArrayList(LocalShoppingCartProduct.class.getClassLoader());
        quantitiesByProductId = ParcelableUtils.readSparseArray(in, Integer.class.getClassLoader());
        pricesByProductId = ParcelableUtils.readSparseArray(in, Double.class.getClassLoader());
        totalCost = in.readDouble();
        deliveryType = in.readString();
        selectedPayment = in.readParcelable(PaymentType.class.getClassLoader());
        voucher = in.readParcelable(Voucher.class.getClassLoader());
        invalidProducts = in.readArrayList(VendorCartProductResult.class.getClassLoader());
        area = in.readParcelable(Area.class.getClassLoader());
        userAddress = in.readParcelable(Address.class.getClassLoader());
        selectedPayment = in.readParcelable(PaymentType.class.getClassLoader());
        // Reading any cart from a parcel overwrites the static hash shared by all carts.
        mCartHash = in.readString();
        cardTypeUsed = in.readString();
        changeFor = in.readDouble();
        replacementSelected = in.readByte() == 1 ? true : false;
        outDatedOrderCode = in.readString();
        additionalComment = in.readString();
        groupOrder = in.readParcelable(GroupOrder.class.getClassLoader());
        groupShoppingCartWrapper = in.readParcelable(GroupOrderShoppingCartWrapper.class.getClassLoader());
        userData = (HashMap<String, String>) in.readSerializable();
    }

    public static ShoppingCart getInstance() {
        return currentInstance;
    }

    public static void setInstance(ShoppingCart cart) {
        ShoppingCart.currentInstance = cart;
    }

    /**
     * A null vendor is ignored. A new cart, with a hash derived from the current time in
     * milliseconds, is made only when there is no cart, the cart has no vendor, or the vendor id
     * differs. The same vendor keeps the existing cart and its items.
     */
    public static void initWithVendor(Vendor vendor) {
        if (vendor != null) {
            if (currentInstance == null || (currentInstance.getCurrentVendor() == null)
                    || currentInstance.getCurrentVendor().id != vendor.id) {
                mCartHash = Utils.encryptMD5("" + new Date().getTime());
                currentInstance = new ShoppingCart();
                currentInstance.setCurrentVendor(vendor);
            }
        }
    }

    public static void clearInstance() {
        currentInstance = null;
    }

    /**
     * Wraps the code in a one-element "vouchers" array on the given object and returns that same
     * object. A null or empty code leaves it untouched.
     */
    public static JSONObject addVoucher(JSONObject entireOrderObject, String voucherCode) {
        JSONArray vouchers = new JSONArray();
        if (voucherCode != null && voucherCode.length() > 0) {
            vouchers.put(voucherCode);
            try {
                entireOrderObject.put("vouchers", vouchers);
            } catch (JSONException ignored) {
            }
        }
        return entireOrderObject;
    }

    public Vendor getCurrentVendor() {
        return currentVendor;
    }

    /**
     * Also chooses the delivery type: delivery only when the vendor's metadata reports delivery as
     * available, and pickup when it does not or when the vendor or its metadata is null. Any type
     * chosen earlier is overwritten.
     */
    public void setCurrentVendor(Vendor currentVendor) {
        this.currentVendor = currentVendor;
        if (this.currentVendor != null && this.currentVendor.getMetaData() != null) {
            if (this.currentVendor.getMetaData().isDeliveryAvailable()) {
                setDeliveryDelivering();
            } else {
                setDeliveryPickup();
            }
        } else {
            setDeliveryPickup();
        }
    }

    public boolean isReplacementSelected() {
        return replacementSelected;
    }

    public void setReplacementSelected(boolean replacementSelected) {
        this.replacementSelected = replacementSelected;
    }

    public String getAdditionalComment() {
        return additionalComment;
    }

    public void setAdditionalComment(String additionalComment) {
        this.additionalComment = additionalComment;
    }

    public PaymentType getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(PaymentType selectedPayment) {
        this.selectedPayment = selectedPayment;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public ArrayList<LocalShoppingCartProduct> getShoppingCartProducts() {
        return shoppingCartProducts;
    }

    public GroupOrderShoppingCartWrapper getGroupShoppingCartWrapper() {
        return groupShoppingCartWrapper;
    }

    public void setGroupShoppingCartWrapper(GroupOrderShoppingCartWrapper wrapper) {
        groupShoppingCartWrapper = wrapper;
    }

    /**
     * Only the first vendor cart in the response is read, so the response must hold at least one.
     * Entries that are null or have a variation id of 0 or less are skipped. Available entries
     * found in the menus go through addToCart and merge with equal lines, and all others go to
     * invalidProducts.
     */
    public void addAllFromReorder(ShoppingCartResponse shoppingCartResponse, ArrayList<Menu> menus) {
        if (shoppingCartResponse != null) {
            for (VendorCartProductResult vendorCartProductResult : shoppingCartResponse.results.get(0).products) {
                if (vendorCartProductResult != null && vendorCartProductResult.getProductVariationId() > 0) {
                    if (vendorCartProductResult.isAvailable()) {
                        Product product = ProductUtils.getProductWithVariationId(vendorCartProductResult.getProductVariationId(),
                                menus);
                        if (product != null) {
                            addToCart(new LocalShoppingCartProduct(product, vendorCartProductResult));
                        } else {
                            invalidProducts.add(vendorCartProductResult);
                        }
                    } else {
                        invalidProducts.add(vendorCartProductResult);
                    }
                }
            }
        }
    }

    /**
     * Returns false, changing nothing, when the product or variation is missing or the quantity is
     * 0 or less. A line equal to an existing one is merged by summing quantities, and the sum is
     * capped at 20 in applyProductQuantity, so 15 in the cart plus 8 added gives 20, not 23.
     */
    public boolean addToCart(LocalShoppingCartProduct product) {
        if (product.getProduct() != null
                && product.getProductVariation() != null
                && product.getQuantity() > 0) {
            if (shoppingCartProducts == null) {
                shoppingCartProducts = new ArrayList<>();
            }
            if (shoppingCartProducts.size() == 0) {
                // Fires whenever the list is empty before this add, including after every item has
                // been removed.
                TrackingMaster.trackOnOrderStarted();
            }
            LocalShoppingCartProduct existingProduct = null;
            for (LocalShoppingCartProduct p : shoppingCartProducts) {
                if (p.equals(product)) {
                    existingProduct = p;
                    break;
                }
            }
            if (existingProduct == null) { // Creates a new product in the cart
                applyProductQuantity(product, product.getQuantity());
            } else { // Updates the existing product
                applyProductQuantity(existingProduct, product.getQuantity() + existingProduct.getQuantity());
            }
            return true;
        }
        return false;
    }

    /**
     * Sets one line to newQuantity and applies the change as deltas to the list, both maps and
     * totalCost. Null lines and 0-to-0 changes are ignored. For example, a line costing 20.0 at
     * quantity 2 that moves to quantity 5 and then costs 50.0 gets a unit price of 10.0, a price
     * delta of 30.0 and a quantity delta of 3, which are sent to tracking and added to the sums.
     */
    private void applyProductQuantity(LocalShoppingCartProduct product, int newQuantity) {
        if (product != null && (product.getQuantity() != 0 || newQuantity != 0)) {
            // Quantity per cart product is capped at 20
            if (newQuantity > 20) {
                newQuantity = 20;
            }
            int quantity;
            boolean exists = shoppingCartProducts.contains(product);
            int productId = product.getProduct().getId();
            int oldQuantity = product.getQuantity();
            // This must be read before setQuantity, because the old line cost feeds both the unit
            // price and the price delta.
            double priceDelta = ProductUtils.getCostForLocalShoppingPr(product);
            if (exists) {
                if (newQuantity == 0) {
                    // The line leaves the list here but is still processed below, so the maps and
                    // the total drop by its full cost.
                    shoppingCartProducts.remove(product);
                }
                product.setQuantity(newQuantity);
                //Tracking
                double unitPrice;
                // A listed line at quantity 0 has no old cost to divide, so the new cost is used
                // instead. newQuantity cannot be 0 here because the guard above rejects 0 to 0.
                if (oldQuantity == 0) {
                    unitPrice = ProductUtils.getCostForLocalShoppingPr(product) / newQuantity;
                } else {
                    unitPrice = priceDelta / oldQuantity;
                }
                priceDelta = ProductUtils.getCostForLocalShoppingPr(product) - priceDelta;
                quantity = newQuantity - oldQuantity;
                if (oldQuantity > newQuantity) {
                    // currentVendor must be set whenever quantities change, because both tracking
                    // calls read its id.
                    TrackingMaster.trackRemovedFromCart(currentVendor.id, unitPrice,
                            product.getProductVariation().getId(), oldQuantity - newQuantity);
                } else if (newQuantity > oldQuantity) {
                    TrackingMaster.trackUpdateShoppingCart(currentVendor.id, unitPrice,
                            product.getProductVariation().getId(), product.getProduct().getTitle(), newQuantity - oldQuantity);
                }
            } else {
                product.setQuantity(newQuantity);
                // A new line set to 0 adds nothing to the sums and is not put in the list.
                priceDelta = newQuantity > 0 ? ProductUtils.getCostForLocalShoppingPr(product) : 0;
                if (newQuantity > 0) {
                    shoppingCartProducts.add(product);
                    TrackingMaster.trackUpdateShoppingCart(currentVendor.id,
                            ProductUtils.getCostForLocalShoppingPr(product) / newQuantity,
                            product.getProductVariation().getId(), product.getProduct().getTitle(), newQuantity);
                }
                quantity = newQuantity;
            }
            // Keyed by product id, not by variation or line, so lines of one product accumulate
            // under one entry.
            quantitiesByProductId.put(productId, quantitiesByProductId.get(productId, 0) + quantity);
            pricesByProductId.put(productId, pricesByProductId.get(productId, 0d) + priceDelta);
            totalCost += priceDelta;
        }
    }

    /**
     * A linear scan that returns the first line whose identifier equals the argument, or null when
     * the list is null or nothing matches.
     */
    public LocalShoppingCartProduct getCartProductWithIdentifier(String productIdentifier) {
        if (shoppingCartProducts != null) {
            for (final LocalShoppingCartProduct shoppingCartProduct : shoppingCartProducts) {
                if (shoppingCartProduct.getIdentifier().equals(productIdentifier)) {
                    return shoppingCartProduct;
                }
            }
        }
        return null;
    }

    /**
     * Sets the quantity to 0, but the line leaves the list only if it is in it. The method returns
     * true for any non-null argument.
     */
    public boolean removeProduct(LocalShoppingCartProduct cartProduct) {
        if (cartProduct != null) {
            applyProductQuantity(cartProduct, 0);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns false when the list is null or no line has this identifier, and otherwise delegates.
     */
    public boolean updateCartProduct(String identifier, int newQuantity) {
        return shoppingCartProducts != null && updateCartProduct(getCartProductWithIdentifier(identifier), newQuantity);
    }

    /**
     * A quantity of 0 removes the line and one above 20 is capped. The method returns true for any
     * non-null line.
     */
    public boolean updateCartProduct(LocalShoppingCartProduct product, int newQuantity) {
        if (product != null) {
            applyProductQuantity(product, newQuantity);
            return true;
        } else
            return false;
    }

    /**
     * Removes only the first invalid entry whose identifier matches, and returns false when none
     * does.
     */
    public boolean removeInvalidProduct(String cartProductIdentifier) {
        if (invalidProducts != null) {
            VendorCartProductResult productToRemove = null;
            for (VendorCartProductResult product : invalidProducts) {
                if (product.getProductIdentifier().equals(cartProductIdentifier)) {
                    productToRemove = product;
                    break;
                }
            }
            if (productToRemove != null) {
                invalidProducts.remove(productToRemove);
                return true;
            }
        }
        return false;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public Address getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(Address userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * Returns the quantity summed over all lines of this product, or 0 for null or for a product
     * not in the cart.
     */
    public int getQuantityForProduct(Product product) {
        return product != null ? quantitiesByProductId.get(product.getId(), 0) : 0;
    }

    public double getPriceForProduct(Product product) {
        return product != null ? pricesByProductId.get(product.getId(), 0d) : 0;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryDelivering() {
        if (!DELIVERY_TYPE.equals(deliveryType)) {
            deliveryType = DELIVERY_TYPE;
        }
    }

    public void setDeliveryPickup() {
        if (!PICKUP_TYPE.equals(deliveryType)) {
            deliveryType = PICKUP_TYPE;
        }
    }

    /**
     * Clears both fields together, so isCartEmpty and toJson then consider only the local lines.
     */
    public void clearGroupOrder() {
        groupOrder = null;
        groupShoppingCartWrapper = null;
    }

    public GroupOrder getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(GroupOrder groupOrder) {
        this.groupOrder = groupOrder;
    }

    public double getTotalCost() {
        return totalCost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly, including the
     * payment written at two positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(currentVendor, flags);
        dest.writeList(shoppingCartProducts);
        ParcelableUtils.writeSparseArray(dest, quantitiesByProductId);
        ParcelableUtils.writeSparseArray(dest, pricesByProductId);
        dest.writeDouble(totalCost);
        dest.writeString(deliveryType);
        dest.writeParcelable(selectedPayment, flags);
        dest.writeParcelable(voucher, flags);
        dest.writeList(invalidProducts);
        dest.writeParcelable(area, flags);
        dest.writeParcelable(userAddress, flags);
        dest.writeParcelable(selectedPayment, flags);
        dest.writeString(mCartHash);
        dest.writeString(cardTypeUsed);
        dest.writeDouble(changeFor);
        dest.writeByte((byte) (replacementSelected ? 1 : 0));
        dest.writeString(outDatedOrderCode);
        dest.writeString(additionalComment);
        dest.writeParcelable(groupOrder, flags);
        dest.writeParcelable(groupShoppingCartWrapper, flags);
        dest.writeSerializable(userData);
    }

    /**
     * Returns an empty object unless the vendor and area are set and either the local list or the
     * group wrapper exists. Local lines, each tagged with vendor_id, come first in "products",
     * followed by the group cart items. JSON errors are swallowed, and a failure in the inner
     * block can leave the payload without "products" while keeping location and expedition type.
     */
    public JSONObject toJson() {
        JSONObject entireOrderObject = new JSONObject();
        if (currentVendor != null && area != null && (shoppingCartProducts != null || groupShoppingCartWrapper != null)) {
            try {
                entireOrderObject.put("location", area.toJson());
                entireOrderObject.put("expedition_type", deliveryType);

                if ((selectedPayment != null) && selectedPayment.hasNeedForChange() && changeFor >= 0) {
                    entireOrderObject.put("change_for", Utils.formatCurrency(changeFor));
                }

                JSONArray orderingItems = new JSONArray();

                if (shoppingCartProducts != null && !shoppingCartProducts.isEmpty()) {
                    for (LocalShoppingCartProduct product : shoppingCartProducts) {
                        JSONObject productObject = product.toJson();
                        productObject.put("vendor_id", currentVendor.id);
                        orderingItems.put(productObject);
                    }
                }

                if (groupShoppingCartWrapper != null && groupShoppingCartWrapper.getGroupShoppingCartProducts() != null
                        && !groupShoppingCartWrapper.getGroupShoppingCartProducts().isEmpty()) {
                    for (GroupOrderShoppingCart groupOrderShoppingCart : groupShoppingCartWrapper.getGroupShoppingCartProducts()) {
                        orderingItems.put(groupOrderShoppingCart.toJson());
                    }
                }
                if (groupShoppingCartWrapper != null) {
                    entireOrderObject.put("group_order_version", groupShoppingCartWrapper.getVersion());
                }

                if (voucher != null && voucher.getCode() != null && voucher.getCode().length() > 0) {
                    entireOrderObject = addVoucher(entireOrderObject, voucher.getCode());
                }

                try {
                    if (selectedPayment != null) {
                        entireOrderObject.put("payment_type_id", selectedPayment.getId());
                    }
                    if (currentVendor.getWebParams() != null && !currentVendor.getWebParams().isEmpty()) {
                        entireOrderObject.put("integration_info", new JSONObject(currentVendor.getWebParams()));
                    }
                    entireOrderObject.put("products", orderingItems);
                } catch (JSONException ignored) {

                }

            } catch (JSONException ignored) {
            }
        }

        return entireOrderObject;
    }

    /**
     * Adds a "products" array only when the list exists, and otherwise returns an empty object.
     * currentVendor must be set whenever lines are present.
     */
    public JSONObject getProductsToJson() {
        JSONObject productsObject = new JSONObject();
        ArrayList<LocalShoppingCartProduct> shoppingProducts = shoppingCartProducts;

        try {
            if (shoppingProducts != null) {
                JSONArray products = new JSONArray();
                for (LocalShoppingCartProduct product : shoppingCartProducts) {
                    JSONObject productObject = product.toJson();
                    productObject.put("vendor_id", currentVendor.id);
                    products.put(productObject);
                }
                productsObject.put("products", products);
            }
        } catch (JSONException ignored) {
        }

        return productsObject;
    }

    public ArrayList<VendorCartProductResult> getInvalidShoppingCartProducts() {
        return invalidProducts;
    }

    public String getCardTypeUsed() {
        return cardTypeUsed;
    }

    public void setCardTypeUsed(final String cardTypeUsed) {
        this.cardTypeUsed = cardTypeUsed;
    }

    public double getChangeFor() {
        return changeFor;
    }

    public void setChangeFor(double changeFor) {
        this.changeFor = changeFor;
    }

    public String getOutDatedOrderCode() {
        return outDatedOrderCode;
    }

    public void setOutDatedOrderCode(String outDatedOrderCode) {
        this.outDatedOrderCode = outDatedOrderCode;
    }

    /**
     * True only when the local list and the group wrapper are both null or empty.
     */
    public boolean isCartEmpty() {
        return (shoppingCartProducts == null || shoppingCartProducts.isEmpty())
                && (groupShoppingCartWrapper == null || groupShoppingCartWrapper.isEmpty());
    }

    /**
     * A map filled by Gson can hold Double values despite its Integer type, so each value is read
     * as Object and truncated to int, turning 3.0 into 3. Putting to an existing key only replaces
     * the value, so the index loop over a fixed size stays valid.
     */
    public void fixGsonQuantities() {
        if (quantitiesByProductId != null) {
            int size = quantitiesByProductId.size();
            for (int i = 0; i < size; ++i) {
                int key = quantitiesByProductId.keyAt(i);
                Object value = quantitiesByProductId.get(key);
                int newValue = value instanceof Double ? ((Double) value).intValue() : (Integer) value;
                quantitiesByProductId.put(key, newValue);
            }
        }
    }

    public HashMap<String, String> getUserData() {
        return userData;
    }

    public void setUserData(HashMap<String, String> userData) {
        this.userData = userData;
    }
}
