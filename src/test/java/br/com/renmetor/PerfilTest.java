/*
 * Robolectric tests of the profile screen; each one opens MainActivity through TestSupport.abrir
 * with a saved team and e-mail, then picks the profile item of the drawer. With no saved e-mail,
 * the screen asks for an account and then either disables its form or fills it from the server's
 * record. With an unknown e-mail, the tests check the save validation messages, the data a new
 * screen reads back, and the failure message when the servers are stopped. Loads finish off the
 * main thread, so checks wait through esperar instead of reading at once.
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

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renmetor.activities.MainActivity;
import br.com.renmetor.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the profile. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    /**
     * ShadowToast.showedToast matches any toast shown since the last reset, so without this reset
     * a message from an earlier save would satisfy the wait at once.
     */
    static void salvar(MainActivity activity, String mensagem) {
        ShadowToast.reset();
        activity.findViewById(R.id.btnSave).performClick();
        esperarToast(mensagem);
    }

    @Test
    public void semEmailPedeUmaConta() {
        MainActivity activity = abrir("flamengo", "", R.id.nav_perfil);
        // An empty saved e-mail makes the profile screen start the system account chooser for a
        // result, which this request must be.
        Intent pedido = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertTrue(pedido.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        // Cancelling leaves no e-mail, and every input and the save button must then be disabled.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        for (int id : new int[] { R.id.txtNome, R.id.txtEmail, R.id.cmbEstado, R.id.txtTime, R.id.chkTermoUso, R.id.btnSave }) {
            assertFalse(activity.findViewById(id).isEnabled());
        }

        // A new screen is opened because the first one stays in its disabled state after the
        // cancel.
        activity = abrir("flamengo", "", R.id.nav_perfil);
        pedido = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The account name in the result is the e-mail the app keeps and then loads the profile
        // for.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@exemplo.com.br"));
        MainActivity tela = activity;
        // The name arrives from the server after the load completes, so the test waits on it
        // before checking the other fields.
        esperar(() -> texto(tela.getWindow().getDecorView(), R.id.txtNome).equals("Ana Souza"));
        assertEquals("ana@exemplo.com.br", Util.getEmail(activity));
        assertEquals("ana@exemplo.com.br", texto(activity.getWindow().getDecorView(), R.id.txtEmail));
        assertEquals("RJ", ((Spinner) activity.findViewById(R.id.cmbEstado)).getSelectedItem());
        assertEquals("Flamengo", texto(activity.getWindow().getDecorView(), R.id.txtTime));
        assertTrue(((CheckBox) activity.findViewById(R.id.chkTermoUso)).isChecked());
        esperar(() -> TestSupport.imagem(tela.getWindow().getDecorView(), R.id.imgUser) != null);
    }

    @Test
    public void emailNovoPreencheESalva() {
        MainActivity activity = abrir("palmeiras", "novo@exemplo.com.br", R.id.nav_perfil);
        esperar(() -> texto(activity.getWindow().getDecorView(), R.id.txtTime).equals("Palmeiras"));
        assertEquals("", texto(activity.getWindow().getDecorView(), R.id.txtNome));
        CheckBox termo = activity.findViewById(R.id.chkTermoUso);
        assertFalse(termo.isChecked());
        esperar(() -> TestSupport.imagem(activity.getWindow().getDecorView(), R.id.imgUser) != null);

        salvar(activity, "Por favor, preencha todos os campos");
        ((EditText) activity.findViewById(R.id.txtNome)).setText("Rita Novaes");
        ((Spinner) activity.findViewById(R.id.cmbEstado)).setSelection(24);
        // One pass of the main looper lets whatever setSelection queued run before the next save
        // reads the form.
        esperar(() -> true);
        salvar(activity, "Por favor, aceite os termos de uso");
        termo.setChecked(true);
        salvar(activity, "Dados salvos com sucesso.");

        // The saved team is empty here, so "Palmeiras" can only come from the record that the save
        // sent to the server.
        MainActivity depois = abrir("", "novo@exemplo.com.br", R.id.nav_perfil);
        esperar(() -> texto(depois.getWindow().getDecorView(), R.id.txtNome).equals("Rita Novaes"));
        // Position 24 of the state list, chosen before saving, is read back as SP.
        assertEquals("SP", ((Spinner) depois.findViewById(R.id.cmbEstado)).getSelectedItem());
        assertEquals("Palmeiras", texto(depois.getWindow().getDecorView(), R.id.txtTime));
        // Both ports are down inside this block, so the save must fail. The servers are started
        // again afterwards.
        TestSupport.semServidor(() -> {
            salvar(activity, "Falha ao salvar os dados.");
        });
    }

    @Test
    public void perfilViajaPorTls() {
        // Only plain HTTP is down, so the load and the save succeeding shows that both go over
        // TLS.
        TestSupport.semHttp(() -> {
            MainActivity activity = abrir("flamengo", "ana@exemplo.com.br", R.id.nav_perfil);
            esperar(() -> texto(activity.getWindow().getDecorView(), R.id.txtNome).equals("Ana Souza"));
            salvar(activity, "Dados salvos com sucesso.");
        });
    }
}
