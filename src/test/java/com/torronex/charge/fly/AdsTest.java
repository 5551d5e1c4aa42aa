/*
 * Drives the main screen's two ad panels in a kiosk started through KioskTestSupport, and checks
 * their views, player state and the requests logged by the local PlatformServer. The picture test
 * waits for the ViewPager to move to its second page, then opens a tag's description, expects a
 * clickRate report with style=1, and closes the description again. The video test first registers
 * large thumbnail frames and then starts the kiosk. It finds gallery pages by their integer view
 * tag through playMark and thumb, and reaches the fragment's current MediaPlayer by reflection. It
 * advances the looper clock until one video ends, taps a thumbnail, goes fullscreen by touch,
 * drags to raise the volume and leaves with back.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronex.charge.fly.view.act.MainActivity;
import com.torronex.charge.fly.view.frg.AdVideoFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.platform.PlatformServer;

/** The picture carousel with its tags, and the video playlist with fullscreen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class AdsTest {

    @Test
    public void picturesAdvanceAndATagShowsItsDescriptionAndIsReported() throws Exception {
        MainActivity activity = KioskTestSupport.startKiosk();
        // Calling platform() after startKiosk clears the orders and requests logged during
        // start-up, so the later last(...) checks see only what this test's taps cause.
        final PlatformServer platform = KioskTestSupport.platform();
        View panel = activity.findViewById(R.id.flAdPic);
        final ViewPager pager = panel.findViewById(R.id.vp);
        TextView tag = panel.findViewById(R.id.tvTag01);
        assertEquals("招牌菜", tag.getText().toString());

        // waitFor idles the main looper and sleeps 50 ms per round for up to 20 s of real time, so
        // the automatic page change must happen within that window.
        assertTrue(KioskTestSupport.waitFor(() -> pager.getCurrentItem() == 1));
        assertEquals("会员", tag.getText().toString());
        // The second page shows only one tag, so the second tag view is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.tvTag02).getVisibility());

        tag.performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llDescibe).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.flTags).getVisibility());
        assertEquals("扫码成为会员，每单立减五元。", ((TextView) panel.findViewById(R.id.tvDescibe)).getText().toString());
        final TextView time = panel.findViewById(R.id.tvTime);
        // The time label is polled until it reads exactly "(49s)", since its countdown runs while
        // waitFor loops.
        assertTrue(KioskTestSupport.waitFor(() -> "(49s)".equals(time.getText().toString())));
        // The report is sent off the main thread, so the test waits for it to reach the platform's
        // log before reading it.
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("clickRate") != null));
        // The picture panel reports style=1; the video thumbnail tap below reports style=2.
        assertEquals("clickRate device_code=D0001 style=1", platform.last("clickRate"));

        time.performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.flTags).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.llDescibe).getVisibility());
    }

    /**
     * ViewPager children are not kept in page order, so a page is found by the Integer stored as
     * its view tag. The cast unboxes that tag and fails if a child has none. An AssertionError
     * means no currently created child holds that position.
     */
    private static View playMark(ViewPager gallery, int position) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if ((int) gallery.getChildAt(i).getTag() == position) {
                return gallery.getChildAt(i).findViewById(R.id.ivPlay);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static ImageView thumb(ViewPager gallery, int position) {
        // The thumbnail is looked up in the play mark's parent, so both views come from the same
        // page.
        return (ImageView) ((View) playMark(gallery, position).getParent()).findViewById(R.id.ivVideo);
    }

    /** The stand-in player's MediaPlayer that the panel plays with now. */
    private static MediaPlayer player(AdVideoFragment fragment) throws Exception {
        // Two levels of private fields: the fragment's mediaPlayer object, then that object's
        // "player" field. The player returned is whichever one is in use at the moment of the
        // call.
        Field field = AdVideoFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        Object player = field.get(fragment);
        field = player.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event has downTime 0, the current uptime as eventTime and metaState 0. Sending it
        // through dispatchTouchEvent makes the view's own touch handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void videosPlayInTurnAThumbnailTapPlaysItAndFullscreenComesBack() throws Exception {
        // frames larger than the thumbnail cache: each gallery page loads its own, at the same time
        for (String video : new String[]{"ad_video_1.mp4", "ad_video_2.mp4"}) {
            // The URL is built from DEFAULT_PORT and /files/ and must match the URL the app hands
            // to the retriever. Each 1920×1400 ARGB_8888 frame takes 1920·1400·4 = 10,752,000
            // bytes.
            ShadowMediaMetadataRetriever.addFrame("http://localhost:" + PlatformServer.DEFAULT_PORT + "/files/" + video,
                    new HashMap<String, String>(), 0, Bitmap.createBitmap(1920, 1400, Bitmap.Config.ARGB_8888));
        }
        MainActivity activity = KioskTestSupport.startKiosk();
        final PlatformServer platform = KioskTestSupport.platform();
        AdVideoFragment fragment = (AdVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flAdVideo);
        // the gallery lists the two videos the other way round: page 1 is the first video, playing
        ViewPager gallery = (ViewPager) ((ViewGroup) activity.findViewById(R.id.flAdVideo).findViewById(R.id.vp)).getChildAt(0);
        assertEquals(1, gallery.getCurrentItem());
        // Both pages' thumbnails must be loaded, not just the current one.
        assertTrue(KioskTestSupport.waitFor(() -> thumb(gallery, 0).getDrawable() != null && thumb(gallery, 1).getDrawable() != null));

        // The player is captured before the clock moves, so its state can still be checked after
        // the video has ended.
        MediaPlayer first = player(fragment);
        // This advances the looper clock by VIDEO_MS + 400 = 3400 ms. That is past the 3000 ms
        // duration createVideoSurface registered for each saved video, with 400 ms left for the
        // completion to be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KioskTestSupport.VIDEO_MS + 400));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // the finished video's player is let go
        assertEquals(0, gallery.getCurrentItem());
        // The play mark is hidden on the page that is playing and shown on the other page.
        assertEquals(View.GONE, playMark(gallery, 0).getVisibility());
        assertEquals(View.VISIBLE, playMark(gallery, 1).getVisibility());

        // The item click is invoked directly, without a touch; the 400 ms idle lets the switch to
        // page 1 run.
        fragment.onItemClick(gallery, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, playMark(gallery, 1).getVisibility());
        assertEquals(View.VISIBLE, playMark(gallery, 0).getVisibility());
        assertTrue(KioskTestSupport.waitFor(() -> platform.last("clickRate") != null));
        assertEquals("clickRate device_code=D0001 style=2", platform.last("clickRate"));

        View videoArea = activity.findViewById(R.id.acv);
        // A down and an up at the same point make a tap; idle() then runs the work it posted.
        touch(videoArea, MotionEvent.ACTION_DOWN, 10, 10);
        touch(videoArea, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.flPay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flAdPic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibBack).getVisibility());

        // in fullscreen an upward drag raises the music volume
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 set the volume without UI, giving the drag a known starting level of 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The drag starts 10 px above the bottom edge and ends at y = 10, an upward move across
        // almost the whole height.
        touch(videoArea, MotionEvent.ACTION_DOWN, 10, videoArea.getHeight() - 10);
        touch(videoArea, MotionEvent.ACTION_MOVE, 10, 10);
        touch(videoArea, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);

        activity.onBackPressed();
        // Leaving fullscreen restores SCREEN_ORIENTATION_SENSOR, the orientation launch() set.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flPay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flAdPic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibBack).getVisibility());
    }
}
