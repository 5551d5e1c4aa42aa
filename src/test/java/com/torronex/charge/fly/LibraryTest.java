/*
 * Drives several library helpers through their public calls under Robolectric: the permission
 * handler, the picture handler for camera, gallery and crop, the wrapping text-view layout, the
 * content fragment with its shared instruction fragment, and the response-header date parser.
 * Where a helper reports through a callback, each callback appends one line to the shared calls
 * list. The test then compares the whole list at the end. This checks the order of the callbacks
 * and also that callbacks which must not fire never did.
 */
package com.torronex.charge.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.library.permission.PermissionHandler;
import com.dalrator.library.pic.GetPicHandler;
import com.dalrator.library.utils.FileUtils;
import com.dalrator.service.utils.DateUtils;
import com.torronex.charge.fly.view.frg.ContentPortFragment;
import com.torronex.charge.fly.view.frg.FragmentFactory;
import com.torronex.charge.fly.view.frg.InstructionFragment;
import com.torronex.charge.fly.view.view.FixedTVsLayout;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The library's calls do what their code says. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Callback log for the permission and picture tests. JUnit builds a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void permissionHandlerGrantsRequestsAndTellsDenialsApart() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each callback records its arguments as one string, so the final list shows how often
        // each one fired and in which order.
        PermissionHandler handler = new PermissionHandler(new PermissionHandler.PermissionResultCallback() {
            public void onRequestPermissions() {
                calls.add("request");
            }

            public void onPermissionGranted(int requestCode) {
                calls.add("granted " + requestCode);
            }

            public void onPermissionDenied(int requestCode, boolean deniedForever, String... permissions) {
                calls.add("denied " + requestCode + " " + deniedForever + " " + Arrays.toString(permissions));
            }
        });
        String camera = Manifest.permission.CAMERA;
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Only camera is granted up front, so the second check has exactly one permission left to
        // ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);

        // Every listed permission is already granted here, so the handler reports granted for code
        // 7 at once. This is the first entry in the expected list.
        handler.checkPermissions(activity, 7, camera);
        // Camera is granted and phone is not, so the handler calls onRequestPermissions and asks
        // the activity for phone alone, as the next assert checks.
        handler.checkPermissions(activity, 7, camera, phone);
        assertEquals(Arrays.asList(phone), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Code 8 does not match the pending request code 7, and no entry appears for it, so
        // results for other codes are ignored.
        handler.onRequestPermissionsResult(8, new String[]{phone}, new int[]{PackageManager.PERMISSION_GRANTED});
        // While a rationale would still be shown, the denial is not final: deniedForever comes out
        // false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        handler.onRequestPermissionsResult(7, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        // Without a rationale the same denial is reported with deniedForever true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        handler.onRequestPermissionsResult(7, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        handler.onRequestPermissionsResult(7, new String[]{phone}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Empty arrays add no entry, neither granted nor denied.
        handler.onRequestPermissionsResult(7, new String[0], new int[0]); // interrupted: a cancellation

        assertEquals(Arrays.asList("granted 7", "request", "denied 7 false [" + phone + "]",
                "denied 7 true [" + phone + "]", "granted 7"), calls);
        // The alert numbers the permissions in the order they are passed, phone before camera,
        // then adds the hint about the settings screen.
        assertEquals("当前操作缺少必要的权限：\n1.读取设备信息\n2.使用相机\n请点击\"设置\"-\"权限\"打开所需权限。",
                handler.getAlertContent(phone, camera));
    }

    /**
     * Native graphics mode makes Bitmap compress and decode work on real pixels, which the width
     * and height checks after the turn rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void getPicHandlerOpensCameraGalleryAndCropAndReportsResults() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GetPicHandler handler = new GetPicHandler(new GetPicHandler.ResultCallBack() {
            public void onSuccess(Uri uri, String path, Bitmap bitmap) {
                calls.add("success " + uri + " " + path);
            }

            public void onCancelled() {
                calls.add("cancelled");
            }
        });
        // This is the handler's output file in the cache. The test writes the photo there, and
        // every success report is expected to carry this same path.
        String photo = FileUtils.getCachePath("temp.jpg");

        handler.openCamera(activity);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(GetPicHandler.REQUEST_CODE_OPEN_CAMERA, camera.requestCode);
        // The camera is handed a content URI to save into, not a file URI.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // the camera saved a 40 x 20 photo taken turned by 90°: it is turned upright
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 40 wide by 20 high; after the 90° turn, width and height swap to 20 by
            // 40.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Camera results come back without a data intent. The handler reads the file, applies the
        // orientation tag, and reports success with a null URI and the file path.
        handler.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Bitmap upright = BitmapFactory.decodeFile(photo);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The crop output is 300 by 200, and the 300 reaches the crop intent as outputX.
        handler.openGalleryAndCrop(activity, 300, 200);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetPicHandler.REQUEST_CODE_OPEN_GALLERY_AND_CROP, gallery.requestCode);
        // A picked gallery image does not produce a callback. It starts a second request, the
        // crop, on the same URI.
        handler.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetPicHandler.REQUEST_CODE_CROP_IMAGE, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        // The cropped result is reported with the same cache path as the camera photo.
        handler.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        // A cancelled result for a known request code gives onCancelled.
        handler.onActivityResult(GetPicHandler.REQUEST_CODE_OPEN_GALLERY_FOR_URI, Activity.RESULT_CANCELED, null);
        // An unknown code such as 99 gives no callback, so the list ends after the single
        // cancelled entry.
        handler.onActivityResult(99, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("success null " + photo, "success null " + photo, "cancelled"), calls);
    }

    @Test
    public void fixedTextViewsWrapIntoRowsUpToMaxRows() {
        FixedTVsLayout layout = new FixedTVsLayout(Robolectric.setupActivity(Activity.class));
        // Each label has two characters, and the row width below is sized from the first one.
        layout.addTextViews(Arrays.asList("招牌", "新品", "会员", "饮品", "甜点"), 14, Color.BLUE, 10);
        // The asserts below show 4 as the gap between rows and 0 as the gap between views in one
        // row.
        layout.setInterval(4, 0);
        layout.setMaxRows(2);
        // This first, wide measure only gives the children their sizes, so the real width can be
        // taken from child 0.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Twice one label's width means two labels fill a row exactly. The five labels would then
        // need three rows: 0 and 1, 2 and 3, then 4.
        int width = 2 * layout.getChildAt(0).getMeasuredWidth();
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, width, 1000);

        assertEquals(layout.getChildAt(0).getTop(), layout.getChildAt(1).getTop());
        assertEquals(layout.getChildAt(0).getRight(), layout.getChildAt(1).getLeft());
        assertEquals(layout.getChildAt(0).getBottom() + 4, layout.getChildAt(2).getTop());
        assertEquals(0, layout.getChildAt(4).getWidth()); // a third row is beyond maxRows

        // Removes children 2 to 4, leaving one full row, then adds a one-character label that goes
        // on row two.
        layout.removeViews(2, 3);
        layout.addTextViews(Arrays.asList("汤"), 14, Color.BLUE, 10);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, width, 1000);
        assertEquals(layout.getChildAt(0).getBottom() + 4, layout.getChildAt(2).getTop());
        // Inside maxRows, the new label gets a real width.
        assertTrue(layout.getChildAt(2).getWidth() > 0);
    }

    @Test
    public void contentFragmentAddsTheSharedInstructionFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the content fragment at once. executePendingTransactions then runs any
        // transaction still queued, such as one the fragment starts, before the lookup below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContentPortFragment()).commitNow();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The factory's instance for this class is the very object the activity holds in
        // flInstruction.
        InstructionFragment shared = FragmentFactory.getInstance().get(InstructionFragment.class);
        assertSame(shared, activity.getSupportFragmentManager().findFragmentById(R.id.flInstruction));
        assertTrue(shared.isAdded());
    }

    @Test
    public void responseHeaderDateIsReadInTheLocalZone() {
        // With the default zone at UTC+8, a header time of 08:12:31 GMT is 16:12:31 local time,
        // the time set just below. Calendar.getInstance reads this default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Calendar expected = Calendar.getInstance();
        expected.set(1994, Calendar.NOVEMBER, 15, 16, 12, 31);
        long parsed = DateUtils.parseDateFromResponseHeader("Tue, 15 Nov 1994 08:12:31 GMT");
        // set leaves the current milliseconds in place, so both sides are compared in whole
        // seconds by dividing by 1000.
        assertEquals(expected.getTimeInMillis() / 1000, parsed / 1000);

        // a zone whose short name has no offset in it
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        expected = Calendar.getInstance();
        // In UTC the local clock equals the header's GMT time, 08:12:31.
        expected.set(1994, Calendar.NOVEMBER, 15, 8, 12, 31);
        parsed = DateUtils.parseDateFromResponseHeader("Tue, 15 Nov 1994 08:12:31 GMT");
        assertEquals(expected.getTimeInMillis() / 1000, parsed / 1000);
    }
}
