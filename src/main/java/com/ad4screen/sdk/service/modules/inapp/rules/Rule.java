package com.ad4screen.sdk.service.modules.inapp.rules;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.InAppManager;
import com.ad4screen.sdk.service.modules.inapp.model.InAppMessage;
import com.ad4screen.sdk.service.modules.inapp.model.InAppRule;

/**
 * Interface representing rules for In App messages. These rules are used
 * to check if a message can be displayed to a user or not
 */
public interface Rule
{
    /**
     * Initialize the rule with the in app manager
     * @param ctx : Context
     * @param manager : In App Manager
     */
    void init(Context ctx, InAppManager manager);

    /**
     * Will check if a rule is validated or not
     * @param rule : rule to check
     * @param message : message to check the rule against (retrieve all additional required parameters from the rule)
     * @return true if it validates, false otherwise
     */
    boolean check(InAppRule rule, InAppMessage message);

    /**
     * @return the name of the rule
     */
    public String getName();
}
