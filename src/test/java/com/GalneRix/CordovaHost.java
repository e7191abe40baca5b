/*
 * Test harness that plays Cordova's host role. call builds a Robolectric Activity, finds the
 * plugin class for a service name in the app's config.xml, runs one action, then drives the main
 * looper so that posted work finishes; PluginsTest shares it and reads the stored result. run is a
 * command-line entry point that prints that result with the latest toast, notification ticker and
 * started activity. Before that, run tries a public static String method of the action's name, for
 * helpers that are not plugin actions.
 */
package com.GalneRix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.quickapp.bbaaacddaf.R;

import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * Example host: does Cordova's part for one call and prints what came of it.
 * mvn -q test -Dtest=CordovaHost -Dservice=NAME -Daction=ACTION -Dargs='JSON array'
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHost {

    /** Finds the service in config.xml, runs its action in an Activity and idles the main looper for idleMillis. */
    static CallbackContext call(String service, String action, JSONArray args, long idleMillis) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmlResourceParser config = activity.getResources().getXml(R.xml.config);
        String className = null;
        for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
            // Every start tag whose name attribute matches is taken, so the last matching entry
            // wins. With no match, className stays null and Class.forName throws.
            if (event == XmlPullParser.START_TAG && service.equals(config.getAttributeValue(null, "name"))) {
                className = config.getAttributeValue(null, "value");
            }
        }
        // The class needs an accessible no-argument constructor and must extend CordovaPlugin, or
        // this line throws.
        CordovaPlugin plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        // The lambda implements CordovaInterface's one method, handing the plugin the Activity
        // built above.
        plugin.cordova = () -> activity;
        // The callback id is the service and action joined, e.g. CheckSdFilecheckFile; Plugin
        // subclasses receive it as their callbackId.
        CallbackContext callbackContext = new CallbackContext(service + action);
        plugin.execute(action, args, callbackContext);
        // Real time passes between idles so that background threads, such as a download, can post
        // work back to the main looper. With idleMillis 0 this loop does not run.
        for (long end = System.currentTimeMillis() + idleMillis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
        }
        // One last idle runs whatever was posted after the final pass, or everything when
        // idleMillis is 0.
        shadowOf(getMainLooper()).idle();
        return callbackContext;
    }

    @Test
    public void run() throws Exception {
        String service = System.getProperty("service"), action = System.getProperty("action");
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        try { // a plugin's static helper, such as CheckSdFile.verdictMd5
            // Only a public static method taking one String matches, and args[0] is passed to it.
            // When the class has no such method, the NoSuchMethodException falls through to the
            // plugin path below.
            Object answer = Class.forName("com.GalneRix." + service).getMethod(action, String.class).invoke(null, args.getString(0));
            System.out.println("answer: " + answer);
            return;
        } catch (NoSuchMethodException plugin) {
        }
        PluginResult result = call(service, action, args, 5000).getResult();
        // A null result means the plugin never sent an answer to the callback context.
        System.out.println(result == null ? "answer: none" : "answer: " + result.getStatus() + " " + result.getMessage());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the ticker text of the most recently posted notification is printed.
        System.out.println("notification: " + (notifications.isEmpty() ? null : notifications.get(notifications.size() - 1).tickerText));
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
    }
}
