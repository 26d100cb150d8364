/*
 * Holds fragment transactions, dialogs and back presses while the host is stopped and replays them
 * on resume, so they are not committed against a stopped host. The host is either a Fragment or an
 * activity, and the other field is null. A SafeTransaction collects FragmentData operations. Its
 * commit either runs them on the matching FragmentManager or, while stopped, appends them to
 * pendingOperations followed by a null batch separator. resume calls flushPending, which rebuilds
 * one transaction per batch, replays queued back presses in order, then shows deferred dialogs.
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.FragmentData;

import java.util.ArrayList;

public class SafeTransactionsHandler {

    private final Fragment fragment;
    private final FoodPandaActivity activity;
    /**
     * Starts stopped, so everything committed before the first resume is queued.
     */
    private boolean stopped = true;
    private ArrayList<DeferredDialog> pendingDialogs = new ArrayList<>();
    /**
     * Queued entries in arrival order; a null closes each committed batch, and each queued back
     * press is followed by its own null.
     */
    private ArrayList<FragmentData> pendingOperations = new ArrayList<>();

    public SafeTransactionsHandler(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public SafeTransactionsHandler(FoodPandaActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * An activity host has no child manager, so "child" operations fall back to the activity's
     * support manager, the same one getFragmentManager returns.
     */
    private FragmentManager getChildManager() {
        return fragment == null ? (activity == null ? null : activity.getSupportFragmentManager()) : fragment.getChildFragmentManager();
    }

    public FragmentManager getFragmentManager() {
        return fragment == null ? (activity == null ? null : activity.getSupportFragmentManager()) : fragment.getFragmentManager();
    }

    private Context getContext() {
        return activity == null ? (fragment == null ? null : fragment.getActivity()) : activity;
    }

    /**
     * A null manager drops the dialog. Only whether fm is the child manager is recorded, so replay
     * fetches a fresh manager; any other manager is replayed on getFragmentManager.
     */
    public void showDialogFragment(DialogFragment dialog, String tag, FragmentManager fm) {
        if (fm != null) {
            if (stopped) {
                pendingDialogs.add(new DeferredDialog(dialog, tag, fm == getChildManager()));
            } else {
                dialog.show(fm, tag);
            }
        }
    }

    /**
     * Returns true only when it finished the activity because one or zero back-stack entries were
     * left; flushPending stops replaying on true. Otherwise it pops one entry immediately. A
     * fragment host does nothing and returns false.
     */
    private boolean handleBackStack() {
        if (activity != null) {
            if (getFragmentManager().getBackStackEntryCount() <= 1) {
                activity.finish();
                return true;
            } else {
                getFragmentManager().popBackStackImmediate();
                return false;
            }
        }

        return false;
    }

    /**
     * Example: queue [replace A, backStack, null, back, null, add B, null]. Replace A and
     * backStack commit together at the first null. If the back press finishes the activity, the
     * loop breaks and add B is never run. stopped is cleared first so these commits go straight to
     * the manager instead of being queued again.
     */
    private void flushPending() {
        stopped = false;
        if (pendingOperations.size() > 0) {
            SafeTransaction safeTransaction = null;
            for (FragmentData data : pendingOperations) {
                if (data == null) {
                    if (safeTransaction != null) {
                        safeTransaction.commit();
                        safeTransaction = null;
                    }
                } else {
                    // 7 marks a deferred back press
                    if (data.operation == 7) {
                        if (handleBackStack()) {
                            break;
                        }
                    } else {
                        if (safeTransaction == null) {
                            // Each batch takes its manager choice from its first entry.
                            safeTransaction = new SafeTransaction(this, data.isUsingChildManager);
                        }
                        safeTransaction.operations.add(data);
                    }
                }
            }

            // Commits ops left after the last separator; commit and onBackPressed always end with
            // null, so this covers only unterminated entries.
            if (safeTransaction != null) {
                safeTransaction.commit();
            }
        }

        // The queue is cleared even after a break, so entries behind a finishing back press are
        // discarded.
        pendingOperations.clear();

        if (pendingDialogs.size() > 0) {
            for (SafeTransactionsHandler.DeferredDialog del : pendingDialogs) {
                if (del.dialog != null) {
                    FragmentManager fm;
                    if (del.useChildManager) {
                        // The manager is resolved now rather than when the dialog was deferred,
                        // because the host's managers may differ after a stop.
                        fm = getChildManager();
                    } else {
                        fm = getFragmentManager();
                    }

                    if (fm != null) {
                        del.dialog.show(fm, del.tag);
                    }
                }
            }
        }

        pendingDialogs.clear();
    }

    /**
     * Quietly does nothing when no manager is available; the commit may still be deferred if the
     * handler is stopped.
     */
    public void replaceFragment(final int containerViewId, final Fragment fragment, String tag, boolean addToBackStack) {
        if (getFragmentManager() == null) return;
        SafeTransaction transaction = new SafeTransaction(this);
        if (tag != null) {
            transaction.replace(containerViewId, fragment, tag);
        } else {
            transaction.replace(containerViewId, fragment);
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    /**
     * Despite the name this issues a replace on the child manager, so any fragment already in the
     * container is removed.
     */
    public void addInnerFragment(final int containerViewId, final Fragment fragment, boolean addToBackStack, String tag) {
        if (getChildManager() == null) return;
        SafeTransaction transaction = new SafeTransaction(this, true);
        transaction.replace(containerViewId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only sets the flag; later commits, dialogs and back presses queue until resume.
     */
    public void stop() {
        stopped = true;
    }

    public void resume() {
        flushPending();
    }

    /**
     * A stopped activity queues the back press as operation 7 with its own separator, so it
     * replays in order between batches. A fragment host ignores the call.
     */
    public void onBackPressed() {
        if (activity != null) {
            if (isStopped()) {
                pendingOperations.add(new FragmentData(null, null, 0, 7));
                pendingOperations.add(null);
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Dialogs are searched before queued operations and the first match wins; tag must be non-null
     * or tag.equals throws.
     */
    public Fragment findFragmentByTag(String tag) {
        for (DeferredDialog dialog : pendingDialogs) {
            if (tag.equals(dialog.tag)) {
                return dialog.dialog;
            }
        }

        for (FragmentData data : pendingOperations) {
            // Null batch separators in the queue are skipped here.
            if (data != null && tag.equals(data.tag)) {
                return data.fragment;
            }
        }

        return null;
    }

    /**
     * Removes at most one dialog, the first match, and one operation entry, the last match in the
     * loop; null separators are left in place.
     */
    public void removeFragmentFromQueues(Fragment fragment) {
        if (fragment != null) {
            DeferredDialog fragmentDialog = null;
            for (DeferredDialog pendingDialog : pendingDialogs) {
                if (fragment.equals(pendingDialog.dialog)) {
                    fragmentDialog = pendingDialog;
                    break;
                }
            }

            if (fragmentDialog != null) {
                pendingDialogs.remove(fragmentDialog);
            }

            FragmentData fragmentOperation = null;
            for (FragmentData pendingAddOperation : pendingOperations) {
                if (pendingAddOperation != null && fragment.equals(pendingAddOperation.fragment)) {
                    fragmentOperation = pendingAddOperation;
                }
            }

            if (fragmentOperation != null) {
                pendingOperations.remove(fragmentOperation);
            }
        }
    }

    /**
     * Stores a child-manager flag instead of the manager so the manager can be looked up at replay
     * time.
     */
    class DeferredDialog {

        private final DialogFragment dialog;
        private final String tag;
        private final boolean useChildManager;

        public DeferredDialog(DialogFragment dialog, String tag, boolean childDialog) {
            this.dialog = dialog;
            this.tag = tag;
            this.useChildManager = childDialog;
        }
    }

    /**
     * Each builder call copies the animations currently set onto that single operation and then
     * clears them. setCustomAnimations therefore applies only to the next add, replace, attach,
     * detach, remove or addToBackStack call.
     */
    public static class SafeTransaction {
        private final SafeTransactionsHandler handler;
        private final boolean useChildManager;
        private int enterAnim;
        private int exitAnim;
        private int popEnterAnim;
        private int popExitAnim;

        private ArrayList<FragmentData> operations = new ArrayList<>();

        public SafeTransaction(SafeTransactionsHandler handler) {
            this(handler, false);
        }

        public SafeTransaction(SafeTransactionsHandler handler, boolean useChildManager) {
            this.handler = handler;
            this.useChildManager = useChildManager;
        }

        public SafeTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit) {
            enterAnim = enter;
            exitAnim = exit;
            return this;
        }

        public SafeTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
            enterAnim = enter;
            exitAnim = exit;
            popEnterAnim = popEnter;
            popExitAnim = popExit;
            return this;
        }

        private void resetAnimations() {
            enterAnim = 0;
            exitAnim = 0;
            popEnterAnim = 0;
            popExitAnim = 0;
        }

        /**
         * Operation codes 1 to 6 match the switch in commit: add, replace, attach, detach, remove,
         * addToBackStack.
         */
        public SafeTransaction add(int containerViewId, Fragment fragment, String tag) {
            operations.add(new FragmentData(
                    fragment,
                    tag,
                    containerViewId,
                    1,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        public SafeTransaction replace(int containerViewId, Fragment fragment) {
            return replace(containerViewId, fragment, null);
        }

        public SafeTransaction replace(int containerViewId, Fragment fragment, String tag) {
            operations.add(new FragmentData(
                    fragment,
                    tag,
                    containerViewId,
                    2,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        public SafeTransaction attach(Fragment fragment) {
            operations.add(new FragmentData(
                    fragment,
                    null,
                    0,
                    3,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        public SafeTransaction detach(Fragment fragment) {
            operations.add(new FragmentData(
                    fragment,
                    null,
                    0,
                    4,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        public SafeTransaction remove(Fragment fragment) {
            operations.add(new FragmentData(
                    fragment,
                    null,
                    0,
                    5,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        /**
         * The back-stack name travels in the tag field with no fragment.
         */
        public SafeTransaction addToBackStack(String name) {
            operations.add(new FragmentData(
                    null,
                    name,
                    0,
                    6,
                    useChildManager,
                    enterAnim,
                    exitAnim,
                    popEnterAnim,
                    popExitAnim)
            );
            resetAnimations();
            return this;
        }

        /**
         * While stopped, the whole operation list is queued as one batch. Otherwise all operations
         * go into one FragmentTransaction on the manager chosen by useChildManager. A null manager
         * discards them.
         */
        public void commit() {
            if (handler.isStopped()) {
                handler.pendingOperations.addAll(operations);
                handler.pendingOperations.add(null);
            } else {
                FragmentManager fm;
                if (useChildManager) {
                    fm = handler.getChildManager();
                } else {
                    fm = handler.getFragmentManager();
                }

                if (fm != null) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    for (FragmentData operation : operations) {
                        Fragment f = operation.fragment;
                        // Entries with no fragment instance but a class name are instantiated with
                        // their params.
                        if (f == null && operation.fragmentName != null) {
                            f = Fragment.instantiate(handler.getContext(), operation.fragmentName, operation.params);
                        }

                        // A non-zero popExit picks the four-argument form. Otherwise a non-zero
                        // exit picks the two-argument form and drops any pop animations, e.g. (a,
                        // b, 0, 0). When both are zero, no animation call is made for that
                        // operation.
                        if (operation.popExitAnim != 0) {
                            transaction.setCustomAnimations(operation.enterAnim, operation.exitAnim, operation.popEnterAnim, operation.popExitAnim);
                        } else if (operation.exitAnim != 0) {
                            transaction.setCustomAnimations(operation.enterAnim, operation.exitAnim);
                        }

                        switch (operation.operation) {
                            case 1:
                                transaction.add(operation.contentFrame, f, operation.tag);
                                break;
                            case 2:
                                transaction.replace(operation.contentFrame, f, operation.tag);
                                break;
                            case 3:
                                transaction.attach(f);
                                break;
                            case 4:
                                transaction.detach(f);
                                break;
                            case 5:
                                transaction.remove(f);
                                break;
                            case 6:
                                transaction.addToBackStack(operation.tag);
                                break;
                            // Any other code, including the back-press code 7, is ignored here.
                            default:
                        }
                    }

                    // Allows state loss, so it does not throw if state was already saved while the
                    // flag still reads running.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }
}
