// Stand-in for the Flutter engine's host side (not served): starts the app under Robolectric, plays
// the Dart side on its channels and plays Android's part (activities, results, the system picker,
// permission prompts, taps and typing of a user).
package io.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.xc.flutter.photo.flutter_photo_frame.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Drives the app's MainActivity under Robolectric and stands in for both the Dart side and the
 * Android system around it. The constructor builds the activity, takes its DartExecutor and
 * listens on each registered event stream, collecting and logging events. send and call pass
 * MethodCalls to the registered handlers and fill a Reply when the Result answers. play reads one
 * script line and hands it to pick, choose, press, click, type, back, wait or a channel call. Each
 * step runs the main looper for 10 ms, then builds activities started with an explicit component,
 * returns finished pages' results to their parents, grants the top page's latest permission
 * request and gives newly laid-out SurfaceViews a surface, so waits progress only through step.
 */
public class Host {
    /** One reply of the app to a call: success value, or error code, message and details. */
    public static final class Reply {
        public String kind;
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public String toString() {
            if ("success".equals(kind)) return "success " + json(value);
            if ("error".equals(kind)) return "error code=" + json(code) + " message=" + json(message) + " details=" + json(details);
            return kind;
        }
    }

    /** An activity the app started, with what started it. */
    static final class Page {
        final ActivityController<? extends Activity> controller;
        final Page parent;
        final Intent request;
        final int requestCode;

