/*
 * Walkthrough page fragment whose page number arrives in the argument bundle built by create and
 * is read in onCreate. onCreateView inflates one shared layout and chooses, for that page, the
 * image and which arrows and close control are shown. Pages 0 to 4 show the five walkthrough
 * images, and page 4 wires the close control to leave the walkthrough. Pages 5 and 6 hide the
 * whole view, and page 6 leaves the walkthrough as soon as its view is built.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.R;
import com.lanrivan.util.Util;

/**
 * A fragment representing a single page of the walkthrough.
 */
public class ScreenSlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";


	/**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        // The page number travels in the arguments bundle, which the framework restores when it
        // recreates the fragment.
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Constructor.
     */
    public ScreenSlidePageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by create; a fragment built with the bare constructor has
        // none.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the walkthrough page layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        
        // Page numbers outside 0 to 6 keep the layout exactly as inflated.
        switch (mPageNumber) {
		// First page: the close control and the left arrow are hidden, so the user can only move
		// forward.
		case 0:
			((ImageView)rootView.findViewById(R.id.imagen)).setImageDrawable(getResources().getDrawable(R.drawable.walkthrough1));
			((TextView)rootView.findViewById(R.id.cerrar)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.leftArrow)).setVisibility(View.GONE);
			break;
		case 1:
			((ImageView)rootView.findViewById(R.id.imagen)).setImageDrawable(getResources().getDrawable(R.drawable.walkthrough2));
			((TextView)rootView.findViewById(R.id.cerrar)).setVisibility(View.GONE);
			break;
		case 2:
			((ImageView)rootView.findViewById(R.id.imagen)).setImageDrawable(getResources().getDrawable(R.drawable.walkthrough3));
			((TextView)rootView.findViewById(R.id.cerrar)).setVisibility(View.GONE);
			break;
		case 3:
			((ImageView)rootView.findViewById(R.id.imagen)).setImageDrawable(getResources().getDrawable(R.drawable.walkthrough4));
			((TextView)rootView.findViewById(R.id.cerrar)).setVisibility(View.GONE);
			
			break;
		// Last image page: the right arrow is hidden and the close control becomes the way out.
		case 4:
			((ImageView)rootView.findViewById(R.id.imagen)).setImageDrawable(getResources().getDrawable(R.drawable.walkthrough5));
			((ImageView)rootView.findViewById(R.id.rightArrow)).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.cerrar)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Calls Util.isNotFirstTime, then opens LanriVanActivity and finishes the host
					// activity, so pressing back does not return to the walkthrough.
					Util.isNotFirstTime(getActivity());
					Intent lnrA = new Intent(getActivity(), LanriVanActivity.class);
					startActivity(lnrA);
					getActivity().finish();
					
				}
			});
			break;
		case 5:
			// Blank page: the fragment still supplies a view to the pager, but it is hidden.
			rootView.setVisibility(View.GONE);
			
			break;
			
		case 6:
			// Exits the walkthrough the same way the close control does on page 4, but as soon as
			// this page's view is created and without any tap.
			rootView.setVisibility(View.GONE);
			Util.isNotFirstTime(getActivity());
			Intent lnrA = new Intent(getActivity(), LanriVanActivity.class);
			startActivity(lnrA);
			getActivity().finish();
			
			break;
		}
        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
