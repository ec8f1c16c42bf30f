/*
 * Loads a small profile picture for a user ID on a background thread and shows it in the ImageView
 * given to the constructor. The ID passed to execute keys a static map shared by every instance,
 * so a repeated ID is served from memory instead of the network.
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

public class FacebookDownloader extends AsyncTask<String, Void, Bitmap> {

    private static String urlBase = "https://graph.facebook.com/USERID/picture?type=small";

    private static Map<String ,Bitmap> savedImages = new HashMap<>();

    private ImageView imageView;

    public FacebookDownloader(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        final String userId = params[0];
        try {
            if (savedImages.containsKey(userId)) {
                bitmap = savedImages.get(userId);
            } else {
                // The USERID placeholder in the base address is swapped for the ID. If this
                // throws, the put below is skipped and a later call retries, but a null decode is
                // cached as null.
                try (InputStream in = new URL(urlBase.replace("USERID", userId)).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                savedImages.put(userId, bitmap);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
