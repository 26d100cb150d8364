package com.global.foodpanda.android.utils;

import java.util.ArrayList;

/**
 * Counts the loading indicators a screen has asked for and not yet released. Each show adds an
 * entry (forced or not, with its message id); each hide releases one. Forced loadings block the
 * screen with a progress dialog, so their message wins as the current one.
 */
public class LoadingHandler {

    /**
     * Each entry keeps its flag and message so that hideLoading can release the matching show.
     */
    private static class Entry {
        final boolean forced;
        final int message;

        Entry(boolean forced, int message) {
            this.forced = forced;
            this.message = message;
        }
    }

    /**
     * Oldest first; the last entry is the most recent show.
     */
    private final ArrayList<Entry> entries = new ArrayList<>();

    public LoadingHandler() {
    }

    public void showLoading(boolean forced, int msgRes) {
        entries.add(new Entry(forced, msgRes));
    }

    /**
     * Releases the most recent entry with the same flag and message; failing that, the most recent
     * with the same message; failing that, the most recent entry. So every hide lowers the count by
     * one while anything is shown, and does nothing when nothing is.
     */
    public void hideLoading(boolean forced, int msgRes) {
        if (entries.isEmpty()) {
            return;
        }
        int index = -1;
        // Entries are searched newest first, and index < 0 in the loop condition stops at the
        // first exact match.
        for (int i = entries.size() - 1; i >= 0 && index < 0; i--) {
            Entry entry = entries.get(i);
            if (entry.forced == forced && entry.message == msgRes) {
                index = i;
            }
        }
        // This runs only when no exact match was found.
        for (int i = entries.size() - 1; i >= 0 && index < 0; i--) {
            if (entries.get(i).message == msgRes) {
                index = i;
            }
        }
        if (index < 0) {
            // This fallback makes sure a hide that matches nothing still releases one entry.
            index = entries.size() - 1;
        }
        entries.remove(index);
    }

    public int getCurrentLoadingCount() {
        return entries.size();
    }

    public int getForcedLoadingCount() {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.forced) {
                count++;
            }
        }
        return count;
    }

    /**
     * Message of the most recent forced loading, else of the most recent loading, else 0.
     */
    public int getCurrentLoadingMessage() {
        // A forced entry wins even over newer non-forced ones. Example: show(false,A),
        // show(true,B), show(false,C) gives B.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).forced) {
                return entries.get(i).message;
            }
        }
        return entries.isEmpty() ? 0 : entries.get(entries.size() - 1).message;
    }
}
