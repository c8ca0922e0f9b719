/*
 * Reports each registry insert: put schedules a WeakMapEntryRunnable on the main thread, then
 * stores the entry as usual.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class WeakMapHook extends WeakHashMap {
    WeakMapHook(ListenerInstallRunnable listenerInstallRunnable, Map map) {
        super(map);
        installer = listenerInstallRunnable;
    }

    @Override
    public Object put(Object obj, Object obj1) {
        // Keys must be Views and values WeakReferences; other types throw ClassCastException
        // before anything is stored.
        final View phv = (View) obj;
        final WeakReference wrf = (WeakReference) obj1;

        installer.outer.runOnMainThread(new WeakMapEntryRunnable(this, wrf));

        return super.put(phv, wrf);
    }

    final ListenerInstallRunnable installer;
}
