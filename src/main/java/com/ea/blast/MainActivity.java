package com.ea.blast;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.appboy.unity.AppboyUnityPlayerActivity;

/**
 * The EA framework's main activity. The com.ea.blast classes reach the running game through
 * instance, which is null while no game activity lives, and ask IsActivityStopped() whether it is
 * in the background. mFrameLayout is its content view, which the virtual keyboard joins.
 */
public class MainActivity extends AppboyUnityPlayerActivity {
    public static MainActivity instance;

    public FrameLayout mFrameLayout;

    private boolean mActivityStopped = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public boolean IsActivityStopped() {
        return mActivityStopped;
    }
}
