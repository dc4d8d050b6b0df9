/*
 * Runs the bridge on one plug-in outside the unit tests, with Robolectric as the device. main
 * hands the three arguments to the test method through a system property and exits with 0 or 1
 * from the JUnit result. openPlugin attaches a runtime, opens the screen for the given id, name
 * and catalog, and lets it run until it finishes or about 60 s pass. It then prints one of three
 * outcomes: the proxy activity started, the toast's text, or that the screen never closed. Finally
 * it closes the screen, allows 3 s of looper time and prints whether the process was killed.
 */
package com.tencent.bridge.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.tencent.bridge.BridgeRuntime;
import com.tencent.bridge.R;
import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.qphone.base.util.BaseApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, under Robolectric: loads the bridge, opens its screen on one plug-in and prints
 * what happened. Arguments: the plug-in's id, its name and the catalog file (the plug-in list).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeStart {
    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the arguments go by properties.
        System.setProperty("bridge.start.args", String.join("\n", args));
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        // The exit code reports the run: 0 only if openPlugin passed.
        System.exit(junit.run(BridgeStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openPlugin() throws Exception {
        // The order is plug-in id, plug-in name, catalog file path; the catalog property is set
        // before the runtime is attached.
        String[] args = System.getProperty("bridge.start.args").split("\n");
        System.setProperty("bridge.catalog", args[2]);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        new BridgeRuntime().attach(app, "10001");
        // Built like TestHost.open, except that the component class is the id plus ".MainActivity"
        // and the request code is 1.
        Intent intent = new Intent(app, BridgeMainActivity.class).putExtra("distPluginName", args[1])
                .putExtra("distParamsString", "{\"mPluginID\":\"" + args[0] + "\",\"mPluginName\":\"" + args[1] + "\","
                        + "\"mConponentName\":\"" + args[0] + ".MainActivity\","
                        + "\"mProxyActivityClass\":\"com.tencent.mobileqq.pluginsdk.PluginProxyActivity\",\"mRequestCode\":1}");
        ActivityController<BridgeMainActivity> screen = Robolectric.buildActivity(BridgeMainActivity.class, intent);
        screen.get().IInit(args[0], null, null, null, null, false, 0);
        BridgeMainActivity activity = screen.create().start().resume().get();
        // At most 6000 rounds of 10 ms of looper time plus a 10 ms sleep, about 60 s, ending early
        // once the screen finishes.
        for (int i = 0; i < 6000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A started activity takes priority over a toast when reporting.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        if (launched != null) {
            System.out.println("Proxy activity started: " + launched.intent.getComponent().getClassName() + " "
                    + launched.intent.getExtras());
        } else if (ShadowToast.getLatestToast() != null) {
            // The text is read from the qqtoast_msg TextView inside the toast's view.
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.qqtoast_msg);
            System.out.println("Launch failed: " + message.getText());
        } else {
            System.out.println("The screen did not close within 60 s.");
        }
        screen.pause().stop().destroy();
        // Covers the 2 to 3 s delay that RuntimeEventsTest expects before the process is killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Process ended: " + ShadowProcess.wasKilled(Process.myPid()));
    }
}
