/*
 * Downloads a tournament standings table over HTTP and shows it in a fixed layout of 32 rows, with
 * six fields per row. onCreateView inflates the layout, creates the progress dialog and starts
 * ClassificacaoTask. The task shows the dialog, then downloads and splits the text on a background
 * thread. It fills the fragment's six parallel arrays and sets carregouOk. Back on the main
 * thread, it writes array index n into row n, or shows a toast when the load failed. The arrays
 * and the flag are the only channel between the two threads, so they are read only after
 * doInBackground has returned.
 */
package br.com.renmetor.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.utils.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the parsed table in fields rather than in the task's result, so the inner task can fill
 * them in the background and read them back in onPostExecute.
 */
public class ClassificacaoLibertadoresFragment  extends Fragment {
    /**
     * The six arrays are parallel: index i in every one of them comes from the same team block.
     * Index 0 is never assigned and stays null, and indices above 32 are parsed but never shown.
     */
    String[] posicao;
    String[] nome;
    String[] pontos;
    String[] jogos;
    String[] vitorias;
    String[] saldoGols;
    /**
     * Created in onCreateView and used by the task to show the dialog before the download and
     * dismiss it after.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classificacao_libertadores, container, false);
        // Must be assigned before execute, because execute calls onPreExecute on this thread
        // before returning, and onPreExecute uses the dialog.
        progressDialog = new ProgressDialog(getActivity());

        ClassificacaoTask task = new ClassificacaoTask();
        // Returns at once: doInBackground runs on a worker thread while this method finishes
        // creating the view.
        task.execute();

        // Called while the download is still pending, so the inflated view gets its ads setup
        // whether or not the standings later load.
        Util.initAds(view);
        return view;
    }

    /**
     * Has no parameters, no progress and no result value. Everything it produces goes through the
     * fragment's arrays and carregouOk, so onPostExecute always receives null.
     */
    private class ClassificacaoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts false for each new task and is set true only at the end of a complete parse.
         * AsyncTask runs onPostExecute after doInBackground has returned, so the value read there
         * is final.
         */
        boolean carregouOk;
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Carregando, por favor aguarde.");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void v) {

            // getActivity() is null once the fragment has detached. Checked before the dismiss, as
            // a dialog whose activity was destroyed has lost its window.
            if(getActivity() == null)
                return;
            // Dismissed before the row lookup, so the dialog also closes when the fragment is
            // attached but its rows are not in the activity.
            progressDialog.dismiss();
            // The views below are looked up through the activity, which holds them only while this
            // fragment's view is in it.
            if(getActivity().findViewById(R.id.posicaoLibertadores1) == null)
                return;

