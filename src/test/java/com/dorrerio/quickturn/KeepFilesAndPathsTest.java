/*
 * Unit checks of two helpers with no screen. The first covers DealParams' lists of picture ids to
 * keep when the profile is saved. The second covers FileUtils' naming of cached GIF and video
 * downloads, including the .temp file used while a download is in progress.
 */
package com.dorrerio.quickturn;

import android.content.Context;

import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.utils.DealParams;
import com.dorrerio.quickturn.utils.FileUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under profile editing (DealParams' keep lists) and the GIF/video cache (FileUtils' names and paths). */
public class KeepFilesAndPathsTest extends AppTest {

	@Test
	public void keepListsHoldEveryPictureButTheOldAvatarWhenItIsReplaced() {
		// The avatar id 8 is also one of the photos, so replacing the avatar drops 8 and keeps 7
		// and 9, while the full keep list still holds all three.
		User user = new Gson().fromJson("{\"user_id\":\"1\",\"profile_image\":{\"profile_image_id\":\"8\"},"
				+ "\"photos\":[{\"image_id\":\"7\"},{\"image_id\":\"8\"},{\"image_id\":\"9\"}]}", User.class);
		assertEquals(Arrays.asList("7", "8", "9"), DealParams.getAllKeepFiles(user));
		assertEquals(Arrays.asList("7", "9"), DealParams.getUpdateHeadKeepFiles(user));
		User none = new Gson().fromJson("{\"user_id\":\"2\"}", User.class);
		// A user with no photos and no avatar gives an empty list, not null.
		assertEquals(Collections.emptyList(), DealParams.getUpdateHeadKeepFiles(none));
	}

	@Test
	public void cacheNamesComeFromTheUrlAndVideosAndGifsKeepApart() {
		Context context = RuntimeEnvironment.getApplication();
		String cache = FileUtils.getCacheDir(context);
		// The name comes from the name= query parameter, and a .png name gives an empty string.
		assertEquals("a1.gif", FileUtils.getFileName("http://h/file?name=a1.gif"));
		assertEquals("", FileUtils.getFileName("http://h/file?name=a1.png"));
		// Paths sit under the cache dir, split by extension into gifs and videos folders.
		assertEquals(cache + "/gifs/a1.gif", FileUtils.getSavePath("http://h/file?name=a1.gif", context));
		assertEquals(cache + "/videos/v2.mp4", FileUtils.getSavePath("http://h/file?name=v2.mp4", context));
		// The download path is the save path with .temp appended.
		assertEquals(cache + "/videos/v2.mp4.temp", FileUtils.getDownPath("http://h/file?name=v2.mp4", context));
	}

	@Test
	public void aDownloadCountsAsDoneOnlyOnceRenamedFromTemp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://h/file?name=a3.gif";
		assertFalse(FileUtils.isDown(url, context));
		File temp = new File(FileUtils.getDownPath(url, context));
		assertTrue(temp.createNewFile());
		// While only the .temp file exists, the download counts as in progress and not as done.
		assertTrue(FileUtils.isDownIng(url, context));
		assertFalse(FileUtils.isDown(url, context));
		// Renaming the .temp file to its save path flips both checks.
		FileUtils.reNameFile(temp);
		assertTrue(FileUtils.isDown(url, context));
		assertFalse(FileUtils.isDownIng(url, context));
		File done = new File(FileUtils.getSavePath(url, context));
		FileUtils.reNameFile(done); // only a .temp is renamed
		// Renaming a file that is already final leaves it where it is.
		assertTrue(done.exists());
	}
}
