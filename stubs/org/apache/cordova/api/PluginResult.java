// Stand-in for Cordova 2.x's plugin API (no registry serves it): only what the plugins call.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
    public enum Status { OK, ERROR, INVALID_ACTION }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message.toString());
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Raw text here; Cordova quotes string messages as JSON.
     */
    public String getMessage() {
        return message;
    }
}
