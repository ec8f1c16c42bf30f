/*
 * Shows a news article in a WebView, limits which links may load there, lets the user share the
 * article url, and on back press shows a loaded interstitial ad or closes. onCreate reads the url
 * and id extras from the launching Intent, wires the WebView client, share button and ad, then
 * starts SalvaVisualizacaoTask, which posts the id in the background and parses a tagged response.
 * The counter redirecionou is shared by the WebView callbacks: it starts at 0, rises on each link
 * the WebView asks about and is set to 5 when a page finishes.
 */
package br.com.renmetor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.renmetor.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class NewsActivity extends Activity {

	// componentes de visualização
    ProgressDialog progressDialog;

    // definições
    String idNoticia;
    String urlNoticia;

    // conta os redirecionamentos (assim caso entre em um loop o webview não fica travado infinitamente)
    int redirecionou;
    
    // anúncios intersticiais
    InterstitialAd interstitialAd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        
        progressDialog = new ProgressDialog(NewsActivity.this);
        
        // obtem o identificador e url da notícia
        urlNoticia = getIntent().getStringExtra("url");
        idNoticia = getIntent().getStringExtra("id");

        // Reset so the first page may pass through up to five link or redirect checks before
        // shouldOverrideUrlLoading starts refusing.
        redirecionou = 0;
        
        // webview
        WebView webView = findViewById(R.id.webViewNoticia);
        webView.setWebViewClient( new WebViewClient() {
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.setMessage("Carregando, por favor aguarde.");
                // Shown on every page start, including each redirect, and dismissed in
                // onPageFinished.
                progressDialog.show();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Jumping to 5 means the next call to shouldOverrideUrlLoading raises the counter
                // to 6 and is refused, so once any page has finished, further links or redirects
                // are not loaded in this WebView.
                redirecionou = 5;
                progressDialog.dismiss();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                redirecionou++;
                // Returning true stops the WebView from loading the url; false lets it load.
                // Loading goes on only while the host is allowed and this is at most the fifth
                // check: the sixth call gives 6 <= 5, false, and is blocked.
                return !(hostPermitido(url) && redirecionou <= 5);
            }
        });
       
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        
        // carrega a url da notícia
        webView.loadUrl(urlNoticia);

        // floating button
        FloatingActionButton btnFloatCompartilhar = findViewById(R.id.btnShare);
        btnFloatCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Objetivo: Compartilhar notícia
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Noticia Compartilhada pelo Futebol Mobile");
                // The shared text is the url extra received at start, not the page the WebView
                // ended on after redirects.
                share.putExtra(Intent.EXTRA_TEXT, urlNoticia);

                startActivity(Intent.createChooser(share, "Compartilhar:"));
            }
        });
        
        // carrega anúncio intersticial
        try {
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId(getString(R.string.idAnuncioIntersticial));
	        AdRequest adRequest = new AdRequest.Builder().build();
	        // The request loads in the background; onBackPressed shows the ad only once isLoaded
	        // reports true.
	        interstitialAd.loadAd(adRequest);
        } catch (Exception e) {};

        // grava a visualização da notícia
        new SalvaVisualizacaoTask().execute();
    }

    // verifica se o host da url pertence a um dos sites fonte das notícias
    private static boolean hostPermitido(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT so the comparison does not depend on the device language
        // and mixed-case hosts still match the lower-case list.
        host = host.toLowerCase(Locale.ROOT);
        String[] dominios = { "lance.com.br", "gazetaesportiva.com", "espn.uol.com.br", "globoesporte.globo.com", "uol.com.br" };
        for (String dominio : dominios) {
            // Matches the domain itself or any subdomain of it; the leading dot keeps a host that
            // merely ends in the same letters, with no dot before them, from matching.
            if (host.equals(dominio) || host.endsWith("." + dominio)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the ad is shown the activity is not finished here; otherwise back closes the page
        // at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            finish();
        }
    }

    // Envia a visualização da notícia para a API
    private class SalvaVisualizacaoTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                StringBuffer postData = new StringBuffer("");
                // The id is URL-encoded as ISO-8859-1 to form the single form field of the POST
                // body.
                postData.append("idNoticia=").append(URLEncoder.encode(idNoticia, "ISO-8859-1"));
                
                URL url = new URL("http://api.newsapp.example/Conteudo/SalvaVisualizacao");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            
                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                wr.write(postData.toString());
                wr.close();
                
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer response = new StringBuffer("");
                String linha;
                
                while ((linha = rd.readLine()) != null) {
                	response.append(linha + System.getProperty("line.separator"));
                }

                rd.close();
                conn.disconnect();

                String resultado = response.toString();
                // 11 is the length of "<resultado>", so the substring is the text between the
                // opening and closing tags; if either tag is missing, indexOf gives -1 and
                // substring throws, which the catch below absorbs.
                resultado = resultado.substring(resultado.indexOf("<resultado>") + 11, resultado.indexOf("</resultado>"));

                if (resultado != null && resultado.equals("ok")) {

                }

            } catch (Exception e) { }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
