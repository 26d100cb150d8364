/*
 * Shows a list of event messages in one rounded white dialog with a single skip button that
 * dismisses it. getInstance stores the list under "event_messages", onCreate reads it back, and
 * onCreateView joins it into one text block.
 */
package com.global.foodpanda.android.fragments.pickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.FPWhiteBkgDialog;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

import java.util.ArrayList;

public class EventDialog extends FPWhiteBkgDialog {

    private ArrayList<String> messages;

    /**
     * Dismisses only when the clicked view has the buttonSkipMsg id; clicks from any other view
     * are ignored.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonSkipMsg:
                    dismiss();
                    break;
            }
        }
    };

    public static EventDialog getInstance(ArrayList<String> messages) {
        EventDialog instance = new EventDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("event_messages", messages);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it applies to the window
        // this fragment creates.
        setStyle(STYLE_NO_TITLE, R.style.RoundedWhiteBackgroundDialog);
        if (getArguments() != null) {
            messages = getArguments().getStringArrayList("event_messages");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.event_dialog_layout, viewGroup, false);

        FoodPandaTextView messageText = (FoodPandaTextView) parentView.findViewById(R.id.eventMessage);

        // With a null or empty list, the message view keeps whatever text the layout gives it.
        if (messages != null && !messages.isEmpty()) {
            String messageToShow = "";
            for (String message : messages) {
                // A newline goes only between messages and never after the last. For ["A", "B"]
                // the result is "A\nB". Because the test looks at the text built so far, an empty
                // first message adds no separator: ["", "B"] gives "B".
                if (messageToShow.length() > 0) {
                    messageToShow += "\n";
                }
                messageToShow += message;
            }
            messageText.setText(messageToShow);
        }

        View skipButton = parentView.findViewById(R.id.buttonSkipMsg);
        skipButton.setOnClickListener(skipClickListener);

        return parentView;
    }

}
