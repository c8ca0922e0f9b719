package com.dralatec.traceback.webview;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {
    static int tickIndex;
    static int tickSeed = 1;
    private static int decodeShift = 47;
    private static char[] decodeTable = {};
    private static boolean useCharInput = true;
    private static boolean useByteInput = true;

    private boolean started = false;
    private List<IConnector> connectors = new ArrayList<>();
    boolean reportEnabled = true;
    List<String> connectorNames = new ArrayList<>();
    Map<String, String> connectorClassNames = new HashMap<>();
    EventManager settings;
    IAgent agent;

    static List<IConnector> releaseConnectors(ConnectorManager manager) {
        int n = tickSeed + 1;
        tickIndex = n % 128;
        manager.connectors = null;
        if (n % 2 != 0) {
            int ignored = 71 / 0;
        }
        return null;
    }

    static EventManager settingsOf(ConnectorManager manager) {
        int n = tickIndex + 45;
        tickSeed = n % 128;
        EventManager eventManager = manager.settings;
        int n2 = tickSeed + 97;
        tickIndex = n2 % 128;
        return eventManager;
    }

    static List<IConnector> connectorsOf(ConnectorManager manager) {
        int n = tickIndex + 119;
        tickSeed = n % 128;
        List<IConnector> list = manager.getConnectors();
        if (n % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return list;
    }

    static List<String> setConnectorNames(ConnectorManager manager, List<String> names) {
        int n = tickSeed + 17;
        tickIndex = n % 128;
        manager.connectorNames = names;
        if (n % 2 != 0) {
            int ignored = 5 / 0;
        }
        int n2 = tickIndex + 67;
        tickSeed = n2 % 128;
        if (n2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return names;
    }

    static List<String> connectorNamesOf(ConnectorManager manager) {
        int n = tickSeed + 89;
        tickIndex = n % 128;
        List<String> list = manager.connectorNames;
        if (n % 2 != 0) {
            ((ConnectorManager) null).baseHashCode();
        }
        return list;
    }

    static IAgent agentOf(ConnectorManager manager) {
        int n = tickIndex + 31;
        tickSeed = n % 128;
        IAgent agent = manager.agent;
        int n2 = tickIndex + 91;
        tickSeed = n2 % 128;
        return agent;
    }

    static Map<String, String> connectorClassNamesOf(ConnectorManager manager) {
        int n = tickIndex + 29;
        tickSeed = n % 128;
        Map<String, String> map = manager.connectorClassNames;
        if (n % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int n2 = tickSeed + 111;
        tickIndex = n2 % 128;
        if (n2 % 2 != 0) {
            int ignored = 72 / 0;
        }
        return map;
    }

    public ConnectorManager(Context context, EventManager eventManager,
                            ValueFetcher valueFetcher, EventTracker eventTracker, boolean reportEventsEnabled) {
        this.settings = eventManager;
        this.agent = new AgentImpl(context, valueFetcher, eventTracker, eventManager);

        this.agent.getAdEventSender().addExpander(new ConnectorInfoExpander(this));

        this.reportEnabled = reportEventsEnabled;
    }

    public final void setConfig(final UniqueId uniqueId) {
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                for (IConnector connector : copyConnectors(ConnectorManager.this)) {
                    connector.setConfig(uniqueId);
                }
            }
        });
        int n = tickSeed + 97;
        tickIndex = n % 128;
        if (n % 2 != 0) {
            ((ConnectorManager) null).baseHashCode();
        }
    }

    public final synchronized void start(final Context context, final Runnable runnable) {
        int n = tickIndex + 71;
        tickSeed = n % 128;
        if (!this.started) {
            ThreadPoster.runOnUiThread(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    setConnectorNames(ConnectorManager.this, settingsOf(ConnectorManager.this).getDisabledConnectors());
                    loadConnectors(ConnectorManager.this, context, connectorNamesOf(ConnectorManager.this),
                            Arrays.asList(Connectors.defaultNames), runnable);
                    settingsOf(ConnectorManager.this).addListener(new ConfigUpdateListener(ConnectorManager.this, context), true);
                }
            });
            this.started = true;
            int n2 = tickIndex + 125;
            tickSeed = n2 % 128;
            if (n2 % 2 == 0) {
                int ignored = 88 / 0;
            }
            return;
        }
        // Already started: just hand back the callback
        ThreadPoster.runOnUiThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                runnable.run();
            }
        });
    }

    public final void addAdListener(AdListener adListener) {
        int n = tickSeed + 53;
        tickIndex = n % 128;
        this.agent.getAdEventSender().setAdListener(adListener);
        int n2 = tickSeed + 73;
        tickIndex = n2 % 128;
    }

    public final AdEventTracker getAdEventSender() {
        int n = tickSeed + 37;
        tickIndex = n % 128;
        AdEventTracker adEventTracker = this.agent.getAdEventSender();
        int n2 = tickSeed + 123;
        tickIndex = n2 % 128;
        return adEventTracker;
    }

    public final synchronized void shutdown() {
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                for (IConnector connector : copyConnectors(ConnectorManager.this)) {
                    connector.shutdown();
                }
                connectorsOf(ConnectorManager.this).clear();
                releaseConnectors(ConnectorManager.this);
            }
        });
        this.agent.shutdown();
        int n = tickSeed + 99;
        tickIndex = n % 128;
        if (n % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final JSONObject getConnectorInfo() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            Iterator<IConnector> iterator = new ArrayList<>(this.getConnectors()).iterator();
            int n = tickIndex + 95;
            tickSeed = n % 128;
            while (iterator.hasNext()) {
                IConnector connector = iterator.next();
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put(JsonKeys.connectorVersion, connector.getConnectorVersion());
                jSONObject3.put(JsonKeys.sdkVersion, connector.getSdkVersion());
                jSONObject2.put(connector.getConnectorName(), jSONObject3);
                int n2 = tickSeed + 23;
                tickIndex = n2 % 128;
            }
            jSONObject.put(decodeString(null, null, 127, "").intern(), jSONObject2);
        } catch (JSONException jSONException) {
            LogUtils.LogError(decodeString(null, null, 127, "").intern(),
                    decodeString(null, null, 127, "").intern(), jSONException);
        }
        return jSONObject;
    }

    final synchronized List<IConnector> getConnectors() {
        int n = tickSeed + 35;
        tickIndex = n % 128;
        List<IConnector> list = this.connectors;
        int n2 = tickIndex + 107;
        tickSeed = n2 % 128;
        return list;
    }

    static List<IConnector> copyConnectors(ConnectorManager manager) {
        List<IConnector> list = new ArrayList<>(manager.getConnectors());
        int n = tickSeed + 83;
        tickIndex = n % 128;
        return list;
    }

    // Loads each named connector class in the background, then runs the callback
    static void loadConnectors(ConnectorManager manager, Context context, List<String> disabledNames,
                               List<String> names, final Runnable callback) {
        for (String name : new ArrayList<>(names)) {
            String className = new StringBuilder().append(DralatecTraceback.class.getPackage().getName())
                    .append(decodeString(null, null, 127, "").intern())
                    .append(name.toLowerCase())
                    .append(decodeString(null, null, 127, "").intern())
                    .append(name).toString();
            ThreadPoster.postToWorker(new ConnectorLoader(manager, className, context, name, disabledNames));
        }
        ThreadPoster.postToWorker(new SafeRunnable() {
            @Override
            public final void safeRun() {
                ThreadPoster.execute(callback);
            }
        });
        int n = tickSeed + 35;
        tickIndex = n % 128;
        if (n % 2 != 0) {
            int ignored = 78 / 0;
        }
    }

    static List<String> shortNamesFor(ConnectorManager manager, List<String> names) {
        List<String> result = new ArrayList<>();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            int n = tickIndex + 71;
            tickSeed = n % 128;
            String name = iterator.next();
            String shortName = manager.connectorClassNames.get(name);
            if (shortName == null) {
                continue;
            }
            result.add(shortName);
            int n2 = tickIndex + 97;
            tickSeed = n2 % 128;
        }
        return result;
    }

    // Shuts down and removes every loaded connector whose name is in the list
    static void shutdownConnectors(ConnectorManager manager, List<String> names) {
        List<IConnector> toRemove = new ArrayList<>();
        Iterator<IConnector> iterator = new ArrayList<>(manager.getConnectors()).iterator();
        while (iterator.hasNext()) {
            int n = tickSeed + 67;
            tickIndex = n % 128;
            IConnector connector = iterator.next();
            boolean contained = names.contains(connector.getConnectorName());
            if (n % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            if (!contained) {
                continue;
            }
            toRemove.add(connector);
        }
        for (final IConnector connector : toRemove) {
            LogUtils.LogDebug(decodeString(null, null, 127, "").intern(),
                    new StringBuilder()
                    .append(decodeString(null, null, 127, "").intern())
                    .append(connector.getConnectorDisplayName())
                    .append(decodeString(null, null, 127, "").intern())
                    .toString());
            manager.agent.getConnectorHandler().post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    connector.shutdown();
                }
            });
            manager.getConnectors().remove(connector);
        }
        int n = tickSeed + 121;
        tickIndex = n % 128;
        if (n % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    static boolean isSdkVersionSupported(IConnector connector, String sdkVersion) {
        if (decodeString(null, null, 127, "").intern().equals(sdkVersion)) {
            return true;
        }
        if (!TextUtils.isEmpty(sdkVersion) && Utils.compareVersions(sdkVersion, connector.getMinSdkVersion()) >= 0) {
            int n = tickSeed + 111;
            tickIndex = n % 128;
            if (n % 2 != 0) {
                int comparison = Utils.compareVersions(sdkVersion, connector.getMaxSdkVersion());
                ((ConnectorManager) null).baseHashCode();
                if (comparison <= 0) {
                    return true;
                }
            } else if (Utils.compareVersions(sdkVersion, connector.getMaxSdkVersion()) <= 0) {
                return true;
            }
        }
        int n2 = tickIndex + 73;
        tickSeed = n2 % 128;
        if (n2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return false;
    }

    static boolean isAgentVersionSupported(IConnector connector) {
        int n = tickSeed + 47;
        tickIndex = n % 128;
        if (Utils.compareVersions(decodeString(null, null, 127, "").intern(), connector.getMinAgentVersion()) >= 0) {
            int n2 = tickIndex + 71;
            tickSeed = n2 % 128;
            int n3 = tickSeed + 71;
            tickIndex = n3 % 128;
            if (n3 % 2 != 0) {
                ((ConnectorManager) null).baseHashCode();
            }
            return true;
        }
        int n2 = tickIndex + 37;
        tickSeed = n2 % 128;
        if (n2 % 2 == 0) {
            int ignored = 87 / 0;
        }
        return false;
    }

    static void notifyIfEnabled(ConnectorManager manager, Context context, String message) {
        int n = tickIndex + 69;
        tickSeed = n % 128;
        if (manager.reportEnabled) {
            Utils.showMessage(context, message);
            int n2 = tickSeed + 73;
            tickIndex = n2 % 128;
        }
    }

    static String decodeString(String chars, int[] codes, int shift, String bytes) {
        try {
            Object byteSource = bytes;
            Object charSource = chars;
            int n = tickIndex + 31;
            tickSeed = n % 128;
            if (bytes != null) {
                int n2 = tickIndex + 59;
                tickSeed = n2 % 128;
                if (n2 % 2 == 0) {
                    byteSource = bytes.getBytes("");
                    int length = ((Object[]) null).length;
                } else {
                    byteSource = bytes.getBytes("");
                }
            }
            byte[] byteData = (byte[]) byteSource;
            int i = 0;
            if (chars != null) {
                int n2 = tickSeed + 79;
                tickIndex = n2 % 128;
                if (n2 % 2 != 0) {
                    charSource = chars.toCharArray();
                    int ignored = 81 / 0;
                } else {
                    charSource = chars.toCharArray();
                }
            }
            char[] charData = (char[]) charSource;
            char[] table = decodeTable;
            int key = decodeShift;
            if (useByteInput) {
                int length = byteData.length;
                char[] out = new char[length];
                int n2 = tickIndex + 1;
                tickSeed = n2 % 128;
                for (; i < length; i++) {
                    out[i] = (char) (table[byteData[length - 1 - i] + shift] - key);
                }
                return new String(out);
            }
            if (useCharInput) {
                int length = charData.length;
                char[] out = new char[length];
                for (int j = 0; j < length; j++) {
                    int n2 = tickSeed + 25;
                    tickIndex = n2 % 128;
                    out[j] = (char) (table[charData[length - 1 - j] - shift] - key);
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            while (i < length) {
                int n2 = tickSeed + 77;
                tickIndex = n2 % 128;
                if (n2 % 2 != 0) {
                    out[i] = (char) (table[codes[length + i] % shift] >>> key);
                    i += 79;
                    continue;
                }
                out[i] = (char) (table[codes[length - 1 - i] - shift] - key);
                i++;
            }
            return new String(out);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int baseHashCode() {
        return super.hashCode();
    }

    // Adds the loaded connectors' versions to matching events
    private static final class ConnectorInfoExpander implements ConnectorEventExpander {
        private static int tickIndex;
        private static int tickSeed = 1;
        private static char[] decodeTable = {};
        private static long decodeKey = -806599582204278661L;
        private final ConnectorManager manager;

        ConnectorInfoExpander(ConnectorManager manager) {
            this.manager = manager;
        }

        @Override
        public final JSONObject getDataToExpand(String eventName, JSONObject eventData) {
            int n = tickSeed + 99;
            tickIndex = n % 128;
            if (!eventName.equals(decodeString(0, '\0', 8).intern())) {
                return null;
            }
            JSONObject info = manager.getConnectorInfo();
            int n2 = tickSeed + 73;
            tickIndex = n2 % 128;
            return info;
        }

        private static String decodeString(int offset, char key, int length) {
            char[] out = new char[length];
            int n = tickSeed + 87;
            tickIndex = n % 128;
            for (int i = 0; i < length; i++) {
                int n2 = tickSeed + 5;
                tickIndex = n2 % 128;
                out[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ key);
            }
            return new String(out);
        }
    }

    // Reacts to a new list of disabled connectors: stops the newly disabled ones and reloads the rest
    private static final class ConfigUpdateListener implements ConfigListener {
        private static long decodeKey = -3357161464307727576L;
        private static int tickSeed = 1;
        private static int tickIndex;
        private final ConnectorManager manager;
        private final Context context;

        ConfigUpdateListener(ConnectorManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }

        @Override
        public final void onConfigChanged(EventManager eventManager) {
            List<String> previouslyDisabled = shortNamesFor(manager, connectorNamesOf(manager));
            setConnectorNames(manager, eventManager.getDisabledConnectors());
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            shutdownConnectors(manager, connectorNamesOf(manager));
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            loadConnectors(manager, context, connectorNamesOf(manager), previouslyDisabled, new SafeRunnable() {
                @Override
                public final void safeRun() {
                    // Nothing to do once reloading is finished
                }
            });
            int n = tickIndex + 7;
            tickSeed = n % 128;
        }

        private static String decodeString(String data) {
            Object source = data;
            int n = tickSeed + 121;
            tickIndex = n % 128;
            if (data != null) {
                int n2 = tickSeed + 13;
                tickIndex = n2 % 128;
                source = data.toCharArray();
                int n3 = tickSeed + 71;
                tickIndex = n3 % 128;
            }
            char[] chars = StringDecoder.decode(decodeKey, (char[]) source);
            for (int i = 4; i < chars.length; i++) {
                chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * decodeKey);
            }
            return new String(chars, 4, chars.length - 4);
        }
    }

    // Instantiates one connector class by reflection
    private static final class ConnectorLoader extends SafeRunnable {
        private static int tickIndex;
        private static int tickSeed = 1;
        private static char[] decodeTable = {};
        final ConnectorManager manager;
        final String className;
        final Context context;
        final String name;
        final List<String> disabledNames;

        ConnectorLoader(ConnectorManager manager, String className, Context context, String name,
                        List<String> disabledNames) {
            this.manager = manager;
            this.className = className;
            this.context = context;
            this.name = name;
            this.disabledNames = disabledNames;
        }

        @Override
        public final void safeRun() {
            LogUtils.LogDebug(decodeString("", new int[]{}, false).intern(),
                    new StringBuilder()
                    .append(decodeString("", new int[]{}, false).intern()).append(className).toString());
            try {
                IConnector connector = (IConnector) Class.forName(className).getConstructor(Context.class, IAgent.class)
                        .newInstance(context, agentOf(manager));
                ThreadPoster.runOnUiThread(new ConnectorInitTask(this, connector));
            } catch (ClassNotFoundException e) {
                LogUtils.LogDebug(decodeString("", new int[]{}, false).intern(),
                        new StringBuilder()
                        .append(decodeString("", new int[]{}, false).intern())
                        .append(className)
                        .append(decodeString("", new int[]{}, true).intern())
                        .toString());
                return;
            } catch (Exception e) {
                ErrorReporter.report(decodeString("", new int[]{}, false).intern(),
                        new StringBuilder()
                        .append(decodeString("", new int[]{}, true).intern()).append(className).toString(),
                        e, true, true);
                return;
            }
            int n = tickSeed + 123;
            tickIndex = n % 128;
        }

        private static String decodeString(String data, int[] params, boolean reverse) {
            try {
                Object source = data;
                int n = tickIndex + 101;
                tickSeed = n % 128;
                if (n % 2 == 0) {
                    int ignored = 92 / 0;
                }
                if (data != null) {
                    int n2 = tickSeed + 91;
                    tickIndex = n2 % 128;
                    if (n2 % 2 != 0) {
                        source = data.getBytes("");
                        int ignored = 1 / 0;
                    } else {
                        source = data.getBytes("");
                    }
                }
                byte[] bytes = (byte[]) source;
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = decodeTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                char[] decoded;
                if (bytes != null) {
                    int n2 = tickSeed + 29;
                    tickIndex = n2 % 128;
                    int i;
                    char previous;
                    if (n2 % 2 != 0) {
                        decoded = new char[length];
                        i = 1;
                        previous = '\u0001';
                    } else {
                        decoded = new char[length];
                        i = 0;
                        previous = '\0';
                    }
                    for (; i < length; i++) {
                        if (bytes[i] == 1) {
                            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                        } else {
                            decoded[i] = (char) ((chars[i] << 1) - previous);
                        }
                        previous = decoded[i];
                    }
                } else {
                    decoded = chars;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, decoded, split, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, split);
                }
                char[] result;
                if (reverse) {
                    int n2 = tickSeed + 93;
                    tickIndex = n2 % 128;
                    result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = decoded[length - i - 1];
                    }
                } else {
                    result = decoded;
                }
                if (shift > 0) {
                    int n2 = tickIndex + 77;
                    tickSeed = n2 % 128;
                    int i = 0;
                    while (i < length) {
                        result[i] -= params[2];
                        i++;
                        int n3 = tickSeed + 93;
                        tickIndex = n3 % 128;
                    }
                }
                String text = new String(result);
                int n2 = tickIndex + 23;
                tickSeed = n2 % 128;
                if (n2 % 2 == 0) {
                    ((ConnectorLoader) null).baseHashCode();
                }
                return text;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private int baseHashCode() {
            return super.hashCode();
        }
    }

    // Checks a freshly created connector's versions and registers it if usable
    private static final class ConnectorInitTask extends SafeRunnable {
        private static int tickIndex;
        private static int tickSeed = 1;
        private static char[] decodeTable = {};
        private static long decodeKey = -8219435856040521342L;
        private final ConnectorLoader loader;
        final IConnector connector;

        ConnectorInitTask(ConnectorLoader loader, IConnector connector) {
            this.loader = loader;
            this.connector = connector;
        }

        @Override
        public final void safeRun() {
            int n = tickSeed + 61;
            tickIndex = n % 128;
            String tag = decodeString(8, '\u9e16', 23).intern();
            connectorClassNamesOf(loader.manager).put(connector.getConnectorName(), loader.name);
            String sdkVersion = connector.getSdkVersion();
            if (decodeString(0, '\u6a42', 8).intern().equals(sdkVersion)) {
                LogUtils.LogDebug(tag,
                        new StringBuilder().append(connector.getConnectorDisplayName())
                        .append(decodeString(31, '\0', 22).intern()).toString());
                return;
            }
            if (loader.disabledNames.contains(connector.getConnectorName())) {
                LogUtils.LogDebug(tag,
                        new StringBuilder().append(connector.getConnectorDisplayName())
                        .append(decodeString(53, '\u738a', 39).intern()).toString());
                return;
            }
            if (!isSdkVersionSupported(connector, sdkVersion)) {
                notifyIfEnabled(loader.manager, loader.context,
                        new StringBuilder().append(decodeString(313, '\uc233', 5).intern()).append(loader.name)
                        .append(decodeString(318, '\u3c61', 36).intern()).append(loader.name)
                        .append(decodeString(354, '\0', 40).intern()).toString());
                ErrorReporter.report(tag, new StringBuilder().append(loader.name).append(decodeString(394, '\0', 13).intern())
                        .append(connector.getSdkVersion()).append(decodeString(407, '\u04cb', 28).intern())
                        .append(connector.getConnectorDisplayName()).append(decodeString(178, '\0', 19).intern())
                        .append(connector.getConnectorVersion()).toString(), null, true, true);
                LogUtils.ExtLogError(tag,
                        new StringBuilder().append(decodeString(266, '\0', 16).intern()).append(loader.name)
                        .append(decodeString(282, '\ub97a', 31).intern()).toString());
                return;
            }
            int n2 = tickIndex + 119;
            tickSeed = n2 % 128;
            if (isAgentVersionSupported(connector)) {
                agentOf(loader.manager).getConnectorHandler().post(new ConnectorStartTask(this));
                connectorsOf(loader.manager).add(connector);
                return;
            }
            notifyIfEnabled(loader.manager, loader.context,
                    new StringBuilder().append(decodeString(92, '\u3a7b', 12).intern()).append(loader.name)
                    .append(decodeString(104, '\0', 74).intern()).toString());
            ErrorReporter.report(tag, new StringBuilder().append(loader.name).append(decodeString(178, '\0', 19).intern())
                    .append(connector.getConnectorVersion()).append(decodeString(197, '\0', 34).intern())
                    .append(connector.getMinAgentVersion()).append(decodeString(231, '\0', 29).intern())
                    .append(decodeString(260, '\u48f6', 5).intern()).append(decodeString(265, '\u458d', 1).intern())
                    .toString(), null, true, true);
            LogUtils.ExtLogError(tag,
                    new StringBuilder().append(decodeString(266, '\0', 16).intern()).append(loader.name)
                    .append(decodeString(282, '\ub97a', 31).intern()).toString());
        }

        @Override
        public final void onThrowableCaught(Throwable e) {
            ErrorReporter.report(decodeString(8, '\u9e16', 23).intern(),
                    new StringBuilder().append(decodeString(435, '\u8c8f', 29).intern()).append(loader.className).toString(),
                    e, true, true);
            int n = tickIndex + 111;
            tickSeed = n % 128;
        }

        private static String decodeString(int offset, char key, int length) {
            int n = tickIndex + 69;
            tickSeed = n % 128;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                int n2 = tickIndex + 29;
                tickSeed = n2 % 128;
                out[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ key);
            }
            return new String(out);
        }
    }

    // Initializes a registered connector on the connector handler
    private static final class ConnectorStartTask extends SafeRunnable {
        private static int tickSeed = 1;
        private static int tickIndex;
        private static char[] decodeTable = {};
        private final ConnectorInitTask task;

        ConnectorStartTask(ConnectorInitTask task) {
            this.task = task;
        }

        @Override
        public final void safeRun() {
            task.connector.initialize();
            LogUtils.LogDebug(decodeString("", new int[]{}, false).intern(),
                    new StringBuilder().append(task.connector.getConnectorDisplayName())
                    .append(decodeString("", new int[]{}, true).intern()).toString());
            int n = tickIndex + 125;
            tickSeed = n % 128;
        }

        @Override
        public final void onThrowableCaught(Throwable e) {
            ErrorReporter.report(decodeString("", new int[]{}, false).intern(),
                    new StringBuilder()
                    .append(decodeString("", new int[]{}, false).intern()).append(task.connector.getConnectorDisplayName())
                    .append(decodeString("", new int[]{}, true).intern())
                    .toString(), e, true, true);
            LogUtils.ExtLogError(decodeString("", new int[]{}, false).intern(),
                    new StringBuilder()
                    .append(decodeString("", new int[]{}, false).intern()).append(task.connector.getConnectorDisplayName())
                    .append(decodeString("", new int[]{}, false).intern())
                    .toString());
            int n = tickSeed + 27;
            tickIndex = n % 128;
        }

        private static String decodeString(String data, int[] params, boolean reverse) {
            try {
                byte[] bytes = data != null ? data.getBytes("") : null;
                int i = 0;
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = decodeTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                char[] decoded;
                if (bytes == null) {
                    decoded = chars;
                } else {
                    int n = tickIndex + 89;
                    tickSeed = n % 128;
                    int j;
                    if (n % 2 == 0) {
                        decoded = new char[length];
                        j = 1;
                    } else {
                        decoded = new char[length];
                        j = 0;
                    }
                    char previous = '\0';
                    for (; j < length; j++) {
                        if (bytes[j] == 1) {
                            int n2 = tickIndex + 3;
                            tickSeed = n2 % 128;
                            decoded[j] = (char) ((chars[j] << 1) + 1 - previous);
                        } else {
                            decoded[j] = (char) ((chars[j] << 1) - previous);
                            int n2 = tickSeed + 109;
                            tickIndex = n2 % 128;
                        }
                        previous = decoded[j];
                    }
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, decoded, split, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, split);
                }
                char[] result;
                if (reverse) {
                    result = new char[length];
                    int j = 0;
                    while (j < length) {
                        int n = tickSeed + 47;
                        tickIndex = n % 128;
                        if (n % 2 != 0) {
                            result[j] = decoded[length / j];
                            j += 68;
                            continue;
                        }
                        result[j] = decoded[length - j - 1];
                        j++;
                    }
                } else {
                    result = decoded;
                }
                if (shift > 0) {
                    for (; i < length; i++) {
                        result[i] -= params[2];
                    }
                }
                return new String(result);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