        Page(ActivityController<? extends Activity> controller, Page parent, Intent request, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private static final Gson GSON = new Gson();
    public final List<Object> events = new CopyOnWriteArrayList<>();
    public final List<Page> pages = new ArrayList<>();
    public boolean print = true;
    private IntentPick pendingPick;
    private final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private Object answered;
    private final DartExecutor dart;

    private static final class IntentPick {
        final Page parent;
        final Intent request;
        final int requestCode;

        IntentPick(Page parent, Intent request, int requestCode) {
            this.parent = parent;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    public Host() {
        // The phone's shared storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        pages.add(new Page(main, null, null, -1));
        dart = ((MainActivity) main.get()).getFlutterEngine().getDartExecutor();
        // The Dart side listens on every event channel the app registers.
        for (Map.Entry<String, EventChannel.StreamHandler> e : dart.streamHandlers.entrySet()) {
            String channel = e.getKey();
            e.getValue().onListen(null, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    events.add(event);
                    say("event " + channel + " " + json(event));
                }

                @Override
                public void error(String code, String message, Object details) {
                    say("event " + channel + " error " + code + " " + message);
                }

                @Override
                public void endOfStream() {
                    say("event " + channel + " end");
                }
            });
        }
    }

    public Activity top() {
        return pages.get(pages.size() - 1).controller.get();
    }

    /** Sends one call from the Dart side; the reply fills in when the app answers. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = dart.methodHandlers.get(channel);
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                answer("success", value, null, null, null);
            }

            @Override
            public void error(String code, String message, Object details) {
                answer("error", null, code, message, details);
            }

            @Override
            public void notImplemented() {
                answer("notImplemented", null, null, null, null);
            }

            private void answer(String kind, Object value, String code, String message, Object details) {
                synchronized (reply) {
                    reply.value = value;
                    reply.code = code;
                    reply.message = message;
                    reply.details = details;
                    reply.kind = kind;
                }
                say("reply " + method + " " + reply);
            }
        };
        if (handler == null) {
            result.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (Exception e) {
            // Flutter answers a handler that throws with an error.
            result.error("error", String.valueOf(e.getMessage()), e.toString());
        }
        return reply;
    }

    /** Sends a call and waits up to ten seconds for its reply. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = send(channel, method, arguments);
        waitFor(() -> reply.kind != null, 10_000);
        return reply;
    }

    /** Lets the app work for about ms milliseconds: the main looper runs, its clock keeps pace. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds or the time is up; answers whether it holds. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    public Object awaitEvent(Predicate<Object> match, long ms) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Object e : events) {
                if (match.test(e)) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        startedActivities();
        finishedActivities();
        permissionPrompts();
        surfaces();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void startedActivities() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            Page parent = pages.get(pages.size() - 1);
            Intent intent = started.intent;
            say("activity " + describe(intent) + " requestCode=" + started.requestCode);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
            if (intent.getComponent() == null) {
                // Not one of the app's pages: Android's own picker answers it (see pick).
                pendingPick = new IntentPick(parent, intent, started.requestCode);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                parent.controller.pause();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                parent.controller.stop();
                pages.add(new Page(controller, parent, intent, started.requestCode));
            } catch (ClassNotFoundException e) {
                say("activity not found " + intent.getComponent().getClassName());
            }
        }
    }

    private void finishedActivities() {
        for (int i = pages.size() - 1; i > 0; i--) {
            Page page = pages.get(i);
            Activity activity = page.controller.get();
            if (!activity.isFinishing()) continue;
            ShadowActivity shadow = shadowOf(activity);
            say("finished " + activity.getClass().getName() + " resultCode=" + shadow.getResultCode()
                    + (shadow.getResultIntent() == null ? "" : " " + describe(shadow.getResultIntent())));
            boolean onTop = i == pages.size() - 1;
            pages.remove(i);
            if (onTop) page.controller.pause();
            if (onTop && page.parent != null) page.parent.controller.restart();
            if (page.requestCode >= 0 && page.parent != null) {
                shadowOf(page.parent.controller.get()).receiveResult(page.request, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (onTop && page.parent != null) page.parent.controller.resume();
            page.controller.stop().destroy();
        }
    }

    /** A user grants every permission the top page asks for. */
    private void permissionPrompts() {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        say("granted " + String.join(",", request.requestedPermissions));
        // The prompt covers the page: it pauses, gets the answer, then resumes.
        ActivityController<? extends Activity> page = pages.get(pages.size() - 1).controller;
        page.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        page.resume();
    }

    /** The window system gives each SurfaceView of the top page its surface once it is laid out. */
    private void surfaces() {
        for (View view : tree(top().getWindow().getDecorView())) {
            if (view instanceof SurfaceView && view.getWidth() > 0 && surfaced.add(view)) {
                shadowOf((SurfaceView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
    }

    /** The view and every view below it. */
    private static List<View> tree(View view) {
        List<View> all = new ArrayList<>(List.of(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(tree(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /** Android's picker answers with these URIs (none: the user cancels). */
    public void pick(List<String> uris) {
        waitFor(() -> pendingPick != null, 5_000);
        IntentPick pick = pendingPick;
        pendingPick = null;
        if (pick == null) {
            say("no picker open");
            return;
        }
        Intent data = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (!uris.isEmpty()) {
            data = new Intent();
            android.content.ClipData clip = android.content.ClipData.newRawUri("", Uri.parse(uris.get(0)));
            for (String uri : uris.subList(1, uris.size())) clip.addItem(new android.content.ClipData.Item(Uri.parse(uri)));
            data.setClipData(clip);
            data.setData(Uri.parse(uris.get(0)));
            resultCode = Activity.RESULT_OK;
        }
        say("picked " + uris);
        if (pick.requestCode >= 0) {
            shadowOf(pick.parent.controller.get()).receiveResult(pick.request, resultCode, data);
        }
    }

    /** The user takes entry n that the app added to Android's picker (a chooser's EXTRA_INITIAL_INTENTS). */
    public void choose(int n) {
        waitFor(() -> pendingPick != null, 5_000);
        IntentPick pick = pendingPick;
        android.os.Parcelable[] entries = pick == null ? null : pick.request.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (entries == null || n >= entries.length) {
            say("no picker entry " + n);
            return;
        }
        pendingPick = null;
        say("chose " + describe((Intent) entries[n]));
        // Android starts the entry in the picker's place: its result goes to the picker's starter.
        pick.parent.controller.get().startActivityForResult((Intent) entries[n], pick.requestCode);
        step();
    }

    /** The view with this id name on the latest dialog, else on the top page. */
    public View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return activity.findViewById(id);
    }

    public void click(String idName) {
        View view = find(idName);
        if (view == null) {
            say("no view " + idName);
            return;
        }
        say("click " + idName);
        view.performClick();
    }

    /** A finger held on the view (an id name, else the first view of that class name) for ms: a tap or a hold. */
    public void press(String name, long ms) {
        View view = find(name);
        if (view == null) {
            view = tree(top().getWindow().getDecorView()).stream().filter(v -> v.getClass().getSimpleName().equals(name)).findFirst().orElse(null);
        }
        if (view == null) {
            say("no view " + name);
            return;
        }
        say("press " + name + " " + ms + " ms");
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    public void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof TextView)) {
            say("no text field " + idName);
            return;
        }
        say("type " + idName + " " + text);
        ((TextView) view).setText(text);
    }

    public void back() {
        say("back " + top().getClass().getName());
        top().onBackPressed();
    }

    /** Ends the app as Android does when its task goes: the top page stops, then every page is destroyed, top first. */
    public void close() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = pages.get(i).controller;
            if (i == pages.size() - 1) controller.pause().stop();
            controller.destroy();
        }
        pages.clear();
    }

    /** Plays one line of a call script. */
    public void play(String line) throws org.json.JSONException {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "wait":
                idle(words.length > 1 ? Long.parseLong(words[1]) : 1000);
                return;
            case "pick":
                List<String> uris = new ArrayList<>(Arrays.asList(line.substring(4).trim().split("\\s+")));
                uris.removeIf(u -> u.isEmpty() || u.equals("cancel"));
                pick(uris);
                return;
            case "choose":
                choose(Integer.parseInt(words[1]));
                return;
            case "press":
                press(words[1], words.length > 2 ? Long.parseLong(words[2]) : 100);
                return;
            case "click":
                click(words[1]);
                return;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                return;
            case "back":
                back();
                return;
            default:
                say("call " + line);
                send(words[0], words[1], words.length > 2 ? value(new JSONTokener(words[2]).nextValue()) : null);
                step();
        }
    }

    /** Numbers arrive as Integer, or Long past int, lists as List and objects as Map, as Flutter's codec gives them; "b64:..." is a byte array. */
    public static Object value(Object json) {
        try {
            if (json == null || json == JSONObject.NULL) return null;
            if (json instanceof JSONObject) {
                Map<String, Object> map = new LinkedHashMap<>();
                JSONObject object = (JSONObject) json;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, value(object.get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(value(((JSONArray) json).get(i)));
                return list;
            }
            if (json instanceof Number && !(json instanceof Double)) {
                long n = ((Number) json).longValue();
                return n == (int) n ? (Object) (int) n : (Object) n;
            }
            if (json instanceof String && ((String) json).startsWith("b64:")) {
                return Base64.getDecoder().decode(((String) json).substring(4));
            }
            return json;
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String json(Object value) {
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getType() != null) b.append(" type=").append(intent.getType());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object v = intent.getExtras().get(key);
                b.append(' ').append(key).append('=').append(v instanceof String[] ? Arrays.toString((String[]) v) : v instanceof Intent ? "{" + describe((Intent) v) + "}"
                        : v instanceof Intent[] ? Arrays.stream((Intent[]) v).map(e -> "{" + describe(e) + "}").collect(Collectors.toList()).toString() : String.valueOf(v));
            }
        }
        if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) b.append(" uri=").append(intent.getClipData().getItemAt(i).getUri());
        }
        return b.toString();
    }

    void say(String text) {
        if (print) {
            synchronized (System.out) {
                System.out.println(text);
            }
        }
    }
}
