/*
 * Drives the profile and face pages end to end under Robolectric against the ApiServer from
 * StandIn.server(), with HostRedirect sending the app's hosts to it. Every test signs in with a
 * token first and signs out afterwards, because the account is process-wide. Each test acts
 * through clicks, shadow dialogs and activity results. It then polls with Screens.waitFor until
 * the server's user record or upload list and the page text agree. The helpers open(), picture()
 * and photo() supply a loaded profile page, a gallery PNG in the cache directory, and a JPEG frame
 * for ShadowFrontCamera.
 */
package com.renlevik.mobile.kingkong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserVo;
import com.renlevik.mobile.kingkong.biz.view.activity.ClipPictureActivity;
import com.renlevik.mobile.kingkong.biz.view.activity.PersonalInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;
import apistub.HostRedirect;

/**
 * xbl://personalinformation as user 13800000002 (signed in on the stand-in): gender and
 * birthday saved and read back; a gallery picture cropped in ClipPictureActivity and uploaded
 * becomes the avatar; xbl://face shows the stored face and uploads a front-camera photo as the new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @After
    public void signOut() {
        Screens.signedOut(); // the app's account is process-wide: leave it as a fresh start has it
    }

    private static final String PHONE = "13800000002";

    @Before
    public void signedIn() {
        // The token built here is what the upload assertions later expect in the "token" form
        // field, so the two must stay in step.
        Screens.signedIn("tk-" + PHONE);
        // Storage and camera permissions are granted on the shadow application before every test,
        // so the gallery and camera flows are not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void genderAndBirthdayAreSavedAndReadBack() throws Exception {
        Activity info = open();
        // The lambdas below read this object again on every poll, so they see the values the
        // server has recorded after each save.
        JSONObject user = StandIn.server().user(PHONE);

        // gender from the dialog
        info.findViewById(R.id.rl_gender).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        genders.findViewById(R.id.text_male).performClick();
        // Both the server record (sex 1) and the label must change, which shows that the save
        // reached the server and that the page refreshed afterwards.
        assertTrue(Screens.waitFor(() -> user.getIntValue("sex") == 1 && "小哥哥".equals(Screens.text(info, R.id.text_gender)), 5000));

        // birthday from the date picker
        info.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is March, and the page is expected to save
        // and show "2000/3/7".
        dates.getDatePicker().updateDate(2000, 2, 7);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "2000/3/7".equals(user.getString("birthday"))
                && "2000/3/7".equals(Screens.text(info, R.id.text_birthday)), 5000));

        // read back on a fresh page
        Activity again = open();
        assertEquals("小哥哥", Screens.text(again, R.id.text_gender));
        assertEquals("2000/3/7", Screens.text(again, R.id.text_birthday));
    }

    @Test
    public void croppedGalleryPictureBecomesTheAvatar() throws Exception {
        ApiServer server = StandIn.server();
        // After this call, requests to that host reach the local ApiServer, including the picture
        // upload.
        HostRedirect.install(server, "www.shopapp.example");
        PersonalInformationActivity info = (PersonalInformationActivity) open();

        info.findViewById(R.id.layout_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_gallery).performClick();
        // This takes the gallery request out of the shadow's queue, so the next call returns the
        // crop request that follows.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picture's file Uri is handed back as the result data, the same way a gallery answers
        // ACTION_PICK.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));

        // the crop page, given the picture under the key "4"
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("xbl://clippictureactivity", crop.intent.getDataString());
        // A copy of the crop request starts the real ClipPictureActivity. After setup runs it
        // through create, start and resume, window focus is delivered as a device would after
        // showing the window.
        ActivityController<ClipPictureActivity> clipping = Robolectric.buildActivity(ClipPictureActivity.class, new Intent(crop.intent))
                .setup().windowFocusChanged(true);
        ClipPictureActivity clip = clipping.get();
        clip.findViewById(R.id.text_select).performClick();
        assertTrue(clip.isFinishing());
        Intent cropped = shadowOf(clip).getResultIntent();
        // The cropped image comes back as a file Uri under the extra key "4". The later test sends
        // its own picture to the profile page under the same key.
        Uri uri = cropped.getParcelableExtra("4");
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(uri.getPath()).toPath());
        Bitmap croppedBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(croppedBitmap);
        View frame = clip.findViewById(R.id.crop_handler_select);
        // With Robolectric's default density of 1.0 the border is 2 px, so the crop is expected to
        // be the frame's width minus 4.
        int border = Math.round(2 * clip.getResources().getDisplayMetrics().density);
        assertEquals(frame.getWidth() - 2 * border, croppedBitmap.getWidth());
        int middle = croppedBitmap.getPixel(croppedBitmap.getWidth() / 2, croppedBitmap.getHeight() / 2);
        // The fill is rgb(40, 120, 200), so blue should be near 200 and red near 40. The
        // thresholds allow for JPEG drift while still ruling out black.
        assertTrue(Color.blue(middle) > 150 && Color.red(middle) < 90); // the picture, not the black page

        // The counts before the result is delivered let the wait below detect exactly the new
        // upload.
        int uploads = server.uploads().size();
        // The current profile object is kept so the wait below can detect, by reference, when the
        // app swaps in a new one.
        UserVo before = AccountService.instance().getAccountInfo().getUserVo();
        shadowOf(info).receiveResult(crop.intent, shadowOf(clip).getResultCode(), cropped);
        // The newest upload's URL must be the avatar the server stored, which links this
        // particular upload to the save.
        assertTrue(Screens.waitFor(() -> server.uploads().size() > uploads
                && server.uploads().get(server.uploads().size() - 1).url.equals(server.user(PHONE).getString("userHeadImg")), 10000));
        ApiServer.Upload up = server.uploads().get(server.uploads().size() - 1);
        assertTrue(up.path.endsWith("/mapi/ajax/uploadpic"));
        assertEquals("tk-" + PHONE, up.fields.get("token"));
        assertNotNull(BitmapFactory.decodeByteArray(up.bytes, 0, up.bytes.length));
        // the profile the server answers the save with replaces the app's
        assertTrue(Screens.waitFor(() -> AccountService.instance().getAccountInfo().getUserVo() != before, 5000));
        assertEquals(up.url, AccountService.instance().getAccountInfo().getUserVo().userHeadImg);
    }

    @Test
    public void withTheImageUploaderSwitchedOnTheAvatarGoesThroughIt() throws Exception {
        ApiServer server = StandIn.server();
        // A second host is redirected as well, because the image uploader path sends its upload to
        // that host.
        HostRedirect.install(server, "www.shopapp.example", "images.example");
        // what the app config's aliyunImageUpload switch stores
        RuntimeEnvironment.getApplication().getSharedPreferences("renlevik", Context.MODE_PRIVATE).edit()
                .putInt("aliyunImageUpload", 1).commit();
        PersonalInformationActivity info = (PersonalInformationActivity) open();
        int uploads = server.uploads().size();
        UserVo before = AccountService.instance().getAccountInfo().getUserVo();
        // The crop page is skipped here: the request is started and its result is delivered
        // directly, with the picture under the key "4".
        Intent crop = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://clippictureactivity"));
        info.startActivityForResult(crop, PersonalInformationActivity.REQUEST_CROP);
        shadowOf(info).receiveResult(crop, PersonalInformationActivity.REQUEST_CROP, new Intent().putExtra("4", picture()));

        assertTrue(Screens.waitFor(() -> server.uploads().size() > uploads
                && server.uploads().get(server.uploads().size() - 1).url.equals(server.user(PHONE).getString("userHeadImg")), 10000));
        ApiServer.Upload up = server.uploads().get(server.uploads().size() - 1);
        // A different endpoint and a "scene" field show that the upload went through the uploader
        // that the switch turned on.
        assertTrue(up.path.endsWith("/tools/pictures/upload"));
        assertEquals("account_center", up.fields.get("scene"));
        assertEquals("tk-" + PHONE, up.fields.get("token"));
        assertTrue(Screens.waitFor(() -> AccountService.instance().getAccountInfo().getUserVo() != before, 5000));
        assertEquals(up.url, AccountService.instance().getAccountInfo().getUserVo().userHeadImg);
    }

    /**
     * Waiting for the phone number ensures that the profile has loaded from the server before any
     * test taps a row.
     */
    private static Activity open() throws Exception {
        Activity info = Screens.open("xbl://personalinformation");
        assertTrue(Screens.waitFor(() -> PHONE.equals(Screens.text(info, R.id.text_phone)), 5000));
        return info;
    }

    /** A picture in the app's cache, as a gallery would hand it over. */
    private static Uri picture() throws Exception {
        // At 600x800 the picture is portrait, so the crop page has room to fit its frame inside
        // it.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 120, 200));
        // The fixed file name means each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the saved pixels keep the exact
            // fill colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri gives a real path, which the crop page can read and which uri.getPath()
        // resolves to.
        return Uri.fromFile(file);
    }

    @Test
    @Config(shadows = ShadowFrontCamera.class)
    public void capturedFrameIsUploadedAndShownAsTheStoredFace() throws Exception {
        ApiServer server = StandIn.server();
        HostRedirect.install(server, "www.shopapp.example");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The back camera is registered at id 0 and the front camera at id 1, so the check that
        // camera 1 opened proves the page picked the front-facing one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The frame that the shadow camera returns when the page takes its photo.
        ShadowFrontCamera.picture = photo();

        Activity face = Screens.open("xbl://face");
        Button start = face.findViewById(R.id.btn_start_to_acquire_face);
        String again = face.getString(R.string.back_to_acquire_face);
        // the face stored on the stand-in: the page opens in its "taken" state
        assertTrue(Screens.waitFor(() -> again.equals(start.getText().toString()), 5000));
        assertEquals(View.GONE, face.findViewById(R.id.fl_acquire_face_frame).getVisibility());

        // The first tap opens the camera, and the button text changes to the capture label.
        start.performClick(); // camera on
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(face.getString(R.string.acpuire_face), start.getText().toString());
        int uploads = server.uploads().size();
        start.performClick(); // photo
        String taken = face.getString(R.string.acquire_face_successfully);
        TextView line1 = face.findViewById(R.id.text_line1);
        // Two separate waits are used: one for the upload to arrive, and one for the page to show
        // success and enable the button again.
        assertTrue(Screens.waitFor(() -> server.uploads().size() > uploads, 10000));
        assertTrue(Screens.waitFor(() -> taken.equals(line1.getText().toString()) && start.isEnabled(), 5000));

        ApiServer.Upload up = server.uploads().get(server.uploads().size() - 1);
        // Exactly one new upload must arrive, so a single capture must not post twice.
        assertEquals(uploads + 1, server.uploads().size());
        assertTrue(up.path.endsWith("/mapi/face/updateuserface"));
        assertEquals("tk-" + PHONE, up.fields.get("token"));
        Bitmap sent = BitmapFactory.decodeByteArray(up.bytes, 0, up.bytes.length);
        assertNotNull(sent);
        // 270 degrees turned, the face area cut out: 480x640 upright gives 320x292
        assertEquals(480 * 500 / 750, sent.getWidth());
        // 640 * 610 is 390400, and 390400 / 1334 is 292.65. Java integer division truncates this
        // to 292, which is why the expression is written out rather than given as a rounded
        // literal.
        assertEquals(640 * 610 / 1334, sent.getHeight());
        assertEquals(up.url, server.user(PHONE).getString("faceUrl"));

        // a new visit shows the face the stand-in now holds
        int queries = server.requests("queryuserface.xbl").size();
        Activity visit = Screens.open("xbl://face");
        Button visitStart = visit.findViewById(R.id.btn_start_to_acquire_face);
        assertTrue(Screens.waitFor(() -> again.equals(visitStart.getText().toString()), 5000));
        assertEquals(queries + 1, server.requests("queryuserface.xbl").size());
        assertEquals(View.VISIBLE, ((ImageView) visit.findViewById(R.id.image_actual_head)).getVisibility());
    }

    /** What the front camera sees: a landscape JPEG frame. */
    private static byte[] photo() {
        // The frame is landscape 640x480 so that the page's turn yields an upright 480x640 image,
        // as the width and height checks above expect.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 200, 180));
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        // A dark circle of radius 120 sits in the centre, so the frame is not one flat colour.
        canvas.drawCircle(320, 240, 120, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