            // Every row from 1 to 32 is written unconditionally; carregouOk is set only when the
            // parsed arrays hold at least 33 entries (32 team blocks plus the unused index 0).
            // Row n of the layout, for example posicaoLibertadores7, always shows array index n.
            // Because findViewById is called on the activity, these views must be in the
            // activity's current view hierarchy.
            if (carregouOk) {


                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores1)).setText(posicao[1]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores1)).setText(nome[1]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores1)).setText(pontos[1]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores1)).setText(jogos[1]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores1)).setText(vitorias[1]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores1)).setText(saldoGols[1]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores2)).setText(posicao[2]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores2)).setText(nome[2]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores2)).setText(pontos[2]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores2)).setText(jogos[2]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores2)).setText(vitorias[2]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores2)).setText(saldoGols[2]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores3)).setText(posicao[3]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores3)).setText(nome[3]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores3)).setText(pontos[3]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores3)).setText(jogos[3]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores3)).setText(vitorias[3]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores3)).setText(saldoGols[3]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores4)).setText(posicao[4]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores4)).setText(nome[4]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores4)).setText(pontos[4]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores4)).setText(jogos[4]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores4)).setText(vitorias[4]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores4)).setText(saldoGols[4]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores5)).setText(posicao[5]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores5)).setText(nome[5]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores5)).setText(pontos[5]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores5)).setText(jogos[5]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores5)).setText(vitorias[5]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores5)).setText(saldoGols[5]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores6)).setText(posicao[6]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores6)).setText(nome[6]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores6)).setText(pontos[6]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores6)).setText(jogos[6]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores6)).setText(vitorias[6]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores6)).setText(saldoGols[6]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores7)).setText(posicao[7]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores7)).setText(nome[7]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores7)).setText(pontos[7]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores7)).setText(jogos[7]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores7)).setText(vitorias[7]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores7)).setText(saldoGols[7]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores8)).setText(posicao[8]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores8)).setText(nome[8]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores8)).setText(pontos[8]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores8)).setText(jogos[8]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores8)).setText(vitorias[8]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores8)).setText(saldoGols[8]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores9)).setText(posicao[9]);
                ((TextView)getActivity().findViewById(R.id.timeLibertadores9)).setText(nome[9]);
                ((TextView)getActivity().findViewById(R.id.pontosLibertadores9)).setText(pontos[9]);
                ((TextView)getActivity().findViewById(R.id.jogosLibertadores9)).setText(jogos[9]);
                ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores9)).setText(vitorias[9]);
                ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores9)).setText(saldoGols[9]);
                ((TextView)getActivity().findViewById(R.id.posicaoLibertadores10)).setText(posicao[10]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores10)).setText(nome[10]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores10)).setText(pontos[10]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores10)).setText(jogos[10]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores10)).setText(vitorias[10]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores10)).setText(saldoGols[10]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores11)).setText(posicao[11]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores11)).setText(nome[11]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores11)).setText(pontos[11]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores11)).setText(jogos[11]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores11)).setText(vitorias[11]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores11)).setText(saldoGols[11]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores12)).setText(posicao[12]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores12)).setText(nome[12]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores12)).setText(pontos[12]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores12)).setText(jogos[12]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores12)).setText(vitorias[12]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores12)).setText(saldoGols[12]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores13)).setText(posicao[13]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores13)).setText(nome[13]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores13)).setText(pontos[13]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores13)).setText(jogos[13]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores13)).setText(vitorias[13]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores13)).setText(saldoGols[13]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores14)).setText(posicao[14]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores14)).setText(nome[14]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores14)).setText(pontos[14]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores14)).setText(jogos[14]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores14)).setText(vitorias[14]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores14)).setText(saldoGols[14]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores15)).setText(posicao[15]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores15)).setText(nome[15]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores15)).setText(pontos[15]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores15)).setText(jogos[15]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores15)).setText(vitorias[15]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores15)).setText(saldoGols[15]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores16)).setText(posicao[16]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores16)).setText(nome[16]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores16)).setText(pontos[16]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores16)).setText(jogos[16]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores16)).setText(vitorias[16]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores16)).setText(saldoGols[16]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores17)).setText(posicao[17]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores17)).setText(nome[17]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores17)).setText(pontos[17]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores17)).setText(jogos[17]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores17)).setText(vitorias[17]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores17)).setText(saldoGols[17]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores18)).setText(posicao[18]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores18)).setText(nome[18]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores18)).setText(pontos[18]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores18)).setText(jogos[18]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores18)).setText(vitorias[18]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores18)).setText(saldoGols[18]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores19)).setText(posicao[19]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores19)).setText(nome[19]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores19)).setText(pontos[19]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores19)).setText(jogos[19]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores19)).setText(vitorias[19]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores19)).setText(saldoGols[19]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores20)).setText(posicao[20]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores20)).setText(nome[20]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores20)).setText(pontos[20]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores20)).setText(jogos[20]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores20)).setText(vitorias[20]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores20)).setText(saldoGols[20]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores21)).setText(posicao[21]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores21)).setText(nome[21]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores21)).setText(pontos[21]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores21)).setText(jogos[21]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores21)).setText(vitorias[21]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores21)).setText(saldoGols[21]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores22)).setText(posicao[22]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores22)).setText(nome[22]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores22)).setText(pontos[22]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores22)).setText(jogos[22]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores22)).setText(vitorias[22]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores22)).setText(saldoGols[22]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores23)).setText(posicao[23]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores23)).setText(nome[23]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores23)).setText(pontos[23]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores23)).setText(jogos[23]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores23)).setText(vitorias[23]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores23)).setText(saldoGols[23]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores24)).setText(posicao[24]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores24)).setText(nome[24]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores24)).setText(pontos[24]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores24)).setText(jogos[24]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores24)).setText(vitorias[24]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores24)).setText(saldoGols[24]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores25)).setText(posicao[25]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores25)).setText(nome[25]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores25)).setText(pontos[25]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores25)).setText(jogos[25]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores25)).setText(vitorias[25]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores25)).setText(saldoGols[25]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores26)).setText(posicao[26]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores26)).setText(nome[26]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores26)).setText(pontos[26]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores26)).setText(jogos[26]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores26)).setText(vitorias[26]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores26)).setText(saldoGols[26]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores27)).setText(posicao[27]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores27)).setText(nome[27]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores27)).setText(pontos[27]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores27)).setText(jogos[27]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores27)).setText(vitorias[27]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores27)).setText(saldoGols[27]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores28)).setText(posicao[28]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores28)).setText(nome[28]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores28)).setText(pontos[28]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores28)).setText(jogos[28]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores28)).setText(vitorias[28]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores28)).setText(saldoGols[28]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores29)).setText(posicao[29]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores29)).setText(nome[29]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores29)).setText(pontos[29]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores29)).setText(jogos[29]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores29)).setText(vitorias[29]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores29)).setText(saldoGols[29]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores30)).setText(posicao[30]);
               ((TextView)getActivity().findViewById(R.id.timeLibertadores30)).setText(nome[30]);
               ((TextView)getActivity().findViewById(R.id.pontosLibertadores30)).setText(pontos[30]);
               ((TextView)getActivity().findViewById(R.id.jogosLibertadores30)).setText(jogos[30]);
               ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores30)).setText(vitorias[30]);
               ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores30)).setText(saldoGols[30]);
               ((TextView)getActivity().findViewById(R.id.posicaoLibertadores31)).setText(posicao[31]);
              ((TextView)getActivity().findViewById(R.id.timeLibertadores31)).setText(nome[31]);
              ((TextView)getActivity().findViewById(R.id.pontosLibertadores31)).setText(pontos[31]);
              ((TextView)getActivity().findViewById(R.id.jogosLibertadores31)).setText(jogos[31]);
              ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores31)).setText(vitorias[31]);
              ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores31)).setText(saldoGols[31]);
              ((TextView)getActivity().findViewById(R.id.posicaoLibertadores32)).setText(posicao[32]);
              ((TextView)getActivity().findViewById(R.id.timeLibertadores32)).setText(nome[32]);
              ((TextView)getActivity().findViewById(R.id.pontosLibertadores32)).setText(pontos[32]);
              ((TextView)getActivity().findViewById(R.id.jogosLibertadores32)).setText(jogos[32]);
              ((TextView)getActivity().findViewById(R.id.vitoriasLibertadores32)).setText(vitorias[32]);
              ((TextView)getActivity().findViewById(R.id.saldoGolsLibertadores32)).setText(saldoGols[32]);
            } else {
                // Reached when the body split into 32 or fewer pieces, or when any exception ended
                // doInBackground. The earlier null check guarantees a non-null context here.
                Toast.makeText(getActivity(),
                        "Falha ao carregar a classificação.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reads the whole response into one string before parsing, then splits it and extracts
         * fields, all inside one try. Any failure, from opening the connection to the last
         * substring, ends in the catch with carregouOk false. Both paths return null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Declared before the try so it can be assigned inside it; on the normal path it is
            // closed after the last line is read.
            BufferedReader in = null;

            try {
                // A fixed address with the competition in the query string. A malformed URL would
                // throw here and be handled by the catch below like any other failure.
                URL url = new URL("http://api.placar.example/Conteudo/DetalhaClassificacao?campeonato=libertadores");
                // openConnection does not contact the server. The request, a GET by default, is
                // sent when getInputStream is called, and an HTTP error status makes that call
                // throw an IOException, which leads to the toast.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Holds the entire body in memory, since the split below needs the whole text at
                // once.
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine drops line terminators, so each line gets the separator back. This
                // keeps text from adjacent lines apart, and a value spread over several lines
                // keeps the separator inside the extracted string.
                String newLine = System.getProperty("line.separator");
                // readLine returns null only at end of stream, so the loop ends when the server
                // finishes sending the body.
                while ((line = in.readLine()) != null) {
                    buffer.append(line + newLine);
                }
                // Stream and connection are released before parsing, so the string work below
                // holds no network resources.
                in.close();
                conn.disconnect();
                // Everything below works only on this string.
                String retorno = buffer.toString();

                // Each team block starts with <time>; index 0 holds the text before the first team
                String[] time = retorno.split("<time>");
                // All six arrays get one slot per split piece, so index i lines up with time[i].
                // They are reallocated on every run, replacing any arrays from an earlier view.
                // For example, a body with 32 team blocks splits into 33 pieces, giving arrays of
                // length 33 with indices 0 to 32.
                posicao = new String[time.length];
                nome = new String[time.length];
                pontos = new String[time.length];
                jogos = new String[time.length];
                vitorias = new String[time.length];
                saldoGols = new String[time.length];

                // onPostExecute reads blocks 1 to 32, so fewer is a failed load. carregouOk
                // becomes true only after every block has parsed.
                if(time != null && time.length > 32) {
                    // Starts at 1 because piece 0 is the text before the first <time>, which holds
                    // no team data.
                    for(int i=1;i<time.length;i++){
                        // Takes the text between the first opening tag and the first closing tag
                        // in this block. For the block <posicao>3</posicao>, the opening tag is
                        // found at 0 and 0 plus its length of 9 gives 9, the closing tag is at 10,
                        // and substring(9, 10) yields 3. If the closing tag is absent, indexOf
                        // returns -1, substring throws, and the catch treats the whole load as
                        // failed, even when earlier blocks parsed.
                        posicao[i] = time[i].substring(time[i].indexOf("<posicao>")+"<posicao>".length(), time[i].indexOf("</posicao>"));
                        // Every search starts again at the beginning of the block, so the six
                        // fields can appear in any order within it.
                        nome[i] = time[i].substring(time[i].indexOf("<nome>")+"<nome>".length(), time[i].indexOf("</nome>"));
                        // Values are kept as raw strings exactly as they appear between the tags;
                        // nothing here checks that they are numbers.
                        pontos[i] = time[i].substring(time[i].indexOf("<pontos>")+"<pontos>".length(), time[i].indexOf("</pontos>"));
                        // A tag found only in a later block is not reached, because each search
                        // covers only this block's piece of the split text.
                        jogos[i] = time[i].substring(time[i].indexOf("<jogos>")+"<jogos>".length(), time[i].indexOf("</jogos>"));
                        vitorias[i] = time[i].substring(time[i].indexOf("<vitorias>")+"<vitorias>".length(), time[i].indexOf("</vitorias>"));
                        saldoGols[i] = time[i].substring(time[i].indexOf("<saldoGols>")+"<saldoGols>".length(), time[i].indexOf("</saldoGols>"));
                    }
                    // Reached only when every block from 1 to the last has parsed without
                    // throwing; a single bad block anywhere leaves the flag false.
                    carregouOk=true;
                }

                // The return value is unused: onPostExecute reads the fields set above, not its
                // parameter.
                return null;
            } catch (Exception e) {
                // Covers network errors, HTTP error statuses and parse errors alike. Arrays that
                // were only partly filled before the exception are never displayed, because
                // onPostExecute writes the rows only when this flag is true.
                carregouOk=false;
                // Returning normally instead of rethrowing lets onPostExecute still run and
                // dismiss the dialog.
                return null;
            }
        }
    }
}
