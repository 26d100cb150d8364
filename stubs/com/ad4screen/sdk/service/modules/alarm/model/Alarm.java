// Stand-in for the Ad4Screen (Accengage) SDK's deferred (alarm) in-app content: when it is due and its delay in ms.
package com.ad4screen.sdk.service.modules.alarm.model;

import java.util.Date;

public class Alarm
{
    public Date date;
    public long delay;
}
