/*
 * Downloads an image named by the file name passed to execute, appended to a fixed base address,
 * decodes it on a background thread and sets it on the ImageView from the constructor. Results are
 * kept in a static map shared by every instance, keyed by that exact file name.
 */
package br.com.renmetor.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private static String urlBase = "http://www.imagehost.example/images/app/";

    private static Map<String ,Bitmap> savedImages = new HashMap<>();

    private ImageView imageView;

    public ImageDownloader(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        final String fileName = params[0];
        try {
            if (savedImages.containsKey(fileName)) {
                bitmap = savedImages.get(fileName);
            } else {
                try (InputStream in = new URL(urlBase + fileName).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Reached only when the download did not throw; a null from decodeStream is stored
                // too, so that name keeps returning null.
                savedImages.put(fileName, bitmap);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
