package it.weblink.pulsar123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import it.weblink.pulsar123.stub.ServiziStub;

/**
 * Starts the app for a person: Robolectric plays the device, ServiziStub the servers. Not a test
 * (no *Test name); run with
 *   mvn -q test -Pstart                          (splash, then the tab bar on the News tab)
 *   mvn -q test -Pstart -Dsteps='wait:4000;tab:2;wait:2000;back'
 * Prints each screen's visible texts and writes target/start/NN-Activity.png. It also plays the rest
 * of the device: typing, results of activities started for a result, camera and gallery, WebView
 * loads, network, position, push messages, the app going to the background (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File outDir = new File(System.getProperty("start.out", "target/start"));
    private int shot;
    /** What happened since the last screen was shown (toasts, web pages, notifications, results). */
    private final List<String> notes = new ArrayList<>();
    /** Activities started for a result, with the activity that asked. */
    private final Map<Activity, Activity> askers = new HashMap<>();
    /** A device activity (camera, gallery) started for a result, waiting for its step, and who asked. */
    private Intent waiting;
    private Activity waitingAsker;
    private final Map<WebView, Object> loaded = new WeakHashMap<>();
    private NetworkInfo network;

    @Test
    public void start() throws Exception {
        outDir.mkdirs();
        for (File old : outDir.listFiles((dir, name) -> name.endsWith(".png"))) {
            old.delete(); // the pictures of an earlier start
        }
        ServiziStub.avvia();
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String cls = System.getProperty("start.activity");
        if (cls != null) {
            launch = new Intent().setClassName(app, cls.startsWith(".") ? app.getPackageName() + cls : cls);
        }
        launch(launch);
        show("start");
        String steps = System.getProperty("steps", "wait:4000");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            String[] kv = arg.split("=", 2);
            switch (verb) {
                case "click":
                    if (arg.startsWith("#")) {
                        byId(arg.substring(1)).performClick();
                    } else {
                        click(arg);
                    }
                    break;
                case "type":
                    ((TextView) byId(kv[0])).setText(kv[1]);
                    break;
                case "row":
                    AdapterView<?> list = (AdapterView<?>) shown(v -> v instanceof AdapterView);
                    int n = Integer.parseInt(arg);
                    list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                    break;
                case "date":
                    String[] dmy = arg.split("/");
                    ((DatePicker) shown(v -> v instanceof DatePicker)).updateDate(Integer.parseInt(dmy[2]),
                            Integer.parseInt(dmy[1]) - 1, Integer.parseInt(dmy[0]));
                    break;
                case "camera": // the camera app takes a picture into the capture intent's output file
                    Uri out = waiting().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    picture(new File(out.getPath()), Color.RED);
                    answer(Activity.RESULT_OK, null);
                    break;
                case "gallery": // the picker answers with a picture file
                    File f = picture(new File(app.getCacheDir(), "galleria.png"), Color.BLUE);
                    answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                    break;
                case "offline":
                case "online":
                    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
                    if (network == null) {
                        network = cm.getActiveNetworkInfo();
                    }
                    shadowOf(cm).setActiveNetworkInfo(verb.equals("online") ? network : null);
                    break;
                case "location":
                    String[] latLng = arg.split(",");
                    Location here = new Location(LocationManager.NETWORK_PROVIDER);
                    here.setLatitude(Double.parseDouble(latLng[0]));
                    here.setLongitude(Double.parseDouble(latLng[1]));
                    here.setTime(System.currentTimeMillis());
                    shadowOf((LocationManager) inner().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
                    break;
                case "push":
                    push(kv[0], kv[1]);
                    break;
                case "resume": // the app goes to the background and comes back
                    stack.peek().pause().stop();
                    settle(300);
                    stack.peek().restart().resume();
                    break;
                case "tab":
                    ((TabHost) shown(v -> v instanceof TabHost)).setCurrentTab(Integer.parseInt(arg));
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step + " (see the README)");
            }
            followStartedActivities();
            if (stack.isEmpty()) {
                System.out.println("== " + step + ": the app has closed");
                return;
            }
            show(step);
        }
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop(); // covered by the new screen
        }
        stack.push(Robolectric.buildActivity(c, intent).setup());
        settle(Long.getLong("start.settleMs", 800));
    }

    /** startActivity(...) calls end up here: build the next activity on top. */
    private void followStartedActivities() throws Exception {
        settle(200);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity asker = stack.peek().get();
            IntentForResult r = shadowOf(asker).peekNextStartedActivityForResult();
            if (r != null && r.intent.filterEquals(next)) {
                shadowOf(asker).getNextStartedActivityForResult();
            }
            boolean forResult = r != null && r.intent.filterEquals(next) && r.requestCode >= 0;
            System.out.println("  -> startActivity" + (forResult ? "ForResult " : " ") + next);
            if (next.getComponent() != null) {
                launch(next);
                if (forResult) {
                    askers.put(stack.peek().get(), asker);
                }
            } else if (forResult) { // a device activity covers the app until its step answers
                waiting = next;
                waitingAsker = asker;
                stack.peek().pause().stop();
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            Activity asker = askers.remove(done);
            if (asker != null) {
                result(asker, done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (!stack.isEmpty()) {
                stack.peek().restart().resume(); // back to the screen below
            }
        }
    }

    /** The back key reaches the screen on top, inside the tab's activity group. */
    private void back() {
        inner().onBackPressed();
    }

    /** The screen shown: the activity on top, or inside its tab's activity group the one whose window the group shows. */
    private Activity inner() {
        Activity inner = stack.peek().get();
        while (inner instanceof ActivityGroup && ((ActivityGroup) inner).getCurrentActivity() != null) {
            View shown = ((ViewGroup) inner.findViewById(android.R.id.content)).getChildAt(0);
            inner = inner instanceof TabActivity ? ((ActivityGroup) inner).getCurrentActivity()
                    : (Activity) ((Window) ReflectionHelpers.getField(shown, "mWindow")).getCallback();
        }
        return inner;
    }

    /** The activity that asked gets the answer, as Android hands it back. */
    private void result(Activity asker, Intent request, int code, Intent data) {
        notes.add("<- result " + code + (data != null ? " " + data + " " + data.getExtras() : "") + " to " + asker.getClass().getSimpleName());
        shadowOf(asker).receiveResult(request, code, data);
    }

    /** The device activity that was waiting answers; the app comes back to the front. */
    private void answer(int code, Intent data) {
        result(waitingAsker, waiting(), code, data);
        waiting = null;
        stack.peek().restart().resume();
    }

    private Intent waiting() {
        if (waiting == null) {
            throw new AssertionError("the app asked for no picture");
        }
        return waiting;
    }

    private static File picture(File file, int colour) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A message delivered as the GCM stand-in delivers it; prints the notifications that it posts. */
    private void push(String opcode, String alert) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> before = new ArrayList<>(shadowOf(nm).getAllNotifications());
        new GCMBroadcastReceiver().onReceive(app, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("opcode", opcode).putExtra("alert", alert));
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        }
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!before.contains(n)) {
                View shown = n.contentView.apply(app, null);
                notes.add("[notification] " + n.tickerText + ": " + ((TextView) shown.findViewById(R.id.notification_text)).getText());
            }
        }
    }

    /**
     * The device's WebView: each shown one's last load is requested as a browser would (a redirect
     * goes to the client's shouldOverrideUrlLoading) and reported finished to its WebViewClient once;
     * the page shown is printed: its URL, or the text of the HTML that it was given.
     */
    private void webPages() {
        for (View v : shownViews()) {
            if (v instanceof WebView) {
                WebView web = (WebView) v;
                ShadowWebView sw = shadowOf(web);
                Object load;
                while ((load = sw.getLastLoadDataWithBaseURL() != null ? sw.getLastLoadDataWithBaseURL() : sw.getLastLoadedUrl()) != null
                        && !Objects.equals(load, loaded.put(web, load))) {
                    String url = load instanceof String ? (String) load : sw.getLastLoadDataWithBaseURL().baseUrl;
                    if (!(load instanceof String && url.startsWith("http") && redirected(web, url)) && sw.getWebViewClient() != null) {
                        sw.getWebViewClient().onPageFinished(web, url);
                    }
                }
                if (load != null) {
                    notes.add("[web] " + (load instanceof String ? load
                            : Html.fromHtml(sw.getLastLoadDataWithBaseURL().data).toString().replace('\uFFFC', ' ').trim()));
                }
            }
        }
    }

    /** Requests the page; a redirect goes to the WebViewClient, or is followed. */
    private boolean redirected(WebView web, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.getResponseCode();
            String to = c.getHeaderField("Location");
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (to != null && (client == null || !client.shouldOverrideUrlLoading(web, to))) {
                web.loadUrl(to);
            }
            return to != null;
        } catch (IOException e) {
            notes.add("[web] " + url + " not reached: " + e);
            return false;
        }
    }

    /** Runs the main looper for real time ms (background threads post to it) and advances its clock. */
    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    private View decor() {
        return stack.peek().get().getWindow().getDecorView();
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The views shown, in the open dialog first, then on the screen. */
    private List<View> shownViews() {
        List<View> out = new ArrayList<>();
        if (dialog() != null) {
            shownViews(dialog().getWindow().getDecorView(), out);
        }
        shownViews(decor(), out);
        return out;
    }

    private static List<View> shownViews(View v, List<View> out) {
        if (v.isShown()) {
            out.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    shownViews(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private View shown(Predicate<View> p) {
        View v = shownViews().stream().filter(p).findFirst().orElse(null);
        if (v == null) {
            throw new AssertionError("nothing such is shown");
        }
        return v;
    }

    /** The view with the id of this name, in the open dialog, else on the screen shown. */
    private View byId(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return shown(v -> v.getId() == id && id != 0);
    }

    private void click(String text) {
        View v = shown(t -> t instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) t).getText())));
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (p.isClickable()) {
                p.performClick();
                return;
            }
        }
        // a text over what takes the tap: a finger's tap at its centre reaches what lies beneath
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or laid out off screen (ViewPager neighbours, rows below the fold)
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private void show(String label) throws Exception {
        webPages();
        settle(200);
        Activity top = stack.peek().get();
        Activity inner = inner();
        View decor = decor();
        for (View v : shownViews(decor, new ArrayList<>())) {
            if (v instanceof ViewGroup) {
                // Robolectric ends a view's animation by clearing it, and a view that slid away while
                // animated stays drawn; the device's next frame drops it
                ((ViewGroup) v).clearDisappearingChildren();
            }
        }
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dd = dialog.getWindow().getDecorView();
            List<String> dt = new ArrayList<>();
            texts(dd, dt);
            texts.add("[dialog] " + dt);
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((decor.getWidth() - dd.getWidth()) / 2f, (decor.getHeight() - dd.getHeight()) / 2f);
            dd.draw(canvas);
            canvas.restore();
        }
        File png = new File(outDir, String.format("%02d-%s.png", shot++, top.getClass().getSimpleName()));
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        if (ShadowToast.getLatestToast() != null) {
            notes.add("[toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        texts.addAll(notes);
        notes.clear();
        System.out.println("== " + label + ": " + top.getClass().getSimpleName()
                + (inner != top ? " > " + inner.getClass().getSimpleName() : ""));
        for (String t : texts) {
            System.out.println("   " + t);
        }
        System.out.println("   screenshot: " + png.getPath());
    }
}
