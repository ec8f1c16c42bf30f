/*
 * Downloads a second-division league table as tagged text and fills a fixed 20-row, 6-column grid
 * of text views with it. When the view is created, the fragment starts a background task. The task
 * shows a progress dialog, reads the whole response on a worker thread and cuts it into one chunk
 * per team at each "<time>" marker. It copies six tagged values from each chunk into parallel
 * arrays held by the fragment. Back on the UI thread, it dismisses the dialog and either writes
 * rows 1 to 20 from those arrays or shows a failure toast.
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

public class ClassificacaoBrasileiroBFragment extends Fragment {
	/**
	 * Parallel columns of the table, one slot per "<time>" chunk. Slot i of every array comes from
	 * chunk i, and slot 0 is never filled because chunk 0 is the text before the first marker. The
	 * background task writes them and onPostExecute reads them.
	 */
	String[] posicao, nome, pontos, jogos, vitorias, saldoGols;
	/**
	 * Shared by the fragment and its task. It is created in onCreateView, shown in onPreExecute
	 * and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;


	/**
	 * Silences deprecation warnings for the ProgressDialog and AsyncTask calls made in this
	 * method.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container here; the fragment framework adds the returned view
		// itself.
		final View view = inflater.inflate(R.layout.fragment_classificacao_brasileirob, container, false);
		// Must exist before execute() on the next line, because AsyncTask runs onPreExecute on the
		// calling thread inside execute(), and that method shows this dialog.
		progressDialog = new ProgressDialog(getActivity());
		// Every time the view is created, a new task and a new download start. Returning to this
		// fragment therefore fetches the table again and replaces the arrays.
		new ClassificacaoTask().execute();
		Util.initAds(view);
		return view;

	}

	/**
	 * Non-static inner class, so it reads and writes the fragment's arrays and dialog directly and
	 * calls getActivity() on the enclosing fragment.
	 */
	private class ClassificacaoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Defaults to false. It becomes true only after every chunk has been parsed, so a short
		 * response or any exception both lead to the failure toast.
		 */
		boolean carregouOk;

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Carregando, por favor aguarde.");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Network, stream and parsing errors all land in the single catch below, which also
			// covers substring throwing when a tag is missing from a chunk.
			try {
				URL url = new URL("http://api.placar.example/Conteudo/DetalhaClassificacao?campeonato=brasileirob");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				// Collects the whole body before any parsing, because each team's tags are
				// searched within one chunk that may span several lines. A line separator is added
				// back after each line that readLine strips.
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";

				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line + System.getProperty("line.separator"));
				}

				// Closed only after the loop has read the stream to its end, then the connection
				// is released.
				bufferedReader.close();
				urlConnection.disconnect();

				// Each team block starts at a "<time>" marker. For example, "<x><time>A<time>B"
				// splits into "<x>", "A" and "B", so with 20 markers there are 21 pieces and teams
				// sit at indices 1 to 20.
				String[] classificacao = stringBuffer.toString().split("<time>");

				// Sized to the chunk count rather than 20, so index i in every array lines up with
				// chunk i, including any chunks past the twentieth.
				posicao = new String[classificacao.length];
				nome = new String[classificacao.length];
				pontos = new String[classificacao.length];
				jogos = new String[classificacao.length];
				vitorias = new String[classificacao.length];
				saldoGols = new String[classificacao.length];

				// onPostExecute reads entries 1 to 20
				if (classificacao != null && classificacao.length > 20) {
					// Starts at 1 to skip the leading piece that holds no team. It runs to the
					// last chunk, so teams past the twentieth are parsed but never displayed.
					for (int i = 1; i < classificacao.length; i++) {
						// The added constant is the length of the opening tag, so the value starts
						// just after it. For example, in "<posicao>3</posicao>" indexOf gives 0,
						// plus 9 is 9, and the closing tag starts at 10, which yields "3". The
						// next lines use the lengths 6, 8, 7, 10 and 11 of their own tags in the
						// same way.
						posicao[i] = classificacao[i].substring(classificacao[i].indexOf("<posicao>") + 9, classificacao[i].indexOf("</posicao>"));
						nome[i] = classificacao[i].substring(classificacao[i].indexOf("<nome>") + 6, classificacao[i].indexOf("</nome>"));
						pontos[i] = classificacao[i].substring(classificacao[i].indexOf("<pontos>") + 8, classificacao[i].indexOf("</pontos>"));
						jogos[i] = classificacao[i].substring(classificacao[i].indexOf("<jogos>") + 7, classificacao[i].indexOf("</jogos>"));
						vitorias[i] = classificacao[i].substring(classificacao[i].indexOf("<vitorias>") + 10, classificacao[i].indexOf("</vitorias>"));
						saldoGols[i] = classificacao[i].substring(classificacao[i].indexOf("<saldoGols>") + 11, classificacao[i].indexOf("</saldoGols>"));
					}
					// Set only when the loop finishes. A throw on any chunk skips this line, and
					// the catch below forces the flag to false.
					carregouOk = true;
				}
			} catch (Exception e) {
				// Any failure is reduced to this flag and no details are kept. onPostExecute then
				// shows the toast instead of the table.
				carregouOk = false;
			}
			// The task returns nothing; results reach onPostExecute through the fragment's arrays
			// and carregouOk. AsyncTask makes writes done in doInBackground visible on the UI
			// thread.
			return null;
		}

		/**
		 * Runs on the UI thread once doInBackground returns, so touching views and the dialog here
		 * is allowed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// The fragment can be detached by the time the download finishes. Checked before the
			// dismiss: its activity may then be destroyed, and the dialog's window with it, so
			// dismissing would throw.
			if (getActivity() == null) {
				return;
			}
			// The dialog is dismissed whether or not loading succeeded, and before the table or
			// the toast appears.
			progressDialog.dismiss();
			// Its view may have left the activity meanwhile, with the rows below.
			if (getActivity().findViewById(R.id.posicaoBrasileiroB1) == null) {
				return;
			}
			// Row k of the layout gets entry k of each array, for k from 1 to 20. The threshold in
			// doInBackground guarantees these indices exist, and the views are looked up through
			// the activity.
			if (carregouOk) {
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB1)).setText(posicao[1]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB1)).setText(nome[1]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB1)).setText(pontos[1]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB1)).setText(jogos[1]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB1)).setText(vitorias[1]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB1)).setText(saldoGols[1]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB2)).setText(posicao[2]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB2)).setText(nome[2]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB2)).setText(pontos[2]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB2)).setText(jogos[2]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB2)).setText(vitorias[2]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB2)).setText(saldoGols[2]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB3)).setText(posicao[3]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB3)).setText(nome[3]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB3)).setText(pontos[3]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB3)).setText(jogos[3]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB3)).setText(vitorias[3]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB3)).setText(saldoGols[3]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB4)).setText(posicao[4]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB4)).setText(nome[4]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB4)).setText(pontos[4]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB4)).setText(jogos[4]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB4)).setText(vitorias[4]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB4)).setText(saldoGols[4]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB5)).setText(posicao[5]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB5)).setText(nome[5]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB5)).setText(pontos[5]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB5)).setText(jogos[5]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB5)).setText(vitorias[5]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB5)).setText(saldoGols[5]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB6)).setText(posicao[6]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB6)).setText(nome[6]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB6)).setText(pontos[6]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB6)).setText(jogos[6]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB6)).setText(vitorias[6]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB6)).setText(saldoGols[6]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB7)).setText(posicao[7]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB7)).setText(nome[7]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB7)).setText(pontos[7]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB7)).setText(jogos[7]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB7)).setText(vitorias[7]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB7)).setText(saldoGols[7]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB8)).setText(posicao[8]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB8)).setText(nome[8]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB8)).setText(pontos[8]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB8)).setText(jogos[8]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB8)).setText(vitorias[8]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB8)).setText(saldoGols[8]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB9)).setText(posicao[9]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB9)).setText(nome[9]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB9)).setText(pontos[9]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB9)).setText(jogos[9]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB9)).setText(vitorias[9]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB9)).setText(saldoGols[9]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB10)).setText(posicao[10]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB10)).setText(nome[10]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB10)).setText(pontos[10]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB10)).setText(jogos[10]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB10)).setText(vitorias[10]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB10)).setText(saldoGols[10]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB11)).setText(posicao[11]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB11)).setText(nome[11]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB11)).setText(pontos[11]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB11)).setText(jogos[11]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB11)).setText(vitorias[11]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB11)).setText(saldoGols[11]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB12)).setText(posicao[12]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB12)).setText(nome[12]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB12)).setText(pontos[12]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB12)).setText(jogos[12]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB12)).setText(vitorias[12]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB12)).setText(saldoGols[12]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB13)).setText(posicao[13]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB13)).setText(nome[13]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB13)).setText(pontos[13]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB13)).setText(jogos[13]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB13)).setText(vitorias[13]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB13)).setText(saldoGols[13]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB14)).setText(posicao[14]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB14)).setText(nome[14]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB14)).setText(pontos[14]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB14)).setText(jogos[14]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB14)).setText(vitorias[14]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB14)).setText(saldoGols[14]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB15)).setText(posicao[15]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB15)).setText(nome[15]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB15)).setText(pontos[15]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB15)).setText(jogos[15]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB15)).setText(vitorias[15]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB15)).setText(saldoGols[15]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB16)).setText(posicao[16]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB16)).setText(nome[16]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB16)).setText(pontos[16]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB16)).setText(jogos[16]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB16)).setText(vitorias[16]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB16)).setText(saldoGols[16]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB17)).setText(posicao[17]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB17)).setText(nome[17]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB17)).setText(pontos[17]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB17)).setText(jogos[17]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB17)).setText(vitorias[17]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB17)).setText(saldoGols[17]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB18)).setText(posicao[18]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB18)).setText(nome[18]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB18)).setText(pontos[18]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB18)).setText(jogos[18]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB18)).setText(vitorias[18]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB18)).setText(saldoGols[18]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB19)).setText(posicao[19]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB19)).setText(nome[19]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB19)).setText(pontos[19]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB19)).setText(jogos[19]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB19)).setText(vitorias[19]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB19)).setText(saldoGols[19]);
				((TextView) getActivity().findViewById(R.id.posicaoBrasileiroB20)).setText(posicao[20]);
				((TextView) getActivity().findViewById(R.id.timeBrasileiroB20)).setText(nome[20]);
				((TextView) getActivity().findViewById(R.id.pontosBrasileiroB20)).setText(pontos[20]);
				((TextView) getActivity().findViewById(R.id.jogosBrasileiroB20)).setText(jogos[20]);
				((TextView) getActivity().findViewById(R.id.vitoriasBrasileiroB20)).setText(vitorias[20]);
				((TextView) getActivity().findViewById(R.id.saldoGolsBrasileiroB20)).setText(saldoGols[20]);
			} else {
				// getActivity() is known to be non-null here because of the check at the top of
				// this method.
				Toast.makeText(getActivity(), "Falha ao carregar a classificação.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
