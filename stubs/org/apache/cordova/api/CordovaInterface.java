// Stand-in for Cordova 2.x's plugin API (no registry serves it): only what the plugins call.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
