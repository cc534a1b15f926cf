package com.peldera.shakelock;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin component. Once the user turns it on in the phone's settings, the app
 * may lock the screen (see res/xml/device_admin.xml).
 */
public class MyDeviceAdmin extends DeviceAdminReceiver {
}
