/*
 * Loads a ranking from a web server for the stored team and fills a fifteen-row table with it.
 * onCreateView checks for a team alias, creates the progress dialog and starts RankingTask. That
 * call order matters, because onPreExecute shows the dialog as soon as the task is executed.
 * doInBackground POSTs the team, e-mail and app version, splits the reply on <usuario> and fills
 * four parallel arrays held in the fragment's fields. onPostExecute runs on the UI thread,
 * dismisses the dialog, then copies rows 1 to 15 into their TextViews or shows a failure toast.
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
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PalpitesFragment extends Fragment {
	
	/**
	 * Created in onCreateView, shown in onPreExecute and dismissed in onPostExecute; it is never
	 * created when no team is stored.
	 */
	private ProgressDialog progressDialog;
	
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        
		View view = layoutInflater.inflate(R.layout.fragment_palpites, container, false);
		
		aliasTime = Util.getTime(getActivity());
        
        // Without a team alias, no request is sent, no dialog is created and no ads are set up.
        if (aliasTime == null || aliasTime.equals("")){
        	Toast.makeText(getActivity(), "Escolha um time para começar a usar o aplicativo", Toast.LENGTH_SHORT).show();
		} else{
			
			// This must come before execute(), because execute() runs onPreExecute at once on this
			// thread, and onPreExecute uses the dialog.
			progressDialog = new ProgressDialog(getActivity());

			new RankingTask().execute();
	        
	        Util.initAds(view);
		}
		
        return view;
	}
	
	/**
	 * These are parallel arrays indexed by a user's order in the reply, starting at 1; index 0
	 * stays unset. They are written on the background thread and read in onPostExecute, after
	 * doInBackground has returned.
	 */
	String nome[];
	String posicao[];
	String pontos[];
	String jogos[];
	private String aliasTime;
	
	private class RankingTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Starts false and becomes true only when the whole read and parse finishes without an
		 * exception.
		 */
		boolean carregouOk;
		 
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Carregando, por favor aguarde.");
            progressDialog.show();
        }
 
        @Override
        protected void onPostExecute(Void result) {
        	
        	// Detached while loading: nothing to show, and a dialog whose activity was destroyed
        	// has lost its window.
        	if (getActivity() == null) {
        		return;
        	}
        	// The dialog is dismissed before the row check, so it closes even when the table's
        	// view is gone.
        	progressDialog.dismiss();
        	// The rows are looked up through the activity, which holds them only while this
        	// fragment's view is in it.
        	if (getActivity().findViewById(R.id.posicao1) == null) {
        		return;
        	}
        	
        	// Reads indices 1 to 15; rows past the users the response holds stay empty.
        	if (carregouOk){
        		((TextView) getActivity().findViewById(R.id.posicao1)).setText(posicao[1]);
    			((TextView) getActivity().findViewById(R.id.nome1)).setText(nome[1]);
    			((TextView) getActivity().findViewById(R.id.jogos1)).setText(jogos[1]);
    			((TextView) getActivity().findViewById(R.id.pontos1)).setText(pontos[1]);
    			((TextView) getActivity().findViewById(R.id.posicao2)).setText(posicao[2]);
    			((TextView) getActivity().findViewById(R.id.nome2)).setText(nome[2]);
    			((TextView) getActivity().findViewById(R.id.jogos2)).setText(jogos[2]);
    			((TextView) getActivity().findViewById(R.id.pontos2)).setText(pontos[2]);
    			((TextView) getActivity().findViewById(R.id.posicao3)).setText(posicao[3]);
    			((TextView) getActivity().findViewById(R.id.nome3)).setText(nome[3]);
    			((TextView) getActivity().findViewById(R.id.jogos3)).setText(jogos[3]);
    			((TextView) getActivity().findViewById(R.id.pontos3)).setText(pontos[3]);
    			((TextView) getActivity().findViewById(R.id.posicao4)).setText(posicao[4]);
    			((TextView) getActivity().findViewById(R.id.nome4)).setText(nome[4]);
    			((TextView) getActivity().findViewById(R.id.jogos4)).setText(jogos[4]);
    			((TextView) getActivity().findViewById(R.id.pontos4)).setText(pontos[4]);
    			((TextView) getActivity().findViewById(R.id.posicao5)).setText(posicao[5]);
    			((TextView) getActivity().findViewById(R.id.nome5)).setText(nome[5]);
    			((TextView) getActivity().findViewById(R.id.jogos5)).setText(jogos[5]);
    			((TextView) getActivity().findViewById(R.id.pontos5)).setText(pontos[5]);
    			((TextView) getActivity().findViewById(R.id.posicao6)).setText(posicao[6]);
    			((TextView) getActivity().findViewById(R.id.nome6)).setText(nome[6]);
    			((TextView) getActivity().findViewById(R.id.jogos6)).setText(jogos[6]);
    			((TextView) getActivity().findViewById(R.id.pontos6)).setText(pontos[6]);
    			((TextView) getActivity().findViewById(R.id.posicao7)).setText(posicao[7]);
    			((TextView) getActivity().findViewById(R.id.nome7)).setText(nome[7]);
    			((TextView) getActivity().findViewById(R.id.jogos7)).setText(jogos[7]);
    			((TextView) getActivity().findViewById(R.id.pontos7)).setText(pontos[7]);
    			((TextView) getActivity().findViewById(R.id.posicao8)).setText(posicao[8]);
    			((TextView) getActivity().findViewById(R.id.nome8)).setText(nome[8]);
    			((TextView) getActivity().findViewById(R.id.jogos8)).setText(jogos[8]);
    			((TextView) getActivity().findViewById(R.id.pontos8)).setText(pontos[8]);
    			((TextView) getActivity().findViewById(R.id.posicao9)).setText(posicao[9]);
    			((TextView) getActivity().findViewById(R.id.nome9)).setText(nome[9]);
    			((TextView) getActivity().findViewById(R.id.jogos9)).setText(jogos[9]);
    			((TextView) getActivity().findViewById(R.id.pontos9)).setText(pontos[9]);
    			((TextView) getActivity().findViewById(R.id.posicao10)).setText(posicao[10]);
    			((TextView) getActivity().findViewById(R.id.nome10)).setText(nome[10]);
    			((TextView) getActivity().findViewById(R.id.jogos10)).setText(jogos[10]);
    			((TextView) getActivity().findViewById(R.id.pontos10)).setText(pontos[10]);
    			((TextView) getActivity().findViewById(R.id.posicao11)).setText(posicao[11]);
    			((TextView) getActivity().findViewById(R.id.nome11)).setText(nome[11]);
    			((TextView) getActivity().findViewById(R.id.jogos11)).setText(jogos[11]);
    			((TextView) getActivity().findViewById(R.id.pontos11)).setText(pontos[11]);
    			((TextView) getActivity().findViewById(R.id.posicao12)).setText(posicao[12]);
    			((TextView) getActivity().findViewById(R.id.nome12)).setText(nome[12]);
    			((TextView) getActivity().findViewById(R.id.jogos12)).setText(jogos[12]);
    			((TextView) getActivity().findViewById(R.id.pontos12)).setText(pontos[12]);
    			((TextView) getActivity().findViewById(R.id.posicao13)).setText(posicao[13]);
    			((TextView) getActivity().findViewById(R.id.nome13)).setText(nome[13]);
    			((TextView) getActivity().findViewById(R.id.jogos13)).setText(jogos[13]);
    			((TextView) getActivity().findViewById(R.id.pontos13)).setText(pontos[13]);
    			((TextView) getActivity().findViewById(R.id.posicao14)).setText(posicao[14]);
    			((TextView) getActivity().findViewById(R.id.nome14)).setText(nome[14]);
    			((TextView) getActivity().findViewById(R.id.jogos14)).setText(jogos[14]);
    			((TextView) getActivity().findViewById(R.id.pontos14)).setText(pontos[14]);
    			((TextView) getActivity().findViewById(R.id.posicao15)).setText(posicao[15]);
    			((TextView) getActivity().findViewById(R.id.nome15)).setText(nome[15]);
    			((TextView) getActivity().findViewById(R.id.jogos15)).setText(jogos[15]);
    			((TextView) getActivity().findViewById(R.id.pontos15)).setText(pontos[15]);
        	} else {
    			// This path covers every exception from doInBackground, whether it came from the
    			// network or from parsing.
    			Toast.makeText(getActivity(), "Falha ao carregar o ranking.", Toast.LENGTH_SHORT).show();
    		}
        }
 
        @Override
        protected Void doInBackground(Void... params) {
        	// Any failure lands in the catch, including a user block that lacks a tag. For
        	// example, a missing </nome> makes indexOf return -1, and substring then throws.
        	try{
            	StringBuffer postData = new StringBuffer("");
            	// The body takes the form time=...&email=...&versao=..., with each value
            	// URL-encoded as ISO-8859-1. For example, a space becomes "+" and "ç" becomes
            	// "%E7".
            	postData.append("time").append("=").append(URLEncoder.encode(aliasTime, "ISO-8859-1"));
        		postData.append("&").append("email").append("=").append(URLEncoder.encode(Util.getEmail(getActivity()), "ISO-8859-1"));
        		postData.append("&").append("versao").append("=").append(URLEncoder.encode(Util.getVersion(getActivity()), "ISO-8859-1"));
    			
    			// Envia os dados via POST para o servidor web
                URL url = new URL("https://api.ranking.example/Conteudo/DetalhaRanking");
                HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestMethod("POST");
                // With setDoOutput(true), getOutputStream can send the form as the POST body.
                conexao.setDoOutput(true);
                
                // Envia a query
                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conexao.getOutputStream()));
                wr.write(postData.toString());
                // Closing the writer flushes the body, and that has to happen before the response
                // is read.
                wr.close();
                
                // Lê a resposta do servidor web
                BufferedReader reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()));
                StringBuffer resultado = new StringBuffer("");
                String linha = "";
                while ((linha = reader.readLine()) != null) {
    				// readLine drops line terminators, so the system separator is put back after
    				// each line; the tag parsing below does not depend on it.
    				resultado.append(linha + System.getProperty("line.separator"));
    			}
     
                reader.close();
     
     			conexao.disconnect();
     			
     			// For "<r><usuario>A<usuario>B", split gives ["<r>", "A", "B"]. The arrays get
     			// at least 16 places, for the fifteen rows, and only 1 and 2 are filled.
     			String[] usuarios = resultado.toString().split("<usuario>");
     			
     			// With 3 parts the arrays get 16 places; with 20 parts they get 20, but only
     			// indices 1 to 15 are ever shown.
     			posicao = new String[Math.max(usuarios.length, 16)];
     			nome = new String[Math.max(usuarios.length, 16)];
     			jogos = new String[Math.max(usuarios.length, 16)];
     			pontos = new String[Math.max(usuarios.length, 16)];
     			
     			// split always returns at least one element, so this branch runs for any response
     			// that was read. A response with no <usuario> still sets carregouOk, with empty rows.
     			if (usuarios != null && usuarios.length > 0){
     				// The loop starts at 1 because element 0 is the text before the first
     				// <usuario>.
     				for ( int i = 1 ; i < usuarios.length ; i++ ){
     					// Each field is the text between its opening and closing tag. In
     					// "<posicao>3</posicao>", the start is indexOf plus 9, the length of
     					// "<posicao>", so the result is "3".
     					posicao[i] = usuarios[i].substring(usuarios[i].indexOf("<posicao>") + "<posicao>".length(),
     							usuarios[i].indexOf("</posicao>"));
     					nome[i] = usuarios[i].substring(usuarios[i].indexOf("<nome>") + "<nome>".length(),
     							usuarios[i].indexOf("</nome>"));
     					jogos[i] = usuarios[i].substring(usuarios[i].indexOf("<jogos>") + "<jogos>".length(),
     							usuarios[i].indexOf("</jogos>"));
     					pontos[i] = usuarios[i].substring(usuarios[i].indexOf("<pontos>") + "<pontos>".length(),
     							usuarios[i].indexOf("</pontos>"));
     				}
     				// carregouOk is set only after every user block has parsed; an exception
     				// partway through the loop leaves it false.
     				carregouOk = true;
     			}
                
        	}
        	catch(Exception ex){
        		carregouOk = false;
        	}
        	// The result reaches onPostExecute through the fields, not through this return value.
        	return null;
        }
	}
}
