/*
 * Robolectric tests that run each plugin action through CordovaHost.call, as the app's host would.
 * Each test checks the PluginResult and the side effects: files under /mnt/sdcard, toasts,
 * notifications and started activities. Before each test a fresh local HTTP server starts and
 * answers each path with the bytes stored for it in served. After each test, clean stops the
 * server and deletes everything the plugins wrote, so no test sees another's files.
 */
package com.GalneRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quickapp.bbaaacddaf.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each job as the host calls it; files served from 127.0.0.1 and written under /mnt/sdcard/. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * The folder where the checkFile tests expect cached pages to be found.
     */
    private static final String TEMP = "/mnt/sdcard/bbaaacddaf/temp/";
    /**
     * The cache path the checkFile tests expect for the page behind .../a/b/c.jpg, named as a
     * .html file although the URL asks for a .jpg.
     */
    private static final String CACHED = "aee31d71a4dce5fe24481547cc863476/ee491af892146b6f4b9a6a3c83e44805.html"; // md5("/a/b")/md5("/c.jpg")

    /**
     * Maps a request path to its response body. Every path a test makes a plugin fetch must be put
     * here first, because the handler has no answer for any other path.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private String site;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into site after start so
        // that repeated runs don't collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // The length is sent up front, so the client gets a fixed-length 200 response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The default executor handles one exchange at a time, so the second request would wait
        // until the first finished.
        server.setExecutor(Executors.newCachedThreadPool()); // downApp reads version.xml while the apk is open
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void clean() throws Exception {
        server.stop(0);
        Path dir = Paths.get("/mnt/sdcard/bbaaacddaf");
        // Reverse order puts each child before its folder, so every folder is already empty when
        // it is deleted.
        if (Files.exists(dir)) try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // The apk is saved outside the app folder, in /mnt/sdcard/Down, so that file and folder
        // are removed separately.
        new File("/mnt/sdcard/Down/app.apk").delete();
        new File("/mnt/sdcard/Down").delete();
    }

    /**
     * The varargs become the JSON argument array, e.g. (url, 10, 40) gives [url,10,40]. A null
     * return means the plugin never answered.
     */
    private static PluginResult answer(String service, String action, long idleMillis, Object... args) throws Exception {
        return CordovaHost.call(service, action, new JSONArray(Arrays.asList(args)), idleMillis).getResult();
    }

    /**
     * Creates any missing parent folders, then an empty file; an existing file is left as it is.
     */
    private static File touch(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void checkFileFindsACachedPageAndRefusesAnother() throws Exception {
        String url = "http://www.example.test/a/b/c.jpg?from=app";
        // The first call runs before the cached page exists, so checkFile must answer ERROR here.
        assertEquals(Status.ERROR, answer("CheckSdFile", "checkFile", 0, url).getStatus());
        touch(TEMP + CACHED);
        PluginResult result = answer("CheckSdFile", "checkFile", 0, url);
        assertEquals(Status.OK, result.getStatus());
        JSONObject object = new JSONObject(result.getMessage());
        assertEquals(TEMP + CACHED, object.getString("sdURL"));
        assertTrue(object.has("sd"));
    }

    @Test
    public void checkFileFindsSdCardAndNetdiskPages() throws Exception {
        // A path already under the sd-card folder is expected back unhashed, with .jpg swapped for
        // .html.
        touch("/mnt/sdcard/bbaaacddaf/page.html");
        assertEquals("/mnt/sdcard/bbaaacddaf/page.html",
                new JSONObject(answer("CheckSdFile", "checkFile", 0, "/mnt/sdcard/bbaaacddaf/page.jpg").getMessage()).getString("sdURL"));
        String netdisk = "http://img.appmaker.example/a/b/c.jpg";
        // The netdisk host's pages are expected under temp/netdisk/ with the same hashed name.
        assertEquals(Status.ERROR, answer("CheckSdFile", "checkFile", 0, netdisk).getStatus());
        touch(TEMP + "netdisk/" + CACHED);
        assertEquals(TEMP + "netdisk/" + CACHED,
                new JSONObject(answer("CheckSdFile", "checkFile", 0, netdisk).getMessage()).getString("sdURL"));
    }

    @Test
    public void checkFileRefusesAnotherAction() throws Exception {
        // Here an unknown action must give INVALID_ACTION, whereas CutImgPlugin below answers
        // ERROR.
        assertEquals(Status.INVALID_ACTION, answer("CheckSdFile", "other", 0, "/mnt/sdcard/a.jpg").getStatus());
    }

    @Test
    public void verdictMd5TellsMd5Names() {
        // Thirty-two hex digits before the extension count as an md5 name, with or without a
        // folder in front; an ordinary name does not.
        assertTrue(CheckSdFile.verdictMd5("/mnt/sdcard/x/0123456789abcdef0123456789abcdef.html"));
        assertTrue(CheckSdFile.verdictMd5("0123456789abcdef0123456789abcdef.jpg"));
        assertFalse(CheckSdFile.verdictMd5("/mnt/sdcard/x/page.html"));
    }

    @Test
    public void cutimgSavesTheRotatedScaledCut() throws Exception {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); // left half red, right half blue
        int[] red = new int[100 * 100];
        Arrays.fill(red, Color.RED);
        // The whole bitmap is filled blue first, then setPixels paints the left 100×100 red, which
        // gives a sharp edge at x=100.
        source.eraseColor(Color.BLUE);
        source.setPixels(red, 0, 100, 0, 0, 100, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the served image decodes to exactly these colours.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        served.put("/img.png", png.toByteArray());
        // turned 90° clockwise and halved, the image is 50×100: red above y=50, blue below
        PluginResult result = answer("CutImgPlugin", "cutimg", 0, site + "/img.png", 10, 40, 20, 20, 90, 0.5);
        // The two 20s are the cut's width and height, as the size checks show, and 10, 40 is its
        // corner in the scaled, rotated image.
        assertEquals(Status.OK, result.getStatus());
        // The message is the path of the saved file, not the image data.
        Bitmap cut = BitmapFactory.decodeFile(result.getMessage());
        assertEquals(20, cut.getWidth());
        assertEquals(20, cut.getHeight());
        // The cut starts at y=40, so cut row 3 is image row 43 (red) and cut row 16 is image row
        // 56 (blue). Both rows stay clear of the blended edge at row 50.
        assertTrue(Color.red(cut.getPixel(10, 3)) > 200 && Color.blue(cut.getPixel(10, 3)) < 50);
        assertTrue(Color.blue(cut.getPixel(10, 16)) > 200 && Color.red(cut.getPixel(10, 16)) < 50);
        assertEquals(Status.ERROR, answer("CutImgPlugin", "other", 0).getStatus());
    }

    @Test
    public void downAppDownloadsWithNotificationAndInstaller() throws Exception {
        byte[] apk = new byte[22_000_000]; // over 21474836 bytes, where size * 100 leaves int
        // The fixed seed gives the same bytes on every run, so a truncated or corrupted copy fails
        // assertArrayEquals reproducibly.
        new Random(1).nextBytes(apk);
        served.put("/app.apk", apk);
        // The expected full size, given to the plugin as sizeLong.
        served.put("/version.xml", ("<version><sizeLong>" + apk.length + "</sizeLong></version>").getBytes());
        // A file planted in the app folder, which downApp must remove, as checked below.
        File old = touch("/mnt/sdcard/bbaaacddaf/old.txt");
        // 8000 ms of idling lets the download thread post its progress and completion back to the
        // main looper.
        assertEquals(Status.OK, answer("DownApp", "downApp", 8000, site + "/app.apk", "Demo").getStatus());
        assertFalse(old.exists());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get("/mnt/sdcard/Down/app.apk")));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into a throwaway parent so that their
        // TextViews can be read.
        View view = shadowOf(manager).getNotification(0).contentView.apply(context, new FrameLayout(context));
        assertEquals("名称：Demo", ((TextView) view.findViewById(R.id.content_view_name)).getText().toString());
        // This passes only if the percentage is worked out without int overflow: 22,000,000 × 100
        // is 2,200,000,000, above the int limit of 2,147,483,647.
        assertEquals("100%", ((TextView) view.findViewById(R.id.content_view_text1)).getText().toString());
        assertEquals("下载完成，点击安装！", ((TextView) view.findViewById(R.id.content_view_success)).getText().toString());
        // The finished download must open the package installer on the saved apk.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("/mnt/sdcard/Down/app.apk", installer.getData().getPath());
    }

    @Test
    public void downFileSavesServedAndSdCardFiles() throws Exception {
        served.put("/f.bin", "served bytes".getBytes());
        String saved = "/mnt/sdcard/bbaaacddaf/saved.bin";
        // The folder is created first, so the test does not rely on downFile to make it.
        new File(saved).getParentFile().mkdirs();
        assertEquals(saved, answer("DownFile", "downFile", 0, site + "/f.bin", saved).getMessage());
        assertEquals("served bytes", new String(Files.readAllBytes(Paths.get(saved))));
        String copy = "/mnt/sdcard/bbaaacddaf/copy.bin";
        // A source that is not an http URL is copied as a local file, and the answer is again the
        // target path.
        PluginResult result = answer("DownFile", "downFile", 0, saved, copy);
        assertEquals(Status.OK, result.getStatus());
        assertEquals(copy, result.getMessage());
        assertEquals("served bytes", new String(Files.readAllBytes(Paths.get(copy))));
    }

    @Test
    public void downFileAnswersErrorWhereNothingListens() throws Exception {
        // Nothing listens on port 1, so the connection is refused. downFile must then answer ERROR
        // with a non-empty message.
        PluginResult result = answer("DownFile", "downFile", 0, "http://127.0.0.1:1/f.bin", "/mnt/sdcard/bbaaacddaf/f.bin");
        assertEquals(Status.ERROR, result.getStatus());
        assertTrue(result.getMessage().length() > 0);
    }
}
