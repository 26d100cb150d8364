/*
 * Composite condition that holds when at least one child state matches the given state map,
 * stopping at the first success; with no children it fails.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.composites;

import com.ad4screen.sdk.service.modules.inapp.model.states.State;
import com.ad4screen.sdk.service.modules.inapp.model.states.StateReference;

import java.util.Map;

public final class AnyState extends CompositeState
{

    private final String typeName = "com.ad4screen.sdk.service.modules.inapp.model.states.composites.AnyState";

    @Override
    public boolean matches2(Map<String, StateReference> states)
    {
        // this.states is the child list, while the bare name states is the map passed in.
        for (State state : this.states)
        {
            if (state.matches2(states))
                return true;
        }
        return false;
    }

    @Override
    public String getStateType()
    {
        return typeName;
    }
}
