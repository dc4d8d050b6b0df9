/*
 * Robolectric test of the bridge's main activity. After a BridgeRuntime is attached to the test
 * application, it opens the activity with a plugin-name extra and checks the title text, the back
 * label, a report log line and the first broadcast sent.
 */
package com.tencent.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.bridge.activity.BridgeMainActivity;
import com.tencent.qphone.base.util.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeMainActivityTest {
    @Test
    public void opensWithTitleAndBackAndReportsStart() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The runtime is attached before the activity is built, with the id string passed as it
        // is.
        new BridgeRuntime().attach(app, "10001");
        Intent intent = new Intent(app, BridgeMainActivity.class).putExtra("distPluginName", "Bus card");
        ActivityController<BridgeMainActivity> controller = Robolectric.buildActivity(BridgeMainActivity.class, intent);
        BridgeMainActivity activity = controller.create().start().resume().get();
        // Runs the main looper's queued work, so posted UI updates and the resume broadcast happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bus card", ((TextView) activity.findViewById(R.id.ivTitleName)).getText().toString());
        assertEquals("Back", ((TextView) activity.findViewById(R.id.ivTitleBtnLeft)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("ReportUtil").toString().contains("start_bridge_plugin"));
        // get(0) requires the resume broadcast to be the first broadcast the app sent in this
        // test.
        assertEquals("bridge.onresume.broadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
