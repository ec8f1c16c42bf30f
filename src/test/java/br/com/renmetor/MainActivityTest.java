/*
 * Exercises MainActivity from start-up: first destination, drawer navigation, choosing a team,
 * back handling and keeping state across recreation. TestSupport presets the team and e-mail
 * before each launch. A saved team decides the start screen and the bar colours, and with no team
 * the team picker opens. Results are read from views, the support action bar, the nav host's
 * fragments and Util's saved values, never from fields of the activity.
 */
package br.com.renmetor;

import static br.com.renmetor.TestSupport.abrir;
import static br.com.renmetor.TestSupport.destino;
import static br.com.renmetor.TestSupport.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3 and 11: start, moving around, choosing a team, about. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void semTimeAbreATelaDeTimes() {
        // With empty team and e-mail, the start screen is the team picker, titled Time, and the
        // drawer stays closed.
        MainActivity activity = abrir("", "");
        assertEquals(R.id.nav_time, destino(activity));
        assertEquals("Time", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.tabLayoutTimes).isShown());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.START));
    }

    @Test
    public void comTimePintaABarraEAbreOMenu() {
        // With a team saved, news is the start screen, the toolbar takes the red that team maps
        // to, and the drawer starts open.
        MainActivity activity = abrir("flamengo", "");
        assertEquals(R.id.nav_noticias, destino(activity));
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void cadaItemDoMenuAbreSuaTela() {
        MainActivity activity = abrir("flamengo", "ana@exemplo.com.br");
        NavigationView menu = activity.findViewById(R.id.nav_view);
        // The three arrays run in parallel: item i must open the fragment class telas[i] and set
        // the title titulos[i]. Before each check the test waits until no dialog is showing.
        int[] itens = { R.id.nav_noticias, R.id.nav_jogos, R.id.nav_classificacao, R.id.nav_mural, R.id.nav_palpites,
                R.id.nav_time, R.id.nav_perfil, R.id.nav_sobre };
        String[] telas = { "NoticiasTabFragment", "JogosFragment", "ClassificacaoTabFragment", "MuralFragment",
                "PalpitesFragment", "TimesTabFragment", "PerfilFragment", "SobreFragment" };
        String[] titulos = { "Notícias", "Jogos", "Classificação", "Mural", "Palpites", "Time", "Perfil", "Sobre" };
        for (int i = 0; i < itens.length; i++) {
            menu.getMenu().performIdentifierAction(itens[i], 0);
            esperar(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // The shown screen is the primary navigation fragment of the nav host's child manager,
            // not a fragment of the activity's own manager.
            Fragment tela = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(telas[i], tela.getClass().getSimpleName());
            // the Time screen titles the bar with the saved team
            assertEquals(i == 5 ? "Flamengo" : titulos[i], activity.getSupportActionBar().getTitle().toString());
        }
        // The loop ends on Sobre, the last item, so the host's first text must be that screen's
        // opening line.
        assertTrue(TestSupport.textos(activity.findViewById(R.id.nav_host_fragment)).get(0).startsWith("Futebol Mobile"));
        // the tab screens' pages went with them
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sairDuranteACargaNaoQuebra() {
        // Every screen that loads data is tried twice. Once the activity is recreated while its
        // loads are held. Once Sobre is opened while they are held.
        int[] itens = { R.id.nav_noticias, R.id.nav_jogos, R.id.nav_classificacao, R.id.nav_mural, R.id.nav_palpites, R.id.nav_perfil };
        for (int item : itens) {
            for (boolean girar : new boolean[] { true, false }) {
                ActivityController<MainActivity> tela = TestSupport.iniciar("flamengo", "ana@exemplo.com.br");
                // The switch happens while the loads are still held, so their results arrive only
                // later, at the esperar after the block, when the screen that started them is
                // gone.
                TestSupport.retendoCargas(() -> {
                    ((NavigationView) tela.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
                    esperar(() -> true);
                    // the phone turns, or another screen opens, before the loads end
                    if (girar) {
                        tela.recreate();
                    } else {
                        ((NavigationView) tela.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sobre, 0);
                    }
                });
                esperar(() -> true);
                // A recreated activity must keep the item it was on, and navigating away must end
                // on Sobre. So a late result neither breaks the activity nor moves it back.
                assertEquals(girar ? item : R.id.nav_sobre, destino(tela.get()));
            }
        }
    }

    @Test
    public void escolherTimeDepoisDeGirar() {
        // Picks row 9 before recreate. The title after recreation must still match that pick, and
        // row 0 afterwards must save atleticogo and paint the tabs with its colour from
        // Util.mapCoresTopo.
        ActivityController<MainActivity> tela = TestSupport.iniciar("", "");
        shadowOf((ListView) tela.get().findViewById(R.id.lstTimesBrasileiros)).performItemClick(9);
        tela.recreate();
        esperar(() -> true);
        MainActivity activity = tela.get();
        assertEquals("Corinthians", activity.getSupportActionBar().getTitle().toString());
        shadowOf((ListView) activity.findViewById(R.id.lstTimesBrasileiros)).performItemClick(0);
        assertEquals("atleticogo", Util.getTime(activity));
        assertEquals(activity.getColor(Util.mapCoresTopo.get("atleticogo")),
                ((ColorDrawable) activity.findViewById(R.id.tabLayoutTimes).getBackground()).getColor());
    }

    @Test
    public void voltarFechaOMenuOuSaiComDoisToques() throws InterruptedException {
        // The drawer is open at start, so the first back press must close it and show no exit
        // toast.
        MainActivity activity = abrir("flamengo", "");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        // the drawer slides away when the clock moves on, with no exit toast
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        esperar(() -> !drawer.isDrawerOpen(Gravity.START));
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // With the drawer closed, the first back press only warns. After the 2.1-second sleep, the
        // next press acts as a first press again and only warns, so only the press right after it
        // finishes.
        activity.onBackPressed();
        assertEquals("Pressione novamente para sair", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the window is measured with System.currentTimeMillis, so real time has to pass
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void escolherTimeSalvaEPinta() {
        MainActivity activity = abrir("", "");
        ViewPager pager = activity.findViewById(R.id.viewPagerTimes);
        TabLayout abas = activity.findViewById(R.id.tabLayoutTimes);
        assertEquals("Brasileiros", abas.getTabAt(0).getText().toString());
        assertEquals("Europeus", abas.getTabAt(1).getText().toString());
        assertEquals("Seleções", abas.getTabAt(2).getText().toString());
        int[] listas = { R.id.lstTimesBrasileiros, R.id.lstTimesEuropeus, R.id.lstTimesSelecoes };
        // Expected tab sizes are 31, 10 and 1. Each page is selected, and pending work is let run,
        // before its list is looked up by id.
        int[] tamanhos = { 31, 10, 1 };
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            esperar(() -> true);
            assertEquals(tamanhos[i], ((ListView) activity.findViewById(listas[i])).getAdapter().getCount());
        }
        ListView europeus = activity.findViewById(R.id.lstTimesEuropeus);
        // European row 1 saves barcelona and paints both the toolbar and the tabs red. Row 4 saves
        // chelsea and turns the tabs blue, so the colour follows every new choice.
        shadowOf(europeus).performItemClick(1);
        assertEquals("barcelona", Util.getTime(activity));
        assertEquals("Barcelona", activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) abas.getBackground()).getColor());

        shadowOf(europeus).performItemClick(4);
        assertEquals("chelsea", Util.getTime(activity));
        assertEquals(activity.getColor(R.color.blue), ((ColorDrawable) abas.getBackground()).getColor());

        // the other screens then use the team chosen
        pager.setCurrentItem(0, false);
        esperar(() -> true);
        // Row 9 is picked again, and the games list opened next must show that team in its first
        // game.
        shadowOf((ListView) activity.findViewById(R.id.lstTimesBrasileiros)).performItemClick(9);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_jogos, 0);
        esperar(() -> activity.findViewById(R.id.lstJogos) != null
                && ((ListView) activity.findViewById(R.id.lstJogos)).getAdapter() != null);
        ListView jogos = activity.findViewById(R.id.lstJogos);
        android.view.View linha = jogos.getAdapter().getView(0, null, jogos);
        assertTrue(java.util.List.of(TestSupport.texto(linha, R.id.txtTime1), TestSupport.texto(linha, R.id.txtTime2)).contains("Corinthians"));
    }
}
