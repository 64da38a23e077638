/*
 * Publishes through the real screens as a signed-in user and checks what reaches the server. One
 * test posts a picture with text from the picture list, another a recorded video with its
 * thumbnail from the video list. Pickers and the camera never run; their results are fed back with
 * receiveResult. For the video test a stub provider is registered under the media store authority.
 * Each post is read back from its category on the server, and its files are fetched over their
 * URLs. The last test cuts the network or the session and checks that the screen stays open with a
 * notice.
 */
package com.dorrerio.quickturn;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.PublishKpActivity;
import com.dorrerio.quickturn.activitys.PublishVideoActivity;
import com.dorrerio.quickturn.fragments.KlFragment;
import com.dorrerio.quickturn.fragments.KpFragment;
import com.dorrerio.quickturn.recoder.FFmpegRecorderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.dorrerio.quickturn.NewsListJobTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing pictures with text (KlFragment) and a video (KpFragment), as a signed-in user. */
public class PublishJobTest extends AppTest {

	/** The picture or video a category's newest post carries, fetched back from the server. */
	static byte[] served(JsonArray items, String url) throws Exception {
		// Reads the named URL field of the first item and downloads the whole body.
		try (InputStream in = new URL(items.get(0).getAsJsonObject().get(url).getAsString()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The device's media provider as the camera intents reach it: it scans a file:// output and hands it back. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining methods do nothing: onCreate reports success, and queries and writes
		 * return null or zero.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturesWithTextArePostedIntoTheCategory() throws Exception {
		signIn("13800000003", "secret3");
		KlFragment f = host(new KlFragment());
		// The publish button only starts the next screen, so the test takes that intent and starts
		// the activity itself.
		f.getView().findViewById(R.id.push_event).performClick();
		Intent open = nextStarted();
		assertEquals(PublishKpActivity.class.getName(), open.getComponent().getClassName());
		PublishKpActivity a = start(PublishKpActivity.class, open);
		settle();
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// settle() lets the grid lay out so that child 0, the add cell, exists.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // the add-picture cell
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_photo).performClick();
		// The photo choice starts an ACTION_PICK for a result, which the test answers with the
		// file Uri of a 64 by 48 PNG.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		((EditText) a.findViewById(R.id.publish_content)).setText("看这张图");
		a.findViewById(R.id.right_btn).performClick();
		// The wait on category 2 covers both the picture upload and the post that follows it.
		waitFor(() -> server.newsIn("2").size() == 1);
		JsonObject post = server.newsIn("2").get(0).getAsJsonObject();
		assertEquals("看这张图", post.get("news_content").getAsString());
		JsonArray images = post.getAsJsonArray("images");
		assertEquals(1, images.size());
		assertTrue(served(images, "image_url").length > 0);
		waitFor(a::isFinishing);
	}

	@Test
	public void recordedVideoIsUploadedWithItsThumbnailAndPosted() throws Exception {
		// The stub provider must be registered before the recorder starts.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		signIn("13800000003", "secret3");
		KpFragment f = host(new KpFragment());
		f.getView().findViewById(R.id.push_event).performClick();
		Intent record = nextStarted();
		assertEquals(FFmpegRecorderActivity.class.getName(), record.getComponent().getClassName());
		FFmpegRecorderActivity recorder = start(FFmpegRecorderActivity.class, record);
		ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// The camera app records into the file it was given.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write("a recorded video".getBytes());
		}
		// The result carries no data, so the recorder has to use the output Uri it passed to the
		// camera.
		shadowOf(recorder).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent publish = nextStarted();
		assertEquals(PublishVideoActivity.class.getName(), publish.getComponent().getClassName());
		PublishVideoActivity a = start(PublishVideoActivity.class, publish);
		((EditText) a.findViewById(R.id.publish_content)).setText("我的视频");
		a.findViewById(R.id.right_btn).performClick();
		waitFor(() -> server.newsIn("3").size() == 1);
		JsonObject post = server.newsIn("3").get(0).getAsJsonObject();
		assertEquals("我的视频", post.get("news_content").getAsString());
		JsonArray videos = post.getAsJsonArray("videos");
		// The served video holds exactly the recorded bytes, and its thumbnail is non-empty.
		assertEquals("a recorded video", new String(served(videos, "video_url")));
		assertTrue(served(videos, "thumbnail_url").length > 0);
		waitFor(a::isFinishing);
	}

	/** Publishing fails: the progress dialog goes, a notice shows and the screen stays for another try. */
	@Test
	public void aFailedUploadOrPostEndsTheWaitWithANotice() throws Exception {
		signIn("13800000004", "secret4");
		Context app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored later.
		NetworkInfo on = net.getActiveNetworkInfo();
		// This publish is tapped while online and the network is removed just after, so it fails
		// partway through.
		Activity pictures = publish(picture.getPath(), PublishKpActivity.class);
		shadowOf(net).setActiveNetworkInfo(null); // the network drops during the uploads, before the posts
		fails(pictures);
		// The video screen is started and tapped while already offline.
		fails(publish(picture.getPath(), PublishVideoActivity.class));
		shadowOf(net).setActiveNetworkInfo(on);
		server.clear(); // the session has expired: the upload is refused
		fails(publish(picture.getPath(), PublishKpActivity.class));
	}

	private static Activity publish(String file, Class<? extends Activity> screen) {
		// Opens either screen directly with category 2 and the file under both path and imagePath.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("category_id", 2);
		Activity a = start(screen, intent.putExtra("path", file).putExtra("imagePath", file));
		// The picture screen gets its picture as if the user had picked it.
		if (a instanceof PublishKpActivity) ((PublishKpActivity) a).onSelectImageSucces(file);
		// Clearing old toasts means the toast fails() waits for belongs to this attempt.
		ShadowToast.reset();
		a.findViewById(R.id.right_btn).performClick();
		return a;
	}

	private static void fails(Activity a) {
		// Failure ends in a toast. By then the progress dialog must be gone, the notice non-empty
		// and the screen still open.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertFalse(a.isFinishing());
	}
}
