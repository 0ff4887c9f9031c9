// Stand-in for the analytics SDK's start configuration (the SDK is not served by any registry).
package com.weltetia.jdma;

public class JDMAConfig {
    public String uid, siteId, appDevice, channel, projectId, appVersionName, appVersionCode, appBuildId, installationId;

    public static class JDMAConfigBuilder {
        private final JDMAConfig config = new JDMAConfig();

        public JDMAConfigBuilder uid(String v) { config.uid = v; return this; }
        public JDMAConfigBuilder siteId(String v) { config.siteId = v; return this; }
        public JDMAConfigBuilder appDevice(String v) { config.appDevice = v; return this; }
        public JDMAConfigBuilder channel(String v) { config.channel = v; return this; }
        public JDMAConfigBuilder projectId(String v) { config.projectId = v; return this; }
        public JDMAConfigBuilder appVersionName(String v) { config.appVersionName = v; return this; }
        public JDMAConfigBuilder appVersionCode(String v) { config.appVersionCode = v; return this; }
        public JDMAConfigBuilder appBuildId(String v) { config.appBuildId = v; return this; }
        public JDMAConfigBuilder installationId(String v) { config.installationId = v; return this; }

        public JDMAConfig build() { return config; }
    }
}
