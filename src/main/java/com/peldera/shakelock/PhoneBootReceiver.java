package com.peldera.shakelock;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the shake service when the broadcast it is registered for arrives, but only if device
 * administration is active.
 */
public class PhoneBootReceiver extends BroadcastReceiver {

    DevicePolicyManager mDevicePolicyManager;
    ComponentName mComponentName;

    @Override
    public void onReceive(Context context, Intent intent) {
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(context, MyDeviceAdmin.class);

        // here we check whether the user already activated the app or not.
        boolean active = mDevicePolicyManager.isAdminActive(mComponentName);
        // Locking the screen needs admin rights, so without them no service is started.
        if(active) {
            // this means user already activated the device administration of the app, then proceed to run service
            Intent iService = new Intent(context, ShakePhoneService.class);
            context.startService(iService);
        }
    }
}
