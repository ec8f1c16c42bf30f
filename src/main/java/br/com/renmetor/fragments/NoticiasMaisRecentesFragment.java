/*
 * Shows a team's news list ordered by recency, in pages fetched over HTTP; apart from its layout
 * ids and ordenacao=recentes, it works like NoticiasMaisLidasFragment. onCreateView sets up
 * refresh, a source filter and list clicks, then starts a ListaNoticiasTask. That task copies
 * listaNoticias when it is built, fills the copy from the parsed response off the main thread, and
 * onPostExecute writes the copy back into listaNoticias. A trailing placeholder, present after a
 * successful load while the list is under 1000 entries, fetches older news starting after the id
 * of the last item held.
 */
package br.com.renmetor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.renmetor.R;
import br.com.renmetor.activities.NewsActivity;
import br.com.renmetor.adapters.NoticiaAdapter;
import br.com.renmetor.items.NoticiaItem;
import br.com.renmetor.utils.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NoticiasMaisRecentesFragment extends Fragment
{
    /**
     * Cleared and refilled in place, never reassigned after onCreateView. Its last element may be
     * the placeholder that loads older news.
     */
    private List<NoticiaItem> listaNoticias;
    private ListView listView;
    private ProgressDialog progressDialog;
    private String aliasTime;
    private NoticiaAdapter noticiaAdapter;
    /**
     * Marks a next-page load in progress. It decides whether onPostExecute notifies the existing
     * adapter or builds a new one, and whether a failed load restores the placeholder.
     */
    boolean carregandoNoticiasAntigas;

    // parâmetros do dialog - fontes
    String[] labelsFontes = new String[]{"Gazeta Esportiva", "Globo Esporte", "Lance", "Espn", "Uol"};
    /**
     * Index-aligned with labelsFontes. Only the aliases whose checkedFontes entry is true go into
     * the request.
     */
    String[] aliasFontes = new String[]{"gazetaesportiva", "globoesporte", "lance", "espn", "uol"};
    /**
     * Every source is checked at first. The filter dialog reads and writes this array, and
     * doInBackground reads it on its worker thread.
     */
    boolean[] checkedFontes = new boolean[]{true, true, true, true, true};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_noticias_recentes, container, false);

        v.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refuses to load when no source is checked, because the request would otherwise
                // carry an empty fontes value.
                if (temAlgumaFonteSelecionada()) {

                    // Clearing happens before the task is constructed, so the task's copy is
                    // empty, no paginacao is sent, and the first page comes back.
                    listaNoticias.clear();
                    if (noticiaAdapter != null) noticiaAdapter.notifyDataSetChanged();

                    carregandoNoticiasAntigas = false;

                    new ListaNoticiasTask().execute();

                } else {

                    Toast.makeText(getActivity(), "Selecione pelo menos uma fonte de notícias", Toast.LENGTH_SHORT).show();
                }
            }
        });

        v.findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setCancelable(true);
                alert.setTitle("Fontes de Notícias:");
                alert.setMultiChoiceItems(labelsFontes, checkedFontes, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        // Toggles take effect immediately in checkedFontes, even if the user then
                        // presses Cancelar.
                        checkedFontes[which] = isChecked;
                    }
                });

                alert.setPositiveButton("Atualizar", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        if (temAlgumaFonteSelecionada()) {

                            progressDialog = ProgressDialog.show(getActivity(), "Aguarde", "Carregando...", true, true);

                            listaNoticias.clear();
                            if (noticiaAdapter != null) noticiaAdapter.notifyDataSetChanged();

                            carregandoNoticiasAntigas = false;

                            new ListaNoticiasTask().execute();

                        } else {

                            Toast.makeText(getActivity(), "Selecione pelo menos uma fonte de notícias", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alert.setNegativeButton("Cancelar", null);

                final AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

        // pegando o time escolhido
        aliasTime = Util.getTime(getActivity());

        // Must exist before the ListaNoticiasTask below is built, because that task copies this
        // list as it is constructed.
        listaNoticias = new ArrayList<>();

        // A single dialog shared by the tasks: shown in onPreExecute and dismissed in
        // onPostExecute.
        progressDialog = new ProgressDialog(getActivity());

        listView = v.findViewById(R.id.lstNoticiasRecentes);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // carregando notícias antigas ou abrindo a página da notícia selecionada

                if (position == listaNoticias.size() - 1 && listaNoticias.size() < 1000) {

                    // Example: 30 news plus the placeholder give a size of 31, and position 30 is
                    // the placeholder. Removing it before building the task makes the task's copy
                    // end with a real news item, whose id is sent as paginacao.
                    carregandoNoticiasAntigas = true;
                    listaNoticias.remove(listaNoticias.size() - 1);
                    noticiaAdapter.notifyDataSetChanged();
                    new ListaNoticiasTask().execute();

                } else {

                    // Any other position, or the last one once there are 1000 entries, opens that
                    // item's page with its link and id.
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    intent.putExtra("url", listaNoticias.get(position).getLink());
                    intent.putExtra("id", listaNoticias.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // Initial load of the first page.
        new ListaNoticiasTask().execute();

        Util.initAds(v);

        return v;
    }

    /**
     * Stops at the first checked source and returns true. It returns false only when all of
     * checkedFontes are false.
     */
    private boolean temAlgumaFonteSelecionada() {

        boolean temAlgumaFonteSelecionada = false;

        for (boolean checkedFonte : checkedFontes) {
            if (checkedFonte) {
                temAlgumaFonteSelecionada = checkedFonte;
                break;
            }
        }
        return temAlgumaFonteSelecionada;
    }

    /**
     * One load cycle: the dialog is shown on the main thread, the network request and parsing run
     * in the background into lista, and the result is published into listaNoticias on the main
     * thread. Each load needs a new instance, since an AsyncTask executes once.
     */
    private class ListaNoticiasTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Written only in doInBackground. Any exception there leaves it false.
         */
        boolean carregouOk;

        // a copy made on the main thread, where alone the shown list changes: filled off it and
        // shown in onPostExecute
        List<NoticiaItem> lista = new ArrayList<>(listaNoticias);

        @Override
        protected void onPreExecute()
        {
            // exibindo a barra de progresso enquanto são feitas as requisições

            progressDialog.setMessage("Carregando, por favor aguarde.");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // detached meanwhile: nothing to show, and the dialog may have lost its window
            if (getActivity() == null) {
                return;
            }

            try {

                // escondendo a barra de progresso

                progressDialog.dismiss();

                // lista holds the earlier entries followed by the new page, so the shown list is
                // swapped for it as a whole.
                if (carregouOk) {

                    listaNoticias.clear();
                    listaNoticias.addAll(lista);

                    if (carregandoNoticiasAntigas) {
                        // The clicked placeholder is already gone, and lista ends with the new
                        // page and, while there is room, a new placeholder, so a notify on the
                        // current adapter suffices.
                        noticiaAdapter.notifyDataSetChanged();
                        carregandoNoticiasAntigas = false;
                    } else {
                        // For a first page or a reload, a new adapter is built over listaNoticias
                        // together with the value that Util.mapCoresFonte maps aliasTime to.
                        noticiaAdapter = new NoticiaAdapter(getActivity(), listaNoticias, Util.mapCoresFonte.get(aliasTime));
                        listView.setAdapter(noticiaAdapter);
                    }

                } else {

                    // the entry that loads older news comes back, so the load can be tried again
                    if (carregandoNoticiasAntigas) {
                        listaNoticias.add(new NoticiaItem("", "", "Carregar notícias antigas", "", "", ""));
                        noticiaAdapter.notifyDataSetChanged();
                    }

                    // se houve falha, avisando o usuário.

                    Toast.makeText(getActivity(), "Falha ao carregar as notícias." , Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

                // se houve falha, avisando o usuário.

                Toast.makeText(getActivity(), "Falha ao exibir as notícias." , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... unused)
        {
            try {

                ArrayList<String> aliasFontesSelecionadas = new ArrayList<>();

                // Gathers the aliases of the checked sources in the same order as aliasFontes.
                for (int i = 0; i < labelsFontes.length; i++) {

                    if (checkedFontes[i]) {
                        aliasFontesSelecionadas.add(aliasFontes[i]);
                    }
                }

                // construindo a lista de fontes como um parâmetro da requisição

                StringBuffer parametroFontes = new StringBuffer();
                // Example: only the second and fifth sources checked gives
                // &fontes=globoesporte;uol, with no semicolon after the last name.
                parametroFontes.append("&fontes=");

                for (int i = 0; i < aliasFontesSelecionadas.size(); i++) {

                    parametroFontes.append(aliasFontesSelecionadas.get(i));

                    if (i < aliasFontesSelecionadas.size() - 1) {
                        parametroFontes.append(";");
                    }
                }

                StringBuffer parametroPaginacao = new StringBuffer();
                // A non-empty copy ends with a real news item, because the placeholder was removed
                // before this task was built, so that item's id is where the next page starts.
                if (!lista.isEmpty()) {

                    parametroPaginacao.append("&paginacao=");
                    parametroPaginacao.append(lista.get(lista.size() - 1).getId());

                }

                // Example of a first page with one source:
                // ?time=<aliasTime>&fontes=lance&ordenacao=recentes.
                URL urlNoticias = new URL("http://api.placar-app.example/Conteudo/ListaNoticias?time=" + aliasTime + parametroFontes.toString() + parametroPaginacao.toString() + "&ordenacao=recentes");
                HttpURLConnection connection;
                BufferedReader reader;

                // fazendo a requisição para obter as notícias

                connection = (HttpURLConnection)urlNoticias.openConnection();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuffer buffer = new StringBuffer("");
                String linha;

                while ((linha = reader.readLine()) != null)
                {
                    // readLine strips line terminators, so the platform separator is added back
                    // after each line.
                    buffer.append(linha + System.getProperty("line.separator"));
                }

                reader.close();
                connection.disconnect();

                // montando a lista de notícias

                String[] resultados = buffer.toString().split("<noticia>");

                if (resultados != null && resultados.length > 0) {

                    // Element 0 is the text before the first <noticia>, so it is skipped. With no
                    // <noticia> at all, nothing is added, yet the load still counts as successful.
                    for (int i = 1; i < resultados.length; i++) {

                        // The offsets are the lengths of the opening tags: 4 for <id>, 6 for
                        // <data>, 8 for <titulo>, 7 for <fonte>, 6 for <link> and 15 for
                        // <visualizacoes>. A missing closing tag yields -1, substring throws, and
                        // the page is reported as a failure.
                        String id = resultados[i].substring(resultados[i].indexOf("<id>") + 4, resultados[i].indexOf("</id>"));
                        String data = resultados[i].substring(resultados[i].indexOf("<data>") + 6, resultados[i].indexOf("</data>"));
                        String titulo = resultados[i].substring(resultados[i].indexOf("<titulo>") + 8, resultados[i].indexOf("</titulo>"));
                        String fonte = resultados[i].substring(resultados[i].indexOf("<fonte>") + 7, resultados[i].indexOf("</fonte>"));
                        String link = resultados[i].substring(resultados[i].indexOf("<link>") + 6, resultados[i].indexOf("</link>"));
                        String visualizacoes = resultados[i].substring(resultados[i].indexOf("<visualizacoes>") + 15, resultados[i].indexOf("</visualizacoes>"));

                        lista.add(new NoticiaItem(id, data, titulo, fonte, link, visualizacoes));
                    }

                    // The placeholder is added only while the whole list stays under 1000 entries,
                    // the same limit the item click handler checks.
                    if (lista.size() < 1000) {
                        lista.add(new NoticiaItem("", "", "Carregar notícias antigas", "", "", ""));
                    }

                    // tudo certo
                    carregouOk = true;
                }

            } catch (Exception e) {

                // A failure anywhere in the URL, the connection or the parsing ends here, and
                // onPostExecute then shows a toast instead of the new page.
                carregouOk = false;
            }

            return null;
        }
    }
}
