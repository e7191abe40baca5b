// Stand-in for Cordova 2.x's plugin API (no registry serves it): only what the plugins call.
package org.apache.cordova.api;

import org.json.JSONArray;

/** The old plugin style: its answer is the PluginResult that execute returns. */
public abstract class Plugin extends CordovaPlugin {

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        PluginResult result = execute(action, args, callbackContext.getCallbackId());
        callbackContext.sendPluginResult(result);
        return result != null;
    }
}
