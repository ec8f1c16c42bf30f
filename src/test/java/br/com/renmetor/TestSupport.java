package br.com.renmetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the stand-in server, saved choices, the drawer and waiting for loads. */
public class TestSupport {

    static {
        servidor("start");
    }

    /** Runs the stand-in server once per JVM, through the system class loader that outlives each sandbox. */
    public static void servidor(String acao) {
        try {
            Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader()).getMethod(acao).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the steps with the servers out of reach; they come back afterwards, from their seed. */
    public static void semServidor(Runnable passos) {
        fora("stop", passos);
    }

    /** Runs the steps with plain HTTP alone out of reach: what the app sends over TLS still arrives. */
    public static void semHttp(Runnable passos) {
        fora("stopHttp", passos);
    }

    static void fora(String parada, Runnable passos) {
        servidor(parada);
        try {
            passos.run();
        } finally {
            servidor("stop");
            servidor("start");
        }
    }

    /**
     * Runs the steps with the loads they start held back, as a slow network would, then lets the
     * loads run to their end; what they hand the main thread waits for its looper.
     */
    public static void retendoCargas(Runnable passos) {
        List<Runnable> cargas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(cargas::add);
        try {
            passos.run();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        cargas.forEach(Runnable::run);
    }

    /** The app started with these saved choices; the controller can turn the phone (recreate). */
    public static ActivityController<MainActivity> iniciar(String time, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Util.SHARED_PREFERENCES, 0).edit()
                .putString(Util.SHARED_PREFERENCES_TIME, time).putString(Util.SHARED_PREFERENCES_EMAIL, email).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity abrir(String time, String email) {
        return iniciar(time, email).get();
    }

    /** Picks a drawer item, as the user does, and returns the screen it opened. */
    public static MainActivity abrir(String time, String email, int item) {
        MainActivity activity = abrir(time, email);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        esperar(() -> true);
        return activity;
    }

    public static int destino(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Runs the main looper until the condition holds, while the loads run on their own threads. */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < fim);
        throw new AssertionError("condition not met in 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    public static void esperarToast(String texto) {
        esperar(() -> ShadowToast.showedToast(texto));
    }

    /** What the stand-in answers to a GET, read as the app reads it. */
    public static String get(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number under the tag in the item with that id of a list the stand-in answers. */
    public static int numero(String url, String id, String tag) {
        String corpo = get(url);
        corpo = corpo.substring(corpo.indexOf("<id>" + id + "</id>"));
        return Integer.parseInt(corpo.substring(corpo.indexOf("<" + tag + ">") + tag.length() + 2, corpo.indexOf("</" + tag + ">")));
    }

    /** Lays a view out, as drawing the window would; a dialog's list sets its ticks only then. */
    public static void desenhar(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The picture an ImageView shows; a failed download leaves it null. */
    public static android.graphics.Bitmap imagem(View raiz, int id) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) raiz.findViewById(id)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> textos(View view) {
        List<String> lista = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lista.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lista.addAll(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lista;
    }
}
