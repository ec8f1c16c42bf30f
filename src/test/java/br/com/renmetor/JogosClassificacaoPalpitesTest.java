/*
 * Drives the games list, the standings tabs and the guess ranking through MainActivity, with a
 * saved team and e-mail. Results are read from list rows and from cells found by resource name.
 * palpitar clicks a game, picks a dialog option and confirms, and its outcome is read from the
 * latest toast. celula resolves names such as "posicao" + table suffix + row at run time, so every
 * table's cell ids must follow that pattern, with rows counted from 1.
 */
package br.com.renmetor;

import static br.com.renmetor.TestSupport.abrir;
import static br.com.renmetor.TestSupport.esperar;
import static br.com.renmetor.TestSupport.esperarToast;
import static br.com.renmetor.TestSupport.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7 and 9: games and guesses, standings, guess ranking. */
@RunWith(RobolectricTestRunner.class)
public class JogosClassificacaoPalpitesTest {

    /**
     * Resets toasts first so that the caller sees only this guess's message. A negative opcao
     * confirms with nothing chosen. The dialog is returned so its items can be checked.
     */
    static AlertDialog palpitar(ListView lista, int jogo, int opcao) {
        ShadowToast.reset();
        shadowOf(lista).performItemClick(jogo);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (opcao >= 0) {
            shadowOf(dialogo).clickOnItem(opcao);
        }
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        return dialogo;
    }

    @Test
    public void jogosEPalpites() {
        MainActivity activity = abrir("flamengo", "ana@exemplo.com.br", R.id.nav_jogos);
        ListView lista = activity.findViewById(R.id.lstJogos);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(7, lista.getAdapter().getCount());
        // When the loop ends, aberto and encerrado hold the last open game and the last finished
        // game. An open game shows an empty score, and a finished one shows single digits, such as
        // "2 x 1".
        int aberto = -1;
        int encerrado = -1;
        for (int i = 0; i < 7; i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            assertTrue(List.of(texto(linha, R.id.txtTime1), texto(linha, R.id.txtTime2)).contains("Flamengo"));
            assertTrue(texto(linha, R.id.txtDescricaoJogo).startsWith("Brasileiro"));
            if (texto(linha, R.id.txtPlacarJogo).isEmpty()) {
                aberto = i;
            } else {
                assertTrue(texto(linha, R.id.txtPlacarJogo).matches("\\d x \\d"));
                encerrado = i;
            }
        }

        // The reset keeps a dialog left over from earlier from counting, so the null proves that a
        // finished game opens no guess dialog.
        ShadowAlertDialog.reset();
        shadowOf(lista).performItemClick(encerrado);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The first try confirms with nothing chosen. It checks the three options in their order
        // and the warning.
        AlertDialog dialogo = palpitar(lista, aberto, -1);
        assertEquals(List.of("Vitória", "Empate", "Derrota"), List.of(shadowOf(dialogo).getItems()).stream().map(Object::toString).toList());
        assertEquals("Selecione pelo menos uma opção", ShadowToast.getTextOfLatestToast());
        palpitar(lista, aberto, 1);
        esperarToast("Palpite salvo com sucesso.");
        // the next game starts with no option chosen
        palpitar(lista, aberto, -1);
        assertEquals("Selecione pelo menos uma opção", ShadowToast.getTextOfLatestToast());

        // After the saved e-mail is switched to one with no account, the same guess is refused
        // with a request to sign up.
        Util.putEmail(activity, "ninguem@exemplo.com.br");
        palpitar(lista, aberto, 0);
        esperarToast("Para dar palpites você precisa se cadastrar.");
    }

    @Test
    public void classificacaoPreencheAsQuatroTabelas() {
        MainActivity activity = abrir("flamengo", "", R.id.nav_classificacao);
        TabLayout abas = activity.findViewById(R.id.tabLayoutClassificacao);
        String[] titulos = { "Brasileiro", "Brasileiro B", "Libertadores", "Eliminatórias" };
        String[] sufixos = { "Brasileiro", "BrasileiroB", "Libertadores", "Eliminatorias" };
        // Expected row counts are 20, 20, 32 and 10. Checks begin only once the last row's
        // goal-difference cell of the selected table is filled.
        int[] linhas = { 20, 20, 32, 10 };
        for (int t = 0; t < 4; t++) {
            assertEquals(titulos[t], abas.getTabAt(t).getText().toString());
            ((ViewPager) activity.findViewById(R.id.viewPagerClassificacao)).setCurrentItem(t, false);
            String sufixo = sufixos[t];
            int ultima = linhas[t];
            esperar(() -> !celula(activity, "saldoGols" + sufixo + ultima).isEmpty());
            // Positions must run 1 to n, and points must never rise down the table. For example,
            // 30 points in row 2 after 33 in row 1 passes, and 34 would fail.
            for (int i = 1; i <= ultima; i++) {
                assertEquals(String.valueOf(i), celula(activity, "posicao" + sufixo + i));
                assertTrue(!celula(activity, "time" + sufixo + i).isEmpty() && !celula(activity, "jogos" + sufixo + i).isEmpty()
                        && !celula(activity, "vitorias" + sufixo + i).isEmpty());
                if (i > 1) {
                    assertTrue(Integer.parseInt(celula(activity, "pontos" + sufixo + (i - 1)))
                            >= Integer.parseInt(celula(activity, "pontos" + sufixo + i)));
                }
            }
        }
    }

    @Test
    public void rankingPreencheQuinzeLinhas() {
        MainActivity activity = abrir("flamengo", "ana@exemplo.com.br", R.id.nav_palpites);
        // Waits for the points in row 15, the last of the fifteen rows, before it checks the
        // order.
        esperar(() -> !celula(activity, "pontos15").isEmpty());
        for (int i = 1; i <= 15; i++) {
            assertEquals(String.valueOf(i), celula(activity, "posicao" + i));
            assertTrue(!celula(activity, "nome" + i).isEmpty() && !celula(activity, "jogos" + i).isEmpty());
            if (i > 1) {
                assertTrue(Integer.parseInt(celula(activity, "pontos" + (i - 1))) >= Integer.parseInt(celula(activity, "pontos" + i)));
            }
        }

        // a team with fewer users fills their rows and leaves the rest empty
        MainActivity poucos = abrir("corinthians", "bruno@exemplo.com.br", R.id.nav_palpites);
        // This team fills four rows, so the name in row 5 and the position in row 15 must both be
        // empty. Joining the two strings lets one assertion cover both.
        esperar(() -> !celula(poucos, "nome4").isEmpty());
        assertEquals("", celula(poucos, "nome5") + celula(poucos, "posicao15"));
    }

    @Test
    public void semServidorAvisaEmCadaTela() {
        // Each screen is opened fresh inside the same no-server block, and each must report its
        // own load failure.
        TestSupport.semServidor(() -> {
            abrir("flamengo", "", R.id.nav_jogos);
            esperarToast("Falha ao carregar os jogos.");
            abrir("flamengo", "", R.id.nav_classificacao);
            esperarToast("Falha ao carregar a classificação.");
            abrir("flamengo", "", R.id.nav_palpites);
            esperarToast("Falha ao carregar o ranking.");
        });
    }

    /**
     * Resolves the id by its name in the app package. getIdentifier gives 0 for an unknown name,
     * and that 0 is passed on to TestSupport.texto.
     */
    static String celula(MainActivity activity, String id) {
        return TestSupport.texto(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(id, "id", "br.com.renmetor"));
    }
}
