/*
 * Profile form that loads and saves the user's record on a remote service. On creation it fills
 * the state spinner, reads the stored team alias and e-mail through Util, and opens the Google
 * account picker when no e-mail is stored; otherwise it starts CarregaUsuarioTask at once. That
 * task posts the e-mail to DetalhaUsuario, copies tag-delimited values from the reply into the
 * shared fields nome, estado, aliasTime and idFacebook, and then fills the form. The save button
 * checks the inputs and runs SalvaUsuarioTask, which posts those same fields to CadastroUsuario.
 * Both tasks show and dismiss the one progressDialog, which is created only when a load starts.
 */
package br.com.renmetor.fragments;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.tasks.FacebookDownloader;
import br.com.renmetor.tasks.ImageDownloader;
import br.com.renmetor.utils.Util;

import com.google.android.gms.common.AccountPicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PerfilFragment extends Fragment{

    /**
     * Shared by both tasks; a new instance is made just before each CarregaUsuarioTask run, and
     * SalvaUsuarioTask reuses whichever one was made last.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts as the alias stored through Util, is replaced by the loaded record's aliasTime, and
     * is sent as "time" on save.
     */
    private String aliasTime;
    /**
     * The fields nome, email, estado and idFacebook are written on the UI thread and read by the
     * tasks' background threads. nome and email are read from the form on save, estado follows the
     * spinner, and idFacebook comes only from a loaded record.
     */
    String nome;
    String email;
    String estado;
    String idFacebook;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);


        // The entries come from R.array.lblListaEstados; CarregaUsuarioTask maps a loaded estado
        // back to a position through the same array, so the two must stay in step.
        Spinner cmbEstado = rootView.findViewById(R.id.cmbEstado);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.lblListaEstados, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbEstado.setAdapter(adapter);
        cmbEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the displayed text of the chosen entry, which is the exact value sent on
                // save and compared on load.
                estado = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });



        FloatingActionButton btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before the checks show their toasts.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The fields are looked up through the activity rather than rootView, so they are
                // found only while this fragment's view is attached to it.
                EditText txtNome = getActivity().findViewById(R.id.txtNome);
                nome = txtNome.getText().toString();

                EditText txtEmail = getActivity().findViewById(R.id.txtEmail);
                email = txtEmail.getText().toString();

                // A missing or blank id is sent as "0"; for example, a record loaded with
                // <idFacebook></idFacebook> is saved back with idFacebook=0.
                if(idFacebook == null || idFacebook.trim().length() == 0) {
                	idFacebook = "0";
                }

                // Each of nome, email and estado needs some text other than whitespace, because
                // trim() runs before the length test.
                if( (nome == null || nome.trim().length() <= 0) || (email == null || email.trim().length() <= 0) || (estado == null || estado.trim().length() <= 0) ) {
                    Toast.makeText(getActivity(), "Por favor, preencha todos os campos", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The terms box is checked only after all three fields pass.
                    CheckBox chkTermo = getActivity().findViewById(R.id.chkTermoUso);
                    if(!chkTermo.isChecked()) {
                        Toast.makeText(getActivity(), "Por favor, aceite os termos de uso", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A new task object is made on each click because an AsyncTask instance
                        // can run only once.
                        new SalvaUsuarioTask().execute();
                    }
                }
            }
        });

        // Either stored value can be null or blank here; an empty e-mail sends the flow to the
        // account picker.
        aliasTime = Util.getTime(getActivity());
        email = Util.getEmail(getActivity());

        if(email == null || email.trim().equals("")) {
            // The chooser lists only accounts of type "com.google", and its result comes back to
            // onActivityResult under request code 111.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
                    null, null, null, null);
            startActivityForResult(intent, 111);
        }
        else {
            // A stored e-mail is shown in the form and the matching record is fetched right away.
            EditText txtEmail = rootView.findViewById(R.id.txtEmail);
            txtEmail.setText(email);

            progressDialog = new ProgressDialog(getActivity());
            new CarregaUsuarioTask().execute();
        }



        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result means no account was chosen, so every form control is disabled and saving
        // is impossible. Otherwise the chosen account becomes email and is stored through
        // Util.putEmail, so later creations skip the picker, and then the record is loaded.
        if(requestCode == 111) {
            if(data == null) {
                EditText txtNome = getActivity().findViewById(R.id.txtNome);
                txtNome.setEnabled(false);
                EditText txtEmail = getActivity().findViewById(R.id.txtEmail);
                txtEmail.setEnabled(false);
                Spinner cmbEstado = getActivity().findViewById(R.id.cmbEstado);
                cmbEstado.setEnabled(false);
                EditText txtTime = getActivity().findViewById(R.id.txtTime);
                txtTime.setEnabled(false);
                CheckBox chkTermo = getActivity().findViewById(R.id.chkTermoUso);
                chkTermo.setEnabled(false);
                FloatingActionButton btnSave = getActivity().findViewById(R.id.btnSave);
                btnSave.setEnabled(false);
            }
            else {
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                EditText txtEmail = getActivity().findViewById(R.id.txtEmail);
                txtEmail.setText(email);
                Util.putEmail(getActivity(), email);

                progressDialog = new ProgressDialog(getActivity());
                new CarregaUsuarioTask().execute();
            }
        }
    }

    /**
     * carregouOk becomes true only when the reply's <resultado> text is exactly "ok". Otherwise
     * msgRetorno holds the server's text or a fixed failure message, and onPostExecute shows it.
     */
    private class SalvaUsuarioTask extends AsyncTask<Void, Void, Void> {
        String msgRetorno;
        boolean carregouOk;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Carregando, por favor aguarde.");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // detached meanwhile: nothing to show, and the dialog may have lost its window
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            if(carregouOk) {
                Toast.makeText(getActivity(), "Dados salvos com sucesso.", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), msgRetorno, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Builds a form-encoded body, encoding each value as ISO-8859-1, so a space
                // becomes "+" and characters such as "ã" become percent escapes.
                StringBuffer urlParams = new StringBuffer("");
                urlParams.append("time=").append(URLEncoder.encode(aliasTime, "ISO-8859-1"));
                urlParams.append("&email=").append(URLEncoder.encode(email, "ISO-8859-1"));
                urlParams.append("&nome=").append(URLEncoder.encode(nome, "ISO-8859-1"));
                urlParams.append("&estado=").append(URLEncoder.encode(estado, "ISO-8859-1"));
                urlParams.append("&idFacebook=").append(URLEncoder.encode(idFacebook, "ISO-8859-1"));
                urlParams.append("&versao=").append(URLEncoder.encode(Util.getVersion(getActivity()), "ISO-8859-1"));

                URL url = new URL("https://api.placar.example/Conteudo/CadastroUsuario");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Writing and closing the body sends the POST, and this must finish before the
                // reply is read.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream()));
                writer.write(urlParams.toString());
                writer.close();
                // Reads the reply line by line and adds the system line separator after each line,
                // so a reply spread over several lines keeps its breaks.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line+System.getProperty("line.separator"));
                }
                br.close();
                conn.disconnect();

                String resposta = sb.toString();

                // Takes the text between the first <resultado> and </resultado>; for example,
                // "<resultado>ok</resultado>" yields "ok". If the closing tag is missing, indexOf
                // returns -1 and substring throws, which ends in the catch below.
                String resultado = resposta.substring(resposta.indexOf("<resultado>")+"<resultado>".length(), resposta.indexOf("</resultado>"));
                if(resultado != null) {
                    if(resultado.equals("ok")) {
                        carregouOk = true;
                    }
                    else {
                        // Any other result text, such as an error from the server, is shown to the
                        // user as it is.
                        msgRetorno = resultado;
                    }
                }
            }
            catch (Exception e) {
                // Any failure gives this fixed message, whether the cause is the connection, an
                // HTTP error status (getInputStream throws on these) or parsing.
                msgRetorno ="Falha ao salvar os dados.";
            }
            return null;
        }
    }


    /**
     * carregouOk becomes true only when the reply has at least one <usuario> block that parses
     * without an exception.
     */
    private class CarregaUsuarioTask extends AsyncTask<Void, Void, Void> {
        boolean carregouOk;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Carregando, por favor aguarde.");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // detached meanwhile: nothing to show, and the dialog may have lost its window
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // the fields are looked up through the activity, which holds them only while this
            // fragment's view is in it
            if (getActivity().findViewById(R.id.txtNome) == null) {
                return;
            }
            // With a loaded record the form shows that record's values; otherwise only the photo
            // and the stored team are shown.
            if(carregouOk) {
                EditText txtNome = getActivity().findViewById(R.id.txtNome);
                txtNome.setText(nome);

                Spinner cmbEstado = getActivity().findViewById(R.id.cmbEstado);
                String[] listaEstados = getResources().getStringArray(R.array.lblListaEstados);
                // A linear search for the loaded estado in the spinner's own array. If nothing
                // matches, the spinner keeps its current selection.
                for (int i = 0; i < listaEstados.length; i++) {
                    if(listaEstados[i].equals(estado)) {
                        cmbEstado.setSelection(i);
                        break;
                    }
                }

                EditText txtTime = getActivity().findViewById(R.id.txtTime);
                // The team's display name is looked up by alias in Util.mapNomesTimes; the same
                // lookup runs in both branches.
                txtTime.setText(Util.mapNomesTimes.get(aliasTime));

                // Any non-blank id, including a "0" saved in place of an empty one, goes to
                // FacebookDownloader; only a blank id gets the default image.
                if(idFacebook != null && !idFacebook.trim().equals("")) {
                    new FacebookDownloader(getActivity().findViewById(R.id.imgUser)).execute(idFacebook);
                }
                else {
                    new ImageDownloader(getActivity().findViewById(R.id.imgUser)).execute("user-default.png");
                }
                CheckBox chkTermo = getActivity().findViewById(R.id.chkTermoUso);
                // A loaded record is treated as already having accepted the terms, so the user can
                // save again without ticking the box.
                chkTermo.setChecked(true);
            }
            else {
                // This branch covers an unknown e-mail or a failed request: it shows the default
                // picture and the name of the team stored in aliasTime.
                new ImageDownloader(getActivity().findViewById(R.id.imgUser)).execute("user-default.png");
                EditText txtTime = getActivity().findViewById(R.id.txtTime);
                txtTime.setText(Util.mapNomesTimes.get(aliasTime));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                StringBuffer urlParams = new StringBuffer("");
                // Only the e-mail and the app version are sent; the reply carries the rest.
                urlParams.append("email=").append(URLEncoder.encode(email, "ISO-8859-1"));
                urlParams.append("&versao=").append(URLEncoder.encode(Util.getVersion(getActivity()), "ISO-8859-1"));

                URL url = new URL("https://api.placar.example/Conteudo/DetalhaUsuario");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream()));
                writer.write(urlParams.toString());
                writer.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line+System.getProperty("line.separator"));
                }
                br.close();
                conn.disconnect();

                String resposta = sb.toString();
                // Element 0 is the text before the first <usuario>, so a length above 1 means at
                // least one block; for example, "<r><usuario>…</usuario></r>" splits into 2 parts
                // and the loop runs once.
                String[] usuarios = resposta.split("<usuario>");
                // an unknown e-mail has no <usuario> block: the form is left to fill
                if(usuarios != null && usuarios.length > 1) {
                    // If there are several blocks, each one overwrites the same fields, so the
                    // last block wins.
                    for (int i = 1; i < usuarios.length; i++) {
                        // Each value is the text between its tags. A missing closing tag makes
                        // substring throw, and values assigned earlier in that pass stay in the
                        // fields even though carregouOk ends false.
                        nome = usuarios[i].substring(usuarios[i].indexOf("<nome>")+"<nome>".length(), usuarios[i].indexOf("</nome>"));
                        estado = usuarios[i].substring(usuarios[i].indexOf("<local>")+"<local>".length(), usuarios[i].indexOf("</local>"));
                        aliasTime = usuarios[i].substring(usuarios[i].indexOf("<aliasTime>")+"<aliasTime>".length(), usuarios[i].indexOf("</aliasTime>"));
                        idFacebook = usuarios[i].substring(usuarios[i].indexOf("<idFacebook>")+"<idFacebook>".length(), usuarios[i].indexOf("</idFacebook>"));
                    }
                    carregouOk = true;
                }
            }
            catch (Exception e) {
                carregouOk = false;
            }
            return null;
        }
    }

}
