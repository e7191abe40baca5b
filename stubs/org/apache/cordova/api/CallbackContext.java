// Stand-in for Cordova 2.x's plugin API (no registry serves it): keeps the plugin's answer for the host.
package org.apache.cordova.api;

public class CallbackContext {
    private final String callbackId;
    private PluginResult result;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public PluginResult getResult() {
        return result;
    }

    /**
     * Keeps only the last result; Cordova sends it to the web view instead.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        result = pluginResult;
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
