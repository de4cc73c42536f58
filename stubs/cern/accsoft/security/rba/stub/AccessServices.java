/*
 * Part of the authentication server stand-in (not the real RBA server): the requests made with a token. Each
 * verifies the token (signed by this stand-in and not expired; else 401) and answers from the access file
 * (AccessRules, re-read at every request):
 *
 *   MapServlet            builds the access maps; Base64 of the Serializer text {Status, ProcessTime, Log} or, for
 *                         an unknown name, {Status=ERROR, Exception, ExceptionTrace}
 *   AccessCheckerServlet  "true" or "false": may a role of the token perform the operation
 *   MCSSignServlet        Base64 of the SHA1withRSA signature of the Base64-decoded "Sausage", made with the key of
 *                         the one MCS role the token holds
 *   MCSKeyServlet         Base64 of the X.509 public key of an MCS role, named (MCSRole) or found by class, device
 *                         and property (mcs lines)
 *
 * Each MCS role (name starting with MCS-) gets its own RSA key pair at first use, kept while the server runs.
 */
package cern.accsoft.security.rba.stub;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.authorization.AccessMapCommand;
import cern.accsoft.security.rba.spi.Constants;
import cern.accsoft.security.rba.stub.AuthenticationServer.Refused;
import cern.cmw.serializer.Serializer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessServices {

    private static final int MCS_KEY_SIZE = 1024;

    private final File accessFile;
    private final PublicKey issuerKey;
    private final Map<String, KeyPair> mcsKeys = new ConcurrentHashMap<String, KeyPair>();

    /**
     * @param accessFile the access file (read once here to report errors early)
     * @param issuerKey the key the tokens are signed with
     */
    public AccessServices(File accessFile, PublicKey issuerKey) throws IOException {
        this.accessFile = accessFile;
        this.issuerKey = issuerKey;
        new AccessRules(accessFile);
    }

    public void registerOn(AuthenticationServer server) {
        server.register("MapServlet", this::maps);
        server.register("AccessCheckerServlet", this::check);
        server.register("MCSSignServlet", this::sign);
        server.register("MCSKeyServlet", this::key);
    }

    private byte[] maps(Map<String, List<String>> params, InetAddress client) throws Refused, IOException {
        long start = System.currentTimeMillis();
        token(params);
        String parameter = required(params, "Parameter");
        AccessMapCommand command;
        try {
            command = AccessMapCommand.fromString(required(params, "Build"));
        } catch (IllegalArgumentException ex) {
            throw new Refused(400, ex.getMessage());
        }
        Serializer answer = new Serializer();
        try {
            String log = new AccessRules(accessFile).buildMaps(command, parameter.split(","),
                    Boolean.parseBoolean(AuthenticationServer.first(params, "Verbose")));
            answer.append("Status", "OK");
            answer.append("Log", log);
        } catch (IllegalArgumentException ex) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            answer.append("Status", "ERROR");
            answer.append("Exception", ex.toString());
            answer.append("ExceptionTrace", trace.toString());
        }
        answer.append("ProcessTime", (int) (System.currentTimeMillis() - start));
        return Base64.getEncoder().encode(answer.serialize().getBytes(StandardCharsets.UTF_8));
    }

    private byte[] check(Map<String, List<String>> params, InetAddress client) throws Refused, IOException {
        List<String> roles = roleNames(token(params), false);
        boolean allowed = new AccessRules(accessFile).isAuthorized(roles, required(params, "Class"),
                AuthenticationServer.first(params, "Device"), required(params, "Property"), required(params, "Operation"));
        return Boolean.toString(allowed).getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] sign(Map<String, List<String>> params, InetAddress client) throws Refused, IOException {
        List<String> roles = roleNames(token(params), true);
        byte[] sausage = Base64.getMimeDecoder().decode(required(params, "Sausage"));
        if (roles.size() != 1) {
            throw new Refused(roles.isEmpty() ? 401 : 400, "the token must hold one MCS role, it holds " + roles);
        }
        try {
            Signature signature = Signature.getInstance(Constants.SIGNATURE_ALGORITHM);
            signature.initSign(keyPair(roles.get(0)).getPrivate());
            signature.update(sausage);
            return Base64.getEncoder().encode(signature.sign());
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    private byte[] key(Map<String, List<String>> params, InetAddress client) throws Refused, IOException {
        String role = AuthenticationServer.first(params, "MCSRole");
        if (role == null) {
            String deviceClass = required(params, "Class");
            String device = AuthenticationServer.first(params, "Device");
            String property = required(params, "Property");
            role = new AccessRules(accessFile).getMcsRole(deviceClass, device, property);
            if (role == null) {
                throw new Refused(400, "no MCS role for " + deviceClass + "/" + device + "/" + property);
            }
        } else if (!role.startsWith(Constants.CRITICAL_ROLE_PREFIX)) {
            throw new Refused(400, role + " is not an MCS role");
        }
        return Base64.getEncoder().encode(keyPair(role).getPublic().getEncoded());
    }

    private KeyPair keyPair(String mcsRole) {
        return mcsKeys.computeIfAbsent(mcsRole, role -> {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(Constants.KEY_ALGORITHM);
                generator.initialize(MCS_KEY_SIZE);
                return generator.generateKeyPair();
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /** @return the token of the request if this stand-in signed it and it is still valid */
    private RBAToken token(Map<String, List<String>> params) throws Refused {
        try {
            RBAToken token = new RBAToken(TokenFormat.valueOf(required(params, "TokenFormat")),
                    Base64.getMimeDecoder().decode(required(params, "Token")));
            if (!token.isEmpty() && token.verify(new PublicKey[] { issuerKey }) && token.isValid()) {
                return token;
            }
        } catch (IOException | GeneralSecurityException | RuntimeException ex) {
            throw new Refused(401, "unreadable token: " + ex);
        }
        throw new Refused(401, "token not signed by this server, or expired");
    }

    private static List<String> roleNames(RBAToken token, boolean mcsOnly) {
        List<String> names = new ArrayList<String>();
        for (Role role : token.getUser().getRoles()) {
            if (!mcsOnly || role.getName().startsWith(Constants.CRITICAL_ROLE_PREFIX)) {
                names.add(role.getName());
            }
        }
        return names;
    }

    private static String required(Map<String, List<String>> params, String name) throws Refused {
        String value = AuthenticationServer.first(params, name);
        if (value == null) {
            throw new Refused(400, name + " is required");
        }
        return value;
    }
}
