/*
 * Exercises GCM registration, push reporting and push notifications against a local TestServer.
 * start() builds the game activity with an optional launch intent, and runService() passes each
 * queued service intent to GaGCMIntentService, since Robolectric does not run started services
 * itself. receive() waits on the service's own worker looper, so the intent is handled when it
 * returns. Registration from an id already held runs on GaGCMIntentService.mRegisterTask, which
 * tests wait on with until.
 */
package com.syranor.EngineV4s;

import static com.syranor.EngineV4s.MainLooper.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.google.android.gcm.GCMRegistrar;
import com.syranor.EngineV4s.utils.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	ActivityController<GaApp_google> ctl;
	Application app;

	void start(Intent launch) {
		ctl = Robolectric.buildActivity(GaApp_google.class, launch).setup();
		app = ctl.get().getApplication();
	}

	/** Runs the intents GCMRegistrar sent to the service, as Android would. */
	void runService() {
		// Loops until no started service remains, so intents queued while one is handled are run
		// too.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			receive(i);
	}

	/** Starts the service with the intent and waits until its worker has handled it. */
	static void receive(Intent i) {
		IntentService s = Robolectric.buildService(GaGCMIntentService.class, i).create().startCommand(0, 1).get();
		// The IntentService works on its own looper, read by reflection; idling it runs
		// onHandleIntent before this returns.
		shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
	}


	@Test
	public void registersWithGcmAndServerAndUnregistersOnlyWhenRegisteredThere() throws Exception {
		try (TestServer srv = new TestServer(r -> "ok")) {
			start(null);
			srv.status = 500;
			GaJNI.startGCM("game", srv.url(""), "u1", "snd");
			runService();
			// Status 500 makes the server refuse the registration, though the request is still
			// recorded.
			assertTrue(srv.requests.get(0).startsWith("POST /register?"));
			GaJNI.enableGCM(false);
			runService();
			assertEquals(1, srv.requests.size()); // refused there, so not told of the unregister
			srv.status = 200;
			GaJNI.enableGCM(true);
			// The id and device UUID are read before the service runs, to build the expected
			// query.
			String id = GCMRegistrar.getRegistrationId(app), dev = GaUtil.getDeviceUUIDwithContext(app);
			runService();
			String reg = "POST /register?app_id=game&device_id=" + dev + "&gcm_id=" + id + "&user_id=u1 ";
			assertEquals(reg, srv.requests.get(1));
			GaJNI.enableGCM(true); // id kept: registers again from a background task
			// Waits until the third request is in and the task field is cleared, which marks the
			// background registration finished.
			until(5, () -> srv.requests.size() == 3 && GaGCMIntentService.mRegisterTask == null);
			assertEquals(reg, srv.requests.get(2));
			GaJNI.enableGCM(false);
			runService();
			// Unregistering posts the device UUID and GCM id under c2dm parameter names.
			assertEquals("POST /unregister?app_id=game&c2dm_uuid=" + dev + "&c2dm_registration_id=" + id + " ", srv.requests.get(3));
		}
	}

	@Test
	public void pushThatOpenedTheAppIsOpenedReportedAndHandedToEngine() throws Exception {
		try (TestServer srv = new TestServer(r -> "ok")) {
			// The launch extras are URL-encoded: uri opens decoded in a view intent, arg reaches
			// the engine decoded and id is reported as push_id.
			start(new Intent().putExtra("uri", "http%3A%2F%2F127.0.0.1%2Fnews").putExtra("arg", "a%20b").putExtra("id", "p42"));
			Intent web = shadowOf(ctl.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/news", web.getAction() + " " + web.getDataString());
			ShadowLog.clear();
			GaJNI.startGCM("game", srv.url(""), "u1", "snd");
			// The report is posted within startGCM itself, with no service run or wait.
			assertTrue(srv.requests.get(0).matches("POST /report\\?app_id=game&device_id=.+&push_id=p42&user_id=u1 "));
			assertTrue(ShadowLog.getLogsForTag("EngineV4s").stream().anyMatch(l -> l.msg.equals("nativePushCB a b")));
			GaJNI.startGCM("game", srv.url(""), "u1", "snd"); // id kept: registers, reports nothing
			until(5, () -> srv.requests.size() == 2 && GaGCMIntentService.mRegisterTask == null);
			assertTrue(srv.requests.get(1).startsWith("POST /register?"));
		}
	}

	@Test
	public void messageShowsCustomNotificationOnlyWhileEnabled() {
		start(null);
		GaJNI.startGCM("game", "", "u1", "snd");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Intent push = new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("msg", "Hi%20you").putExtra("arg", "x");
		receive(push);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The msg extra is URL-decoded for the notification text.
		check(n, "Hi you");
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping opens the app's launch activity carrying the push's arg.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), open.getComponent());
		assertEquals("x", open.getStringExtra("arg"));
		receive(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("msg", "y").putExtra("arg", "y"));
		for (Notification x : shadowOf(nm).getAllNotifications()) // each opens with its own extras
			assertEquals(x == n ? "x" : "y", shadowOf(x.contentIntent).getSavedIntent().getStringExtra("arg"));
		nm.cancelAll();
		// A deleted-messages push shows a notification with a fixed text.
		receive(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "2"));
		check(shadowOf(nm).getAllNotifications().get(0), "onDeletedMessages called.");
		nm.cancelAll();
		GaJNI.enableGCM(false);
		receive(push);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	void check(Notification n, String text) {
		// Inflating the remote views into a throwaway FrameLayout lets the title, the app label,
		// and the text be read back.
		assertEquals(app.getApplicationInfo().icon, n.icon);
		assertEquals(R.layout.custom_notification, n.contentView.getLayoutId());
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()) + ": " + text,
				((TextView) v.findViewById(R.id.notification_title)).getText() + ": " + ((TextView) v.findViewById(R.id.notification_text)).getText());
	}

	boolean pushReceiver() {
		// True while a receiver for the push action is registered; destroy must remove it.
		return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction("com.syranor.EngineV4s"));
	}

	@Test
	public void destroyCancelsRegisterTaskAndUnregistersReceiver() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		int[] n = {0};
		try (TestServer srv = new TestServer(r -> {
			// The first request passes; later ones block up to five seconds on the gate, holding
			// the background registration open.
			try { if (++n[0] > 1) gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
			return "ok";
		})) {
			start(null);
			GaJNI.startGCM("game", srv.url(""), "u1", "snd");
			runService();
			GaJNI.enableGCM(true); // the server holds this registration while the app closes
			until(5, () -> srv.requests.size() == 2);
			AsyncTask<?, ?, ?> task = GaGCMIntentService.mRegisterTask;
			assertTrue(pushReceiver());
			ctl.pause().stop().destroy();
			assertTrue(task.isCancelled());
			assertFalse(pushReceiver());
			// Opening the gate lets the blocked server thread answer, and waiting for the task to
			// finish keeps it from outliving the test and the server.
			gate.countDown();
			until(5, () -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
	}
}
