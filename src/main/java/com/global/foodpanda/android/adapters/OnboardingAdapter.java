package com.global.foodpanda.android.adapters;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.Country;

/**
 * Uses the picker's filtering and section logic with a row layout that has a radio button and a
 * progress spinner. While an item is set as loading, its row shows the spinner in place of the
 * radio button. It passes no filter listener.
 */
public class OnboardingAdapter<T> extends ItemsPickerAdapter<T> {

    /**
     * Item whose row shows the spinner; null means no row shows it.
     */
    private T loadingItem;

    public OnboardingAdapter() {
        super(null);
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.countries_picker_line, parent, false);

            // The spinner is tinted once at inflation, and recycled views keep the tint.
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    parent.getContext().getResources().getColor(R.color.onboarding_radio_selected),
                    PorterDuff.Mode.SRC_ATOP);
        }

        T item = getItem(position);

        if (item != null) {
            // Each branch sets both views, because a recycled row may have shown the other state.
            if (item.equals(loadingItem)) {
                convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.radio).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.radio).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(item.toString());
            textView.setTag("Picker : " + item.toString());

            FPImageView imageView = (FPImageView) convertView.findViewById(R.id.image);
            if (item instanceof Country) {
                imageView.setVisibility(View.VISIBLE);
                imageView.loadUrl(((Country) item).getImageUrl());
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public T getLoadingItem() {
        return loadingItem;
    }

    /**
     * Compares by reference here, while getNormalView matches rows with equals; setting null hides
     * every spinner.
     */
    public void setLoadingItem(final T loadingItem) {
        if (this.loadingItem != loadingItem) {
            this.loadingItem = loadingItem;
            notifyDataSetChanged();
        }
    }

}
