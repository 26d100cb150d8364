/*
 * Loads the help pages once with GetCMSRequest, keeps them and the opened page across recreation
 * in the saved state, and switches between the list and a WebView that renders the chosen page's
 * HTML. showPage sets openedPage, the visibility of both views and the action bar title; a null
 * page means the list. Back and home close an open page before the host handles them. The terms
 * flag in the arguments opens the first page whose code contains "terms", either after loading or
 * when the arguments change.
 */
package com.global.foodpanda.android.fragments.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.CMSAdapter;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.data.models.HelpPage;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetCMSRequest;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.util.ArrayList;

/**
 * Help screen: lists the help pages of the country and shows the content of the one tapped. With
 * the argument "terms-and-conditions" the terms page opens straight away. Back from a page returns
 * to the list.
 */
public class CMSFragment extends HomePageFragment implements AdapterView.OnItemClickListener, VolleyListener<ArrayList<HelpPage>> {

    /**
     * Boolean argument; when true the terms page opens as soon as the pages are known.
     */
    public static final String ARGUMENT_TERMS_AND_CONDITIONS = "terms-and-conditions";

    private CMSAdapter adapter;
    /**
     * Null until loaded or restored, and a null value makes onActivityCreated send the request;
     * after a response it is never null.
     */
    private ArrayList<HelpPage> pages;
    /**
     * Null while the list is shown.
     */
    private HelpPage openedPage;
    private ListView listView;
    private WebView contentView;

    public CMSFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view recreation.
        adapter = new CMSAdapter();
        if (savedInstanceState != null) {
            pages = savedInstanceState.getParcelableArrayList("help_pages");
            openedPage = savedInstanceState.getParcelable("opened_page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        contentView = (WebView) view.findViewById(R.id.webView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After an error response pages stays null, so the next view creation requests again;
        // restored pages skip the request and reopen the restored page.
        if (pages == null) {
            startLocalRequest(new GetCMSRequest(this, this));
        } else {
            adapter.setListItems(pages);
            showPage(openedPage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; onCreate reads nulls back, and those lead to a new request or
        // to the list.
        outState.putParcelableArrayList("help_pages", pages);
        outState.putParcelable("opened_page", openedPage);
    }

    @Override
    public void onResponse(ArrayList<HelpPage> response) {
        // A null response is stored as an empty list, so pages is non-null and findTermsPage can
        // loop over it.
        pages = response != null ? response : new ArrayList<HelpPage>();
        adapter.setListItems(pages);
        if (getArguments() != null && getArguments().getBoolean(ARGUMENT_TERMS_AND_CONDITIONS)) {
            // Opened once; the list stays underneath.
            getArguments().remove(ARGUMENT_TERMS_AND_CONDITIONS);
            showPage(findTermsPage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The list stays empty
    }

    private HelpPage findTermsPage() {
        // Case-insensitive substring match on the code; the first match in list order wins, a null
        // code never matches, and with no match showPage gets null and shows the list.
        for (HelpPage page : pages) {
            String code = page.getCode() != null ? page.getCode().toLowerCase() : "";
            if (code.contains("terms")) {
                return page;
            }
        }
        return null;
    }

    @Override
    public void onArgumentsChanged(Bundle args) {
        super.onArgumentsChanged(args);
        // Before the pages arrive nothing happens here; onResponse then handles the flag.
        if (args != null && args.getBoolean(ARGUMENT_TERMS_AND_CONDITIONS) && pages != null) {
            showPage(findTermsPage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPage(adapter.getItem(position));
    }

    /**
     * A null page shows the list.
     */
    private void showPage(HelpPage page) {
        openedPage = page;
        // Before the view exists only openedPage is stored; onActivityCreated shows it once the
        // view is there.
        if (contentView == null) {
            return;
        }
        if (page != null) {
            // Missing content is loaded as an empty string, so the view is cleared.
            contentView.loadDataWithBaseURL(null, page.getContent() != null ? page.getContent() : "", "text/html", "utf-8", null);
            contentView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // The title update needs an attached activity.
        if (isAdded()) {
            updateActionBarTitle();
        }
    }

    @Override
    public boolean handleBackLocally() {
        // Returning true tells the host the back press was consumed; with no page open, the host
        // handles it.
        if (openedPage != null) {
            showPage(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleHomeLocally() {
        return handleBackLocally();
    }

    @Override
    public String getTitle(Context context) {
        // While a page with a name is open, that name is the title; otherwise the translated help
        // title is used.
        if (openedPage != null && openedPage.getName() != null) {
            return openedPage.getName();
        }
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_HELP);
    }

    @Override
    protected String getScreenName() {
        return "Help Screen";
    }
}
