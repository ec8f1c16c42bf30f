/*
 * Holds fixed team tables plus helpers that read the installed version, persist two strings in
 * private shared preferences and start a banner ad. Teams are identified by a lowercase alias:
 * each name array is index-aligned with its alias array, and the three maps use those same aliases
 * as keys to give a display name and two color resource IDs. Everything is static, and the maps
 * are filled by static initializers when the class is first loaded, so lookups need no setup call.
 * The email and time helpers share one preferences file and differ only in the key they use.
 */
package br.com.renmetor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import br.com.renmetor.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class Util {
    /**
     * Name of the preferences file used by all four getters and setters; changing it leaves values
     * saved under the old name unread.
     */
    public static final String SHARED_PREFERENCES = "FutMobSharPref";
    /**
     * Keys inside that file; keeping them distinct stops the email and time entries from
     * overwriting each other.
     */
    public static final String SHARED_PREFERENCES_EMAIL = "FutMobEmail";
    public static final String SHARED_PREFERENCES_TIME = "FutMobTime";

    /**
     * Display names in the same order as aliasTimesBrasileiros, so index i in one array and index
     * i in the other describe the same team; for example, index 27 is São Paulo here and saopaulo
     * there. Adding or reordering a team must touch both arrays.
     */
    public static String[] nomesTimesBrasileiros = {
            "Atlético-GO",
            "Atlético-MG",
            "Atlético-PR",
            "América-MG",
            "Avaí",
            "Bahia",
            "Botafogo",
            "Bragantino",
            "Ceará",
            "Corinthians",
            "Cruzeiro",
            "Coritiba",
            "Chapecoense",
            "Flamengo",
            "Fluminense",
            "Fortaleza",
            "Figueirense",
            "Grêmio",
            "Goiás",
            "Guarani",
            "Internacional",
            "Juventude",
            "Náutico",
            "Palmeiras",
            "Paraná",
            "Ponte Preta",
            "Santos",
            "São Paulo",
            "Sport",
            "Vasco",
            "Vitória"
    };

    /**
     * Each alias is its display name lowercased, with accents, hyphens and spaces removed, so
     * Ponte Preta becomes pontepreta and Atlético-GO becomes atleticogo; these strings are the
     * keys of the three maps below.
     */
    public static String[] aliasTimesBrasileiros = {
            "atleticogo",
            "atleticomg",
            "atleticopr",
            "americamg",
            "avai",
            "bahia",
            "botafogo",
            "bragantino",
            "ceara",
            "corinthians",
            "cruzeiro",
            "coritiba",
            "chapecoense",
            "flamengo",
            "fluminense",
            "fortaleza",
            "figueirense",
            "gremio",
            "goias",
            "guarani",
            "internacional",
            "juventude",
            "nautico",
            "palmeiras",
            "parana",
            "pontepreta",
            "santos",
            "saopaulo",
            "sport",
            "vasco",
            "vitoria"
    };

    /**
     * Ten European clubs, aligned index by index with aliasTimesEuropeus in the same way as the
     * Brazilian pair.
     */
    public static String[] nomesTimesEuropeus = {
            "Atletico de Madrid",
            "Barcelona",
            "Bayern de Munique",
            "Borussia Dortmund",
            "Chelsea",
            "Juventus",
            "Manchester City",
            "Manchester United",
            "Paris Saint Germain",
            "Real Madrid"
    };

    /**
     * Some of these aliases shorten the name rather than follow the rule above: Borussia Dortmund
     * becomes borussia and Atletico de Madrid becomes atleticomadrid, so an alias cannot always be
     * rebuilt from its name.
     */
    public static String[] aliasTimesEuropeus = {
            "atleticomadrid",
            "barcelona",
            "bayernmunique",
            "borussia",
            "chelsea",
            "juventus",
            "manchestercity",
            "manchesterunited",
            "parissaintgermain",
            "realmadrid"
    };

    /**
     * A one-element pair kept in the same name and alias shape as the other groups.
     */
    public static String[] nomesTimesSelecoes = {
            "Seleção Brasileira"
    };

    public static String[] aliasTimesSelecoes = {
            "selecaobrasileira"
    };

    /**
     * Reads versionName of this app's own package from the PackageManager with no extra flags; if
     * the lookup throws NameNotFoundException, the placeholder text "not found" is returned
     * instead.
     */
    public static String getVersion(Activity activity) {
        String version = "not found";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    /**
     * Maps alias to display name for every team in the six arrays above: 31 Brazilian, 10 European
     * and 1 national entry, 42 in total. Its values repeat the name arrays, so a renamed team has
     * to change in both places; get on an alias not listed returns null.
     */
    public static Map<String, String> mapNomesTimes = new HashMap<>();
    static {
        mapNomesTimes.put("selecaobrasileira","Seleção Brasileira");
        mapNomesTimes.put("atleticomadrid","Atletico de Madrid");
        mapNomesTimes.put("barcelona","Barcelona");
        mapNomesTimes.put("bayernmunique","Bayern de Munique");
        mapNomesTimes.put("borussia","Borussia Dortmund");
        mapNomesTimes.put("chelsea","Chelsea");
        mapNomesTimes.put("juventus","Juventus");
        mapNomesTimes.put("manchestercity","Manchester City");
        mapNomesTimes.put("manchesterunited","Manchester United");
        mapNomesTimes.put("parissaintgermain","Paris Saint Germain");
        mapNomesTimes.put("realmadrid","Real Madrid");
        mapNomesTimes.put("atleticogo","Atlético-GO");
        mapNomesTimes.put("atleticomg","Atlético-MG");
        mapNomesTimes.put("atleticopr","Atlético-PR");
        mapNomesTimes.put("americamg","América-MG");
        mapNomesTimes.put("avai","Avaí");
        mapNomesTimes.put("bahia","Bahia");
        mapNomesTimes.put("botafogo","Botafogo");
        mapNomesTimes.put("bragantino","Bragantino");
        mapNomesTimes.put("ceara","Ceará");
        mapNomesTimes.put("corinthians","Corinthians");
        mapNomesTimes.put("chapecoense","Chapecoense");
        mapNomesTimes.put("coritiba","Coritiba");
        mapNomesTimes.put("cruzeiro","Cruzeiro");
        mapNomesTimes.put("figueirense","Figueirense");
        mapNomesTimes.put("flamengo","Flamengo");
        mapNomesTimes.put("fluminense","Fluminense");
        mapNomesTimes.put("fortaleza","Fortaleza");
        mapNomesTimes.put("goias","Goiás");
        mapNomesTimes.put("gremio","Grêmio");
        mapNomesTimes.put("guarani","Guarani");
        mapNomesTimes.put("internacional","Internacional");
        mapNomesTimes.put("juventude","Juventude");
        mapNomesTimes.put("nautico","Náutico");
        mapNomesTimes.put("palmeiras","Palmeiras");
        mapNomesTimes.put("parana","Paraná");
        mapNomesTimes.put("pontepreta","Ponte Preta");
        mapNomesTimes.put("santos","Santos");
        mapNomesTimes.put("saopaulo","São Paulo");
        mapNomesTimes.put("sport","Sport");
        mapNomesTimes.put("vasco","Vasco");
        mapNomesTimes.put("vitoria","Vitória");
    }

    /**
     * Maps alias to a color resource ID from R.color, not to an ARGB value, so a caller has to
     * resolve it through resources before applying it. It has one entry for each of the 42 aliases
     * in mapNomesTimes.
     */
    public static Map<String, Integer> mapCoresTopo = new HashMap<>();
    static {
        mapCoresTopo.put("selecaobrasileira", R.color.yellow);
        mapCoresTopo.put("atleticomadrid", R.color.red);
        mapCoresTopo.put("barcelona", R.color.red);
        mapCoresTopo.put("bayernmunique", R.color.red);
        mapCoresTopo.put("borussia", R.color.yellow);
        mapCoresTopo.put("chelsea", R.color.blue);
        mapCoresTopo.put("juventus", R.color.gray);
        mapCoresTopo.put("manchestercity", R.color.blue);
        mapCoresTopo.put("manchesterunited", R.color.red);
        mapCoresTopo.put("parissaintgermain", R.color.blue);
        mapCoresTopo.put("realmadrid", R.color.gray);
        mapCoresTopo.put("atleticogo", R.color.red);
        mapCoresTopo.put("atleticomg", R.color.gray);
        mapCoresTopo.put("atleticopr", R.color.red);
        mapCoresTopo.put("americamg", R.color.green);
        mapCoresTopo.put("avai", R.color.blue);
        mapCoresTopo.put("bahia", R.color.blue);
        mapCoresTopo.put("botafogo", R.color.gray);
        mapCoresTopo.put("bragantino", R.color.gray);
        mapCoresTopo.put("ceara", R.color.gray);
        mapCoresTopo.put("corinthians", R.color.gray);
        mapCoresTopo.put("coritiba", R.color.green);
        mapCoresTopo.put("cruzeiro", R.color.blue);
        mapCoresTopo.put("chapecoense", R.color.green);
        mapCoresTopo.put("flamengo", R.color.red);
        mapCoresTopo.put("fluminense", R.color.green);
        mapCoresTopo.put("fortaleza", R.color.blue);
        mapCoresTopo.put("figueirense", R.color.gray);
        mapCoresTopo.put("gremio", R.color.blue);
        mapCoresTopo.put("goias", R.color.green);
        mapCoresTopo.put("guarani", R.color.green);
        mapCoresTopo.put("internacional", R.color.red);
        mapCoresTopo.put("juventude", R.color.green);
        mapCoresTopo.put("nautico", R.color.red);
        mapCoresTopo.put("palmeiras", R.color.green);
        mapCoresTopo.put("parana", R.color.blue);
        mapCoresTopo.put("pontepreta", R.color.gray);
        mapCoresTopo.put("santos", R.color.gray);
        mapCoresTopo.put("saopaulo", R.color.red);
        mapCoresTopo.put("sport", R.color.red);
        mapCoresTopo.put("vasco", R.color.gray);
        mapCoresTopo.put("vitoria", R.color.red);
    }

    /**
     * A second alias-to-color table with the same 42 keys. Nine entries differ from mapCoresTopo;
     * for example, barcelona is red there and blue here, and fluminense is green there and pink
     * here.
     */
    public static Map<String, Integer> mapCoresFonte = new HashMap<>();
    static {
        mapCoresFonte.put("selecaobrasileira", R.color.blue);
        mapCoresFonte.put("atleticomadrid", R.color.red);
        mapCoresFonte.put("barcelona", R.color.blue);
        mapCoresFonte.put("bayernmunique", R.color.red);
        mapCoresFonte.put("borussia", R.color.gray);
        mapCoresFonte.put("chelsea", R.color.blue);
        mapCoresFonte.put("juventus", R.color.gray);
        mapCoresFonte.put("manchestercity", R.color.blue);
        mapCoresFonte.put("manchesterunited", R.color.red);
        mapCoresFonte.put("parissaintgermain", R.color.red);
        mapCoresFonte.put("realmadrid", R.color.gray);
        mapCoresFonte.put("atleticogo", R.color.red);
        mapCoresFonte.put("atleticomg", R.color.gray);
        mapCoresFonte.put("atleticopr", R.color.red);
        mapCoresFonte.put("americamg", R.color.green);
        mapCoresFonte.put("avai", R.color.blue);
        mapCoresFonte.put("bahia", R.color.red);
        mapCoresFonte.put("botafogo", R.color.gray);
        mapCoresFonte.put("bragantino", R.color.gray);
        mapCoresFonte.put("ceara", R.color.gray);
        mapCoresFonte.put("corinthians", R.color.gray);
        mapCoresFonte.put("coritiba", R.color.green);
        mapCoresFonte.put("cruzeiro", R.color.blue);
        mapCoresFonte.put("chapecoense", R.color.green);
        mapCoresFonte.put("flamengo", R.color.red);
        mapCoresFonte.put("fluminense", R.color.pink);
        mapCoresFonte.put("fortaleza", R.color.red);
        mapCoresFonte.put("figueirense", R.color.gray);
        mapCoresFonte.put("gremio", R.color.blue);
        mapCoresFonte.put("goias", R.color.green);
        mapCoresFonte.put("guarani", R.color.green);
        mapCoresFonte.put("internacional", R.color.red);
        mapCoresFonte.put("juventude", R.color.green);
        mapCoresFonte.put("nautico", R.color.red);
        mapCoresFonte.put("palmeiras", R.color.green);
        mapCoresFonte.put("parana", R.color.red);
        mapCoresFonte.put("pontepreta", R.color.gray);
        mapCoresFonte.put("santos", R.color.gray);
        mapCoresFonte.put("saopaulo", R.color.red);
        mapCoresFonte.put("sport", R.color.red);
        mapCoresFonte.put("vasco", R.color.red);
        mapCoresFonte.put("vitoria", R.color.red);
    }

    /**
     * Reads from the same private file that putEmail writes, returning the empty string when
     * nothing has been saved yet.
     */
    public static String getEmail(Activity activity) {
        SharedPreferences sharPref = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharPref.getString(SHARED_PREFERENCES_EMAIL, "");
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * discarded here.
     */
    public static void putEmail(Activity activity, String email) {
        SharedPreferences sharPref = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharPref.edit();
        edit.putString(SHARED_PREFERENCES_EMAIL, email);
        edit.commit();
    }

    /**
     * Same pattern as getEmail but with the time key; an unset value reads as the empty string.
     */
    public static String getTime(Activity activity) {
        SharedPreferences sharPref = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharPref.getString(SHARED_PREFERENCES_TIME, "");
    }

    /**
     * commit blocks until the write completes; its boolean result is not passed back to the
     * caller.
     */
    public static void putTime(Activity activity, String time) {
        SharedPreferences sharPref = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharPref.edit();
        edit.putString(SHARED_PREFERENCES_TIME, time);
        edit.commit();
    }

    /**
     * Finds the view with id adView under rootView and loads it with a default AdRequest. Every
     * exception is swallowed, so on a layout without that view findViewById returns null, the
     * NullPointerException from loadAd is caught, and the screen is left unchanged.
     */
    public static void initAds(View rootView) {
        try {
            AdView adView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) { }
    }
}
