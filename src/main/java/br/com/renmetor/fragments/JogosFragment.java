/*
 * Shows the chosen team's games in a list and lets the user post a guess (win, draw or loss) on
 * games that have no score yet. On creation it reads the team alias; without one it only shows a
 * toast, otherwise it wires the list's click handler and starts ListaJogosTask, which fetches and
 * parses the games off the main thread and then fills the list through JogoAdapter. Tapping an
 * open game stores its id in idJogo and opens a single-choice dialog that writes
 * resultadoEscolhido, and Salvar starts SalvaPalpiteTask, which posts those values with the alias,
 * e-mail and app version. Both tasks share one ProgressDialog.
 */
package br.com.renmetor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.adapters.JogoAdapter;
import br.com.renmetor.items.JogoItem;
import br.com.renmetor.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class JogosFragment extends Fragment {

	private String aliasTime;
	private List<JogoItem> listaJogos;
	private ProgressDialog progressDialog;
	private ListView listView;
	/**
	 * The two arrays are parallel: the label tapped at index which maps to the code at the same
	 * index, so picking "Empate" (index 1) stores "E".
	 */
	String[] labelsPalpites = { "Vit\u00f3ria" , "Empate", "Derrota" };
	String[] valorPalpites = { "V" , "E", "D" };
	/**
	 * Shared between the dialog handlers on the main thread and SalvaPalpiteTask, which reads them
	 * in doInBackground after the dialog has set them.
	 */
	String resultadoEscolhido = "";
	String idJogo = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	
		View view = inflater.inflate(R.layout.fragment_jogos, container, false);

		aliasTime = Util.getTime(getActivity());
		
		// With no team nothing is fetched, listaJogos and listView stay null and no click listener
		// is set, so the inflated view is shown empty.
		if (aliasTime == null || aliasTime.equals("")) {
			Toast.makeText(getActivity(), "Escolha um time para come\u00e7ar a usar o aplicativo", Toast.LENGTH_SHORT).show();
		} else {
			
			listaJogos = new ArrayList<JogoItem>();
			
			progressDialog = new ProgressDialog(getActivity());
			
			listView = view.findViewById(R.id.lstJogos);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
					
					// Only games without a final score accept a guess
					if (listaJogos.get(position).getPlacar() == null || listaJogos.get(position).getPlacar().isEmpty()) {

						idJogo = listaJogos.get(position).getId();

						// each game starts with no option chosen, so a guess is never carried over
						resultadoEscolhido = "";
						
						AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(true);
						builder.setTitle("Preencha o seu palpite:");

				        // Passing -1 preselects no item, so resultadoEscolhido keeps the empty
				        // value set above until the user taps an option.
				        builder.setSingleChoiceItems(labelsPalpites, -1, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	resultadoEscolhido = valorPalpites[which];
				            	
				            }
				        });
				        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				        
						builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (resultadoEscolhido == null || resultadoEscolhido.trim().length() > 0) {
							    	new SalvaPalpiteTask().execute();
							    } else {
									Toast.makeText(getActivity(), "Selecione pelo menos uma op\u00e7\u00e3o", Toast.LENGTH_SHORT).show();
							    }

							}
						});
						
						builder.setNegativeButton("Cancelar", null);
				        AlertDialog dialog = builder.create();
				        dialog.show();

			        }
					
				}
			});
			
			
			// The task appends to listaJogos, so it must start after the list is created here;
			// running it again without clearing the list would duplicate every game.
			new ListaJogosTask().execute();
			Util.initAds(view);
		}
		
		
		return view;
	}

	private class SalvaPalpiteTask extends AsyncTask<Void, Void, Void> {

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
			if (carregouOk) {
				Toast.makeText(getActivity(), "Palpite salvo com sucesso.", Toast.LENGTH_SHORT).show();
			} else {
				
				if (cadastrar) {
					Toast.makeText(getActivity(), "Para dar palpites voc\u00ea precisa se cadastrar.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), msgRetorno, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * Result fields written by doInBackground and read by onPostExecute; AsyncTask makes the
		 * background writes visible on the main thread.
		 */
		boolean carregouOk = false;
		boolean cadastrar = false;
		String msgRetorno;
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// The body is form-encoded key=value pairs joined by &, each value URL-encoded as
				// ISO-8859-1 so accented team names reach the server intact.
				StringBuffer requisicao = new StringBuffer("");
	            requisicao.append("time=").append(URLEncoder.encode(aliasTime, "ISO-8859-1"));
	            requisicao.append("&email=").append(URLEncoder.encode(Util.getEmail(getActivity()), "ISO-8859-1"));
	            requisicao.append("&resultado=").append(URLEncoder.encode(resultadoEscolhido, "ISO-8859-1"));
	            requisicao.append("&idJogo=").append(URLEncoder.encode(idJogo, "ISO-8859-1"));
	            requisicao.append("&versao=").append(URLEncoder.encode(Util.getVersion(getActivity()), "ISO-8859-1"));

	            URL url = new URL("https://api.palpites.example/Conteudo/SalvaPalpite");

	            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
	            conexao.setRequestMethod("POST");
	            conexao.setDoOutput(true);

	            //Envia a requisicao
	            BufferedWriter escritor = new BufferedWriter(new OutputStreamWriter(conexao.getOutputStream()));
	            escritor.write(requisicao.toString());
	            escritor.close();

	            //Recupera o retorno
	            BufferedReader leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream()));

	            StringBuffer respostaEmString = new StringBuffer("");
	            String linha;
	            // Reads the whole reply line by line, re-adding the platform line separator, so
	            // the text matches the reply apart from its line endings.
	            while ((linha = leitor.readLine()) != null)
	            {
	                respostaEmString.append(linha + System.getProperty("line.separator"));
	            }

	            leitor.close();
	            conexao.disconnect();
				
	            String resposta = respostaEmString.toString();	            
				// Takes the text between the first <resultado> and </resultado>; if either tag is
				// missing, indexOf gives -1, substring throws and the catch sets the generic
				// failure message. For example "<resultado>cadastro</resultado>" yields
				// "cadastro".
				String tagResposta = resposta.substring(resposta.indexOf("<resultado>") + "<resultado>".length(), resposta.indexOf("</resultado>"));
				
				if (tagResposta != null) {
					// "ok" means the guess was saved and "cadastro" means the user must register
					// first; any other text is kept and shown as the server's own message.
					if (tagResposta.equals("ok")) {
						carregouOk = true;
					} else {
						if (tagResposta.equals("cadastro")) {
							cadastrar = true;
						} else {
							msgRetorno = tagResposta;
						}
					}
				}
				
			} catch (Exception e) {
				// Network, encoding and parsing failures all land here; carregouOk and cadastrar
				// stay false, so onPostExecute shows this text.
				msgRetorno = "Falha ao salvar palpite.";
			}
			return null;
			
		}
		
	}
		
	
	private class ListaJogosTask extends AsyncTask<Void, Void, Void> {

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
			if (carregouOk) {
				// The adapter's font colour comes from Util.mapCoresFonte, looked up by the team
				// alias.
				JogoAdapter adapter = new JogoAdapter(getActivity(), listaJogos, Util.mapCoresFonte.get(aliasTime));
		    	   
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(getActivity(), "Falha ao carregar os jogos.", Toast.LENGTH_SHORT).show();
			}
		}
		
		boolean carregouOk = false;
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				URL url = new URL("https://api.palpites.example/Conteudo/ListaJogos?time=" + URLEncoder.encode(aliasTime, "ISO-8859-1"));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			    StringBuffer buffer = new StringBuffer("");
			    String line;
			    while ((line = reader.readLine()) != null) {
			        buffer.append(line + System.getProperty("line.separator"));
			    }
			    reader.close();
			    urlConnection.disconnect();
			 
			    String resposta = buffer.toString();
			    
			    // Splitting on <jogo> leaves whatever precedes the first tag at index 0, so the
			    // loop starts at 1; a reply with no games splits into a single element, giving an
			    // empty list that still counts as loaded.
			    String[] jogos = resposta.split("<jogo>");
			    
			    if (jogos != null && jogos.length > 0) {
			    	for (int i=1; i<jogos.length; i++) {
			    		
			    		// Each added offset is the length of the opening tag, e.g. 4 for "<id>"
			    		// and 11 for "<descricao>", so the substring starts right after it; a game
			    		// lacking any of the seven tags throws and fails the whole load.
			    		String id = jogos[i].substring(jogos[i].indexOf("<id>") + 4, jogos[i].indexOf("</id>"));
			    		String descricao = jogos[i].substring(jogos[i].indexOf("<descricao>") + 11, jogos[i].indexOf("</descricao>"));
			    		String data = jogos[i].substring(jogos[i].indexOf("<data>") + 6, jogos[i].indexOf("</data>"));
			    		String times = jogos[i].substring(jogos[i].indexOf("<times>") + 7, jogos[i].indexOf("</times>"));
			    		String escudos = jogos[i].substring(jogos[i].indexOf("<escudos>") + 9, jogos[i].indexOf("</escudos>"));
			    		String placar = jogos[i].substring(jogos[i].indexOf("<placar>") + 8, jogos[i].indexOf("</placar>"));
			    		String palpite = jogos[i].substring(jogos[i].indexOf("<palpite>") + 9, jogos[i].indexOf("</palpite>"));
			    		
			    		listaJogos.add(new JogoItem(id, descricao, data, times, escudos, placar, palpite));
			    	}
			    	carregouOk = true;
			    }
			    
			    
			} catch (Exception e) {
				// After a failure listaJogos may still hold the games parsed before the error, but
				// onPostExecute only shows a toast and never sets the adapter.
				carregouOk = false;
			}
			return null;
		}
		
		
		
	}
}
