// Stand-in for the Ad4Screen (Accengage) SDK's in-app manager: the session state the in-app rules read
// (logged event ids, named states, current view name).
package com.ad4screen.sdk.service.modules.inapp;

import com.ad4screen.sdk.service.modules.inapp.model.states.StateReference;

import java.util.ArrayList;
import java.util.HashMap;

public class InAppManager
{
    public ArrayList<Long> eventLog = new ArrayList<Long>();
    public HashMap<String, StateReference> states = new HashMap<String, StateReference>();
    public String currentViewName;
}
