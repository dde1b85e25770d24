/*
 * Restarts RoundedCornerService when this broadcast arrives and SystemHelper reports the service
 * is not running, logging each step; exceptions from the check or the start are caught and logged.
 */
package com.galverix.rounded.corner.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.error("Service Stops! Oooooooooooooppppssssss!!!!");
            // Checking first keeps a repeated broadcast from calling startService again on a
            // service that is already alive.
            if (!SystemHelper.isServiceRunning(context, RoundedCornerService.class)) {
                Logger.error("start service! Oooooooooooooppppssssss!!!!");
                context.startService(new Intent(context, RoundedCornerService.class));
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            Logger.error("SensorRestarterBroadcastReceiver: " + e.getMessage());
        }
    }
}
