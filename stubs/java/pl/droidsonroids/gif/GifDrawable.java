// Stand-in for android-gif-drawable's GifDrawable (the served AAR's native decoder cannot load on this host):
// only the members the app calls. The file's picture is decoded through the platform (the first frame of a
// GIF); a file that is no picture gives an IOException.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), decode(file));
    }

    private static Bitmap decode(File file) throws IOException {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + file);
        }
        return bitmap;
    }

    public boolean isRecycled() {
        return getBitmap().isRecycled();
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
