/*
 * Checks that a crest in the team list and a user photo each load into their image views without
 * blocking. A name fetched once must be served again while the server is unreachable. An unknown
 * name must leave its view with no picture. imagemEm gives every download its own target view, so
 * one result can't be mistaken for another.
 */
package br.com.renmetor;

import static br.com.renmetor.TestSupport.abrir;
import static br.com.renmetor.TestSupport.esperar;
import static br.com.renmetor.TestSupport.imagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.tasks.FacebookDownloader;
import br.com.renmetor.tasks.ImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: pictures from the image host and the Facebook host, cached by name. */
@RunWith(RobolectricTestRunner.class)
public class ImagensTest {

    /**
     * Builds a detached layout holding one ImageView with the imgUser id and a 7 by 7 placeholder
     * bitmap. A width of 32 later proves that a download replaced the placeholder, and a null
     * proves the view was cleared.
     */
    static View imagemEm(MainActivity activity) {
        FrameLayout raiz = new FrameLayout(activity);
        ImageView imagem = new ImageView(activity);
        imagem.setId(R.id.imgUser);
        imagem.setImageBitmap(android.graphics.Bitmap.createBitmap(7, 7, android.graphics.Bitmap.Config.ARGB_8888));
        raiz.addView(imagem);
        return raiz;
    }

    @Test
    public void escudoFotoCacheEFalha() {
        MainActivity activity = abrir("", "");
        ListView times = activity.findViewById(R.id.lstTimesBrasileiros);
        // Row 13 is built straight from the adapter. Its crest arrives asynchronously, so the test
        // waits before checking the 32-pixel width.
        View linha = times.getAdapter().getView(13, null, times);
        esperar(() -> imagem(linha, R.id.imgTime) != null);
        assertEquals(32, imagem(linha, R.id.imgTime).getWidth());

        View foto = imagemEm(activity);
        // The photo is requested by the numeric id, not by a file name, and it must also end up 32
        // pixels wide.
        new FacebookDownloader(foto.findViewById(R.id.imgUser)).execute("1002");
        esperar(() -> imagem(foto, R.id.imgUser) != null && imagem(foto, R.id.imgUser).getWidth() == 32);

        TestSupport.semServidor(() -> {
            // a name fetched before comes from the cache; a new one fails and clears the view
            View denovo = imagemEm(activity);
            ImageDownloader cache = new ImageDownloader(denovo.findViewById(R.id.imgUser));
            cache.execute("escudo-flamengo.png");
            // Waits on the task status rather than on the image, because the failing case leaves
            // no image to poll for.
            esperar(() -> cache.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(32, imagem(denovo, R.id.imgUser).getWidth());
            View falha = imagemEm(activity);
            ImageDownloader tarefa = new ImageDownloader(falha.findViewById(R.id.imgUser));
            tarefa.execute("escudo-inexistente.png");
            esperar(() -> tarefa.getStatus() == AsyncTask.Status.FINISHED);
            assertNull(imagem(falha, R.id.imgUser));
        });
    }
}
