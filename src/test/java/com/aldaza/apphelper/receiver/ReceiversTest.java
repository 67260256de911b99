/*
 * Exercises the app's broadcast receivers and SpeechService under Robolectric. broadcast() idles
 * the main looper after sending, so receivers have run before the assertions. usbBroadcast also
 * checks that the manifest filter resolves to USBReceiver and that each delivery starts
 * SpeechService exactly once. The tests cover boot scheduling a relaunch alarm and killing the
 * process, the stored USB mount path and how it changes the home screen's file entry, the
 * voice-switch replies of two receivers, and SpeechService registering its receiver only while
 * alive.
 */
package com.aldaza.apphelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;
import com.aldaza.apphelper.ui.MainActivity;
import com.aldaza.apphelper.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues delivery on the main looper. Idling the looper runs the receivers,
     * so the caller sees their effects.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesTheLaunchActivityThenKillsTheProcess() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Straight after the broadcast no alarm is set yet, so the scheduling runs as delayed work
        // on the main looper rather than inside onReceive.
        assertNull(alarms.peekNextScheduledAlarm());
        // Under Robolectric killProcess only records the pid (ShadowProcess), the JVM lives on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of looper time the delayed work has set an RTC alarm whose PendingIntent
        // opens MainActivity, and it has called killProcess on this pid.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Delivers the intent as the system would: to the manifest receiver its filter resolves to. */
    private void usbBroadcast(String action, String path) {
        // The mount point travels as the path of a file URI, which the receiver's filter has to
        // match along with the media action.
        Intent intent = new Intent(action, Uri.parse("file://" + path));
        // The explicit component is set only after resolution shows that exactly one manifest
        // receiver, USBReceiver, claims this action and data.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(USBReceiver.class.getName(), receivers.get(0).activityInfo.name);
        broadcast(intent.setComponent(new ComponentName(app, USBReceiver.class)));
        ShadowApplication shadowApp = shadowOf(app);
        // Each delivery must start SpeechService once. The null that follows proves no second
        // start was queued.
        assertEquals(SpeechService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
    }

    /**
     * Clicks the home screen's file entry and returns the path extra of the activity it starts,
     * after checking that its type extra is "all".
     */
    private String homeFilesPath(MainActivity home) {
        home.findViewById(R.id.entryFiles).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("all", started.getStringExtra("type"));
        return started.getStringExtra("path");
    }

    @Test
    public void usbMountPathIsStoredClearedAndUsedByTheHome() throws Exception {
        try (TestServer server = new TestServer().serveStubConfig()) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Setup of MainActivity starts services of its own. Clearing them lets usbBroadcast
            // see only the start the receiver makes.
            shadowOf(app).clearStartedServices();
            usbBroadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/usb_storage");
            assertEquals("/mnt/usb_storage", PreferencesUtil.getString("UsbPath", null));
            assertEquals("/mnt/usb_storage", homeFilesPath(controller.get()));
            // Each removal action starts from a fresh mount. Afterwards the stored path is an
            // empty string, not null, and the home screen falls back to the external storage
            // directory.
            for (String gone : new String[]{Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_EJECT}) {
                usbBroadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/usb_storage");
                usbBroadcast(gone, "/mnt/usb_storage");
                assertEquals("", PreferencesUtil.getString("UsbPath", null));
                assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), homeFilesPath(controller.get()));
            }
            controller.destroy();
        }
    }

    @Test
    public void voiceReceiversAnswerWithTheStoredSwitch() {
        // 7 differs from the -1 default read back below, so a reply carrying it proves the
        // receiver read the stored switch.
        PreferencesUtil.putInt("voice_switch", 7);
        for (Class<?> receiver : new Class<?>[]{SpeechReceiver.class, ChengChengReceiver.class}) {
            shadowOf(app).clearBroadcastIntents();
            broadcast(new Intent().setComponent(new ComponentName(app, receiver))
                    .putExtra("request", true).putExtra("package_name", "com.chengcheng.tv"));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The recorded list is cleared on each pass and holds the request itself as well, so
            // the reply is the last entry.
            Intent reply = sent.get(sent.size() - 1);
            assertEquals(7, reply.getIntExtra("voice_switch", -1));
            // SpeechReceiver replies with no action, while ChengChengReceiver replies with the
            // action string checked here.
            assertEquals(receiver == SpeechReceiver.class ? null : "action.ikantvdesk.send.chengchengtv", reply.getAction());
        }
    }

    /**
     * Matches wrappers by identity, so it finds only this exact receiver instance.
     */
    private boolean registered(Object receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void speechServiceRegistersItsReceiverWhileAlive() {
        // create() runs onCreate only. The voiceReceiver read next is the instance registered
        // there, and destroy() must unregister it.
        ServiceController<SpeechService> controller = Robolectric.buildService(SpeechService.class).create();
        SpeechService.VoiceSwitchReceiver receiver = controller.get().voiceReceiver;
        assertTrue(registered(receiver));
        controller.destroy();
        assertFalse(registered(receiver));
    }
}
