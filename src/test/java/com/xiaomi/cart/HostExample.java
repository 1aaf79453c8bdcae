/*
 * Acts as the host app for the plug-in under Robolectric, and is itself a JUnit test whose run
 * method opens the page named by the route system property. startHost builds a fresh ShopServer,
 * MessageReceiver and XmPluginPackage and keeps the last two in static fields, so open, openTab
 * and the helpers used by the other tests work only after it. open hands a url to the receiver;
 * runNextStarted then takes the intent the plug-in started and drives that activity through its
 * lifecycle with run. idle drains the main looper after each step so posted work settles before
 * assertions, and visibleText, toast and screenshot read the resulting screen.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.plugin.XmPluginBaseFragment;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.stub.cashier.CashierServer;
import com.xiaomi.stub.shop.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host app and no more. It loads the plug-in, hands one route to
 * MessageReceiver (or asks it for the cart tab), runs the page the plug-in asked for, prints the
 * page's visible text and saves a screenshot.
 *
 * mvn test -Dtest=HostExample -Droute=cart            (check, checkoutnew?pid=…, payorders?…, coupon, bargains)
 * mvn test -Dtest=HostExample -Droute=tab             (the cart tab from newFragment)
 * mvn test -Dtest=HostExample -Droute=service -Dservice.url=file:///… -Dservice.pid=… -Dservice.item=…
 * -Dshop.data=path/to/data.json picks another shop data file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class HostExample {

    /** The plug-in as the host loaded it. */
    public static XmPluginPackage plugin;
    /**
     * Set only by startHost and shared by open and openTab; before startHost it is null and both
     * throw.
     */
    private static MessageReceiver receiver;

    @Test
    public void run() throws IOException {
        // Without a route property the cart page is opened.
        String route = System.getProperty("route", "cart");
        startHost();
        // Started after startHost and stopped in finally, so it is stopped even when a page
        // throws.
        CashierServer.start();
        try {
            Activity activity;
            if ("tab".equals(route)) {
                activity = openTab();
            } else if ("service".equals(route)) {
                // The service page is started directly with the extras ServiceBuyWebActivity
                // reads, not through the receiver; each extra falls back to a default when its
                // property is unset.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBuyWebActivity.class);
                intent.putExtra("key_service_buy_url", System.getProperty("service.url", "about:blank"));
                intent.putExtra("key_service_buy_pid", System.getProperty("service.pid", "1001"));
                intent.putExtra("key_service_item_id", System.getProperty("service.item", ""));
                intent.putExtra("key_service_buy_parent_gid", System.getProperty("service.parent.gid", ""));
                intent.putExtra("key_service_buy_parent_pid", System.getProperty("service.parent.pid", ""));
                activity = run(ServiceBuyWebActivity.class, intent);
            } else {
                activity = open(route);
            }
            // A route the receiver does not know starts nothing, so open returns null.
            if (activity == null) {
                System.out.println("route " + route + " started no page");
                return;
            }
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            // Prints the answer a page set for its caller, such as the code and orders that
            // payorders gives back.
            Intent result = shadowOf(activity).getResultIntent();
            if (result != null && result.getExtras() != null) {
                for (String key : result.getExtras().keySet()) {
                    System.out.println("result " + key + "=" + result.getExtras().get(key));
                }
            }
            System.out.println(visibleText(activity));
            // Each run of characters other than letters and digits becomes one underscore, so
            // checkoutnew?pid=1001 is saved as checkoutnew_pid_1001.png.
            File png = screenshot(activity, new File("target/screens/" + route.replaceAll("[^A-Za-z0-9]+", "_") + ".png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            CashierServer.stop();
        }
    }

    /** The host's start: a fresh shop, the plug-in loaded, Fresco ready, signed in. */
    public static XmPluginPackage startHost() {
        // Reset first so the plug-in starts against fresh shop data; a data file named by
        // ShopServer.DATA_PROPERTY is read during this call.
        ShopServer.reset();
        // A fresh process: the plug-in has not been entered yet.
        PluginUtils.plugin = null;
        // These PluginUtils fields are static and outlive a test in the same JVM, so clearing them
        // makes each start behave like a new process.
        PluginUtils.context = null;
        PluginUtils.layoutInflater = null;
        receiver = new MessageReceiver();
        plugin = new XmPluginPackage(receiver);
        // Binds the application and package into XmPluginHostApi, through which the plug-in
        // reaches the host and which records the urls it opens.
        XmPluginHostApi.init(RuntimeEnvironment.getApplication(), plugin);
        return plugin;
    }

    /** Hands the route to the plug-in as the host does and runs the page it starts, or null. */
    public static Activity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // handleMessage only starts an activity; runNextStarted picks it up and runs it.
        receiver.handleMessage(app, plugin, 0, intent);
        return runNextStarted();
    }

    /** Runs the page that the plug-in or the host started last, or null when none was started. */
    public static Activity runNextStarted() {
        // getNextStartedActivity removes the intent it returns, so a started page is run at most
        // once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        try {
            // The class is loaded by the name in the intent's component; a name missing from the
            // classpath is rethrown as IllegalStateException.
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return run(cls, started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a page as Android does: its window is attached before any answer posted while it
     * resumed is handled (Robolectric would otherwise run those between onResume and attach).
     */
    public static <T extends Activity> T run(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null)
                .visible().resume().postResume().get();
        // Runs what the page posted while starting, such as its answers from the shop, so callers
        // see the settled page.
        idle();
        return activity;
    }

    /** The cart as a tab: the host's own page holds the fragment that newFragment gives. */
    public static Activity openTab() {
        // setup takes a plain FragmentActivity through create, start and resume, standing in for
        // the host's own page.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XmPluginBaseFragment fragment = receiver.newFragment(page,
                plugin, new Intent());
        // commitNow adds the fragment synchronously, so its views exist before idle runs its
        // posted work.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return page;
    }

    /** The text of the plug-in's last toast (ToastManager shows its own view, text in its title), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the TextView with id title inside the toast's custom view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.title)).getText().toString();
    }

    public static void idle() {
        // Runs the tasks pending on the main looper, which is where the pages' posted work waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView, one per line, in layout order. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Starts at the decor view, so everything in the activity's window is included.
        collectText(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text is trimmed, and a TextView holding only whitespace adds no line.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1 because createBitmap rejects a zero size, which a
        // window not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
