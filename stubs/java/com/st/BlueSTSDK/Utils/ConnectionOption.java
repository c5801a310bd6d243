package com.st.BlueSTSDK.Utils;

/**
 * Stand-in of BlueSTSDK's connection options. Feature maps given to the
 * builder add up.
 */
public class ConnectionOption {
    private final boolean resetCache;
    private final boolean autoConnect;
    private final UUIDToFeatureMap featureMap;

    private ConnectionOption(boolean resetCache, boolean autoConnect, UUIDToFeatureMap featureMap) {
        this.resetCache = resetCache;
        this.autoConnect = autoConnect;
        this.featureMap = featureMap;
    }

    public static ConnectionOptionBuilder builder() {
        return new ConnectionOptionBuilder();
    }

    public boolean resetCache() {
        return resetCache;
    }

    public boolean enableAutoConnect() {
        return autoConnect;
    }

    public UUIDToFeatureMap getFeatureMap() {
        return featureMap;
    }

    public static class ConnectionOptionBuilder {
        private boolean resetCache = false;
        private boolean autoConnect = false;
        private final UUIDToFeatureMap featureMap = new UUIDToFeatureMap();

        public ConnectionOptionBuilder resetCache(boolean reset) {
            resetCache = reset;
            return this;
        }

        public ConnectionOptionBuilder enableAutoConnect(boolean auto) {
            autoConnect = auto;
            return this;
        }

        public ConnectionOptionBuilder setFeatureMap(UUIDToFeatureMap map) {
            featureMap.putAll(map);
            return this;
        }

        public ConnectionOption build() {
            return new ConnectionOption(resetCache, autoConnect, featureMap);
        }
    }
}
