// Stand-in for Capacitor's BridgeActivity, which can't be had here: it only makes the Bridge that
// shows the app's WebView.
package com.getcapacitor;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BridgeActivity extends FragmentActivity {

    protected Bridge bridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this);
    }
}
