package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.window.FloatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a phone does on its own, done for Robolectric: a fresh app process (the SDK's singletons empty), a
 * connected network, bindService reaching FloatViewService, time passing, and started activities coming up.
 */
public final class Phone {

    public interface Condition {
        boolean met();
    }

    private Phone() {
    }

    public static void prepare() {
        setStatic(GMcenter.class, "mCenter", null);
        setStatic(FloatView.class, "sFloatView", null);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                service.onBind(new Intent(app, FloatViewService.class)));
    }

    /** Lets the main thread run until the condition holds (the SDK answers network calls on it). */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Brings up the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view with this id name on the newest open SDK dialog of the activity (the screen the player sees). */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(Activity activity, String idName) {
        shadowOf(Looper.getMainLooper()).idle();
        int id = MResource.getIdById(activity, idName);
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                View view = ((DialogFragment) fragment).getDialog().findViewById(id);
                if (view != null) {
                    return (V) view;
                }
            }
        }
        throw new AssertionError("no view " + idName + " on screen");
    }

    /** The player types into the field with this id name. */
    public static void type(Activity activity, String idName, String text) {
        ((EditText) find(activity, idName)).setText(text);
    }

    /** The player taps the view with this id name. */
    public static void tap(Activity activity, String idName) {
        find(activity, idName).performClick();
    }

    /** The player taps the first link of the page the web view shows whose address starts with the prefix. */
    public static String tapLink(WebView view, String prefix) {
        String page;
        try (InputStream in = new URL(new URI(view.getUrl()).toASCIIString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            page = out.toString("UTF-8");
        } catch (IOException | URISyntaxException e) {
            throw new AssertionError(e);
        }
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no link " + prefix + " in " + page);
        }
        String url = link.group(1).replace("&amp;", "&");
        if (!view.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        return url;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
