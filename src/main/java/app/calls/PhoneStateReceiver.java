/*
 * Tracks phone-state broadcasts for the service: ringing starts a caller lookup, ringing or
 * off-hook marks a call active, and the move to idle clears the ringing notification and schedules
 * the call-log check.
 */
package app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import lk.oceancrm.ocean_phone.LinkService;

import runtime.Checks;

public final class PhoneStateReceiver extends BroadcastReceiver {
    public final LinkService phone;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Checks.notNullParam(ctx, "ctx");
        Checks.notNullParam(intent, "intent");

        String state = intent.getStringExtra("state");
        if (state == null) return;

        String number = intent.getStringExtra("incoming_number");

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            CallState.inCall = true;
            // A repeated ringing broadcast with the same number, or one without a number, starts
            // no second lookup.
            if (number == null || number.length() == 0 || number.equals(phone.lastNumber)) {
                return;
            }
            phone.lastNumber = number;
            phone.executor.execute(new IncomingCallTask(0, phone, number));
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            CallState.inCall = true;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Runs only on the change into idle; notification 2 is the one IncomingCallTask shows
            // while ringing.
            if (!Checks.equal(phone.lastState, TelephonyManager.EXTRA_STATE_IDLE)) {
                phone.notifications().cancel(2);
                phone.lastNumber = null;
                phone.handler.postDelayed(new CallMonitorTask(phone, 0), 2500L);
            }
            CallState.inCall = false;
        }
        // Kept for every broadcast that has a state, including unrecognised ones.
        phone.lastState = state;
    }

    public PhoneStateReceiver(LinkService phone) {
        this.phone = phone;
    }
}
