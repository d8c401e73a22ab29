/*
 * Exercises the native pages opened through the page channel. open sends openPage with the page's
 * full activity class name and any extra key and value pairs, asserts the call answered true, and
 * returns the top activity. send delivers a channel call, and both helpers then idle 100 ms so the
 * result takes effect. pageResults collects, in order, the pageResult payloads of all events the
 * host has seen. The scan tests choose the image the scanner reads through the "scan.image" system
 * property, which end clears so later tests start without it.
 */
package com.xc.flutter.photo.flutter_photo_frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import com.xc.flutter.photo.flutter_photo_frame.activity.InputActivity;
import com.xc.flutter.photo.flutter_photo_frame.activity.ScanActivity;
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager;
import io.flutter.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The native pages through the page channel: openPage, closePage, resultToNative and page results. */
@RunWith(RobolectricTestRunner.class)
public class NativePagesTest {
    private static final String PAGES = "xc.open.native.page.channel";
    /**
     * The scan test expects this image to produce the did FRAME-0001.
     */
    private static final String QR_FRAME_0001 = "examples/frame-0001.png";
    private static final String URL = "https://frame.test/";
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.print = false;
    }

    @After
    public void end() {
        System.clearProperty("scan.image");
        host.close();
    }

    private Activity open(String page, int requestCode, Object... extras) {
        // Copied into a HashMap because Map.of is immutable and extras are added afterwards.
        Map<String, Object> arguments = new java.util.HashMap<>(Map.of("pagePath", "com.xc.flutter.photo.flutter_photo_frame.activity." + page, "requestCode", requestCode));
        for (int i = 0; i < extras.length; i += 2) arguments.put((String) extras[i], extras[i + 1]);
        assertEquals(true, host.call(PAGES, "openPage", arguments).value);
        host.idle(100);
        return host.top();
    }

    private void send(String method, Map<String, Object> arguments) {
        host.send(PAGES, method, arguments);
        host.idle(100);
    }

    private List<Object> pageResults() {
        List<Object> found = new ArrayList<>();
        // Every pageResult event counts, in arrival order, so tests can check both content and
        // number.
        for (Object event : host.events) {
            if (event instanceof Map && "pageResult".equals(((Map<?, ?>) event).get("event"))) found.add(((Map<?, ?>) event).get("pageResult"));
        }
        return found;
    }

    private static Map<String, Object> pageResult(String result, int requestCode) {
        return Map.of("result", result, "requestCode", requestCode);
    }

    private String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void pageResultsComeBackAsEvents() {
        // An empty page path is refused with false.
        assertEquals(false, host.call(PAGES, "openPage", Map.of("pagePath", "", "requestCode", 5)).value);
        Activity page = open("WebActivity", 5);
        // The map set as the result comes back as a JSON string with the request code once the
        // page finishes.
        FlutterAndroidManager.Companion.getINSTANCE().setResult(page, 5, Map.of("did", "FRAME-0009"));
        page.finish();
        host.idle(100);
        assertEquals(List.of(pageResult("{\"did\":\"FRAME-0009\"}", 5)), pageResults());
    }

    @Test
    public void handleResultSendsOnlyOkResultsCarryingJson() {
        FlutterAndroidManager manager = FlutterAndroidManager.Companion.getINSTANCE();
        // Setting a null map still gives a result intent, which is later sent as "{}".
        manager.setResult(host.top(), Activity.RESULT_OK, null);
        Intent empty = shadowOf(host.top()).getResultIntent();
        // A cancelled result, a null intent and an intent without the JSON are all refused without
        // sending anything.
        assertFalse(manager.handleResult(5, Activity.RESULT_CANCELED, empty));
        assertFalse(manager.handleResult(5, Activity.RESULT_OK, null));
        assertFalse(manager.handleResult(5, Activity.RESULT_OK, new Intent()));
        assertTrue(pageResults().isEmpty());
        assertTrue(manager.handleResult(5, Activity.RESULT_OK, empty));
        assertEquals(List.of(pageResult("{}", 5)), pageResults());
    }

    @Test
    public void scanSendsTheDidAndWaitsForFlutter() {
        System.setProperty("scan.image", QR_FRAME_0001);
        ScanActivity scan = (ScanActivity) open("ScanActivity", 7);
        // Scanning starts when the page opens, and the result is sent within two seconds.
        assertTrue(host.waitFor(() -> !pageResults().isEmpty(), 2000));
        assertEquals(List.of(pageResult("{\"did\":\"FRAME-0001\"}", 7)), pageResults());
        // The loading dialog stays up after sending, waiting for an answer from Flutter.
        assertTrue(scan.getLoading().getDialog().isShowing());
        host.click("family_open_flashlight");
        assertTrue(scan.getRemoteView().isLightOn());

        // A matching resultToNative closes the loading dialog and shows the result text as the
        // tip.
        send("resultToNative", Map.of("requestCode", 7, "result", "offline"));
        assertFalse(scan.getLoading().isAdded());
        assertEquals("offline", text("tip_content"));
        // An image with no code sends nothing; the tip's button has resumed scanning.
        System.setProperty("scan.image", "src/main/res/drawable/scan_image.png");
        host.click("tip_sure");
        host.idle(600);
        // 600 ms after resuming there is still only the first result.
        assertEquals(1, pageResults().size());
        System.setProperty("scan.image", QR_FRAME_0001);
        // Switching back to the code image gives a second result within a second, showing scanning
        // went on.
        assertTrue(host.waitFor(() -> pageResults().size() == 2, 1000));

        // closePage with the request code closes the page and leaves MainActivity on top.
        send("closePage", Map.of("requestCode", 7));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void typedDidTakesTheScanResultPath() {
        open("ScanActivity", 7);
        host.click("family_manual_input");
        host.idle(100);
        assertTrue(host.top() instanceof InputActivity);
        // Confirming with an empty field sends nothing.
        host.click("manual_input_sure");
        assertTrue(pageResults().isEmpty());
        host.type("uniform_input", "FRAME-0002");
        host.click("manual_input_sure");
        host.idle(100);
        assertEquals(List.of(pageResult("{\"did\":\"FRAME-0002\"}", 7)), pageResults());
        // The progress bar shows while the typed did waits for an answer.
        assertTrue(host.find("progress_bar").isShown());

        send("resultToNative", Map.of("requestCode", 7, "result", "offline"));
        assertEquals("offline", text("tip_content"));
        send("closePage", Map.of("requestCode", 7));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndAsksOnSslErrors() {
        Activity web = open("WebActivity", 9, "title", "Help", "url", URL + "help");
        assertEquals("Help", text("tv_title"));
        WebView view = web.findViewById(R.id.act_web_v);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(URL + "help", shadow.getLastLoadedUrl());

        List<String> chosen = new ArrayList<>();
        // The SSL error itself is passed as null; only the handler is used.
        shadow.getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                chosen.add("proceed");
            }

            @Override
            public void cancel() {
                chosen.add("cancel");
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.ssl_failure_prompted), shadowOf(dialog).getMessage());
        assertEquals(web.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The positive button is pressed, yet the handler receives cancel.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(100);
        // The page with the failed certificate never loads, whichever button is pressed.
        assertEquals(List.of("cancel"), chosen);
    }

    private static void history(WebView view, String... pages) {
        // The history is cleared first, so only the given pages are in it, with the last one
        // current.
        view.clearHistory();
        for (String page : pages) shadowOf(view).pushEntryToHistory(URL + page);
    }

    @Test
    public void backWalksHistoryPastFragmentEntries() {
        WebView view = open("WebActivity", 9).findViewById(R.id.act_web_v);
        // From a#x past its base a to p.
        history(view, "p", "a", "a#x");
        // Back from a#x skips its base page a and lands on p.
        host.click("rl_back");
        assertEquals(URL + "p", view.getUrl());
        history(view, "p", "q");
        // The system back key walks history like the back button.
        host.back();
        assertEquals(URL + "p", view.getUrl());
        // Only fragment entries before: nothing to go back to, the page closes.
        history(view, "a#x", "a#y");
        // With only fragment entries there is nothing to go back to, so the page closes and
        // MainActivity is on top.
        host.back();
        host.idle(100);
        assertTrue(host.top() instanceof MainActivity);
    }
}
