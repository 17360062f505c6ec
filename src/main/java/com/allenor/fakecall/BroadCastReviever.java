package com.allenor.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that schedulecall sets and shows the fake incoming call. It starts from a
 * receiver, so the call screen opens as a new task.
 */
public class BroadCastReviever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm's extras are not passed on; incomingcall reads the caller from preferences.
        Intent call = new Intent(context, incomingcall.class);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
