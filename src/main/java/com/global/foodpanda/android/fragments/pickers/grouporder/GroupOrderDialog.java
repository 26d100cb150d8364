/*
 * Shared base for the group-order dialogs. Subclasses store a vendor logo URL and a help flag in
 * their arguments through getBundleParams. The final onCreateView inflates a common frame, asks
 * onCreateNormalView for the subclass content, adds it, then shows or hides the logo and help
 * button. Subclasses must call super.onCreate so both fields are read before the view is built.
 */
package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.FPWhiteBkgDialog;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;

public abstract class GroupOrderDialog extends FPWhiteBkgDialog {
    
    private String vendorUrl;
    private boolean hasHelp;
    
    protected static Bundle getBundleParams(String vendorUrl, boolean hasHelp) {
        final ShoppingCart cart = ShoppingCart.getInstance();
        String fixedUrl = vendorUrl;
        // Only a null URL falls back to the current cart vendor's logo; an empty string passes
        // through, and the logo is then hidden.
        if (vendorUrl == null && cart != null && cart.getCurrentVendor() != null) {
            fixedUrl = cart.getCurrentVendor().logo;
        }
        
        Bundle result = new Bundle();
        result.putString("vendorUrl", fixedUrl);
        result.putBoolean("hasHelp", hasHelp);
    
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            this.vendorUrl = getArguments().getString("vendorUrl");
            this.hasHelp = getArguments().getBoolean("hasHelp");
        }
    }
    
    protected abstract View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState); 
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup base = (ViewGroup) inflater.inflate(R.layout.group_order_base_dialog, container, false);
        
        // The frame is passed as container so the content gets its layout params, but it is added
        // only below.
        View contentView = onCreateNormalView(inflater, base, savedInstanceState);
        // addView throws if the child already has a parent, so any parent is detached first.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        
        base.addView(contentView);
        
        View vendorView = base.findViewById(R.id.vendorLogo);
        if (vendorView instanceof FPImageView) {
            if (TextUtils.isEmpty(vendorUrl)) {
                // INVISIBLE rather than GONE keeps the logo's space in the frame.
                vendorView.setVisibility(View.INVISIBLE);
            } else {
                ((FPImageView) vendorView).loadUrl(vendorUrl);	
            }
        }	
        
        View helpView = base.findViewById(R.id.helpView);
        if (helpView != null) {
            if (hasHelp) {
                helpView.setOnClickListener(helpClickListener);
            } else {
                // Also INVISIBLE, so the frame's layout is the same with or without help.
                helpView.setVisibility(View.INVISIBLE);
            }
        }
        
        return base;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
    }
    
    public String getVendorUrl() {
        return vendorUrl;
    }
    
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.helpView) {
                // Opens the how-it-works dialog on top of this one without dismissing it.
                final HowItWorksGroupOrderDialog dialog = new HowItWorksGroupOrderDialog();
                dialog.show(getFragmentManager(), null);
            }
        }
    };
}
