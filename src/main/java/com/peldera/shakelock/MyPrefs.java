/*
 * Stores four user settings in a private SharedPreferences file: vibration on lock, shake
 * sensitivity, whether locking is skipped during calls, and whether the policy was read. Each
 * getter reads straight from the file with its own default, and each setter writes one key and
 * commits.
 */
package com.peldera.shakelock;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Name of the preferences file; every key below lives in this one file, so renaming it would
     * make stored settings read as their defaults.
     */
    private final String DB_NAME = "ShakeLock";
    private final String VIBRATOR_ACTIVATOR = "vibratorActive";
    private final String SENSITIVITY_VALUE = "sensitivityValue";
    private final String DURING_CALL_DISABLE_LOCK = "lockDisableDuringCall";
    private final String POLICY_READ = "policyRead";

    boolean vibratorActive;
    int sensitivityValue;
    boolean policyRead;
    boolean lockDisableDuringCall;

    public MyPrefs(Context context){
        sharedPreferences = context.getSharedPreferences(DB_NAME,Context.MODE_PRIVATE);
    }

    public boolean isVibratorActive() {
        // Defaults to true, so vibration stays on until the user turns it off.
        return sharedPreferences.getBoolean(VIBRATOR_ACTIVATOR,true);
    }
    public void setVibratorActive(boolean isVibratorActive) {
        // Each setter takes a fresh editor, and commit writes synchronously before returning, so a
        // read right after sees the new value.
        editor = sharedPreferences.edit();
        editor.putBoolean(VIBRATOR_ACTIVATOR,isVibratorActive);
        editor.commit();
    }

    public int getSensitivityValue() {
        // Returns 4 until a value has been stored.
        return sharedPreferences.getInt(SENSITIVITY_VALUE,4);
    }
    public void setSensitivityValue(int sensitivityValue) {
        editor = sharedPreferences.edit();
        editor.putInt(SENSITIVITY_VALUE,sensitivityValue);
        editor.commit();
    }

    public boolean isPolicyRead() {
        return sharedPreferences.getBoolean(POLICY_READ,false);
    }
    public void setPolicyRead(boolean policyRead) {
        editor = sharedPreferences.edit();
        editor.putBoolean(POLICY_READ,policyRead);
        editor.commit();
    }

    public boolean isLockDisableDuringCall() {
        return sharedPreferences.getBoolean(DURING_CALL_DISABLE_LOCK,false);
    }
    public void setLockDisableDuringCall(boolean lockDisableDuringCall) {
        editor = sharedPreferences.edit();
        editor.putBoolean(DURING_CALL_DISABLE_LOCK,lockDisableDuringCall);
        editor.commit();
    }
}
