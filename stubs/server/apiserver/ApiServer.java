/*
 * API server replacement: a stand-in for the app's back end, which can't be had here.
 * A small HTTP server (JDK com.sun.net.httpserver + Gson) serving every path of ws/WSInterface
 * by the contract in ../shared/API.md. State lives in memory; the gift catalogue comes from the
 * data file in System property api.catalog (default stubs/server/catalogo.json). Product pictures
 * and uploaded photos are served under <baseUrl>img/.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] PRO_KEYS = {"pro_id", "loj_id", "pro_nome", "pro_descricao",
            "pro_valorCheio", "pro_valorDesconto", "pro_referencia"};

    static class User {
        int id;
        String nome, email, senha, nascimento, sexo, mensagemLista, facebook, foto, push;
        final Set<String> lista = new LinkedHashSet<>();
    }

    static class Member {
        boolean aprovado, moderador;

        Member(boolean aprovado, boolean moderador) {
            this.aprovado = aprovado;
            this.moderador = moderador;
        }
    }

    static class Group {
        int id, vmin, vmax;
        String token, nome, local, dataEvento, horario, dataSorteio;
        boolean sorteado;
        final Map<Integer, Member> membros = new LinkedHashMap<>();
        final Map<Integer, Integer> amigos = new HashMap<>();
        final List<Msg> mural = new ArrayList<>();
    }

    static class Msg {
        int id, autor;
        String texto, data;
    }

    /** The data file: lojas, categorias and produtos, every value a string. */
    static class Catalogo {
        List<Map<String, String>> lojas, categorias, produtos;
    }

    /** A refusal: answered with status 1 and this Portuguese text in msn. */
    static class Fail extends RuntimeException {
        Fail(String msn) {
            super(msn);
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String auth;

        String get(String k) {
            return p.get(k);
        }

        String token() {
            String t = p.get("access_token");
            if (t == null && auth != null) t = auth.replaceFirst("^Bearer\\s+", "");
            return t;
        }
    }

    interface Op {
        Object run(Req r, User u);
    }

    private final HttpServer server;
    private final String base;
    private final Catalogo cat;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> open = new LinkedHashSet<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, byte[]> imagens = new HashMap<>();
    private int seq;

    private ApiServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(
                System.getProperty("api.catalog", "stubs/server/catalogo.json"))), StandardCharsets.UTF_8)) {
            cat = GSON.fromJson(in, Catalogo.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        routes();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The push id stored for the user of this e-mail (tests read it back). */
    public synchronized String pushTokenOf(String email) {
        User u = porEmail(email);
        return u == null ? null : u.push;
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server replacement running at " + s.baseUrl());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("img/")) {
                byte[] img = imagem(path.substring(4));
                String type = img != null && img.length > 1 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                send(ex, img == null ? 404 : 200, img == null ? "text/plain" : type,
                        img == null ? new byte[0] : img);
                return;
            }
            Op op = ops.get(path);
            Object reply;
            if (op == null) {
                reply = reply(1, "Serviço não encontrado.", null);
            } else {
                try {
                    Req r = parse(ex);
                    User u = tokens.get(r.token());
                    if (u == null && !open.contains(path)) throw new Fail("Sessão expirada. Faça o login novamente.");
                    reply = op.run(r, u);
                } catch (Fail f) {
                    reply = reply(1, f.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = reply(1, "Ocorreu um erro no servidor. Tente novamente.", null);
                }
            }
            send(ex, op == null ? 404 : 200, "application/json; charset=utf-8",
                    GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Form fields, a flat JSON object or multipart parts, all into one map; the file part apart. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("application/json")) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!b.find()) return r;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
                if (head.contains("filename=")) r.file = bytes;
                else if (n.find()) r.p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
                        URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return r;
    }

    private byte[] imagem(String nome) throws IOException {
        Matcher m = Pattern.compile("produto/(.+)\\.png").matcher(nome);
        if (!imagens.containsKey(nome) && m.matches() && produto(m.group(1)) != null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((m.group(1).hashCode() * 0.137f) % 1f, 0.55f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            imagens.put(nome, out.toByteArray());
        }
        return imagens.get(nome);
    }

    // ---- replies ----

    private static Map<String, Object> reply(int status, String msn, Object dados) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msn", msn);
        m.put("dados", dados);
        return m;
    }

    private static Map<String, Object> ok(String msn, Object dados) {
        return reply(0, msn, dados);
    }

    private static Map<String, Object> ok(Object dados) {
        return ok("Operação realizada com sucesso.", dados);
    }

    private static Map<String, Object> usuario(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("id", String.valueOf(u.id));
        m.put("nome", u.nome);
        m.put("nascimento", u.nascimento);
        m.put("email", u.email);
        m.put("sexo", u.sexo);
        m.put("mensagemLista", u.mensagemLista);
        m.put("facebook", u.facebook);
        m.put("fotoPessoa", u.foto);
        return m;
    }

    private static String sn(boolean b) {
        return b ? "S" : "N";
    }

    private Map<String, Object> grupo(Group g, User u, boolean curto) {
        Member me = g.membros.get(u.id);
        String nomeModerador = null;
        int total = 0;
        for (Map.Entry<Integer, Member> e : g.membros.entrySet()) {
            if (e.getValue().moderador && nomeModerador == null) nomeModerador = users.get(e.getKey()).nome;
            if (e.getValue().aprovado) total++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(curto ? "id_grupo" : "id", String.valueOf(g.id));
        m.put(curto ? "nome_grupo" : "nome", g.nome);
        m.put("token_grupo", g.token);
        if (!curto) {
            m.put("local", g.local);
            m.put("data_evento", g.dataEvento);
            m.put("horario_evento", g.horario);
            m.put("data_sorteio", g.dataSorteio);
            m.put("valor_minimo", g.vmin);
            m.put("valor_maximo", g.vmax);
            m.put("sorteado", sn(g.sorteado));
        }
        m.put("moderador", sn(me != null && me.moderador));
        m.put("nome_moderador", nomeModerador);
        m.put("total_participantes", String.valueOf(total));
        m.put("aprovado", me == null ? null : sn(me.aprovado));
        return m;
    }

    /** A catalogue item; nalista only when naLista is given (catalogue lists). */
    private Map<String, Object> presente(Map<String, String> p, Set<String> naLista) {
        Map<String, String> loja = find(cat.lojas, "loj_id", p.get("loj_id"));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : PRO_KEYS) m.put(k, p.get(k));
        for (String k : new String[]{"loj_descricao", "loj_email", "contato"}) m.put(k, loja == null ? null : loja.get(k));
        m.put("pro_imagem", base + "img/produto/" + p.get("pro_id") + ".png");
        if (naLista != null) m.put("nalista", sn(naLista.contains(p.get("pro_id"))));
        return m;
    }

    private List<Object> catalogo(User u, Predicate<Map<String, String>> filtro) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> p : cat.produtos) if (filtro.test(p)) l.add(presente(p, u.lista));
        return l;
    }

    /** A user's own list: nalista absent, dados absent when empty. */
    private List<Object> lista(User u) {
        List<Object> l = new ArrayList<>();
        for (String id : u.lista) {
            Map<String, String> p = produto(id);
            if (p != null) l.add(presente(p, null));
        }
        return l.isEmpty() ? null : l;
    }

    // ---- lookups ----

    private static Map<String, String> find(List<Map<String, String>> l, String k, String v) {
        for (Map<String, String> m : l) if (m.get(k) != null && m.get(k).equals(v)) return m;
        return null;
    }

    private Map<String, String> produto(String id) {
        return find(cat.produtos, "pro_id", id);
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int inteiro(String s, String erro) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(erro);
        }
    }

    /** "50", "50.00", "R$ 50,00", "1.000,00": null when blank. */
    private static Double valor(String s) {
        if (s == null) return null;
        s = s.replaceAll("[^0-9,.]", "");
        if (s.isEmpty()) return null;
        if (s.contains(",")) s = s.replace(".", "").replace(',', '.');
        return Double.parseDouble(s);
    }

    private User porEmail(String email) {
        if (vazio(email)) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private User novoUsuario() {
        User u = new User();
        u.id = ++seq;
        users.put(u.id, u);
        return u;
    }

    private String novoToken(User u) {
        String t = new BigInteger(160, rnd).toString(32);
        tokens.put(t, u);
        return t;
    }

    private static void atualizar(User u, Req r) {
        if (r.get("str_nome") != null) u.nome = r.get("str_nome");
        if (r.get("str_email") != null) u.email = r.get("str_email").trim();
        if (r.get("str_sexo") != null) u.sexo = r.get("str_sexo");
        if (r.get("str_data_nascimento") != null) u.nascimento = r.get("str_data_nascimento");
    }

    private Group grupo(Req r) {
        Group g = groups.get(inteiro(String.valueOf(r.get("id_grupo")), "Grupo não encontrado."));
        if (g == null) throw new Fail("Grupo não encontrado.");
        return g;
    }

    private static Member membro(Group g, User u) {
        Member m = g.membros.get(u.id);
        if (m == null || !m.aprovado) throw new Fail("Você não participa deste grupo.");
        return m;
    }

    private static void moderador(Group g, User u) {
        if (!membro(g, u).moderador) throw new Fail("Apenas o moderador do grupo pode fazer isso.");
    }

    private static void dadosGrupo(Group g, Req r) {
        if (r.get("nome") != null) g.nome = r.get("nome").trim();
        g.local = r.get("local_evento");
        g.dataEvento = r.get("data_evento");
        g.horario = r.get("horario_evento");
        g.dataSorteio = r.get("data_sorteio");
        g.vmin = r.get("valor_minimo") == null ? 0 : inteiro(r.get("valor_minimo"), "Valor mínimo inválido.");
        g.vmax = r.get("valor_maximo") == null ? 0 : inteiro(r.get("valor_maximo"), "Valor máximo inválido.");
    }

    private String tokenGrupo() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(abc.charAt(rnd.nextInt(abc.length())));
            boolean livre = true;
            for (Group g : groups.values()) livre &= !g.token.contentEquals(s);
            if (livre) return s.toString();
        }
    }

    // ---- paths ----

    private void on(String path, boolean semSessao, Op op) {
        ops.put(path, op);
        if (semSessao) open.add(path);
    }

    private void routes() {
        on("internauta/authenticate", true, (r, u) -> {
            User x = porEmail(r.get("str_email"));
            if (x == null || x.senha == null || !x.senha.equals(r.get("str_senha")))
                throw new Fail("E-mail ou senha inválidos.");
            return ok("Login realizado com sucesso.", usuario(x, novoToken(x)));
        });
        on("internauta/facebook", true, (r, u) -> {
            String fb = r.get("token_facebook");
            if (vazio(fb)) throw new Fail("Não foi possível entrar com o Facebook.");
            User x = null;
            for (User y : users.values()) if (fb.equals(y.facebook)) x = y;
            if (x == null) {
                x = novoUsuario();
                x.facebook = fb;
            }
            return ok("Login realizado com sucesso.", usuario(x, novoToken(x)));
        });
        on("internauta", true, (r, u) -> {
            if (vazio(r.get("str_email")) || vazio(r.get("str_senha"))) throw new Fail("Informe o e-mail e a senha.");
            if (porEmail(r.get("str_email")) != null) throw new Fail("Este e-mail já está cadastrado.");
            User x = novoUsuario();
            atualizar(x, r);
            x.senha = r.get("str_senha");
            if (!vazio(r.get("int_id_facebook"))) x.facebook = r.get("int_id_facebook");
            return ok("Cadastro realizado com sucesso.", usuario(x, novoToken(x)));
        });
        on("editar", false, (r, u) -> {
            User y = porEmail(r.get("str_email"));
            if (y != null && y != u) throw new Fail("Este e-mail já está cadastrado.");
            if (r.get("str_email") != null && vazio(r.get("str_email"))) throw new Fail("Informe o e-mail.");
            atualizar(u, r);
            if (!vazio(r.get("str_senha"))) u.senha = r.get("str_senha");
            return ok("Dados atualizados com sucesso.", usuario(u, r.token()));
        });
        on("esquecisenha", true, (r, u) -> {
            if (porEmail(r.get("str_email")) == null) throw new Fail("E-mail não cadastrado.");
            return ok("Enviamos as instruções para o seu e-mail.", null);
        });
        on("internauta/photo", false, (r, u) -> {
            if (r.file == null || r.file.length == 0) throw new Fail("Não foi possível receber a foto.");
            String nome = "foto/" + u.id + "-" + (++seq) + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
            imagens.put(nome, r.file);
            u.foto = base + "img/" + nome;
            return ok("Foto atualizada com sucesso.", usuario(u, r.token()));
        });
        on("push", false, (r, u) -> {
            u.push = r.get("push_token");
            return ok("Dispositivo registrado.", null);
        });

        on("grupo/cadastrar", false, (r, u) -> {
            if (vazio(r.get("nome"))) throw new Fail("Informe o nome do grupo.");
            Group g = new Group();
            g.id = ++seq;
            g.token = tokenGrupo();
            dadosGrupo(g, r);
            g.membros.put(u.id, new Member(true, true));
            groups.put(g.id, g);
            return ok("Grupo criado com sucesso.", grupo(g, u, false));
        });
        on("grupo/editar", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            if (r.get("nome") != null && vazio(r.get("nome"))) throw new Fail("Informe o nome do grupo.");
            dadosGrupo(g, r);
            return ok("Grupo atualizado com sucesso.", null);
        });
        on("grupos", false, (r, u) -> {
            List<Object> l = new ArrayList<>();
            for (Group g : groups.values()) if (g.membros.containsKey(u.id)) l.add(grupo(g, u, true));
            return ok(l);
        });
        on("grupo", false, (r, u) -> ok(grupo(grupo(r), u, false)));
        on("grupo/pesquisar", false, (r, u) -> {
            String q = r.get("str_info") == null ? "" : r.get("str_info").trim();
            List<Object> l = new ArrayList<>();
            for (Group g : groups.values()) {
                if (!q.isEmpty() && (g.nome.toLowerCase().contains(q.toLowerCase()) || g.token.equalsIgnoreCase(q)))
                    l.add(grupo(g, u, false));
            }
            return ok(l);
        });
        on("grupo/convidados", false, (r, u) -> {
            List<Object> l = new ArrayList<>();
            for (Map.Entry<Integer, Member> e : grupo(r).membros.entrySet()) {
                Map<String, Object> m = usuario(users.get(e.getKey()), null);
                m.put("moderador", sn(e.getValue().moderador));
                m.put("aprovado", sn(e.getValue().aprovado));
                l.add(m);
            }
            return ok(l);
        });
        on("grupo/convidar", false, (r, u) -> {
            Group g = grupo(r);
            Member me = g.membros.get(u.id);
            if (me != null) throw new Fail(me.aprovado ? "Você já participa deste grupo." : "Você já pediu para entrar neste grupo.");
            if (g.sorteado) throw new Fail("O sorteio deste grupo já foi realizado.");
            g.membros.put(u.id, new Member(false, false));
            return ok("Solicitação enviada ao moderador do grupo.", null);
        });
        on("grupo/aceitar", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            Member m = g.membros.get(inteiro(r.get("id_usuario"), "Usuário não encontrado."));
            if (m == null || m.aprovado) throw new Fail("Solicitação não encontrada.");
            m.aprovado = true;
            return ok("Participante aprovado.", null);
        });
        on("grupo/excluirconvidado", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            int id = inteiro(r.get("id_usuario"), "Usuário não encontrado.");
            Member m = g.membros.get(id);
            if (m == null || m.aprovado) throw new Fail("Solicitação não encontrada.");
            g.membros.remove(id);
            return ok("Solicitação recusada.", null);
        });
        on("grupo/excluirconvite", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            int id = inteiro(r.get("id_usuario"), "Usuário não encontrado.");
            if (id == u.id) throw new Fail("Para sair do grupo, use a opção sair.");
            Member m = g.membros.get(id);
            if (m == null || !m.aprovado) throw new Fail("Participante não encontrado.");
            g.membros.remove(id);
            return ok("Participante removido do grupo.", null);
        });
        on("grupo/addmoderador", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            Member m = g.membros.get(inteiro(r.get("id_user"), "Usuário não encontrado."));
            if (m == null || !m.aprovado) throw new Fail("Participante não encontrado.");
            m.moderador = true;
            return ok("Moderador adicionado.", null);
        });
        on("grupo/sair", false, (r, u) -> {
            Group g = grupo(r);
            Member me = g.membros.get(u.id);
            if (me == null) throw new Fail("Você não participa deste grupo.");
            boolean outroModerador = false, outros = false;
            for (Map.Entry<Integer, Member> e : g.membros.entrySet()) {
                if (e.getKey() == u.id || !e.getValue().aprovado) continue;
                outros = true;
                outroModerador |= e.getValue().moderador;
            }
            if (me.moderador && outros && !outroModerador)
                throw new Fail("Escolha um novo moderador antes de sair do grupo.");
            g.membros.remove(u.id);
            if (!outros && me.aprovado) groups.remove(g.id);
            return ok(me.aprovado ? "Você saiu do grupo." : "Solicitação cancelada.", null);
        });
        on("grupo/excluir", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            groups.remove(g.id);
            return ok("Grupo excluído.", null);
        });
        on("grupo/sortear", false, (r, u) -> {
            Group g = grupo(r);
            moderador(g, u);
            if (g.sorteado) throw new Fail("O sorteio deste grupo já foi realizado.");
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, Member> e : g.membros.entrySet()) if (e.getValue().aprovado) ids.add(e.getKey());
            if (ids.size() < 2) throw new Fail("São necessários ao menos dois participantes aprovados para o sorteio.");
            List<Integer> amigos = new ArrayList<>(ids);
            boolean fixo = true;
            while (fixo) {
                Collections.shuffle(amigos, rnd);
                fixo = false;
                for (int i = 0; i < ids.size(); i++) fixo |= ids.get(i).equals(amigos.get(i));
            }
            for (int i = 0; i < ids.size(); i++) g.amigos.put(ids.get(i), amigos.get(i));
            g.sorteado = true;
            return ok("Sorteio realizado com sucesso.", null);
        });
        on("meuamigosecreto", false, (r, u) -> {
            Group g = grupo(r);
            membro(g, u);
            if (!g.sorteado) throw new Fail("O sorteio deste grupo ainda não foi realizado.");
            Integer amigo = g.amigos.get(u.id);
            if (amigo == null) throw new Fail("Você não participou do sorteio deste grupo.");
            return ok(usuario(users.get(amigo), null));
        });
        on("grupo/mural", false, (r, u) -> {
            Group g = grupo(r);
            membro(g, u);
            List<Object> l = new ArrayList<>();
            for (int i = g.mural.size() - 1; i >= 0; i--) {
                Msg msg = g.mural.get(i);
                User a = users.get(msg.autor);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("nome", a.nome);
                m.put("id", String.valueOf(a.id));
                m.put("id_mensagem", String.valueOf(msg.id));
                m.put("fotoPessoa", a.foto);
                m.put("mensagem", msg.texto);
                m.put("data_mensagem", msg.data);
                m.put("facebook", String.valueOf(a.id));
                l.add(m);
            }
            return ok(l);
        });
        on("grupo/mural/escrever", false, (r, u) -> {
            Group g = grupo(r);
            membro(g, u);
            if (vazio(r.get("str_mensagem"))) throw new Fail("Escreva uma mensagem.");
            Msg m = new Msg();
            m.id = ++seq;
            m.autor = u.id;
            m.texto = r.get("str_mensagem").trim();
            m.data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            g.mural.add(m);
            return ok("Mensagem enviada.", null);
        });

        on("produtos/top50", false, (r, u) -> {
            Map<String, Integer> n = new HashMap<>();
            for (User x : users.values()) for (String id : x.lista) n.merge(id, 1, Integer::sum);
            List<Map<String, String>> l = new ArrayList<>(cat.produtos);
            l.sort(Comparator.<Map<String, String>>comparingInt(p -> -n.getOrDefault(p.get("pro_id"), 0))
                    .thenComparingInt(p -> p.get("pro_id").length()).thenComparing(p -> p.get("pro_id")));
            List<Object> top = new ArrayList<>();
            for (Map<String, String> p : l.subList(0, Math.min(50, l.size()))) top.add(presente(p, u.lista));
            return ok(top);
        });
        on("produtos/lojas", false, (r, u) -> ok(cat.lojas));
        on("produtos/loja", false, (r, u) -> ok(catalogo(u, p -> p.get("loj_id").equals(r.get("id_loja")))));
        on("produtos/categorias", false, (r, u) -> ok(cat.categorias));
        on("produtos/categoria", false, (r, u) -> ok(catalogo(u, p -> p.get("seg_id").equals(r.get("id_categoria")))));
        on("produtos/preco", false, (r, u) -> {
            Double de, ate;
            try {
                de = valor(r.get("val_inicio"));
                ate = valor(r.get("val_fim"));
            } catch (NumberFormatException e) {
                throw new Fail("Faixa de preço inválida.");
            }
            return ok(catalogo(u, p -> {
                double v = valor(p.get("pro_valorCheio"));
                return (de == null || v >= de) && (ate == null || ate < 0 || v <= ate);
            }));
        });
        on("minhalista", false, (r, u) -> ok(lista(u)));
        on("minhalista/add", false, (r, u) -> {
            if (produto(r.get("id_presente")) == null) throw new Fail("Presente não encontrado.");
            if (!u.lista.add(r.get("id_presente"))) throw new Fail("Este presente já está na sua lista.");
            return ok("Presente adicionado à sua lista.", null);
        });
        on("minhalista/rem", false, (r, u) -> {
            if (!u.lista.remove(r.get("id_presente"))) throw new Fail("Este presente não está na sua lista.");
            return ok("Presente removido da sua lista.", null);
        });
        on("minhalista/extras", false, (r, u) -> {
            u.mensagemLista = r.get("str_mensagem") == null ? null : r.get("str_mensagem").trim();
            return ok("Mensagem da lista atualizada com sucesso.", null);
        });
        on("listapresente", false, (r, u) -> {
            User x = users.get(inteiro(r.get("user_id"), "Usuário não encontrado."));
            if (x == null) throw new Fail("Usuário não encontrado.");
            return ok(lista(x));
        });
    }
}
