/*
 * Downloads the qualifiers standings, cuts the response text into one piece per team and fills a
 * fixed table of ten rows in the layout. onCreateView inflates the layout, creates the progress
 * dialog and starts ClassificacaoTask. The task shows the dialog, then fetches and parses on a
 * background thread into six parallel arrays that the fragment holds. Back on the main thread it
 * dismisses the dialog and copies entries 1 to 10 into the TextViews, or shows a toast when
 * loading failed.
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

public class ClassificacaoEliminatoriasFragment extends Fragment {

	/**
	 * Parallel arrays: index i across all six holds one team, taken from piece i of the split
	 * response. Index 0 stays null. They are written in doInBackground and read only in
	 * onPostExecute, after the background work has finished.
	 */
	String [] posicao, nome, pontos, jogos, vitorias, saldoGols;

	/**
	 * Created in onCreateView before the task starts, because onPreExecute shows it and
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classificacao_eliminatorias, container, false);
		progressDialog = new ProgressDialog(getActivity());
		// A new fetch runs every time the view is created. This includes each time the pager
		// rebuilds this page.
		new ClassificacaoTask().execute();
		Util.initAds(view);
		return view;
	}

	/**
	 * The result goes through the fragment's arrays and carregouOk rather than the task's return
	 * value, so doInBackground returns null.
	 */
	private class ClassificacaoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * False unless parsing reaches the end of the loop. It starts false, and any exception
		 * during the fetch or parse also leaves it false.
		 */
		boolean carregouOk;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is visible for the
			// whole download.
			progressDialog.setMessage("Carregando, por favor aguarde.");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// With no request method set, the connection performs a plain GET. A connection or
				// HTTP error surfaces as an exception and is caught below.
				HttpURLConnection connection = (HttpURLConnection) new URL("http://api.placar.example/Conteudo/DetalhaClassificacao?campeonato=eliminatorias").openConnection();
				// InputStreamReader without a charset decodes with the platform default charset.
				BufferedReader buffR = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				// readLine strips line terminators, so each line gets a separator added back. The
				// whole body ends up in one string.
				StringBuffer buffStr = new StringBuffer("");
				String line = "";
				while ((line = buffR.readLine()) != null) {
					buffStr.append(line + System.getProperty("line.separator"));
				}

				// The reader and the connection are closed only on success. On an exception,
				// control jumps straight to the catch.
				buffR.close();
				connection.disconnect(); 

				//No resultado, o primeiro item é com index 1 na array "times"
				String[] times = buffStr.toString().split("<time>");

				// Sized to times.length so array index i matches piece i. For example,
				// "<lista><time>A</time><time>B</time>" splits into 3 pieces, and the arrays get
				// length 3 with data at 1 and 2.
				posicao = new String[times.length];
				nome = new String[times.length];
				pontos = new String[times.length];
				jogos = new String[times.length];
				vitorias = new String[times.length];
				saldoGols = new String[times.length];

				// onPostExecute reads entries 1 to 10, so a response with fewer teams is a failed
				// load.
				if (times != null && times.length > 10) {
					// Starts at 1 because piece 0 is the text before the first "<time>" tag. Every
					// team present is parsed, even beyond ten.
					for (int i = 1 ; i < times.length ; i++) {
						// The added constant is the length of the opening tag, so the substring
						// starts just after it. For "<posicao>3</posicao>", the start is 0 + 9 = 9
						// and the end is 10, which gives "3". A missing tag makes indexOf return
						// -1, and substring then throws, which lands in the catch.
						posicao[i] = times[i].substring(times[i].indexOf("<posicao>") + 9, times[i].indexOf("</posicao>"));
						// Same pattern as above: 6 is the length of "<nome>". The lines below use
						// 8, 7, 10 and 11, matching their tags.
						nome[i] = times[i].substring(times[i].indexOf("<nome>") + 6, times[i].indexOf("</nome>"));
						pontos[i] = times[i].substring(times[i].indexOf("<pontos>") + 8, times[i].indexOf("</pontos>"));
						jogos[i] = times[i].substring(times[i].indexOf("<jogos>") + 7, times[i].indexOf("</jogos>"));
						vitorias[i] = times[i].substring(times[i].indexOf("<vitorias>") + 10, times[i].indexOf("</vitorias>"));
						saldoGols[i] = times[i].substring(times[i].indexOf("<saldoGols>") + 11, times[i].indexOf("</saldoGols>"));
					}

					// Reached only after every team piece parsed without an exception.
					carregouOk = true;
				}
			} catch (Exception e) {
				// The arrays may hold a partly filled result here, but onPostExecute only reads
				// them when this flag is true.
				carregouOk = false;
			}
			// AsyncTask<Void, Void, Void> still requires a return value, so it is null.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Checked before the dismiss: a dialog whose activity was destroyed has lost its window.
			if (getActivity() == null) return; //Para evitar erro caso o usuário já tenha saído da pagina sem esperar o carregamento
			// Dismissed before the view check below, so the dialog closes even when the table is
			// no longer on screen.
			progressDialog.dismiss();
			// The views below are looked up through the activity, which holds them only while this
			// fragment's view is in it.
			if (getActivity().findViewById(R.id.posicaoEliminatorias1) == null) return;
			// carregouOk is set only with at least ten parsed teams, for indices 1 to 10. Teams
			// past the tenth are not shown.
			if (carregouOk) {
				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias1)).setText(posicao[1]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias1)).setText(nome[1]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias1)).setText(pontos[1]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias1)).setText(jogos[1]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias1)).setText(vitorias[1]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias1)).setText(saldoGols[1]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias2)).setText(posicao[2]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias2)).setText(nome[2]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias2)).setText(pontos[2]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias2)).setText(jogos[2]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias2)).setText(vitorias[2]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias2)).setText(saldoGols[2]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias3)).setText(posicao[3]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias3)).setText(nome[3]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias3)).setText(pontos[3]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias3)).setText(jogos[3]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias3)).setText(vitorias[3]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias3)).setText(saldoGols[3]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias4)).setText(posicao[4]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias4)).setText(nome[4]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias4)).setText(pontos[4]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias4)).setText(jogos[4]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias4)).setText(vitorias[4]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias4)).setText(saldoGols[4]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias5)).setText(posicao[5]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias5)).setText(nome[5]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias5)).setText(pontos[5]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias5)).setText(jogos[5]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias5)).setText(vitorias[5]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias5)).setText(saldoGols[5]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias6)).setText(posicao[6]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias6)).setText(nome[6]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias6)).setText(pontos[6]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias6)).setText(jogos[6]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias6)).setText(vitorias[6]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias6)).setText(saldoGols[6]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias7)).setText(posicao[7]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias7)).setText(nome[7]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias7)).setText(pontos[7]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias7)).setText(jogos[7]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias7)).setText(vitorias[7]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias7)).setText(saldoGols[7]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias8)).setText(posicao[8]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias8)).setText(nome[8]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias8)).setText(pontos[8]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias8)).setText(jogos[8]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias8)).setText(vitorias[8]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias8)).setText(saldoGols[8]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias9)).setText(posicao[9]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias9)).setText(nome[9]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias9)).setText(pontos[9]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias9)).setText(jogos[9]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias9)).setText(vitorias[9]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias9)).setText(saldoGols[9]);

				((TextView) getActivity().findViewById(R.id.posicaoEliminatorias10)).setText(posicao[10]);
				((TextView) getActivity().findViewById(R.id.timeEliminatorias10)).setText(nome[10]);
				((TextView) getActivity().findViewById(R.id.pontosEliminatorias10)).setText(pontos[10]);
				((TextView) getActivity().findViewById(R.id.jogosEliminatorias10)).setText(jogos[10]);
				((TextView) getActivity().findViewById(R.id.vitoriasEliminatorias10)).setText(vitorias[10]);
				((TextView) getActivity().findViewById(R.id.saldoGolsEliminatorias10)).setText(saldoGols[10]);

			} else {
				// Shown for a network or parse error and for a response with fewer than ten teams.
				// In each case the table keeps whatever it already showed.
				Toast.makeText(getActivity(), "Falha ao carregar a classificação.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
