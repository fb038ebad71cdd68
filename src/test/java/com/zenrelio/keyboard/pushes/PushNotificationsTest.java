/*
 * Feeds push messages to the app's messaging services the way the platform delivers them, and
 * checks the notifications that result. The JobWorkShadow configuration records every enqueued
 * JobWorkItem in its WORK list, so work handed to a job can be inspected or run by the test. The
 * first test starts the messaging-event service directly. The second sends the system broadcast,
 * follows the service it starts, runs the big-picture work on a thread, and taps the notification
 * to reach the deep link. The third hands a JSON payload to RedrawMessagingService and checks the
 * work it enqueues. The first two read the posted notification at id 3.
 */
package com.zenrelio.keyboard.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.testing.JobWorkShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Push messages handed to the app's messaging services as the platform hands them in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWorkShadow.class)
public class PushNotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Fails at once if nothing was posted under this id, so callers get a non-null notification.
     */
    private Notification posted(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(id);
        assertNotNull(notification);
        return notification;
    }

    /**
     * This is the intent stored in the notification's tap PendingIntent, meaning what tapping the
     * notification would start.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void firebaseMessagePostsNotificationOpeningItsScreen() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("screen", "themes").putExtra("title", "New themes").putExtra("message", "Try them");
        // create and then startCommand hand the service this intent as the system would, with no
        // flags and start id 1.
        Robolectric.buildService(ZenrelioFirebaseMessagingService.class, message).create().startCommand(0, 1);

        Notification notification = posted(3);
        assertEquals("New themes", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try them", shadowOf(notification).getContentText().toString());
        Intent intent = opened(notification);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The screen extra from the message is passed on to MainActivity unchanged.
        assertEquals("themes", intent.getStringExtra("screen"));
    }

    @Test
    public void gcmBigPictureDownloadsPictureAndOpensDeepLink() throws Exception {
        // The picture's URL is built on the app's own api_base_url resource.
        String picture = app.getString(R.string.api_base_url) + "store/preview/ocean-blue.png";
        // the system's broadcast, with the app's package as its category, reaches the manifest's receiver
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "1234").putExtra("messageType", "bigPicture").putExtra("title", "Ocean Blue")
                .putExtra("body", "A new theme").putExtra("pictureUrl", picture)
                .putExtra("deepLink", "zenrelio://themes/ocean-blue");
        app.sendBroadcast(received);
        // Idling runs the manifest receiver that the broadcast reached.
        ShadowLooper.idleMainLooper();
        // the system starts the service that the receiver's intent resolves to
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Resolving the delivered intent through the package manager checks that it maps to
        // RedrawMessagingService, before that service is started with it.
        ResolveInfo resolved = app.getPackageManager().resolveService(delivered, 0);
        assertEquals(RedrawMessagingService.class.getName(), resolved.serviceInfo.name);
        Robolectric.buildService(RedrawMessagingService.class, delivered).create().startCommand(0, 1);

        // the platform runs the enqueued job's work on a worker thread
        Intent work = JobWorkShadow.WORK.stream().map(JobWorkItem::getIntent).filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(RemoteBigPictureNotificationService.class.getName())).findFirst().get();
        RemoteBigPictureNotificationService service =
                Robolectric.buildService(RemoteBigPictureNotificationService.class).create().get();
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        // The join waits at most 20 s. If the picture work has not finished by then, the checks
        // below fail on a missing notification.
        worker.join(20000);

        Notification notification = posted(3);
        assertEquals("Ocean Blue", shadowOf(notification).getContentTitle().toString());
        // A picture in the notification's extras shows the download finished and was attached.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        PendingIntent open = notification.contentIntent;
        assertEquals(OpenPushNotificationReceiver.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        open.send();
        // Sending the PendingIntent runs OpenPushNotificationReceiver on the main looper, and that
        // receiver starts the ACTION_VIEW activity read below.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("zenrelio://themes/ocean-blue"), view.getData());
    }

    @Test
    public void facebookPayloadEnqueuesBigPictureWithItsDeepLink() {
        String picture = app.getString(R.string.api_base_url) + "store/preview/forest.png";
        // The fields sit under data.alert in this JSON string.
        String payload = "{\"data\":{\"alert\":{\"title\":\"Forest\",\"body\":\"Green keys\",\"pictureUrl\":\""
                + picture + "\",\"deepLink\":\"zenrelio://themes/forest\"}}}";
        // This intent has no category and is given straight to the service, without the broadcast
        // and receiver step used above.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "fb").putExtra("data", payload);
        Robolectric.buildService(RedrawMessagingService.class, received).create().startCommand(0, 1);

        // The last recorded item is the one this message enqueued.
        Intent work = JobWorkShadow.WORK.get(JobWorkShadow.WORK.size() - 1).getIntent();
        assertEquals(RemoteBigPictureNotificationService.class.getName(), work.getComponent().getClassName());
        assertEquals("Forest", work.getStringExtra("title"));
        assertEquals(picture, work.getStringExtra("big-picture-url"));
        // The enqueued work carries, under "pending-intent", the intent the notification will
        // open: the deep link, with the original payload as a bundle.
        Intent open = shadowOf((PendingIntent) work.getParcelableExtra("pending-intent")).getSavedIntent();
        assertEquals(Uri.parse("zenrelio://themes/forest"), open.getData());
        assertNotNull(open.getBundleExtra("facebook-push-payload"));
    }
}
