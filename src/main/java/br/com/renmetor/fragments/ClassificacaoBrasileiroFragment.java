/*
 * Downloads a league table when the fragment's view is created and fills twenty rows of the
 * fragment's layout with it. onCreateView creates a progress dialog and starts ClassificacaoTask.
 * The task shows the dialog, then fetches the response on a worker thread. It splits the response
 * into team blocks and pulls six tagged fields from each block into parallel arrays held on the
 * fragment. Back on the UI thread it either copies blocks 1 to 20 into the numbered TextViews or
 * shows a failure Toast. The arrays and the progress dialog are the only state shared between the
 * fragment and the task, and the task's callbacks run in a fixed order: show, fetch and parse,
 * then display.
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

public class ClassificacaoBrasileiroFragment extends Fragment {

	/**
	 * Parallel arrays indexed by block number, so the same index across all six gives one team's
	 * row. Index 0 is never filled, because split part 0 is the text before the first team. They
	 * stay null until the first doInBackground, and each run replaces them with new arrays sized
	 * to that response.
	 */
	String [] posicao,nome,pontos,jogos,vitorias,saldoGols;
	/**
	 * Created in onCreateView, shown by onPreExecute and dismissed by onPostExecute; it is
	 * replaced each time the view is recreated.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container itself.
		View view = inflater.inflate(R.layout.fragment_classificacao_brasileiro, container, false);
		
		// Must be assigned before execute(), since execute runs onPreExecute on this thread before
		// it returns and that method calls show() on this field.
		progressDialog = new ProgressDialog(getActivity());
		// A fresh task is started each time the view is created, so recreating the view downloads
		// the table again.
		new ClassificacaoTask().execute();
		
		Util.initAds(view);
		
		return view;
	}
	
    /**
     * Non-static inner class, so it reads and writes the fragment's arrays and calls getActivity()
     * directly. Its Void result carries nothing; the data travels through the fragment's fields
     * instead.
     */
    private class ClassificacaoTask extends AsyncTask<Void, Void, Void>
    {
            /**
             * Starts as false and is set to true only after every block has been parsed, so any
             * early return or exception leaves a failed load.
             */
            boolean carregouOk;
    	
            @Override
            protected void onPreExecute()
            {
            	// onPreExecute runs on the UI thread before doInBackground, so the dialog is up
            	// for the whole download.
            	progressDialog.setMessage("Carregando, por favor aguarde.");
            	progressDialog.show();
            }

            @Override
            protected void onPostExecute(Void result)
            {
            	// The fragment can be detached while the request is running. The views and the
            	// Toast both need the activity, so nothing is shown in that case; nor is the
            	// dialog dismissed, as its window may have gone with a destroyed activity.
            	if(getActivity() == null){
            		return;
            	}
            	// Dismissed before the row check below, so the dialog still goes away when the
            	// rows are no longer in the activity.
            	progressDialog.dismiss();
            	// Its view may have left the activity meanwhile, with the rows below.
            	if(getActivity().findViewById(R.id.posicaoBrasileiro1) == null){
            		return;
            	}
            	
            	// Row n of the layout takes block n from the arrays, for n from 1 to 20. A true
            	// carregouOk means the response split into at least 21 parts, so every index used
            	// here exists and was filled by the loop. Rows are looked up through the activity
            	// rather than through the fragment's own view.
            	if(carregouOk){
            		((TextView)getActivity().findViewById(R.id.posicaoBrasileiro1)).setText(posicao[1]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro1)).setText(nome[1]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro1)).setText(pontos[1]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro1)).setText(jogos[1]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro1)).setText(vitorias[1]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro1)).setText(saldoGols[1]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro2)).setText(posicao[2]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro2)).setText(nome[2]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro2)).setText(pontos[2]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro2)).setText(jogos[2]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro2)).setText(vitorias[2]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro2)).setText(saldoGols[2]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro3)).setText(posicao[3]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro3)).setText(nome[3]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro3)).setText(pontos[3]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro3)).setText(jogos[3]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro3)).setText(vitorias[3]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro3)).setText(saldoGols[3]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro4)).setText(posicao[4]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro4)).setText(nome[4]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro4)).setText(pontos[4]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro4)).setText(jogos[4]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro4)).setText(vitorias[4]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro4)).setText(saldoGols[4]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro5)).setText(posicao[5]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro5)).setText(nome[5]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro5)).setText(pontos[5]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro5)).setText(jogos[5]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro5)).setText(vitorias[5]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro5)).setText(saldoGols[5]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro6)).setText(posicao[6]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro6)).setText(nome[6]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro6)).setText(pontos[6]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro6)).setText(jogos[6]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro6)).setText(vitorias[6]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro6)).setText(saldoGols[6]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro7)).setText(posicao[7]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro7)).setText(nome[7]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro7)).setText(pontos[7]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro7)).setText(jogos[7]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro7)).setText(vitorias[7]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro7)).setText(saldoGols[7]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro8)).setText(posicao[8]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro8)).setText(nome[8]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro8)).setText(pontos[8]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro8)).setText(jogos[8]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro8)).setText(vitorias[8]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro8)).setText(saldoGols[8]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro9)).setText(posicao[9]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro9)).setText(nome[9]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro9)).setText(pontos[9]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro9)).setText(jogos[9]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro9)).setText(vitorias[9]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro9)).setText(saldoGols[9]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro10)).setText(posicao[10]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro10)).setText(nome[10]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro10)).setText(pontos[10]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro10)).setText(jogos[10]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro10)).setText(vitorias[10]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro10)).setText(saldoGols[10]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro11)).setText(posicao[11]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro11)).setText(nome[11]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro11)).setText(pontos[11]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro11)).setText(jogos[11]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro11)).setText(vitorias[11]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro11)).setText(saldoGols[11]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro12)).setText(posicao[12]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro12)).setText(nome[12]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro12)).setText(pontos[12]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro12)).setText(jogos[12]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro12)).setText(vitorias[12]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro12)).setText(saldoGols[12]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro13)).setText(posicao[13]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro13)).setText(nome[13]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro13)).setText(pontos[13]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro13)).setText(jogos[13]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro13)).setText(vitorias[13]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro13)).setText(saldoGols[13]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro14)).setText(posicao[14]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro14)).setText(nome[14]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro14)).setText(pontos[14]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro14)).setText(jogos[14]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro14)).setText(vitorias[14]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro14)).setText(saldoGols[14]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro15)).setText(posicao[15]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro15)).setText(nome[15]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro15)).setText(pontos[15]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro15)).setText(jogos[15]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro15)).setText(vitorias[15]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro15)).setText(saldoGols[15]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro16)).setText(posicao[16]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro16)).setText(nome[16]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro16)).setText(pontos[16]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro16)).setText(jogos[16]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro16)).setText(vitorias[16]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro16)).setText(saldoGols[16]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro17)).setText(posicao[17]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro17)).setText(nome[17]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro17)).setText(pontos[17]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro17)).setText(jogos[17]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro17)).setText(vitorias[17]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro17)).setText(saldoGols[17]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro18)).setText(posicao[18]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro18)).setText(nome[18]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro18)).setText(pontos[18]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro18)).setText(jogos[18]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro18)).setText(vitorias[18]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro18)).setText(saldoGols[18]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro19)).setText(posicao[19]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro19)).setText(nome[19]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro19)).setText(pontos[19]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro19)).setText(jogos[19]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro19)).setText(vitorias[19]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro19)).setText(saldoGols[19]);
                    
                    ((TextView)getActivity().findViewById(R.id.posicaoBrasileiro20)).setText(posicao[20]);
                    ((TextView)getActivity().findViewById(R.id.timeBrasileiro20)).setText(nome[20]);
                    ((TextView)getActivity().findViewById(R.id.pontosBrasileiro20)).setText(pontos[20]);
                    ((TextView)getActivity().findViewById(R.id.jogosBrasileiro20)).setText(jogos[20]);
                    ((TextView)getActivity().findViewById(R.id.vitoriasBrasileiro20)).setText(vitorias[20]);
                    ((TextView)getActivity().findViewById(R.id.saldoGolsBrasileiro20)).setText(saldoGols[20]);
            	}else{
            		// Reached for every failure recorded in doInBackground: a network or HTTP
            		// error, a response with 20 or fewer team blocks, or a block whose tags could
            		// not be cut out.
            		Toast.makeText(getActivity(), "Falha ao carregar a classificação.", Toast.LENGTH_SHORT).show();
            	}
            }

            /**
             * Runs on a worker thread and touches no views. It writes the arrays and carregouOk,
             * which AsyncTask makes visible to onPostExecute on the UI thread.
             */
            @Override
            protected Void doInBackground(Void... params)
            {
                     try
                     {
                          // A plain GET, the default method for HttpURLConnection; a malformed URL
                          // would throw here and be caught below.
                          URL url = new URL("http://api.placar.example/Conteudo/DetalhaClassificacao?campeonato=brasileiro");
                          HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                          // An HTTP error status makes getInputStream throw, so error pages are
                          // never parsed. With no charset given, the reader decodes with the
                          // platform default charset.
                          BufferedReader reader = new BufferedReader(new          InputStreamReader(conn.getInputStream()));
                          StringBuffer buffer = new StringBuffer("");
                          String line = "";
                              
                          // readLine strips line terminators, so each line is rejoined with the
                          // platform separator. The tag search below never spans a line break, so
                          // the exact separator does not affect parsing.
                          while ((line = reader.readLine()) != null)
                              buffer.append(line + System.getProperty("line.separator"));

                          reader.close();
                          conn.disconnect();
                              
                          // The whole response is held in memory as one string before splitting.
                          String allTimes = buffer.toString();
                              
                          // each team block starts with <time>; index 0 holds what precedes the first team
                          String [] times = allTimes.split("<time>");
                              
                          // All six arrays share the length of the split result. For example, a
                          // response with 20 teams splits into 21 parts, giving arrays of length
                          // 21 with indices 1 to 20 filled. They are assigned before the length
                          // check, so even a short response replaces any earlier data.
                          posicao = new String[times.length];
                          nome    = new String[times.length];
                          pontos  = new String[times.length];
                          jogos   = new String[times.length];
                          vitorias= new String[times.length];
                          saldoGols=new String[times.length];
                          
                          // onPostExecute reads blocks 1 to 20, so fewer is a failed load
                          if(times == null || times.length <= 20) return null;
                          // Starts at 1 to skip the preamble part. Blocks beyond 20 are parsed
                          // too, although onPostExecute shows only the first twenty.
                          for(int i=1 ; i < times.length; i++){
                        	  // The added offset is the length of the opening tag, so the
                        	  // substring starts just after it and ends just before the first
                        	  // closing tag. For example, with the block text
                        	  // "<posicao>3</posicao>", the opening tag is at 0, the start is
                        	  // 0+9=9, and the closing tag is at 10, giving "3". If the closing
                        	  // tag is missing, indexOf returns -1 and substring throws, which the
                        	  // catch turns into a failed load.
                        	  posicao[i] = times[i].substring(times[i].indexOf("<posicao>")+9,   times[i].indexOf("</posicao>"));
                        	  // Same cut as the line above, with offset 6 being the length of
                        	  // "<nome>".
                        	  nome[i]   = times[i].substring(times[i].indexOf("<nome>")+6,   times[i].indexOf("</nome>"));
                        	  // Offset 8 is the length of "<pontos>"; the value stays a string and
                        	  // is never parsed as a number.
                        	  pontos[i]  = times[i].substring(times[i].indexOf("<pontos>")+8,   times[i].indexOf("</pontos>"));
                        	  // Offset 7 is the length of "<jogos>".
                        	  jogos[i]   = times[i].substring(times[i].indexOf("<jogos>")+7,   times[i].indexOf("</jogos>"));
                        	  // Offset 10 is the length of "<vitorias>".
                        	  vitorias[i]= times[i].substring(times[i].indexOf("<vitorias>")+10,   times[i].indexOf("</vitorias>"));
                        	  // Offset 11 is the length of "<saldoGols>"; the value is kept as
                        	  // text, so any sign in it is shown exactly as received.
                        	  saldoGols[i]= times[i].substring(times[i].indexOf("<saldoGols>")+11,   times[i].indexOf("</saldoGols>"));
                          }
                          
                          // Reached only once every block has yielded all six fields, so a partly
                          // parsed table is never displayed.
                          carregouOk = true;
                     } 
                     catch (Exception e)
                     {
                    	 // Catches every exception in the block above, including I/O errors,
                    	 // substring bounds errors and a malformed URL, so a failed download never
                    	 // crashes the app.
                    	 carregouOk = false;
                     }
                     // The Void result is always null; onPostExecute decides what to show from
                     // carregouOk and the fragment's arrays.
                     return null;
            }
    	}
}
