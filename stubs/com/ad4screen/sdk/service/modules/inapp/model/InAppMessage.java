// Stand-in for the Ad4Screen (Accengage) SDK's in-app message: its counters, content and display format.
package com.ad4screen.sdk.service.modules.inapp.model;

import com.ad4screen.sdk.model.displayformats.DisplayFormat;

import java.util.HashMap;
import java.util.Map;

public class InAppMessage
{
    public int displayCount;
    public int clickCount;
    public int sessionClickCount;
    /**
     * Time in ms from which the rule delay is counted.
     */
    public long referenceTime;
    public Object content;
    /**
     * Occurrences of each event id already counted for this message.
     */
    public Map<Long, Integer> eventOccurrences = new HashMap<Long, Integer>();
    public DisplayFormat displayFormat;

    public InAppMessage()
    {
    }
}
