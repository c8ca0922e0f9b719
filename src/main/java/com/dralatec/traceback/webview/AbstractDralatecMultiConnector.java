/*
 * Fans configuration and lifecycle calls out to a list of child connectors, and answers every name
 * and version query from the first child added. Children are registered with addConnector and kept
 * in insertion order. setConfig configures the superclass and then each child, while initialize
 * and shutdown only loop over the children. At least one child must be added before any getter
 * runs.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecMultiConnector;
import com.dralatec.traceback.DralatecConnector;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDralatecMultiConnector extends JsConnector implements IDralatecMultiConnector {
    /**
     * The list keeps insertion order and allows duplicates, so a connector added twice is
     * configured, initialized and shut down twice.
     */
    private List<DralatecConnector> connectors = new ArrayList<DralatecConnector>();

    protected AbstractDralatecMultiConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void setConfig(UniqueId uid) {
        super.setConfig(uid);
        for (DralatecConnector dralatecConnector : this.connectors) {
            dralatecConnector.setConfig(uid);
        }
    }

    @Override
    public void addConnector(DralatecConnector dralatecConnector) {
        this.connectors.add(dralatecConnector);
    }

    @Override
    public void initialize() {
        for (DralatecConnector dralatecConnector : this.connectors) {
            dralatecConnector.initialize();
        }
    }

    @Override
    public String getConnectorName() {
        // All seven metadata getters read index 0, so with no children added get(0) throws
        // IndexOutOfBoundsException.
        return this.connectors.get(0).getConnectorName();
    }

    @Override
    public String getConnectorDisplayName() {
        return this.connectors.get(0).getConnectorDisplayName();
    }

    @Override
    public String getConnectorVersion() {
        return this.connectors.get(0).getConnectorVersion();
    }

    @Override
    public String getSdkVersion() {
        return this.connectors.get(0).getSdkVersion();
    }

    @Override
    public String getMinAgentVersion(){
        return this.connectors.get(0).getMinAgentVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return this.connectors.get(0).getMinSdkVersion();
    }

    @Override
    public String getMaxSdkVersion() {
        return this.connectors.get(0).getMaxSdkVersion();
    }

    @Override
    public void shutdown() {
        for (DralatecConnector dralatecConnector : this.connectors) {
            dralatecConnector.shutdown();
        }
    }
}
