package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class PersonalFragmentTest extends AppTestBase {

	private MainActivity openMeTab() {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headImageIsPickedCroppedAndUploaded() throws Exception {
		loginSeedUser();
		MainActivity main = openMeTab();
		PersonalFragment me = screen(PersonalFragment.class);
		me.getView().findViewById(R.id.user_head_iv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);

		File picked = new File(main.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		waitUntil("crop saved", cropper::isFinishing);
		Intent cropped = shadowOf(cropper).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		waitUntil("upload answered", () -> main.getString(R.string.upload_success).equals(latestToast()));
		assertTrue(StubServer.logged("REQ POST /V1/User/UploadHeadImg/ uid=1001"));
	}
}
