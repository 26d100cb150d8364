/*
 * Lets a user join an existing group order by name and group code. A code passed to getInstance
 * goes into the hidden code box, so submitJoin always reads both values from the text fields;
 * without one the box is shown for typing. On success the returned order gets the entered code and
 * the app opens DeepLinkActivity on the order's deeplink. If the group is closed or unknown, the
 * dialog switches back to asking for a code.
 */
package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PostGroupOrderJoin;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

public class JoinGroupOrderFragment extends GroupOrderDialog implements View.OnClickListener {
    
    private String code;
    private FoodPandaEditText nameBox;
    /**
     * Holds the group code whether passed in or typed; the error handler clears it and
     * onGroupOrderJoined reads it back.
     */
    private FoodPandaEditText codeBox;
    
    public static JoinGroupOrderFragment getInstance(String code) {
        final JoinGroupOrderFragment fragment = new JoinGroupOrderFragment();
        // An empty, non-null URL skips the cart-logo fallback, so the frame hides the logo; help
        // is on.
        final Bundle arguments = getBundleParams("", true);
        
        arguments.putString("code", code);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            this.code = getArguments().getString("code");
        }
    }
    
    @Override
    protected View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.join_group_order_fragment, container, false);
        result.findViewById(R.id.joinButton).setOnClickListener(this);
        
        this.nameBox = (FoodPandaEditText) result.findViewById(R.id.editNameBox);
        this.nameBox.setShouldKeepSpaceForHintAlways(true);
        
        this.codeBox = (FoodPandaEditText) result.findViewById(R.id.editCodeBox);
        this.codeBox.setShouldKeepSpaceForHintAlways(true);
        
        final FoodPandaTextView message = (FoodPandaTextView) result.findViewById(R.id.message);
        
        if (TextUtils.isEmpty(this.code)) {
            this.codeBox.setVisibility(View.VISIBLE);
            message.setCustomText(R.string.NEXTGEN_GROUP_ORDER_JOIN_MESSAGE_NO_CODE);
        } else {
            this.codeBox.setVisibility(View.GONE);
            message.setCustomText(R.string.NEXTGEN_GROUP_ORDER_JOIN_MESSAGE);
            // Hidden but filled, so a passed-in code is submitted the same way as a typed one.
            this.codeBox.setText(this.code);
        }
        
        // Prefills the name only for a logged-in user whose customer data holds "first_name".
        if (ConfigurationStore.isUserLoggedIn() && ConfigurationStore.getCustomerData() != null && ConfigurationStore.getCustomerData().containsKey("first_name")) {
            this.nameBox.setText((CharSequence) ConfigurationStore.getCustomerData().get("first_name"));
        }
        
        return result;
    }
    
    private void submitJoin() {
        boolean shouldContinue = true;
        // The name is checked before the code, so at most one toast appears per tap, and the
        // request goes out only when both fields are non-empty.
        if (this.nameBox == null || this.nameBox.getText().toString().length() < 1) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_GROUP_ORDER_JOIN_NAME_MISSING);
            shouldContinue = false;
        } else if (this.codeBox == null || this.codeBox.getText().toString().length() < 1) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_GROUP_ORDER_JOIN_CODE_MISSING);
            shouldContinue = false;
        }
        
        if (shouldContinue && getActivity() != null) {
            new PostGroupOrderJoin(this.codeBox.getText().toString(), this.nameBox.getText().toString(), joinListener, (FoodPandaActivity) getActivity()).withLoadingForced().start();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.joinButton) {
            this.submitJoin();
        }
    }
    
    private VolleyListener<GroupOrder> joinListener = new VolleyListener<GroupOrder>() {
        
        @Override
        public void onResponse(GroupOrder response) {
            onGroupOrderJoined(response);
        }
        
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only API errors whose exception type is ApiGroupClosedException or
            // ApiObjectDoesNotExistException, compared ignoring case, change the screen; any other
            // failure leaves the dialog as it is with no message.
            if (error instanceof ApiError) {
                String exceptionType = ((ApiError) error).getExceptionType();
                if (exceptionType != null && (exceptionType.equalsIgnoreCase("ApiGroupClosedException") || exceptionType.equalsIgnoreCase("ApiObjectDoesNotExistException"))) {
                    // Reveals and clears the code box so a rejected code, even one passed in, can
                    // be replaced by a typed one, and swaps the message to the no-code wording.
                    codeBox.setVisibility(View.VISIBLE);
                    codeBox.setText(null);
                    if (getView() != null) {
                        ((FoodPandaTextView) getView().findViewById(R.id.message)).setCustomText(R.string.NEXTGEN_GROUP_ORDER_JOIN_MESSAGE_NO_CODE);
                    }
                }
            }
        }
        
        public void onGroupOrderJoined(GroupOrder order) {
            // The order's group code is overwritten with the code the user submitted, read back
            // from the box.
            order.setGroupCode(codeBox.getText().toString());
            
            final Uri url = Uri.parse(order.getDeeplink());
            Intent intent = new Intent(getActivity(), DeepLinkActivity.class);
            intent.setData(url);
            intent.putExtra("group_order", order);
            // If a DeepLinkActivity is already in the task, the activities above it are closed and
            // it gets this intent through onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // The dialog closes once the deeplink activity has been started.
            dismissAllowingStateLoss();
        }
    };
}
