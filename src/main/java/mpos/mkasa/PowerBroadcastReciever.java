/*
 * Broadcast receiver that, on each intent delivered to it, posts an empty message with code 0 to a
 * ScreenOffHandler after a delay taken from the global settings.
 */
package mpos.mkasa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerBroadcastReciever extends BroadcastReceiver {
    private ScreenOffHandler screenOffHanlder;
    private GlobalApplication globalApplication;

    public PowerBroadcastReciever(ScreenOffHandler screenOffHanlder, GlobalApplication globalApplication){
        this.screenOffHanlder = screenOffHanlder;
        this.globalApplication = globalApplication;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Delay in milliseconds is the configured value times 30000, e.g. 2 gives 60000 ms; each
        // broadcast queues another message without removing ones already pending.
        screenOffHanlder.sendEmptyMessageDelayed(0, globalApplication.getGlobalVariable().getVrijemeOsvjezavanjaLokacije() * 30000);

    }
}
