/*
 * Connects the agent to the Facebook ads SDK by reporting the connector's name and version limits,
 * reading the SDK's version by reflection and, in initialize, loading WebView scripts and
 * registering ad listeners. Each string constant comes from decodeString, which XORs every char
 * after the first with its index times that first char and with xorKey. The static counters
 * flowSeed and flowCounter are shared by all instances and are advanced on nearly every call.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.facebook.ads.internal.settings.AdSdkVersion;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * FacebookConnector represents the connector between the traceback agent and the Facebook ads SDK.
 */
class FacebookConnector extends DralatecConnector {

    /**
     * decodeString XORs this long into an int expression and casts the result to char, so only its
     * low 16 bits affect the output.
     */
    private static long xorKey = 6902955250491865062L;

    // State of the opaque branch predicates spread through this class.
    private static int flowCounter = 0;
    /**
     * Each update sets one counter to the other plus a constant, modulo 128, so both stay in the
     * range 0 to 127.
     */
    private static int flowSeed = 1;


    @Override
    public String getConnectorName() {
        // With flowSeed at 1 this gives 76, so flowCounter becomes 76 and the parity here is 0.
        int i = flowSeed + 75;
        flowCounter = i % 128;
        int i1 = i % 2;
        // intern returns the pooled instance, so repeated calls hand back the same String object.
        String s = decodeString("").intern();
        int i2 = flowCounter + 77;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        return s;
    }

    @Override
    public String getConnectorDisplayName() {
        int r4 = flowCounter + 95;
        flowSeed = r4 % 128;
        String str;
        if (r4 % 2 != 0) {
            str = decodeString("").intern();
        } else {
            str = decodeString("").intern();
            try {
                int r1 = 21 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int r0 = flowSeed + 29;
        flowCounter = r0 % 128;
        int r1 = r0 % 2;
        return str;
    }

    @Override
    public String getConnectorVersion() {
        int r0 = flowSeed + 43;
        flowCounter = r0 % 128;
        int r1 = r0 % 2;
        String str = decodeString("").intern();
        int r12 = flowSeed + 119;
        flowCounter = r12 % 128;
        if (r12 % 2 != 0) {
            try {
                int r02 = 16 / 0;
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    @Override
    public String getSdkVersion() {
        int next = flowSeed + 91;
        flowCounter = next % 128;
        int r1 = next % 2;
        String str;
        try {
            // The first String field of AdSdkVersion is read as a static field through a null
            // receiver. If that lookup fails, the same field is tried on the class in the internal
            // package, and null is returned if both fail.
            str = (String) getAgent().getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
        } catch (Throwable th) {
            try {
                return (String) getAgent().getFirstFieldOfType(com.facebook.ads.internal.AdSdkVersion.class, String.class).get(null);
            } catch (Throwable th3) {
                return null;
            }
        }
        int r0 = flowSeed + 115;
        flowCounter = r0 % 128;
        if (r0 % 2 != 0) {
            try {
                ((FacebookConnector) null).superHashCode();
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    @Override
    public String getMinAgentVersion() {
        int next = flowSeed + 121;
        flowCounter = next % 128;
        int r1 = next % 2;
        String str = decodeString("").intern();
        int r2 = flowSeed + 85;
        flowCounter = r2 % 128;
        int r0 = r2 % 2;
        return str;
    }

    @Override
    public String getMinSdkVersion() {
        String str;
        int r0 = flowCounter + 25;
        flowSeed = r0 % 128;
        if (r0 % 2 == 0) {
            str = decodeString("").intern();
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            str = decodeString("").intern();
        }
        return str;
    }

    @Override
    public String getMaxSdkVersion() {
        String str;
        int r0 = flowSeed + 39;
        flowCounter = r0 % 128;
        if (r0 % 2 != 0) {
            str = decodeString("").intern();
            try {
                ((FacebookConnector) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            str = decodeString("").intern();
        }
        int r1 = flowCounter + 49;
        flowSeed = r1 % 128;
        if (r1 % 2 == 0) {
            try {
                int r02 = 6 / 0;
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    @Override
    public void initialize() {
        // The three decoded strings are passed to loadWebViewJs before any listener is registered.
        loadWebViewJs(decodeString("").intern(),
                decodeString("").intern(),
                decodeString("").intern());
        // Every listener gets this connector, so it can call back into it and reach the agent.
        addAdListener(new AdLoadListener(this));
        addAdListener(new AdClickListener(this));
        addAdListener(new FacebookNativeAdListenerHook(this));
        // NativeAdTracker is added only when the resolver, created from the agent's isProde flag,
        // reports its class as available.
        if (AdClassResolver.createResolver(getAgent().isProde()).isClassAvailable()) {
            addAdListener(new NativeAdTracker(this));
        }
        int r0 = flowSeed + 27;
        flowCounter = r0 % 128;
        int r1 = r0 % 2;
    }

    /**
     * The constructor is package-private, so only code in this package can create the connector.
     */
    FacebookConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    /**
     * Decodes an obfuscated string constant: the first char is the key, the rest is XOR-encoded.
     */
    private static String decodeString(String str) {
        Object source = str;
        int next = flowSeed + 69;
        flowCounter = next % 128;
        int parity = next % 2;
        // Index starts at 1 because cArr[0] holds the key char and is not copied to the output.
        int index = 1;
        convert:
        {
            if (parity == 0) {
                if (str == null) {
                    break convert;
                }
            } else {
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                if (str == null) {
                    break convert;
                }
            }
            int next2 = flowSeed + 61;
            flowCounter = next2 % 128;
            int r4 = next2 % 2;
            // A null input skips this conversion and leaves source null, so reading cArr[0] below
            // throws a NullPointerException.
            source = str.toCharArray();
        }
        char[] cArr = (char[]) source;
        char c2 = cArr[0];
        // The output is one char shorter than the input; for example, a 4-char input gives 3
        // chars.
        char[] cArr2 = new char[cArr.length - 1];
        int next3 = flowCounter + 51;
        flowSeed = next3 % 128;
        int r5 = next3 % 2;
        for (; index < cArr.length; index++) {
            int r0 = flowCounter + 13;
            flowSeed = r0 % 128;
            int r1 = r0 % 2;
            // index * c2 is int multiplication. For index 2, output char 1 is input char 2 XOR
            // twice the key char XOR xorKey, truncated to 16 bits.
            cArr2[index - 1] = (char) (int) (cArr[index] ^ index * c2 ^ xorKey);
        }
        return new String(cArr2);
    }

    /**
     * Returns the hashCode inherited from DralatecConnector.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
