package com.dralatec.traceback.webview;

import android.content.Context;

/**
 * Factory for constructing the AttributionManager.
 */
public final class ConnectorFactory {
    /**
     * Create an AttributionManager: KnownSdkClasses when Prode is active, SdkClassResolver otherwise.
     * @param ctx application context
     * @param agent event agent
     * @return configured AttributionManager instance
     */
	public static AttributionManager createConnector(Context ctx, EventTracker agent){
		if(Prode.isActive()){
			return new AttributionManager.KnownSdkClasses(ctx, agent);
		}
		return new AttributionManager.SdkClassResolver(ctx, agent);
	}
}
