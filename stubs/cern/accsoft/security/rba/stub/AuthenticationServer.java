/*
 * Stand-in for the RBA authentication server (not the real server): a small program serving HTTP on 127.0.0.1 with
 * the JDK's com.sun.net.httpserver. Requests are POSTs of URL-encoded forms to http://127.0.0.1:PORT/rba/ followed
 * by the request's servlet suffix; each suffix has its handler (register). Built in: the login (empty suffix), which
 * checks user name and password against the user file (RbaUsers, re-read at every login) and issues a signed token
 * (TokenIssuer) for the roles the file gives the user. Refusals use the status codes the client maps to errors:
 * 400 bad request, 401 authentication failed. The requests made with a token (access maps, access checks, MCS
 * signing and keys) are answered by AccessServices from the access file (AccessRules).
 *
 *   java cern.accsoft.security.rba.stub.AuthenticationServer PORT USER_FILE CERTIFICATE_FILE ACCESS_FILE
 *
 * It writes its public key to CERTIFICATE_FILE; clients run with -Drbac.servers=http://127.0.0.1:PORT/rba/ and
 * -Drbac.keystore=CERTIFICATE_FILE.
 */
package cern.accsoft.security.rba.stub;

import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.spi.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AuthenticationServer {

    /** Path of the server URL; servlet suffixes follow it */
    public static final String CONTEXT = "/rba/";

    /** Lifetime of a token when the request asks for none and the user file sets none for the application (minutes) */
    static final int DEFAULT_LIFETIME_MINUTES = Constants.DEFAULT_TOKEN_LIFETIME;

    /** Answers one request; throws Refused to answer with an error status. */
    public interface RequestHandler {
        byte[] handle(Map<String, List<String>> params, InetAddress client) throws Refused, IOException;
    }

    /** Refuses a request with a status code (400, 401, 402: see ServerErrorCode). */
    public static class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final File userFile;
    private final TokenIssuer issuer;
    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<String, RequestHandler>();

    public AuthenticationServer(int port, File userFile, File accessFile) throws IOException, GeneralSecurityException {
        this.userFile = userFile;
        new RbaUsers(userFile);
        this.issuer = new TokenIssuer();
        register("", this::login);
        new AccessServices(accessFile, issuer.getPublicKey()).registerOn(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(CONTEXT, this::serve);
        http.start();
    }

    /** Adds or replaces the handler of the requests to URL + servletSuffix. */
    public void register(String servletSuffix, RequestHandler handler) {
        handlers.put(servletSuffix, handler);
    }

    public TokenIssuer getIssuer() {
        return issuer;
    }

    /** @return the server URL for -Drbac.servers */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String suffix = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            RequestHandler handler = handlers.get(suffix);
            if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] answer = handler.handle(readForm(exchange.getRequestBody()),
                    exchange.getRemoteAddress().getAddress());
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Refused refused) {
            System.err.println("RBA stand-in: refused (" + refused.status + "): " + refused.getMessage());
            exchange.sendResponseHeaders(refused.status, -1);
        } catch (RuntimeException | IOException ex) {
            ex.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private byte[] login(Map<String, List<String>> params, InetAddress client) throws Refused, IOException {
        String user = first(params, "UserName");
        String application = first(params, "Application");
        if (user == null || application == null) {
            throw new Refused(400, "UserName and Application are required");
        }
        RbaUsers users = new RbaUsers(userFile);
        List<String> roles = users.authenticate(user, first(params, "Password"));
        if (roles == null) {
            throw new Refused(401, "wrong user name or password for " + user);
        }
        List<String> requested = params.get("Role");
        List<String> granted = new ArrayList<String>(roles);
        if (requested != null) {
            granted.retainAll(requested);
        }
        TokenFormat format;
        TokenType type;
        int lifetime;
        try {
            format = TokenFormat.valueOf(first(params, "TokenFormat"));
            type = TokenType.fromIndex(Integer.parseInt(first(params, "TokenType")));
            lifetime = Integer.parseInt(first(params, "Lifetime"));
        } catch (RuntimeException ex) {
            throw new Refused(400, "bad TokenFormat, TokenType or Lifetime: " + ex);
        }
        if (format == TokenFormat.BINARY) {
            throw new Refused(400, "BINARY tokens are not issued");
        }
        return issuer.issue(format, type, user, granted.toArray(new String[0]), application,
                users.isCritical(application), users.getTimeout(application), client,
                lifetime > 0 ? 60 * lifetime : users.getLifetime(application, 60 * DEFAULT_LIFETIME_MINUTES));
    }

    static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> readForm(InputStream in) throws IOException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<String>())
                        .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: AuthenticationServer PORT USER_FILE CERTIFICATE_FILE ACCESS_FILE");
            System.exit(1);
        }
        AuthenticationServer server = new AuthenticationServer(Integer.parseInt(args[0]), new File(args[1]),
                new File(args[3]));
        server.getIssuer().writeCertificate(new File(args[2]));
        System.out.println("RBA authentication server stand-in at " + server.getUrl());
        System.out.println("Clients: -Drbac.servers=" + server.getUrl() + " -Drbac.keystore=" + args[2]);
    }
}
