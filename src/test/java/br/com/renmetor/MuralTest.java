/*
 * Drives the comment wall: loading the list with its trailing load-older row, writing a comment,
 * rating one, and the warnings for blank text, no option, an unknown e-mail, no team and no
 * server. escrever and avaliar each open a dialog from the screen, fill it or pick from it,
 * confirm, and leave the result in the latest toast. dislikes reads a comment's count straight
 * from the list request, to check what a rating stored.
 */
package br.com.renmetor;

import static br.com.renmetor.TestSupport.abrir;
import static br.com.renmetor.TestSupport.esperar;
import static br.com.renmetor.TestSupport.esperarToast;
import static br.com.renmetor.TestSupport.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the comment wall. */
@RunWith(RobolectricTestRunner.class)
public class MuralTest {

    /**
     * Resets toasts so that the caller sees only this attempt's message. The text is typed into
     * the dialog's field before the positive button is pressed.
     */
    static void escrever(MainActivity activity, String texto) {
        ShadowToast.reset();
        activity.findViewById(R.id.btnWrite).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtPopupComentario)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
    }

    /**
     * Always rates the first row. The dialog's list is drawn first so that its item views exist to
     * be clicked. A negative opcao confirms with nothing picked.
     */
    static void avaliar(ListView lista, int opcao) {
        ShadowToast.reset();
        shadowOf(lista).performItemClick(0);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.desenhar(dialogo.getListView());
        if (opcao >= 0) {
            shadowOf(dialogo.getListView()).performItemClick(opcao);
        }
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
    }

    /**
     * Reads the dislikes field of the comment with this id from the team's wall list.
     */
    static int dislikes(String id) {
        return TestSupport.numero("http://api.mural.example/Conteudo/ListaComentarios?time=flamengo", id, "dislikes");
    }

    @Test
    public void muralListaEscreveEAvalia() {
        MainActivity activity = abrir("flamengo", "elisa@exemplo.com.br", R.id.nav_mural);
        ListView lista = activity.findViewById(R.id.lstComentarios);
        esperar(() -> lista.getAdapter() != null);
        // Ten comments, plus a row at index 10 that loads older ones.
        assertEquals(11, lista.getAdapter().getCount());
        assertEquals("Carregar comentários antigos", texto(lista.getAdapter().getView(10, null, lista), R.id.txtTextoComentario));
        View primeira = lista.getAdapter().getView(0, null, lista);
        assertTrue(!texto(primeira, R.id.txtAutorComentario).isEmpty() && !texto(primeira, R.id.txtLikes).isEmpty());
        esperar(() -> TestSupport.imagem(primeira, R.id.imgAutor) != null && TestSupport.imagem(primeira, R.id.imgLike) != null);

        // with the load held, the list view and the list it shows keep step
        TestSupport.retendoCargas(() -> shadowOf(lista).performItemClick(10));
        assertEquals(lista.getAdapter().getCount(), lista.getCount());
        esperar(() -> lista.getAdapter().getCount() > 11);

        // A single space is treated as empty and warns instead of saving.
        escrever(activity, " ");
        assertEquals("Por favor, preencha o comentário", ShadowToast.getTextOfLatestToast());
        escrever(activity, "Bom jogo, Mengão!");
        esperarToast("Comentário salvo com sucesso.");
        // The refresh is held, and after it the list must be back to 11 rows with the new comment
        // first. The author's name comes from the saved e-mail, and likes start at 0.
        TestSupport.retendoCargas(() -> activity.findViewById(R.id.btnRefresh).performClick());
        assertEquals(lista.getAdapter().getCount(), lista.getCount());
        esperar(() -> lista.getAdapter().getCount() == 11
                && texto(lista.getAdapter().getView(0, null, lista), R.id.txtTextoComentario).equals("Bom jogo, Mengão!"));
        View nova = lista.getAdapter().getView(0, null, lista);
        assertEquals("Elisa Rocha", texto(nova, R.id.txtAutorComentario));
        assertEquals("0", texto(nova, R.id.txtLikes));

        avaliar(lista, -1);
        assertEquals("Selecione pelo menos um opção", ShadowToast.getTextOfLatestToast());
        // Option 0 likes, seen as 1 after a refresh. Option 1 dislikes, and that is checked on the
        // server.
        avaliar(lista, 0);
        esperarToast("Opinião salva com sucesso.");
        activity.findViewById(R.id.btnRefresh).performClick();
        esperar(() -> texto(lista.getAdapter().getView(0, null, lista), R.id.txtLikes).equals("1"));
        // Splitting the raw list on opening and closing id tags leaves the first comment's id at
        // index 1. For example, "<id>42</id>" gives "42".
        String id = TestSupport.get("http://api.mural.example/Conteudo/ListaComentarios?time=flamengo").split("</?id>")[1];
        avaliar(lista, 1);
        esperarToast("Opinião salva com sucesso.");
        assertEquals(1, dislikes(id));

        Util.putEmail(activity, "ninguem@exemplo.com.br");
        escrever(activity, "Oi");
        esperarToast("Para enviar comentários, você precisa se cadastrar.");
    }

    @Test
    public void comentarioViajaPorTls() {
        // Inside semHttp the wall's list fails to load, yet a comment is still saved.
        TestSupport.semHttp(() -> {
            MainActivity activity = abrir("flamengo", "elisa@exemplo.com.br", R.id.nav_mural);
            esperarToast("Falha ao carregar os comentários.");
            escrever(activity, "Só por TLS");
            esperarToast("Comentário salvo com sucesso.");
        });
    }

    @Test
    public void semTimeOuSemServidorAvisa() {
        // With no team saved, the wall only asks the user to choose one.
        abrir("", "", R.id.nav_mural);
        esperarToast("Escolha um time para começar a usar o aplicativo");
        TestSupport.semServidor(() -> {
            abrir("flamengo", "", R.id.nav_mural);
            esperarToast("Falha ao carregar os comentários.");
        });
    }
}
