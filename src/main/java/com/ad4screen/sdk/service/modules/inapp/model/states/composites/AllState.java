/*
 * Composite condition that holds only when every child state matches the given state map, stopping
 * at the first failure; with no children it holds.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.composites;

import com.ad4screen.sdk.service.modules.inapp.model.states.State;
import com.ad4screen.sdk.service.modules.inapp.model.states.StateReference;

import java.util.Map;

public final class AllState extends CompositeState
{

    private final String typeName = "com.ad4screen.sdk.service.modules.inapp.model.states.composites.AllState";

    @Override
    public boolean matches2(Map<String, StateReference> states)
    {
        // this.states is the child list, while the bare name states is the map passed in.
        for (State state : this.states)
        {
            if (!state.matches2(states))
                return false;
        }
        return true;
    }

    @Override
    public String getStateType()
    {
        return typeName;
    }

}
