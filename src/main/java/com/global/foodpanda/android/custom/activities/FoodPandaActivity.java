/*
 * Base activity that puts each subclass's content inside a shared layout with a toolbar, and
 * routes loading indicators, fragment transactions and Facebook login through common code.
 * onCreate inflates the base layout first; after that, the setContentView overrides place subclass
 * content into baseContentFrame. Two static counters, shared by all instances, track created and
 * started activities: when the last one is destroyed, pending network requests stop; when the last
 * one stops, the configuration is saved; and when an activity starts while none are started, the
 * country is fetched again. LoadingHandler counts pending loadings: forced ones show a blocking
 * progress dialog, while others show a window-level loading view that is added in onPostResume and
 * removed in onPause. Fragment and dialog transactions pass through SafeTransactionsHandler, which
 * is stopped on save-state, finish and destroy and resumed in onPostResume.
 */
package com.global.foodpanda.android.custom.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ad4screen.sdk.A4S;
import com.adjust.sdk.Adjust;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.ActionBarBackground;
import com.global.foodpanda.android.callbacks.FacebookLoginSuccess;
import com.global.foodpanda.android.callbacks.ReloadConfigEvent;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.OrangeProgressDialogFragment;
import com.global.foodpanda.android.net.requests.GetCountryRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.LoadingHandler;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.SafeTransactionsHandler;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Generic behaviour for {@link #triggerFBLoginRequest()}, {@link #showDialogFragment(android.support.v4.app.DialogFragment, String)},
 * {@link #showFragment(android.support.v4.app.Fragment, String, boolean, int)}.
 * Content views are placed inside a FrameLayout called baseContentFrame.
 *
 */
public abstract class FoodPandaActivity extends AppCompatActivity implements ActionBarFragment.ActionBarFragmentListener, FoodpandaFragment.FPFragmentListener, Listeners.FPLoadingListener {
    /**
     * Number of instances between onStart and onStop, across all subclasses; onStart checks for
     * zero before counting itself, and onStop saves the configuration when it drops to zero.
     */
    private static volatile int startedActivities = 0;
    /**
     * Number of instances created and not yet destroyed; a zero here in onCreate marks that
     * instance as justCreated.
     */
    private static volatile int activitiesCreated = 0;
    /**
     * Blocking dialog for forced loadings, shown under the tag "loading..."; null when none is
     * shown.
     */
    private OrangeProgressDialogFragment progressDialog;
    /**
     * Receives activity results for the Facebook login; it is created in onCreate before any login
     * can start.
     */
    private CallbackManager callbackManager;

    public static int getActivitiesCreated() {
        return activitiesCreated;
    }

    /**
     * Queues fragment and dialog transactions while stopped, so commits are not attempted after
     * state is saved.
     */
    public final SafeTransactionsHandler mSafeTransactionsHandler = new SafeTransactionsHandler(this);
    /**
     * Holds the counts of pending forced and non-forced loadings and the current message that the
     * loading methods read.
     */
    public LoadingHandler mLoadingHandler = new LoadingHandler();
    /**
     * True only for an instance created while the counter was zero, and cleared by its first
     * onStart, so that start skips the country request.
     */
    private boolean justCreated = false;
    /**
     * Set just before the base layout is inflated; from then on setContentView(int) inflates into
     * the content frame.
     */
    private boolean baseLayoutReady = false;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any subclass setContentView call, because those overrides look up
        // baseContentFrame in this layout.
        setupBaseLayout();

        // For example, the first activity of the process sees 0 here, so its first onStart does
        // not request the country.
        if (activitiesCreated == 0) {
            justCreated = true;
        }

        // When the Activity is recreated after screen rotation, we have to make sure to have
        // the same reference to the dialog if it is still present.
        if (savedInstanceState != null) {
            // The same tag as used when showing the dialog is used to search for it
            OrangeProgressDialogFragment restoredProgressDialog = (OrangeProgressDialogFragment) findFragmentByTag("loading...");
            // After recreation the fragment manager restores the dialog under its tag, so the
            // field is switched to that instance; any other attached dialog is removed first and
            // dropped from the handler queues so it cannot be shown again.
            if (restoredProgressDialog != null) {
                if (this.progressDialog != null && !this.progressDialog.isRemoving()
                        && !isFinishing() && this.progressDialog.isAdded())
                {
                    getSupportFragmentManager().beginTransaction().remove(this.progressDialog).commitAllowingStateLoss();
                }

                mSafeTransactionsHandler.removeFragmentFromQueues(this.progressDialog);
                this.progressDialog = restoredProgressDialog;
            }
        }

        // Counted after the justCreated check, so that check ignores this instance.
        activitiesCreated++;

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Registration is guarded so an instance is registered once; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        callbackManager = CallbackManager.Factory.create();
        // Only success is forwarded, as a FacebookLoginSuccess event on EventBus; cancel and error
        // are ignored. Results reach this callback through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                postLoginSuccess((LoginResult) o);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }

            public void postLoginSuccess(LoginResult loginResult) {
                EventBus.getDefault().post(new FacebookLoginSuccess(loginResult));
            }
        });
    }

    private void setupBaseLayout() {
        baseLayoutReady = true;
        // Calls super directly because baseLayoutReady is already true, and this class's override
        // would look for a frame that does not exist yet.
        super.setContentView(R.layout.base_activity);

        Toolbar toolbar = getActionBarToolbar();
        setSupportActionBar(toolbar);

        // The title is hidden because the custom title view added below shows it instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        setupCustomViewInToolbar(toolbar);
        toolbar.setLogo(R.drawable.app_logo_toolbar);

        // hasActionBar returns true here; a subclass returning false still has the toolbar set as
        // its support action bar, but hidden.
        if (!hasActionBar()) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills mTitleTextView and mSubTitleTextView, which every title and subtitle update checks for
     * null; an override that skips this turns those updates into no-ops.
     */
    protected void setupCustomViewInToolbar(Toolbar toolbar) {
        LayoutInflater inflater = LayoutInflater.from(this);
        //CHECKSTYLE:OFF: LineLength
        View customToolbar = inflater.inflate(R.layout.activity_layout_title, toolbar, false);
        //CHECKSTYLE:ON: LineLength
        mTitleTextView = (FoodPandaTextView) customToolbar.findViewById(R.id.activityTitle);
        mSubTitleTextView = (FoodPandaTextView) customToolbar.findViewById(R.id.activitySubTitle);

        toolbar.addView(customToolbar);

        toolbar.setLogo(R.drawable.app_logo_toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Before the base layout exists, it falls back to the normal platform behaviour.
        if (baseLayoutReady) {
            FrameLayout baseContentFrame = (FrameLayout) findViewById(R.id.baseContentFrame);
            // Clearing first makes each call replace the previous content instead of stacking it.
            baseContentFrame.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(layoutResID, baseContentFrame);
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * EventBus handler. The clearing and toasts run on the UI thread: value 1 clears preferences
     * and the whole configuration, 2 clears only location data, and any other value clears
     * nothing. The splash screen restart below runs in every case and does not wait for the
     * runnable.
     */
    public void onEvent(final ReloadConfigEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.reloadPopUp == 1) {
                    SharedPreferencesData.forceCleanPreferences(FoodpandaApplication.getAppContext());
                    ConfigurationStore.clearData();
                    Utils.showToast(FoodpandaApplication.getAppContext(), R.string.NEXTGEN_RELOAD_CONFIG);
                } else if (event.reloadPopUp == 2) {
                    ConfigurationStore.clearLocationData();
                    Utils.showToast(FoodpandaApplication.getAppContext(), R.string.NEXTGEN_ADDRESS_RELOAD);
                }
            }
        });

        Intent reload = NavigationUtils.goToSplashScreen(FoodpandaApplication.getAppContext());
        // With CLEAR_TASK the existing task is cleared so the splash screen becomes its root;
        // CLEAR_TASK is skipped when Utils.isOldVersion is true.
        reload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!Utils.isOldVersion()) {
            reload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(reload);
    }

    /**
     * The view will be added to a FrameLayout called baseContentFrame
     *
     * @param view the new contentView.
     */
    @Override
    public void setContentView(View view) {
        // Needs the base layout to be in place, since the frame is looked up by id.
        FrameLayout baseContentFrame = (FrameLayout) findViewById(R.id.baseContentFrame);
        baseContentFrame.removeAllViews();
        baseContentFrame.addView(view);
    }

    /**
     * The view will be added to a FrameLayout called baseContentFrame
     *
     * @param view the new contentView.
     * @param params the new LayoutParams, used only if they are FrameLayout params.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout baseContentFrame = (FrameLayout) findViewById(R.id.baseContentFrame);
        baseContentFrame.removeAllViews();

        // Params of any other type are dropped, and the view gets the frame's default layout
        // params.
        if (params instanceof FrameLayout.LayoutParams) {
            baseContentFrame.addView(view, params);
        } else {
            baseContentFrame.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSafeTransactionsHandler.stop();

        activitiesCreated--;
        // When the last instance is destroyed, the counter is clamped to zero and pending network
        // requests are stopped.
        if (activitiesCreated <= 0) {
            activitiesCreated = 0;
            Network.stopPendingRequests();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void triggerFBLoginRequest() {
        GTMUtils.registerStartFB();
        // The result returns through onActivityResult, then callbackManager, then the callback
        // registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, Facebook login results would never reach the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The loading view is added to the window as a centered overlay above the content, not to the
     * content frame; FLAG_NOT_FOCUSABLE keeps key input with the activity.
     */
    @SuppressLint("InflateParams")
    public void addLoadingView() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
        }

        WindowManager windowManager = getWindowManager();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        layoutParams.gravity = Gravity.CENTER;

        // WindowManager throws when the view is already attached, and such failures are ignored
        // here.
        try {
            windowManager.addView(loadingView, layoutParams);
        } catch (Exception e) {
            // The view could not be added; nothing to do.
        }

        // Shown again after resume only for non-forced loadings: for example, current 1 and forced
        // 0 shows it, while forced 1 leaves the dialog in its place.
        if (mLoadingHandler.getCurrentLoadingCount() > 0 && mLoadingHandler.getForcedLoadingCount() <= 0 && hasLoadingView()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void removeLoadingView() {
        if (loadingView != null) {
            try {
                // Called from onPause, so the overlay is detached whenever the activity is not
                // resumed.
                getWindowManager().removeView(loadingView);
            } catch (Exception e) {
                // The view may not be attached, ignore this exception.
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On start the dialog is dismissed unless a forced loading is still pending.
        if (mLoadingHandler.getForcedLoadingCount() <= 0) {
            dismissProgress();
        }

        // The country is refetched only when no activity was started and this is not the first
        // start of the first activity, that is, when the app returns to the foreground with a
        // known country.
        if (!justCreated) {
            if (startedActivities == 0 && ConfigurationStore.getConfiguration() != null) {
                if (ConfigurationStore.getConfiguration().getCountry() != null) {
                    new GetCountryRequest(this, true, ConfigurationStore.getConfiguration().getCountry().getCode()).start();
                }
            }
        } else {
            justCreated = false;
        }

        // Counted after the zero check so this instance does not hide its own return to the
        // foreground.
        startedActivities++;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Queued transactions resume before the loading overlay is added back.
        mSafeTransactionsHandler.resume();
        addLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdjustTrackingManager.checkSession();

        getA4S().startActivity(this);
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        // The overlay is removed before super.onPause, matching its addition in onPostResume.
        removeLoadingView();
        super.onPause();

        getA4S().stopActivity(this);
        Adjust.onPause();
    }

    @Override
    public void onBackPressed() {
        /*
        This is the workaround to avoid {@link IllegalStateException} when the back button is pressed
        and the transactions are blocked. Other case when the inner reference is needed and the activity
        is finishing
         */
        if (mSafeTransactionsHandler.isStopped()) {
            // While stopped, a non-empty back stack is popped through the handler's queue; with an
            // empty stack the activity finishes.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                mSafeTransactionsHandler.onBackPressed();
            } else {
                finish();
            }
        } else { //ensure default behavior
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
    }

    public A4S getA4S() {
        return A4S.get(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stopped before super saves state, so no queued commit runs after the state is saved.
        mSafeTransactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }
    @Override
    public void finish() {
        // Transactions are stopped before finishing so none are committed while the activity
        // closes.
        mSafeTransactionsHandler.stop();
        super.finish();
    }

    private void showProgress(int loadingTextStringID) {
        // If a progress dialog is currently showing, just update it's message,
        // don't show a new one
        if ((progressDialog == null || progressDialog.isDetached() || progressDialog.isRemoving())
                && !isFinishing())
        {
            // A new dialog is created only when none exists or the old one is detached or being
            // removed, and not while finishing; otherwise only the message changes.
            progressDialog = new OrangeProgressDialogFragment();
            progressDialog.setMessage(loadingTextStringID);

            showDialogFragment(progressDialog, "loading...");
        } else if (progressDialog != null) {
            progressDialog.setMessage(loadingTextStringID);
        }

        // The blocking dialog is shown, so hide the non-blocking loading view
        if (loadingView != null) {
            // The blocking dialog covers the screen, so the non-blocking overlay is hidden.
            loadingView.setVisibility(View.GONE);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && !progressDialog.isRemoving() && !isFinishing()) {
            // Dropped from the handler queues first, so a show that is still queued cannot run
            // after the dismissal; nulling the field makes the next showProgress create a new
            // dialog.
            mSafeTransactionsHandler.removeFragmentFromQueues(progressDialog);
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }

        // If we have still any invisible areas with loading pending, show the loading progress
        // bar right away
        if (loadingView != null
                && mLoadingHandler.getCurrentLoadingCount() > 0 && hasLoadingView()) {
            // For example, when the forced count falls to 0 while one non-forced loading remains,
            // the overlay reappears.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading(boolean forcedLoading, int loadingTextStringID) {
        // The counts are updated first; the checks below reflect the new state.
        mLoadingHandler.hideLoading(forcedLoading, loadingTextStringID);

        if (!isFinishing()) {
            if (mLoadingHandler.getCurrentLoadingCount() <= 0 && loadingView != null) {
                // The overlay is hidden only when no loading of any kind remains.
                loadingView.setVisibility(View.GONE);
            }

            try {
                if (mLoadingHandler.getForcedLoadingCount() > 0) {
                    // While forced loadings remain, the dialog stays with the current message;
                    // otherwise it is dismissed.
                    showProgress(mLoadingHandler.getCurrentLoadingMessage());
                } else {
                    dismissProgress();
                }
            } catch (Exception e) {
                // Just in case
            }
        }
    }

    @Override
    public void showLoading(boolean forcedLoading, int loadingTextStringID) {
        // Counts are updated first, then the overlay and either the dialog or a toast are shown to
        // match.
        mLoadingHandler.showLoading(forcedLoading, loadingTextStringID);

        try {
            if (!isFinishing()) {
                if (loadingView != null && hasLoadingView()) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                if (mLoadingHandler.getForcedLoadingCount() > 0) {
                    showProgress(mLoadingHandler.getCurrentLoadingMessage());
                } else if (loadingTextStringID > 0) {
                    // A non-forced loading with a text id above 0 shows its message as a toast
                    // instead of a dialog.
                    Utils.showToast(this, loadingTextStringID);
                }
            }
        } catch (Exception e) {
            // Just in case
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        startedActivities--;
        if (startedActivities <= 0) {
            // When the last started activity stops, the configuration is saved.
            ConfigurationStore.saveConfiguration();
        }
    }

    protected Fragment findFragmentByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            // A null or empty tag returns null without a lookup.
            return null;
        }

        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);

        // If the fragment can't be found, search the queue
        if (fragmentByTag == null) {
            // Falls back to the handler's queue, so a fragment whose add is still pending can be
            // found too.
            fragmentByTag = mSafeTransactionsHandler.findFragmentByTag(tag);
        }

        return fragmentByTag;
    }

    /**
     * Callback of a {@link com.global.foodpanda.android.custom.fragments.FoodpandaFragment}
     * which has been changed from one step to another
     */
    @Override
    public void innerFragmentReplaced(Fragment oldFragment, Fragment newFragment) {
        // Overridable
        // Make sure to override this method whenever you need to know when a fragment has changed inside this activity
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        // Goes through the handler so the dialog is queued instead of committed while stopped.
        mSafeTransactionsHandler.showDialogFragment(dialog, tag, getSupportFragmentManager());
    }

    public void showFragment(Fragment fragment, String tag, boolean clearNavigation, int containerId) {
        // The replace is queued as well; clearNavigation is passed through to the handler.
        mSafeTransactionsHandler.replaceFragment(containerId, fragment, tag, clearNavigation);
    }

    public void updateTitle(int titleResId) {
        // Ids of 0 or below and a missing title view are ignored.
        if (titleResId > 0 && mTitleTextView != null) {
            mTitleTextView.setCustomText(titleResId);
        }
    }

    public void updateTitle(String title) {
        if (title != null && mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public String getCustomTitle() {
        // Falls back to the activity title when there is no custom title view.
        return mTitleTextView == null ? getTitle().toString() : mTitleTextView.getText().toString();
    }

    protected void updateSubTitle(int subTitleResId) {
        if (mSubTitleTextView != null) {
            // An id of 0 or below hides the subtitle instead of setting text.
            if (subTitleResId <= 0) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setCustomText(subTitleResId);
                mSubTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateSubTitle(String subTitle) {
        if (mSubTitleTextView != null) {
            // A null or empty subtitle hides the view.
            if (TextUtils.isEmpty(subTitle)) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setText(subTitle);
                mSubTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public FoodPandaTextView mTitleTextView;
    public FoodPandaTextView mSubTitleTextView;

    public String getCustomSubTitle() {
        // Null when there is no subtitle view.
        return mSubTitleTextView == null ? null : mSubTitleTextView.getText().toString();
    }

    @SuppressLint("NewApi")
    protected void updateActionBarBackground(ActionBarBackground newActionBarBackground) {
        ActionBar actionBar = getSupportActionBar();
        // A null background keeps the current one, and one equal to the last applied background is
        // skipped; the status bar color is set only from Lollipop on.
        if (newActionBarBackground != null && !newActionBarBackground.equals(actionBarBackground)) {
            actionBarBackground = newActionBarBackground;
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(actionBarBackground.getActionBarBkg(getApplicationContext()));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(actionBarBackground.getStatusBarColor(getApplicationContext()));
            }
        }
    }

    @Override
    public void updateActionBarTitle(String title, String subTitle, ActionBarBackground actionBarBackground) {
        // Each part is handled by its own method, each with its own null handling.
        updateActionBarBackground(actionBarBackground);
        updateTitle(title);
        updateSubTitle(subTitle);
    }

    public Toolbar getActionBarToolbar() {
        // This id lives in the base layout, so the toolbar can be found only after setupBaseLayout
        // has inflated it.
        return (Toolbar) findViewById(R.id.my_awesome_toolbar);
    }

    public boolean hasActionBar() {
        // Subclasses override this to hide the toolbar.
        return true;
    }

    public boolean isStopped() {
        return mSafeTransactionsHandler.isStopped();
    }

    public boolean hasLoadingView() {
        // Subclasses return false to keep the overlay hidden; it is still added to the window.
        return true;
    }

    /**
     * The last background applied; it starts as null, so the first non-null background is always
     * applied.
     */
    private ActionBarBackground actionBarBackground;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // When no activity resolves the intent, or it is null, a RESULT_CANCELED result with null
        // data is delivered right away, but only for request codes of 0 and above; negative codes,
        // which plain startActivity uses, get no result at all.
        if (intent != null && NavigationUtils.isIntentAvailable(getPackageManager(), intent)) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            if (requestCode >= 0) {
                this.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

}
