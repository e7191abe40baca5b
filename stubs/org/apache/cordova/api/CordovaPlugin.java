// Stand-in for Cordova 2.x's plugin API (no registry serves it): only what the plugins call.
package org.apache.cordova.api;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;

    /** The host's call: hands on to the CordovaArgs form unless a plugin overrides it. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
