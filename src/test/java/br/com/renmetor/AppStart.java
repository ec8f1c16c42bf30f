package br.com.renmetor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.renmetor.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as its host runs it, not a test (the test run leaves it out): starts the
 * stand-in server and the launcher activity, lets the loads finish, prints what the screen shows
 * and saves it as target/app-start.png. -Dapp.time chooses the saved team (none: the team screen).
 *   mvn -B test -Dtest=AppStart -Dapp.time=flamengo
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestSupport.abrir(System.getProperty("app.time", ""), System.getProperty("app.email", ""));
        long inicio = System.currentTimeMillis();
        TestSupport.esperar(() -> {
            Dialog carregando = ShadowDialog.getLatestDialog();
            return System.currentTimeMillis() - inicio > 1500 && (carregando == null || !carregando.isShowing());
        });
        View tela = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (String texto : TestSupport.textos(tela)) {
            System.out.println("  " + texto);
        }
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream("target/app-start.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/app-start.png");
    }
}
