/*
 * Shows the user's stored recurring cards as a radio-style list, lets them pick one and optionally
 * type a CVC, then pays with that card through an Adyen pay request. Each row's tag is its card
 * object and its check box's tag is the row's generated id, so click and check callbacks can get
 * from a box back to its row and card. A long press arms one card for deletion in
 * pendingDeleteCard, and the next tap on that card's box sends a delete request whose success is
 * handled in onResponse. Clicks are ignored while a forced-loading request is running.
 */
package com.global.foodpanda.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.CardFormView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.payment.CreditCard;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.AdyenDeleteCardRequest;
import com.global.foodpanda.android.net.requests.AdyenPayRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.payment.AdyenPaymentEncrypter;
import com.global.foodpanda.android.utils.payment.EncrypterException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SavedCreditCardsFragment extends PaymentFragment
		implements View.OnClickListener, View.OnLongClickListener, CheckableImageView.OnCheckedChangeListener,
		VolleyListener<Void>{

	private ViewGroup cardsContainer;
	/**
	 * Cards passed in through the arguments; deletions remove entries here so the list and the
	 * rows stay in step.
	 */
	private ArrayList<RecurringCreditCard> savedCards;
	/**
	 * Card whose row is checked, restored across recreation through onSaveInstanceState.
	 */
	private RecurringCreditCard selectedCard;
	/**
	 * Card armed by a long press; cleared by resetPendingDelete on any other click, or in
	 * onResponse once its delete succeeds.
	 */
	private RecurringCreditCard pendingDeleteCard;

	public static SavedCreditCardsFragment getInstance(ArrayList<RecurringCreditCard> creditCards, double cost,
			String order){
		SavedCreditCardsFragment fragment = new SavedCreditCardsFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("recurring_cards", creditCards);
		args.putDouble("cost", cost);
		args.putString("order", order);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null){
			// A restored selection takes precedence over the default chosen below.
			selectedCard = savedInstanceState.getParcelable("selectedCard");
		}

		if (getArguments() != null){
			savedCards = getArguments().getParcelableArrayList("recurring_cards");
			if (savedCards != null && selectedCard == null && savedCards.size() > 0){
				// The default is the last card, e.g. with three cards the one at index 2.
				selectedCard = savedCards.get(savedCards.size() - 1);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.saved_credit_cards_fragment, container, false);

		cardsContainer = (ViewGroup) v.findViewById(R.id.cardsList);
		populateCards(cardsContainer, savedCards);

		v.findViewById(R.id.addNewCard).setOnClickListener(this);
		v.findViewById(R.id.payButton).setOnClickListener(this);
		((FoodPandaButton) v.findViewById(R.id.payButton))
				.setCustomText(R.string.NEXTGEN_PAY_PARAM, Utils.formatCurrency(mCost));

		// Posted so the scroll runs after the rows have been laid out; findViewWithTag matches the
		// row whose tag equals the selected card.
		cardsContainer.post(new Runnable(){
			@Override
			public void run(){
				View selectedView = cardsContainer.findViewWithTag(selectedCard);
				if (selectedView != null){
					BaseAccountView.scrollToView(selectedView);
				}
			}
		});

		return v;
	}

	/**
	 * Rebuilds every row from scratch: the row gets a generated id and the card as its tag, and
	 * the box stores that id so onClick and onCheckedChanged can find the row.
	 */
	private void populateCards(ViewGroup container, List<RecurringCreditCard> creditCards){
		if (container != null && creditCards != null){
			container.removeAllViews();

			LayoutInflater inflater = getActivity().getLayoutInflater();

			for (RecurringCreditCard card : creditCards){
				View cardLayout = inflater.inflate(R.layout.saved_card_view, container, false);
				cardLayout.setOnClickListener(this);
				cardLayout.setOnLongClickListener(this);
				((CheckableLinearLayout) cardLayout).setToggleOnClick(false);

				int layoutId = Utils.generateLocalViewId(null);
				cardLayout.setId(layoutId);
				cardLayout.setTag(card);

				CheckableImageView checkBox = (CheckableImageView) cardLayout.findViewById(R.id.cardCheckBox);
				checkBox.setHasRadioBehaviour(true);
				checkBox.setNeedsToBeChecked(false);
				checkBox.setOnCheckedChangeListener(this);
				checkBox.setOnClickListener(this);
				checkBox.setTag(layoutId);

				FoodPandaTextView cardNumber = (FoodPandaTextView) cardLayout.findViewById(R.id.cardNumber);
				cardNumber.setCustomText(R.string.NEXTGEN_CARD_NUMBER_HIDDEN_PARAMETER, card.getEndNumber());

				if (cardLayout.getParent() != null){
					((ViewGroup) cardLayout.getParent()).removeView(cardLayout);
				}

				CountryLocalData nextGen = ConfigurationStore.getConfiguration();
				if (nextGen != null && nextGen.getApiConfiguration() != null){
					ApiConfiguration apiConfig = ConfigurationStore.getConfiguration().getApiConfiguration();

					View cardCvcData = cardLayout.findViewById(R.id.cardCvcData);

					((FoodPandaEditText) cardLayout.findViewById(R.id.creditCardCVCInput))
							.setErrorTextView((TextView) cardLayout.findViewById(R.id.errorView));
					((FoodPandaEditText) cardLayout.findViewById(R.id.creditCardCVCInput))
							.setErrorBkgResource(R.drawable.cvc_background_error);
					// The CVC block is shown only when both 3DS and recurring payments are enabled
					// in the configuration.
					if (isCvcRequired()){
						cardCvcData.setVisibility(View.VISIBLE);
					} else{
						cardCvcData.setVisibility(View.GONE);
					}

					// The extra card form appears only when the payment configuration lists form
					// elements; validateCardForm checks it only while it is visible.
					if (apiConfig.getPaymentConfiguration() != null
							&& apiConfig.getPaymentConfiguration().getFormElements() != null
							&& apiConfig.getPaymentConfiguration().getFormElements().size() > 0){
						cardLayout.findViewById(R.id.newCreditCardLayout).setVisibility(View.VISIBLE);
					}
				}
				container.addView(cardLayout);
				// Checked only after addView, so onCheckedChanged can find this row in the
				// container by its id; cards are matched by id, not by object identity.
				checkBox.setChecked(selectedCard != null && card.getId() == selectedCard.getId());

				// The next row is not added yet, so each pass fixes the margins between this row
				// and the one above it.
				updateNeighborMargins(cardLayout);
			}
		}
	}

	@Override
	protected String getCardType(){
		return selectedCard != null ? selectedCard.getBrand() : null;
	}

	@Override
	public String getTitle(Context context){
		return TranslationUtils.getInstance()
				.loadString(context, null, mTitleListener, R.string.NEXTGEN_CREDIT_CARD);
	}

	@Override
	protected String getScreenName(){
		return "Saved Credit Cards Screen";
	}

	@Override
	public void onClick(View v){
		// A request started withLoadingForced is still running, so taps are dropped to avoid a
		// second pay or delete.
		if (mLoadingHandler.getForcedLoadingCount() > 0){
			return;
		}

		switch (v.getId()){
			case R.id.cardCheckBox:
				// The box's tag is the generated id of its row, set in populateCards.
				int tag = (Integer) v.getTag();
				View tmpView = cardsContainer.findViewById(tag);
				if (tmpView != null){
					RecurringCreditCard card = (RecurringCreditCard) tmpView.getTag();
					// A tap on the armed card's box confirms the delete; returning here skips
					// resetPendingDelete so onResponse still knows which card was deleted.
					if (pendingDeleteCard != null && card.getId() == pendingDeleteCard.getId()){
						new AdyenDeleteCardRequest(card.getId(), this, this).withLoadingForced().start();
						return;
					}

				} else{
					return;
				}
				break;
			case R.id.addNewCard:
				replaceFragment(NewCreditCardFragment.getInstance(mCost, mOrder, mGuestId, mGuestEmail), true);
				break;
			case R.id.payButton:
				submitPayment();
				break;
		}

		// Any click that does not confirm a delete disarms the pending card.
		resetPendingDelete();
	}

	/**
	 * Puts the normal check icon back on the armed card's box, replacing the delete icon set in
	 * onLongClick.
	 */
	private void resetPendingDelete(){
		if (pendingDeleteCard != null){
			View tmpView = cardsContainer.findViewWithTag(pendingDeleteCard);
			if (tmpView != null){
				((ImageView) tmpView.findViewById(R.id.cardCheckBox))
						.setImageResource(R.drawable.check_round_selector);
			}
			pendingDeleteCard = null;
		}
	}

	/**
	 * Runs every check before returning, so all field errors show at once rather than only the
	 * first.
	 */
	private boolean validateCardForm(View cardLayout){
		boolean valid = true;

		if (cardLayout != null){

			if (isCvcRequired()){
				FoodPandaEditText cvc = (FoodPandaEditText) cardLayout.findViewById(R.id.creditCardCVCInput);
				if (cvc.getText().toString().length() == 0){
					cvc.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
					cvc.requestFocus();
					valid = false;
				}
			}

			CardFormView cardForm = (CardFormView) cardLayout.findViewById(R.id.cardForm);
			if (cardForm != null && cardForm.getVisibility() == View.VISIBLE){
				// validateInputs is written first so it runs even when the CVC check already
				// failed.
				valid = BaseAccountView.validateInputs(cardForm) && valid;
			}
		}
		return valid;
	}

	/**
	 * Same rule as the CVC visibility in populateCards: true only when both Adyen 3DS and
	 * recurring flags are set.
	 */
	private boolean isCvcRequired(){
		boolean result = false;

		if (ConfigurationStore.getConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null){
			ApiConfiguration apiConfig = ConfigurationStore.getConfiguration().getApiConfiguration();
			if (apiConfig.isAdyen3dsEnabled() && apiConfig.isAdyenRecuringEnabled()){
				result = true;
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private void submitPayment(){
		if (selectedCard != null && cardsContainer != null){
			View selectedLayout = cardsContainer.findViewWithTag(selectedCard);
			if (selectedLayout != null && validateCardForm(selectedLayout)){
				Map<String, String> params = null;
				CardFormView cardForm = (CardFormView) selectedLayout.findViewById(R.id.cardForm);
				if (cardForm != null){
					params = cardForm.getParams(null);
				}

				String cvc = null;
				if (isCvcRequired()){
					// The card object carries only the CVC; its string form is encrypted with the
					// configured public key.
					CreditCard card = new CreditCard.Builder(Calendar.getInstance().getTime())
							.number(null)
							.cvc(((EditText) selectedLayout.findViewById(R.id.creditCardCVCInput)).getText().toString())
							.expiryMonth(null).expiryYear(null).holderName(null).build();
					try{
						// Without a public key the CVC stays null and the payment is sent without
						// it.
						if (ConfigurationStore.getConfiguration() != null
								&& ConfigurationStore.getConfiguration().getApiConfiguration() != null
								&& ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey() != null){
							String pk = ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey();
							AdyenPaymentEncrypter encrypter = new AdyenPaymentEncrypter(pk);
							cvc = encrypter.encrypt(card.toString());
						}
					} catch (EncrypterException e){

					}
				}

				sendAdyenPayment(cvc, params);
			}
		}
	}

	/**
	 * Sends a new Adyen payment with all the information needed to make the request. rec param is always true.
	 */
	private void sendAdyenPayment(String cvc, Map<String, String> params){
		// The saved card is referred to by its id sent as a string, and loading is forced so
		// onClick ignores taps until the request finishes.
		new AdyenPayRequest(params, mCost, mOrder, cvc, true, "" + selectedCard.getId(), this, mPayResponse)
				.withLoadingForced().start();
	}

	@Override
	public void onErrorResponse(VolleyError error){
		onErrorOccurred();
	}

	/**
	 * Acts only when a card is armed, which is the case while its delete request is in flight.
	 */
	@Override
	public void onResponse(Void response){
		if (pendingDeleteCard != null){
			// Removal is by equals on the card object that was the row's tag.
			savedCards.remove(pendingDeleteCard);
			if (isAdded() && !isDetached()){
				View tmpView = cardsContainer.findViewWithTag(pendingDeleteCard);
				if (tmpView != null){
					((ViewGroup) tmpView.getParent()).removeView(tmpView);
				}

				// With no cards left the new-card form replaces this screen, not added to the back
				// stack.
				if (savedCards.size() == 0){
					replaceFragment(NewCreditCardFragment.getInstance(mCost, mOrder, mGuestId, mGuestEmail), false);
				}

				// If the deleted card was the selected one, the last remaining row is checked,
				// matching the default choice in onCreate.
				if (!savedCards.contains(selectedCard)){
					selectedCard = null;
					int childrenCount = cardsContainer.getChildCount();
					if (childrenCount > 0){
						((Checkable) cardsContainer.getChildAt(childrenCount - 1).findViewById(R.id.cardCheckBox))
								.setChecked(true);
					}
				}

				// Cleared only while attached; otherwise the armed card stays set.
				pendingDeleteCard = null;
			}
		}
	}

	/**
	 * Gives a row a negative bottom margin of twice the corner radius so the next row overlaps its
	 * rounded bottom, e.g. an 8 px radius gives -16 px; layout params are reset only when the
	 * value changes.
	 */
	private void setCardBottomMargin(View view, boolean set){
		int margin = 0;
		int cornerRadius = (int) getResources().getDimension(R.dimen.corner_radius);
		if (set){
			margin = -cornerRadius * 2;
		}
		ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
		if (params.bottomMargin != margin){
			params.bottomMargin = margin;
			view.setLayoutParams(params);
		}
	}

	/**
	 * The selected row keeps a zero bottom margin and the row above it overlaps it; an unselected
	 * row overlaps the row below when there is one, and its upper neighbour overlaps it unless
	 * that neighbour is selected.
	 */
	private void updateNeighborMargins(View parentView){
		View upper = null, lower = null;
		RecurringCreditCard card = (RecurringCreditCard) parentView.getTag();

		int childIndex = cardsContainer.indexOfChild(parentView);

		if (childIndex >= 0){

			if (childIndex > 0){
				upper = cardsContainer.getChildAt(childIndex - 1);
			}

			if (childIndex < cardsContainer.getChildCount() - 1){
				lower = cardsContainer.getChildAt(childIndex + 1);
			}

			if (selectedCard != null && selectedCard.getId() == card.getId()){
				if (upper != null){
					setCardBottomMargin(upper, true);
				}
				setCardBottomMargin(parentView, false);
			} else{
				if (upper != null){
					RecurringCreditCard upperCard = (RecurringCreditCard) upper.getTag();
					setCardBottomMargin(upper, selectedCard == null || selectedCard.getId() != upperCard.getId());
				}

				if (lower != null){
					setCardBottomMargin(parentView, true);
				}
			}
		}

	}

	@Override
	public void onCheckedChanged(CheckableImageView checkBox, boolean isChecked){
		if (cardsContainer != null){
			int tag = (Integer) checkBox.getTag();
			View cardLayout = cardsContainer.findViewById(tag);
			if (cardLayout != null){
				if (isChecked){
					RecurringCreditCard oldSelectedCard = selectedCard;
					selectedCard = (RecurringCreditCard) cardLayout.getTag();

					if (oldSelectedCard != null && oldSelectedCard.getId() != selectedCard.getId()){
						View oldLayout = cardsContainer.findViewWithTag(oldSelectedCard);
						if (oldLayout != null){
							((CheckableImageView) oldLayout.findViewById(R.id.cardCheckBox)).setChecked(false);
						}
					}

					((Checkable) cardLayout).setChecked(true);
					cardLayout.findViewById(R.id.cardData).setVisibility(View.VISIBLE);
				} else{
					((Checkable) cardLayout).setChecked(false);
					cardLayout.findViewById(R.id.cardData).setVisibility(View.GONE);
				}
				updateNeighborMargins(cardLayout);
			}
		}
	}

	@Override
	public boolean onLongClick(View v){
		Object tag = v.getTag();
		if (tag instanceof RecurringCreditCard){
			RecurringCreditCard card = (RecurringCreditCard) tag;
			if (pendingDeleteCard == null || pendingDeleteCard.getId() != card.getId()){
				resetPendingDelete();
				CheckableImageView img = (CheckableImageView) v.findViewById(R.id.cardCheckBox);
				img.setChecked(true);
				img.setImageResource(R.drawable.delete_card);
				pendingDeleteCard = card;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved only when a card is selected; onCreate then restores it before falling back to the
		// last card.
		if (selectedCard != null){
			outState.putParcelable("selectedCard", selectedCard);
		}
	}
}
