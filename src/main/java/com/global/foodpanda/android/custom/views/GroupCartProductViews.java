/*
 * Shows a cart as one row per group-order participant inside a vertical LinearLayout. sortProducts
 * merges cart items that share a group user code into one item with joined display text and a
 * combined price. addProductsToBasketView then reuses, inflates or removes child rows to match
 * that map. Each row keeps its holder as its view tag, and the delete button's tag carries the
 * identifier that onClick passes to the listener's removeUser. Set successScreen and hideDelete
 * before sortProducts, since both are read while rows are built.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.CartProductsViewInterface;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupCartProductViews extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Caches a row's child views, found once by id, so rebinding does not search the row again.
	 */
	static class GroupProductHolder {
		String productIdentifier;
		View separatorView;
		View deleteView;
		TextView userNameView;
		FoodPandaTextView productListView;
		TextView priceView;
	}

	/**
	 * Adds the product the row currently shows. Only rows tagged with this subtype are reused or
	 * removed on rebuild.
	 */
	static class GroupProductTag extends GroupProductHolder {
		VendorCartProductResult product;
	}

	private CartProductsViewInterface listener;
	private boolean successScreen;
	private boolean hideDelete;

	public GroupCartProductViews(Context context) {
		super(context);
	}

	public GroupCartProductViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupCartProductViews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GroupCartProductViews(Context context, AttributeSet attrs,
	                             int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setListener(CartProductsViewInterface listener) {
		this.listener = listener;
	}

	public void setIsSuccessScreen(boolean isSuccessScreen) {
		this.successScreen = isSuccessScreen;
	}

	public void setHideDelete(boolean hideDelete) {
		this.hideDelete = hideDelete;
	}

	private void bindProductRow(GroupProductTag holder) {
		final VendorCartProductResult product = holder.product;

		final String sharedUserName = product.getGroupUserName();
		if (!TextUtils.isEmpty(sharedUserName)) {
			holder.userNameView.setText(sharedUserName);
			holder.userNameView.setVisibility(VISIBLE);
		} else {
			holder.userNameView.setVisibility(GONE);
		}

		final String productsInfo = product.getDisplayMsg();
		// The product list is hidden whenever hideDelete is set, even if text exists.
		if (!TextUtils.isEmpty(productsInfo) && !hideDelete) {
			holder.productListView.setText(productsInfo);
			holder.productListView.setVisibility(VISIBLE);
		} else {
			holder.productListView.setVisibility(GONE);
		}

		if (!successScreen && !hideDelete) {
			holder.deleteView.setVisibility(VISIBLE);
		} else {
			holder.deleteView.setVisibility(GONE);
		}
	}

	private void initViewHolder(GroupProductHolder holder, View view, String productIdentifier) {
		holder.productIdentifier = productIdentifier;
		holder.deleteView = view.findViewById(R.id.deleteProduct);
		holder.userNameView = (TextView) view.findViewById(R.id.userName);
		holder.productListView = (FoodPandaTextView) view.findViewById(R.id.productList);
		holder.priceView = (TextView) view.findViewById(R.id.productPrice);
		holder.separatorView = view.findViewById(R.id.separator);
	}

	/**
	 * Items are keyed by group user code, and the first item for a code becomes the merged entry,
	 * so that object itself is changed. Example: A and B share code u1 at prices 5 and 3, giving
	 * one entry for A with both texts and a total of 8. Items without a code are dropped except on
	 * the success screen, where they merge under the key owner, named with the
	 * NEXTGEN_GROUP_ORDER_YOU string. Returns whether any row resulted.
	 */
	public boolean sortProducts(List<VendorCartProductResult> shoppingCartProducts) {
		Map<String, VendorCartProductResult> products = new ArrayMap<>();
		if (shoppingCartProducts != null) {
			for (VendorCartProductResult shoppingCartProduct : shoppingCartProducts) {
				if (shoppingCartProduct.getGroupUserCode() != null) {
					if (products.containsKey(shoppingCartProduct.getGroupUserCode())) {
						VendorCartProductResult tempShoppingCartProduct = products.get(shoppingCartProduct.getGroupUserCode());
						tempShoppingCartProduct.appendDisplayMsg(shoppingCartProduct.toString());
						tempShoppingCartProduct.addTotalPrice(shoppingCartProduct.getTotalPrice());
					} else {
						shoppingCartProduct.setDisplayMsg(shoppingCartProduct.toString());
						products.put(shoppingCartProduct.getGroupUserCode(), shoppingCartProduct);
					}
				} else {
					if (successScreen) {
						if (products.containsKey("owner")) {
							VendorCartProductResult tempShoppingCartProduct = products.get("owner");
							tempShoppingCartProduct.appendDisplayMsg(shoppingCartProduct.toString());
							tempShoppingCartProduct.addTotalPrice(shoppingCartProduct.getTotalPrice());
						} else {
							shoppingCartProduct.setDisplayMsg(shoppingCartProduct.toString());
							shoppingCartProduct.setGroupUserName(TranslationUtils.getInstance().loadString(FoodpandaApplication.getAppContext(), null, null, R.string.NEXTGEN_GROUP_ORDER_YOU));
							products.put("owner", shoppingCartProduct);
						}
					}
				}
			}
		}
		addProductsToBasketView(products);
		return products.size() > 0;
	}

	/**
	 * A row's view id is derived from its product identifier, so a later call with the same
	 * identifier finds and rebinds that row. A child with that id but no GroupProductTag is
	 * removed and replaced by a new row.
	 */
	public void addProductsToBasketView(Map<String, VendorCartProductResult> data) {
		List<Integer> ids = new ArrayList<>();
		if (data != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			for (Map.Entry<String, VendorCartProductResult> entry : data.entrySet()) {
				VendorCartProductResult product = entry.getValue();
				String productIdentifier = product.getProductIdentifier();
				int id = Utils.generateLocalViewId(productIdentifier);
				ids.add(id);

				GroupProductTag holder;
				View view = findViewById(id);
				if (view != null && view.getTag() instanceof GroupProductTag) {
					holder = (GroupProductTag) view.getTag();
					holder.productIdentifier = productIdentifier;
					holder.product = product;
				} else {
					if (view != null) {
						removeView(view);
					}
					view = inflater.inflate(R.layout.new_shopping_cart_group_product, this, false);
					holder = new GroupProductTag();
					initViewHolder(holder, view, productIdentifier);
					holder.product = product;
					view.setTag(holder);
					view.setId(id);
				}

				bindProductRow(holder);
				holder.priceView.setText(Utils.formatCurrency(product.getTotalPrice()));
				holder.separatorView.setVisibility(VISIBLE);

				holder.deleteView.setOnClickListener(this);
				// The tag is replaced with the identifier string, which onClick casts back to
				// String.
				holder.deleteView.setTag(productIdentifier);

				// Reused rows already have a parent, so only newly inflated rows are added.
				if (view.getParent() == null)
				{
					addView(view);
				}
			}
		}
		// Stale rows are gathered first and removed afterwards, because removing by index during
		// the loop would shift later children. Children without a GroupProductTag are never
		// removed here.
		int childCount = getChildCount();
		ArrayList<View> _childrenToRemove = new ArrayList<>();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view != null && !ids.contains(view.getId()) && view.getTag() instanceof GroupProductTag) {
				_childrenToRemove.add(view);
			}
		}

		if (_childrenToRemove.size() > 0) {
			for (View viewToRemove : _childrenToRemove) {
				ViewGroup parent = (ViewGroup) viewToRemove.getParent();
				if (parent != null) {
					try {
						parent.removeView(viewToRemove);
					} catch (Exception e) {
					}
				}
			}
		}

		// Every row's separator was made visible above; only the last child, when it is a row, has
		// it hidden.
		if (getChildCount() > 0) {
			View lastChild = getChildAt(getChildCount() - 1);
			if (lastChild.getTag() instanceof GroupProductHolder) {
				((GroupProductHolder) lastChild.getTag()).separatorView.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only clicks from a view with the deleteProduct id are acted on, and nothing happens when
		// ShoppingCart has no instance.
		if (ShoppingCart.getInstance() != null && view.getId() == R.id.deleteProduct) {
			final String productIdentifier = (String) view.getTag();
			if (listener != null) {
				listener.removeUser(productIdentifier);
			}
		}
	}
}
