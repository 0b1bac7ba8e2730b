package it.weblink.pulsar123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import it.weblink.pulsar123.stub.ServiziStub;

/**
 * Starts the app for a person: Robolectric plays the device, ServiziStub the servers. Not a test
 * (no *Test name); run with
 *   mvn -q test -Pstart                          (splash, then the tab bar on the News tab)
 *   mvn -q test -Pstart -Dsteps='wait:4000;tab:2;wait:2000;back'
 * Prints each screen's visible texts and writes target/start/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File outDir = new File(System.getProperty("start.out", "target/start"));
    private int shot;

    @Test
    public void start() throws Exception {
        outDir.mkdirs();
        ServiziStub.avvia();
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
            switch (verb) {
                case "click":
                    click(arg);
                    break;
                case "tab":
                    TabHost host = find(decor(), TabHost.class);
                    if (host == null) {
                        throw new AssertionError("no TabHost on this screen");
                    }
                    host.setCurrentTab(Integer.parseInt(arg));
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step + " (click:TEXT, tab:N, back, wait:MS)");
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
            System.out.println("  -> startActivity " + next);
            if (next.getComponent() == null) {
                continue;
            }
            launch(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume(); // back to the screen below
            }
        }
    }

    /** The back key reaches the screen on top, inside the tab's activity group. */
    private void back() {
        Activity inner = stack.peek().get();
        while (inner instanceof ActivityGroup && ((ActivityGroup) inner).getCurrentActivity() != null) {
            inner = ((ActivityGroup) inner).getCurrentActivity();
        }
        inner.onBackPressed();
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

    private void click(String text) {
        View v = findByText(decor(), text);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) {
            v = findByText(d.getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("nothing shown with text '" + text + "'");
        }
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
        throw new AssertionError("'" + text + "' is not clickable");
    }

    private static View findByText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = findByText(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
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
        Activity top = stack.peek().get();
        Activity inner = top;
        while (inner instanceof ActivityGroup && ((ActivityGroup) inner).getCurrentActivity() != null) {
            inner = ((ActivityGroup) inner).getCurrentActivity();
        }
        View decor = decor();
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
        System.out.println("== " + label + ": " + top.getClass().getSimpleName()
                + (inner != top ? " > " + inner.getClass().getSimpleName() : ""));
        for (String t : texts) {
            System.out.println("   " + t);
        }
        System.out.println("   screenshot: " + png.getPath());
    }
}
