// Stand-in for the app's servers (the news, guesses, ranking, wall, standings and profile APIs, the
// image host and the Facebook picture host): one small server on 127.0.0.1:80 and :443 that does
// their work from its own data (stubs/data/seed.txt, stubs/images), kept in memory while it runs.
// Replies are the tagged text that the app parses. Run: java standin.StandInServer
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final int PAGINA = 10;
    static final Map<String, String> FONTES = Map.of("gazetaesportiva", "Gazeta Esportiva",
            "globoesporte", "Globo Esporte", "lance", "Lance", "espn", "Espn", "uol", "Uol");

    private static HttpServer http;
    private static HttpsServer https;

    final Path base;
    final Map<String, String[]> usuarios = new LinkedHashMap<>();  // email -> email, nome, estado, time, idFacebook
    final Map<String, String> nomesTimes = new HashMap<>();
    final List<String[]> jogos = new ArrayList<>();                // id, descricao, data, timeA, timeB, placar
    final Map<String, String[]> palpites = new LinkedHashMap<>();  // email|idJogo -> email, time, idJogo, resultado
    final List<String[]> noticias = new ArrayList<>();             // id, time, fonte, data, titulo, link, visualizacoes
    final List<String[]> comentarios = new ArrayList<>();          // id, time, email, data, texto, likes, dislikes
    final Map<String, List<String[]>> tabelas = new HashMap<>();   // campeonato -> nome, jogos, vitorias, empates, saldoGols

    StandInServer(Path base) throws IOException {
        this.base = base;
        for (String linha : Files.readAllLines(base.resolve("data/seed.txt"), StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) {
                continue;
            }
            String[] c = linha.split("\\|", -1);
            String[] f = java.util.Arrays.copyOfRange(c, 1, c.length);
            switch (c[0]) {
                case "usuario": usuarios.put(f[0], f); break;
                case "time": nomesTimes.put(f[0], f[1]); break;
                case "jogo": jogos.add(f); break;
                case "palpite": palpites.put(f[0] + "|" + f[2], f); break;
                case "noticia": noticias.add(f); break;
                case "comentario": comentarios.add(f); break;
                case "classificacao":
                    tabelas.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
                    break;
                default: throw new IOException("unknown record: " + linha);
            }
        }
    }

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        StandInServer servidor = new StandInServer(Paths.get(System.getProperty("user.dir"), "stubs"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
        for (HttpServer s : new HttpServer[] { http, https }) {
            s.createContext("/", servidor::atender);
            s.start();
        }
    }

    /** Stops both ports, as when the servers can't be reached; start() brings them back from the seed. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
        }
    }

    /** Stops plain HTTP alone, as a network that lets only TLS through; stop() ends the rest. */
    public static synchronized void stopHttp() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
    }

    // the certificate made by the build for the hosts' names, the same file the app trusts
    static SSLContext contextoTls() throws Exception {
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, senha);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> p = parametros(troca.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            if ("POST".equals(troca.getRequestMethod())) {
                p.putAll(parametros(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                        StandardCharsets.ISO_8859_1));
            }
            if (caminho.startsWith("/images/app/")) {
                imagem(troca, caminho.substring("/images/app/".length()));
            } else if (caminho.matches("/\\d+/picture")) {
                imagem(troca, "facebook-" + caminho.split("/")[1] + ".png");
            } else if (caminho.startsWith("/Conteudo/")) {
                String resposta;
                synchronized (this) {
                    resposta = conteudo(caminho.substring("/Conteudo/".length()), p);
                }
                if (resposta == null) {
                    enviar(troca, 404, new byte[0], "text/plain");
                } else {
                    enviar(troca, 200, resposta.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
                }
            } else {
                enviar(troca, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            enviar(troca, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    String conteudo(String servico, Map<String, String> p) {
        switch (servico) {
            case "ListaNoticias": return listaNoticias(p);
            case "SalvaVisualizacao": return salvaVisualizacao(p.getOrDefault("idNoticia", ""));
            case "ListaJogos": return listaJogos(p.getOrDefault("time", ""));
            case "SalvaPalpite": return salvaPalpite(p);
            case "DetalhaRanking": return detalhaRanking(p.getOrDefault("time", ""));
            case "ListaComentarios": return listaComentarios(p);
            case "PublicaComentario": return publicaComentario(p);
            case "AvaliaComentario": return avaliaComentario(p);
            case "CadastroUsuario": return cadastroUsuario(p);
            case "DetalhaUsuario": return detalhaUsuario(p.getOrDefault("email", ""));
            case "DetalhaClassificacao": return detalhaClassificacao(p.getOrDefault("campeonato", ""));
            default: return null;
        }
    }

    String listaNoticias(Map<String, String> p) {
        List<String> fontes = List.of(p.getOrDefault("fontes", "").split(";"));
        List<String[]> lista = new ArrayList<>();
        for (String[] n : noticias) {
            if (n[1].equals(p.get("time")) && fontes.contains(n[2])) {
                lista.add(n);
            }
        }
        Comparator<String[]> recentes = Comparator.comparing((String[] n) -> ordemData(n[3])).reversed();
        lista.sort("lidas".equals(p.get("ordenacao"))
                ? Comparator.comparing((String[] n) -> Integer.parseInt(n[6])).reversed().thenComparing(recentes)
                : recentes);
        return pagina(lista, p.get("paginacao"), n -> "<noticia><id>" + n[0] + "</id><data>" + n[3] + "</data><titulo>" + n[4]
                + "</titulo><fonte>" + FONTES.get(n[2]) + "</fonte><link>" + n[5] + "</link><visualizacoes>" + n[6]
                + "</visualizacoes></noticia>", "noticias");
    }

    String salvaVisualizacao(String id) {
        for (String[] n : noticias) {
            if (n[0].equals(id)) {
                n[6] = String.valueOf(Integer.parseInt(n[6]) + 1);
                return resultado("ok");
            }
        }
        return resultado("Notícia não encontrada.");
    }

    String listaJogos(String time) {
        StringBuilder sb = new StringBuilder("<jogos>");
        for (String[] j : jogos) {
            if (j[3].equals(time) || j[4].equals(time)) {
                sb.append("<jogo><id>").append(j[0]).append("</id><descricao>").append(j[1]).append("</descricao><data>")
                        .append(j[2]).append("</data><times>").append(nomesTimes.get(j[3])).append(" x ")
                        .append(nomesTimes.get(j[4])).append("</times><escudos>").append(j[3]).append(" x ").append(j[4])
                        .append("</escudos><placar>").append(j[5]).append("</placar><palpite></palpite></jogo>");
            }
        }
        return sb.append("</jogos>").toString();
    }

    String salvaPalpite(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!usuarios.containsKey(email)) {
            return resultado("cadastro");
        }
        String[] jogo = jogo(p.getOrDefault("idJogo", ""));
        String time = p.getOrDefault("time", "");
        if (jogo == null || !(jogo[3].equals(time) || jogo[4].equals(time))) {
            return resultado("Jogo não encontrado.");
        }
        if (!jogo[5].isEmpty()) {
            return resultado("Jogo já encerrado, palpite não aceito.");
        }
        if (!List.of("V", "E", "D").contains(p.get("resultado"))) {
            return resultado("Palpite inválido.");
        }
        palpites.put(email + "|" + jogo[0], new String[] { email, time, jogo[0], p.get("resultado") });
        return resultado("ok");
    }

    String[] jogo(String id) {
        for (String[] j : jogos) {
            if (j[0].equals(id)) {
                return j;
            }
        }
        return null;
    }

    // V, E or D of a finished game for the team named, or null while it is open
    String resultadoDoJogo(String[] jogo, String time) {
        if (jogo[5].isEmpty()) {
            return null;
        }
        String[] gols = jogo[5].split(" x ");
        int saldo = Integer.parseInt(gols[0].trim()) - Integer.parseInt(gols[1].trim());
        if (jogo[4].equals(time)) {
            saldo = -saldo;
        }
        return saldo > 0 ? "V" : saldo == 0 ? "E" : "D";
    }

    // the users who chose the team, by the points of their guesses on finished games: 3 a right guess
    String detalhaRanking(String time) {
        Map<String, int[]> placar = new LinkedHashMap<>();
        for (String[] u : usuarios.values()) {
            if (u[3].equals(time)) {
                placar.put(u[0], new int[2]);
            }
        }
        for (String[] palpite : palpites.values()) {
            String[] jogo = jogo(palpite[2]);
            String certo = jogo == null ? null : resultadoDoJogo(jogo, palpite[1]);
            if (certo != null && placar.containsKey(palpite[0])) {
                placar.get(palpite[0])[0]++;
                placar.get(palpite[0])[1] += certo.equals(palpite[3]) ? 3 : 0;
            }
        }
        List<String> ordem = new ArrayList<>(placar.keySet());
        ordem.sort(Comparator.comparing((String e) -> -placar.get(e)[1]).thenComparing(e -> usuarios.get(e)[1]));
        StringBuilder sb = new StringBuilder("<ranking>");
        for (int i = 0; i < ordem.size(); i++) {
            int[] pj = placar.get(ordem.get(i));
            sb.append("<usuario><posicao>").append(i + 1).append("</posicao><nome>").append(usuarios.get(ordem.get(i))[1])
                    .append("</nome><jogos>").append(pj[0]).append("</jogos><pontos>").append(pj[1]).append("</pontos></usuario>");
        }
        return sb.append("</ranking>").toString();
    }

    String listaComentarios(Map<String, String> p) {
        List<String[]> lista = new ArrayList<>();
        for (String[] c : comentarios) {
            if (c[1].equals(p.get("time"))) {
                lista.add(0, c);
            }
        }
        return pagina(lista, p.get("paginacao"), c -> {
            String[] autor = usuarios.get(c[2]);
            return "<comentario><id>" + c[0] + "</id><idFacebook>" + autor[4] + "</idFacebook><autor>" + autor[1]
                    + "</autor><texto>" + c[4] + "</texto><data>" + c[3] + "</data><likes>" + c[5] + "</likes><dislikes>"
                    + c[6] + "</dislikes></comentario>";
        }, "comentarios");
    }

    String publicaComentario(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!usuarios.containsKey(email)) {
            return resultado("cadastro");
        }
        String texto = p.getOrDefault("texto", "").trim();
        if (texto.isEmpty()) {
            return resultado("Comentário vazio.");
        }
        String data = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        comentarios.add(new String[] { String.valueOf(comentarios.size() + 1), p.getOrDefault("time", ""), email, data,
                texto.replace("<", "&lt;"), "0", "0" });
        return resultado("ok");
    }

    String avaliaComentario(Map<String, String> p) {
        if (!usuarios.containsKey(p.getOrDefault("email", ""))) {
            return resultado("cadastro");
        }
        for (String[] c : comentarios) {
            if (c[0].equals(p.get("idComentario"))) {
                int campo = "C".equals(p.get("avaliacao")) ? 5 : "D".equals(p.get("avaliacao")) ? 6 : -1;
                if (campo < 0) {
                    return resultado("Opinião inválida.");
                }
                c[campo] = String.valueOf(Integer.parseInt(c[campo]) + 1);
                return resultado("ok");
            }
        }
        return resultado("Comentário não encontrado.");
    }

    String cadastroUsuario(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String nome = p.getOrDefault("nome", "").trim();
        if (email.isEmpty() || nome.isEmpty()) {
            return resultado("Preencha o nome e o e-mail.");
        }
        // the app sends "0" when the user has no Facebook id
        String idFacebook = p.getOrDefault("idFacebook", "0").equals("0") ? "" : p.get("idFacebook");
        usuarios.put(email, new String[] { email, nome, p.getOrDefault("estado", ""), p.getOrDefault("time", ""), idFacebook });
        return resultado("ok");
    }

    String detalhaUsuario(String email) {
        String[] u = usuarios.get(email);
        if (u == null) {
            return "<usuarios></usuarios>";
        }
        return "<usuarios><usuario><nome>" + u[1] + "</nome><local>" + u[2] + "</local><aliasTime>" + u[3]
                + "</aliasTime><idFacebook>" + u[4] + "</idFacebook></usuario></usuarios>";
    }

    // ordered by points (3 a win, 1 a draw), then wins, then goal difference
    String detalhaClassificacao(String campeonato) {
        List<String[]> tabela = tabelas.get(campeonato);
        if (tabela == null) {
            return null;
        }
        Function<String[], Integer> pontos = t -> 3 * Integer.parseInt(t[2]) + Integer.parseInt(t[3]);
        List<String[]> ordem = new ArrayList<>(tabela);
        ordem.sort(Comparator.comparing(pontos).thenComparing(t -> Integer.parseInt(t[2]))
                .thenComparing(t -> Integer.parseInt(t[4])).reversed());
        StringBuilder sb = new StringBuilder("<classificacao>");
        for (int i = 0; i < ordem.size(); i++) {
            String[] t = ordem.get(i);
            sb.append("<time><posicao>").append(i + 1).append("</posicao><nome>").append(t[0]).append("</nome><pontos>")
                    .append(pontos.apply(t)).append("</pontos><jogos>").append(t[1]).append("</jogos><vitorias>")
                    .append(t[2]).append("</vitorias><saldoGols>").append(t[4]).append("</saldoGols></time>");
        }
        return sb.append("</classificacao>").toString();
    }

    // one page of the list: the items after the one whose id is paginacao (from the start without it)
    static String pagina(List<String[]> lista, String paginacao, Function<String[], String> item, String tag) {
        int inicio = 0;
        for (int i = 0; paginacao != null && i < lista.size(); i++) {
            if (lista.get(i)[0].equals(paginacao)) {
                inicio = i + 1;
            }
        }
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (int i = inicio; i < Math.min(lista.size(), inicio + PAGINA); i++) {
            sb.append(item.apply(lista.get(i)));
        }
        return sb.append("</" + tag + ">").toString();
    }

    // "dd/MM/yyyy HH:mm" as a key that sorts by time
    public static String ordemData(String data) {
        return data.substring(6, 10) + data.substring(3, 5) + data.substring(0, 2) + data.substring(11);
    }

    static String resultado(String valor) {
        return "<resultado>" + valor + "</resultado>";
    }

    void imagem(HttpExchange troca, String nome) throws IOException {
        Path arquivo = base.resolve("images").resolve(nome);
        if (!nome.contains("/") && Files.isRegularFile(arquivo)) {
            enviar(troca, 200, Files.readAllBytes(arquivo), "image/png");
        } else {
            enviar(troca, 404, new byte[0], "text/plain");
        }
    }

    static Map<String, String> parametros(String texto, java.nio.charset.Charset charset) {
        Map<String, String> p = new HashMap<>();
        if (texto != null) {
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    p.put(URLDecoder.decode(par.substring(0, igual), charset), URLDecoder.decode(par.substring(igual + 1), charset));
                }
            }
        }
        return p;
    }

    static void enviar(HttpExchange troca, int status, byte[] corpo, String tipo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }
}
