/*
 * Shows a team's comment wall fetched from a web service and lets the user post a comment or mark
 * a comment as agree or disagree. The fragment wires the buttons, list taps and dialogs, and three
 * AsyncTask classes do the HTTP work. Each task shows the shared progress dialog, talks to the
 * server in the background, and reports back with a toast. The dialogs store the comment text,
 * chosen comment id and chosen rating in fragment fields before a task starts, and that task reads
 * them in the background. The shown list may end with a row that loads older comments, paged by
 * the id of the last comment held.
 */
package br.com.renmetor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.adapters.ComentarioAdapter;
import br.com.renmetor.items.ComentarioItem;
import br.com.renmetor.utils.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MuralFragment extends Fragment {
	
	/**
	 * Team key read from Util.getTime. It is sent with every request and also selects the font
	 * colours for the adapter.
	 */
	private String aliasTime;	
	private ProgressDialog progressDialog;
	private ListView listView;
	private Activity activity;
	/**
	 * Backs the adapter and is changed only on the main thread. When fewer than 1000 rows are
	 * held, its last row may be the "load older comments" entry rather than a real comment.
	 */
	List<ComentarioItem> listaComentarios;
	private ComentarioAdapter comentarioAdapter;
	
	/**
	 * Set by the dialogs just before EscreverTask or CurtirTask starts, and read by that task in
	 * doInBackground.
	 */
	String comentario;
	boolean carregandoComentariosAntigos;
	String idComentario;
	/**
	 * Parallel arrays: the label at index i is sent as the value at the same index, so "Discordar"
	 * (index 1) sends "D".
	 */
	String[] labelsAvaliar = { "Concordar", "Discordar" };
	String[] valorAvaliar = { "C", "D" };
	String avaliacaoEscolhida = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mural, container, false);
		
		this.aliasTime = Util.getTime(getActivity());
		
		// With no team chosen, only the toast is shown. No listeners, list or dialog are set up
		// and nothing loads, so listaComentarios and progressDialog stay null.
		if (this.aliasTime == null || this.aliasTime.equals("")) {
			Toast.makeText(getActivity(), "Escolha um time para começar a usar o aplicativo", Toast.LENGTH_SHORT).show();
		} else {
			// Kept so the tasks can show toasts and read the e-mail without calling getActivity().
			activity = getActivity();
			
			FloatingActionButton btWrite = rootView.findViewById(R.id.btnWrite);
			btWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
		
					LayoutInflater li = LayoutInflater.from(getActivity());
					View promptsView = li.inflate(R.layout.popup_comentario, null);
		
					final EditText txtPopupComentario = promptsView.findViewById(R.id.txtPopupComentario);
		
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setView(promptsView);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					alertDialogBuilder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Stored in the field because EscreverTask reads it later. Text made
							// only of spaces counts as empty and is rejected with a toast.
							comentario = txtPopupComentario.getText().toString();
		
							if (comentario == null || comentario.trim().length() <= 0) {
								Toast.makeText(activity, "Por favor, preencha o comentário", Toast.LENGTH_SHORT).show();
							} else {
								new EscreverTask().execute();
							}
						}
					});
		
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();						
				}
			});
			
			FloatingActionButton btRefresh = rootView.findViewById(R.id.btnRefresh);
			btRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clearing first means the new task's copy is empty, so no paginacao is sent.
					// With the flag reset, onPostExecute builds a fresh adapter instead of
					// appending.
					listaComentarios.clear();
					if (comentarioAdapter != null) comentarioAdapter.notifyDataSetChanged();
					carregandoComentariosAntigos = false;

					new CarregarTask().execute();
				}
			});

			this.listaComentarios = new ArrayList<ComentarioItem>();

			this.progressDialog = new ProgressDialog(getActivity());

			listView = rootView.findViewById(R.id.lstComentarios);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap on the last row counts as "load older" while fewer than 1000 rows are
					// held. Example: 20 comments plus the entry make 21 rows, and tapping position
					// 20 loads more.
					if (position == listaComentarios.size() - 1 && listaComentarios.size() < 1000) {
						carregandoComentariosAntigos = true;

						// The entry must be removed before the task is built, because the task
						// copies the list when constructed. The copy's last item is then the
						// oldest real comment, and its id becomes the paginacao value.
						listaComentarios.remove(listaComentarios.size() - 1);
						comentarioAdapter.notifyDataSetChanged();

						new CarregarTask().execute();
					} else {
						// Any other row opens the rating dialog. The choice is reset so a pick
						// from an earlier dialog is not sent again.
						idComentario = listaComentarios.get(position).getId();

						avaliacaoEscolhida = "";

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setTitle("Preencha a sua opinião:");
						alertDialogBuilder.setSingleChoiceItems(labelsAvaliar, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped label's index, mapped through valorAvaliar
								// to the code sent to the server.
								avaliacaoEscolhida = valorAvaliar[which];
							}
						});
						alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						alertDialogBuilder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (avaliacaoEscolhida != null && avaliacaoEscolhida.trim().length() <= 0) {
									Toast.makeText(getActivity(), "Selecione pelo menos um opção", Toast.LENGTH_SHORT).show();
								} else {
									new CurtirTask().execute();
								}
							}
						});
						alertDialogBuilder.setNegativeButton("Cancelar", null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
			});

			// First load: the list is empty and the flag is false, so the whole first page is
			// fetched and a new adapter is attached.
			new CarregarTask().execute();
			
			Util.initAds(rootView);			
		}

		return rootView;
	}

	/**
	 * Loads one page of comments into a private copy. onPostExecute swaps the copy into the shown
	 * list only if the load succeeded.
	 */
	private class CarregarTask extends AsyncTask<Void, Void, Void> {
		boolean carregouOk;
		// a copy made on the main thread, where alone the shown list changes: filled off it and
		// shown in onPostExecute
		List<ComentarioItem> lista = new ArrayList<ComentarioItem>(listaComentarios);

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
			try {
				progressDialog.dismiss();

				// The copy already holds the earlier rows plus the new page, so the shown list is
				// replaced as a whole. When older comments were being loaded, the existing adapter
				// is told about the change; otherwise a new adapter with the team's colours is
				// attached.
				if (carregouOk) {
					listaComentarios.clear();
					listaComentarios.addAll(lista);
					if (carregandoComentariosAntigos) {
						comentarioAdapter.notifyDataSetChanged();

						carregandoComentariosAntigos = true;
					} else {
						comentarioAdapter = new ComentarioAdapter(getActivity(), listaComentarios, Util.mapCoresFonte.get(aliasTime));
						listView.setAdapter(comentarioAdapter);
					}
				} else {
					// the entry that loads older comments comes back, so the load can be tried again
					if (carregandoComentariosAntigos) {
						listaComentarios.add(new ComentarioItem("", "", "", "Carregar comentários antigos", "", "", ""));
						comentarioAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getActivity(), "Falha ao carregar os comentários.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Falha ao exibir os comentários.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL servico;
				HttpURLConnection conexao;
				BufferedReader reader;
				StringBuffer resposta;
				String linha;

				StringBuffer parametros = new StringBuffer();

				// The last item in the copy is the oldest comment already shown, so the server is
				// asked for the comments after it.
				if (!lista.isEmpty()) {
					parametros.append("&paginacao=");
					parametros.append(lista.get(lista.size() - 1).getId());
				}

				servico = new URL("http://api.mural.example/Conteudo/ListaComentarios?time=" + aliasTime + parametros.toString());
				
				conexao = (HttpURLConnection) servico.openConnection();
				
				reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()));

				resposta = new StringBuffer("");

				while ((linha = reader.readLine()) != null) {
					// Lines are joined back with the line separator, so tags that span line breaks
					// are still found.
					resposta.append(linha + System.getProperty("line.separator"));
				}

				reader.close();
				conexao.disconnect();

				String resultado = resposta.toString();
				
				// Splitting on the opening tag gives one piece per comment. Piece 0 is whatever
				// comes before the first tag, which is why the loop starts at 1.
				String[] comentarios = resultado.split("<comentario>");

				if (comentarios != null && comentarios.length > 0) {
					for (int i = 1; i < comentarios.length; i++) {
						// Each offset is the length of the opening tag. For "<id>42</id>", indexOf
						// gives 0, plus 4 gives 4, and "</id>" is at 6, so id is "42". A missing
						// tag makes indexOf return -1, the substring throws, and the whole load is
						// reported as failed.
						String id = comentarios[i].substring(comentarios[i].indexOf("<id>") + 4, comentarios[i].indexOf("</id>"));
						String idFacebook = comentarios[i].substring(comentarios[i].indexOf("<idFacebook>") + 12, comentarios[i].indexOf("</idFacebook>"));
						String autor = comentarios[i].substring(comentarios[i].indexOf("<autor>") + 7, comentarios[i].indexOf("</autor>"));
						String texto = comentarios[i].substring(comentarios[i].indexOf("<texto>") + 7, comentarios[i].indexOf("</texto>"));
						String data = comentarios[i].substring(comentarios[i].indexOf("<data>") + 6, comentarios[i].indexOf("</data>"));
						String likes = comentarios[i].substring(comentarios[i].indexOf("<likes>") + 7, comentarios[i].indexOf("</likes>"));						
						String dislikes = comentarios[i].substring(comentarios[i].indexOf("<dislikes>") + 10, comentarios[i].indexOf("</dislikes>"));

						lista.add(new ComentarioItem(id, idFacebook, autor, texto, data, likes, dislikes));
					}
					
					// The entry that loads older comments is appended only while fewer than 1000
					// rows are held. Its text is shown as an ordinary row.
					if (!lista.isEmpty() && lista.size() < 1000) {
						lista.add(new ComentarioItem("", "", "", "Carregar comentários antigos", "", "", ""));
					}

					carregouOk = true;
				}
			} catch (Exception e) {
				carregouOk = false;
			}

			return null;
		}
	}

	/**
	 * Posts the text in comentario and sorts the server's answer into success, registration
	 * needed, or a message to show.
	 */
	private class EscreverTask extends AsyncTask<Void, Void, Void> {
		boolean carregouOk;
		boolean cadastrar;
		String msgRetorno;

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
				Toast.makeText(activity, "Comentário salvo com sucesso.", Toast.LENGTH_SHORT).show();
			} else {
				if (cadastrar) {
					Toast.makeText(activity, "Para enviar comentários, você precisa se cadastrar.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, msgRetorno, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The request is a POST with a form body: every value is URL-encoded as ISO-8859-1
				// and the pairs are joined with &.
				URL servico = new URL("https://api.mural.example/Conteudo/PublicaComentario");
				
				HttpURLConnection conexao = (HttpURLConnection) servico.openConnection();
				conexao.setRequestMethod("POST");
				conexao.setDoOutput(true);
				
				StringBuffer parametros = new StringBuffer("").append("time=").append(URLEncoder.encode(aliasTime, "ISO-8859-1")).append("&email=").append(URLEncoder.encode(Util.getEmail(getActivity()), "ISO-8859-1")).append("&texto=").append(URLEncoder.encode(comentario, "ISO-8859-1")).append( "&versao=").append(URLEncoder.encode(Util.getVersion(getActivity()), "ISO-8859-1"));				

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conexao.getOutputStream()));
				writer.write(parametros.toString());
				writer.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()));

				StringBuffer resposta = new StringBuffer("");

				String linha;
				while ((linha = reader.readLine()) != null) {
					resposta.append(linha + System.getProperty("line.separator"));
				}

				reader.close();

				conexao.disconnect();

				String resultado = resposta.toString();
				
				// The answer is the text between the result tags; "<resultado>" is 11 characters
				// long. If the tags are absent, substring throws and the catch sets the generic
				// failure message.
				resultado = resultado.substring(resultado.indexOf("<resultado>") + 11, resultado.indexOf("</resultado>"));
				
				if (resultado != null) {
					// "ok" means saved and "cadastro" means the user must register; any other text
					// is shown to the user as is.
					if (resultado.equals("ok")) {
						this.carregouOk = true;
					} else if (resultado.equals("cadastro")) {
						this.cadastrar = true;
					} else {
						this.msgRetorno = resultado;
					}
				}
			} catch (Exception e) {
				this.carregouOk = false;
				this.msgRetorno = "Falha ao enviar o comentário.";
			}

			return null;
		}
	}

	/**
	 * Sends the chosen rating for the comment in idComentario, using the same request and answer
	 * format as EscreverTask.
	 */
	private class CurtirTask extends AsyncTask<Void, Void, Void> {
		boolean carregouOk;
		boolean cadastrar;
		String msgRetorno;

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
				Toast.makeText(activity, "Opinião salva com sucesso.", Toast.LENGTH_SHORT).show();
			} else {
				if (cadastrar) {
					Toast.makeText(activity, "Para dar sua opinião você precisa se cadastrar.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, msgRetorno, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL servico = new URL("https://api.mural.example/Conteudo/AvaliaComentario");
				
				HttpURLConnection conexao = (HttpURLConnection) servico.openConnection();
				conexao.setRequestMethod("POST");
				conexao.setDoOutput(true);
				
				// idComentario and avaliacaoEscolhida are set by the rating dialog before this
				// task starts.
				StringBuffer parametros = new StringBuffer("").append("time=").append(URLEncoder.encode(aliasTime, "ISO-8859-1")).append("&email=").append(URLEncoder.encode( Util.getEmail(activity), "ISO-8859-1")).append("&idComentario=").append(URLEncoder.encode(idComentario, "ISO-8859-1")).append("&avaliacao=").append(URLEncoder.encode(avaliacaoEscolhida, "ISO-8859-1"));				

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conexao.getOutputStream()));
				writer.write(parametros.toString());
				writer.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()));

				StringBuffer resposta = new StringBuffer("");

				String linha;
				while ((linha = reader.readLine()) != null) {
					resposta.append(linha + System.getProperty("line.separator"));
				}

				reader.close();

				conexao.disconnect();

				String resultado = resposta.toString();
				
				resultado = resultado.substring(resultado.indexOf("<resultado>") + 11, resultado.indexOf("</resultado>"));
				
				if (resultado != null) {
					if (resultado.equals("ok")) {
						this.carregouOk = true;
					} else if (resultado.equals("cadastro")) {
						this.cadastrar = true;
					} else {
						this.msgRetorno = resultado;
					}
				}
			} catch (Exception e) {
				// carregouOk stays false, so onPostExecute shows this message.
				this.msgRetorno = "Falha ao salvar opinião.";
			}

			return null;
		}
	}
}
