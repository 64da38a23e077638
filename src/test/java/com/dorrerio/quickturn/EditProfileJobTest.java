/*
 * Checks that profile edits made in EditDataActivity reach the test server and show on screen. One
 * test picks a province and a city in a dialog and expects "province city" stored as native_place.
 * Another answers an ACTION_PICK request with a picture and expects one stored photo and one
 * thumbnail, then deletes it. The last uploads two pictures directly and taps the first delete
 * button twice, expecting only the first picture to go.
 */
package com.dorrerio.quickturn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.EditDataActivity;
import com.dorrerio.quickturn.netutils.HttpUpload;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** EditDataActivity edits the profile on the server. */
public class EditProfileJobTest extends AppTest {

	@Test
	public void homeTownChosenInTheCityDialogIsSavedAndShown() {
		signIn("13800000001", "secret1");
		EditDataActivity activity = start(EditDataActivity.class);
		activity.findViewById(R.id.home_town_layout).performClick();
		// Items are clicked by position with no row view, so the dialog's listeners must work from
		// the position alone.
		Dialog cities = ShadowDialog.getLatestDialog();
		((ListView) cities.findViewById(R.id.province_list)).performItemClick(null, 2, 2); // 广东
		((ListView) cities.findViewById(R.id.city_list)).performItemClick(null, 1, 1); // 深圳
		// No confirm button is pressed, so the city click by itself must start the save.
		waitFor(() -> server.account("13800000001").has("native_place"));
		// The stored value joins province and city with one space.
		assertEquals("广东 深圳", server.account("13800000001").get("native_place").getAsString());
		TextView shown = activity.findViewById(R.id.home_town);
		waitFor(() -> "广东 深圳".equals(shown.getText().toString()));
	}

	@Test
	public void galleryPictureIsAddedThenDeleted() throws Exception {
		signIn("13800000002", "secret2");
		EditDataActivity activity = start(EditDataActivity.class);
		settle();
		activity.findViewById(R.id.chooce_file_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_photo).performClick();
		// The photo button must start an activity for a result, and its intent is kept so the same
		// request can be answered below.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = File.createTempFile("pic", ".png");
		// The file begins with the PNG signature bytes followed by a few arbitrary bytes, and the
		// upload is expected to accept it.
		Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// Returning RESULT_OK with the file's URI is what leads to the upload and the stored
		// photo.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> server.account("13800000002").getAsJsonArray("photos").size() == 1);

		ViewGroup pictures = activity.findViewById(R.id.pics_files_layout);
		waitFor(() -> pictures.getChildCount() == 1);
		// Both the server's photos and the thumbnail row must drop to zero after the delete.
		pictures.getChildAt(0).findViewById(R.id.delete_pic).performClick();
		waitFor(() -> server.account("13800000002").getAsJsonArray("photos").size() == 0);
		waitFor(() -> pictures.getChildCount() == 0);
	}

	@Test
	public void aDoubleTappedDeleteRemovesOnlyThatPicture() throws Exception {
		signIn("13800000003", "secret3");
		Map<String, File> two = new HashMap<>();
		for (String part : new String[]{"file", "file2"}) {
			two.put(part, File.createTempFile("pic", ".png"));
			Files.write(two.get(part).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
		}
		// The upload is made before the screen starts, so the screen loads both pictures from the
		// server.
		HttpUpload.postParams(InterfaceUtils.updateProFileUrl, ParametersUtils.paramaterToken(), null, two); // two gallery pictures
		EditDataActivity activity = start(EditDataActivity.class);
		ViewGroup pictures = activity.findViewById(R.id.pics_files_layout);
		waitFor(() -> pictures.getChildCount() == 2);
		// The second picture's id is read before any delete, so the test can check afterwards that
		// this is the one kept.
		String second = server.account("13800000003").getAsJsonArray("photos").get(1).getAsJsonObject().get("image_id").getAsString();
		// Two clicks on the first child's delete button with no wait between them model a double
		// tap on the same view.
		pictures.getChildAt(0).findViewById(R.id.delete_pic).performClick();
		pictures.getChildAt(0).findViewById(R.id.delete_pic).performClick();
		waitFor(() -> pictures.getChildCount() < 2);
		// settle lets any second delete request finish before the server is read, so an extra
		// deletion would show up here.
		settle();
		JsonArray left = server.account("13800000003").getAsJsonArray("photos");
		assertEquals(1, left.size());
		assertEquals(second, left.get(0).getAsJsonObject().get("image_id").getAsString());
		assertEquals(1, pictures.getChildCount());
	}
}
