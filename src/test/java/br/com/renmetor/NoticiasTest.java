/*
 * Covers the news tabs and a news page. It checks the order of the recent and most-read lists,
 * paging in older news through the trailing row, refresh, the source filter, failure warnings, and
 * NewsActivity's web view, link rules, share and back presses. coluna reads one text per row,
 * ordem turns shown dates into comparable keys, and visualizacoes reads a news item's view count
 * from the list request, to see that opening a page adds one.
 */
package br.com.renmetor;

import static br.com.renmetor.TestSupport.abrir;
import static br.com.renmetor.TestSupport.esperar;
import static br.com.renmetor.TestSupport.esperarToast;
import static br.com.renmetor.TestSupport.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.activities.NewsActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the news list and a news page. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

    /**
     * Builds every adapter row, the trailing one included, and collects the text of one view id.
     * On a first page, index 10 is therefore the load-older row.
     */
    static List<String> coluna(ListView lista, int id) {
        List<String> valores = new ArrayList<>();
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            valores.add(texto(adapter.getView(i, null, lista), id));
        }
        return valores;
    }

    /**
     * Turns a shown date into a key through ordemData. The tests compare keys as strings, so a
     * result of 0 or more means the first date is not older.
     */
    static String ordem(String data) {
        return standin.StandInServer.ordemData(data);
    }

    /**
     * Reads visualizacoes for one news id from the team's first recent page with all five sources
     * selected.
     */
    static int visualizacoes(String id) {
        return TestSupport.numero("http://api.placar-app.example/Conteudo/ListaNoticias?time=flamengo"
                + "&fontes=gazetaesportiva;globoesporte;lance;espn;uol&paginacao=0&ordenacao=recentes", id, "visualizacoes");
    }

    @Test
    public void listaPaginaAtualizaEOrdena() {
        MainActivity activity = abrir("flamengo", "");
        TabLayout abas = activity.findViewById(R.id.tabLayoutNoticias);
        assertEquals("Mais Recentes", abas.getTabAt(0).getText().toString());
        assertEquals("Mais Lidas", abas.getTabAt(1).getText().toString());
        ListView lista = activity.findViewById(R.id.lstNoticiasRecentes);
        esperar(() -> lista.getAdapter() != null);
        List<String> datas = coluna(lista, R.id.txtLinhaData);
        // Ten news plus the load-older row; only the first ten dates are compared in pairs.
        assertEquals(11, datas.size());
        for (int i = 1; i < 10; i++) {
            assertTrue(ordem(datas.get(i - 1)).compareTo(ordem(datas.get(i))) >= 0);
        }
        assertEquals("Carregar notícias antigas", coluna(lista, R.id.txtLinhaTitulo).get(10));
        assertTrue(List.of("Gazeta Esportiva", "Globo Esporte", "Lance", "Espn", "Uol")
                .containsAll(coluna(lista, R.id.txtLinhaFonte).subList(0, 10)));

        // a failed load of older news gives back the entry that loads them
        TestSupport.semServidor(() -> {
            shadowOf(lista).performItemClick(10);
            esperarToast("Falha ao carregar as notícias.");
        });
        // After the failed page the list is unchanged: 11 rows, with the load row still last.
        assertEquals(11, lista.getAdapter().getCount());
        assertEquals("Carregar notícias antigas", coluna(lista, R.id.txtLinhaTitulo).get(10));

        // with the loads held, the list view and the list it shows keep step
        TestSupport.retendoCargas(() -> shadowOf(lista).performItemClick(10));
        assertEquals(lista.getAdapter().getCount(), lista.getCount());
        // The second page brings the list to 15 rows. Date 9 must not be older than date 10, so
        // the new page joins in order.
        esperar(() -> lista.getAdapter().getCount() == 15);
        datas = coluna(lista, R.id.txtLinhaData);
        assertTrue(ordem(datas.get(9)).compareTo(ordem(datas.get(10))) >= 0);

        TestSupport.retendoCargas(() -> activity.findViewById(R.id.btnRefresh).performClick());
        assertEquals(lista.getAdapter().getCount(), lista.getCount());
        // The held refresh drops the extra page and brings the list back to 11 rows.
        esperar(() -> lista.getAdapter().getCount() == 11);

        ((ViewPager) activity.findViewById(R.id.viewPagerNoticias)).setCurrentItem(1, false);
        ListView lidas = activity.findViewById(R.id.lstNoticiasLidas);
        esperar(() -> lidas.getAdapter() != null);
        // In the most-read tab, after its second page the first ten view counts must never rise.
        TestSupport.retendoCargas(() -> shadowOf(lidas).performItemClick(10));
        assertEquals(lidas.getAdapter().getCount(), lidas.getCount());
        esperar(() -> lidas.getAdapter().getCount() == 15);
        List<String> vistas = coluna(lidas, R.id.txtVisualizada);
        for (int i = 1; i < 10; i++) {
            assertTrue(Integer.parseInt(vistas.get(i - 1)) >= Integer.parseInt(vistas.get(i)));
        }
    }

    @Test
    public void filtroDeFontes() {
        MainActivity activity = abrir("flamengo", "");
        ListView lista = activity.findViewById(R.id.lstNoticiasRecentes);
        esperar(() -> lista.getAdapter() != null);
        // The filter and refresh buttons sit in the recent tab's layout, two levels above the
        // list, so they are looked up from there.
        View recentes = (View) lista.getParent().getParent();

        recentes.findViewById(R.id.btnFilter).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.desenhar(dialogo.getListView());
        // Clicking every source except index 2 leaves only that source, so three of its news
        // appear plus the load row, whose source text is empty.
        for (int i = 0; i < 5; i++) {
            if (i != 2) {
                shadowOf(dialogo.getListView()).performItemClick(i);
            }
        }
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getCount() == 4);
        assertEquals(List.of("Lance", "Lance", "Lance", ""), coluna(lista, R.id.txtLinhaFonte));

        recentes.findViewById(R.id.btnFilter).performClick();
        dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.desenhar(dialogo.getListView());
        // Unchecking the last source leaves none. Both confirming and refreshing then warn, and
        // the four rows stay as they were.
        shadowOf(dialogo.getListView()).performItemClick(2);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarToast("Selecione pelo menos uma fonte de notícias");
        ShadowToast.reset();
        recentes.findViewById(R.id.btnRefresh).performClick();
        esperarToast("Selecione pelo menos uma fonte de notícias");
        assertEquals(4, lista.getAdapter().getCount());
    }

    @Test
    public void semTimeOuSemServidorAvisa() {
        abrir("", "");
        // The warning is shown while the screen opens, so it is asserted without waiting.
        assertTrue(ShadowToast.showedToast("Escolha um time para começar a usar o aplicativo"));
        TestSupport.semServidor(() -> {
            abrir("flamengo", "");
            esperarToast("Falha ao carregar as notícias.");
        });
    }

    @Test
    public void paginaDaNoticia() {
        MainActivity activity = abrir("flamengo", "");
        ListView lista = activity.findViewById(R.id.lstNoticiasRecentes);
        esperar(() -> lista.getAdapter() != null);
        // Row 0 starts NewsActivity with id and url extras. The view count is read before the page
        // is built, as the base for the +1 check.
        shadowOf(lista).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        String id = intent.getStringExtra("id");
        String url = intent.getStringExtra("url");
        int antes = visualizacoes(id);

        NewsActivity noticia = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // Building the page must add exactly one view on the server.
        esperar(() -> visualizacoes(id) == antes + 1);
        WebView web = noticia.findViewById(R.id.webViewNoticia);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        // Links on a news source's host stay in the web view. A source name that appears only in
        // the path, or a link with no host, is taken over. On one source's host, one path is taken
        // over while another stays.
        assertFalse(cliente.shouldOverrideUrlLoading(web, "https://lance.com.br/a"));
        assertFalse(cliente.shouldOverrideUrlLoading(web, "https://esporte.uol.com.br/b"));
        assertTrue(cliente.shouldOverrideUrlLoading(web, "https://exemplo.com/lance.com.br"));
        assertTrue(cliente.shouldOverrideUrlLoading(web, "/sem/host"));
        assertFalse(cliente.shouldOverrideUrlLoading(web, "https://globoesporte.globo.com/c"));
        assertTrue(cliente.shouldOverrideUrlLoading(web, "https://globoesporte.globo.com/sexta"));
        // A fresh page whose onPageFinished has run takes over even a link on a source host, so
        // the view keeps source links only until its first page finishes.
        noticia = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        web = noticia.findViewById(R.id.webViewNoticia);
        cliente = shadowOf(web).getWebViewClient();
        cliente.onPageFinished(web, url);
        assertTrue(cliente.shouldOverrideUrlLoading(web, "https://lance.com.br/depois"));

        // Share wraps the url as EXTRA_TEXT in a chooser intent.
        noticia.findViewById(R.id.btnShare).performClick();
        Intent escolha = shadowOf(noticia).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals(url, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The first back press leaves the page open, and only the second one finishes it.
        noticia.onBackPressed();
        assertFalse(noticia.isFinishing());
        noticia.onBackPressed();
        assertTrue(noticia.isFinishing());
    }
}
