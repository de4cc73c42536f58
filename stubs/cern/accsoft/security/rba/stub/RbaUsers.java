/*
 * Part of the authentication server stand-in (not the real RBA server): the user file it logs users in from. The
 * file is plain text, one entry a line, '#' starts a comment:
 *
 *   user NAME PASSWORD [ROLE ...]               roles whose name starts with MCS- are critical
 *   application NAME [timeout=MINUTES] [critical] [lifetime=SECONDS]
 *
 * Applications not listed get no timeout and are not critical. The lifetime is that of the tokens issued when the
 * login asks for none (otherwise the server's default).
 */
package cern.accsoft.security.rba.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RbaUsers {

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<String>> roles = new HashMap<String, List<String>>();
    private final Map<String, Integer> appTimeouts = new HashMap<String, Integer>();
    private final Map<String, Boolean> appCritical = new HashMap<String, Boolean>();
    private final Map<String, Integer> appLifetimes = new HashMap<String, Integer>();

    /**
     * @param file the user file
     * @throws IOException if it can't be read
     * @throws IllegalArgumentException if a line is malformed (the message names the line)
     */
    public RbaUsers(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("user") && words.length >= 3) {
                passwords.put(words[1], words[2]);
                roles.put(words[1], Arrays.asList(words).subList(3, words.length));
            } else if (words[0].equals("application") && words.length >= 2) {
                readApplication(words, file + ":" + (i + 1));
            } else {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": not a user or application line: " + line);
            }
        }
    }

    private void readApplication(String[] words, String where) {
        int timeout = -1;
        boolean critical = false;
        for (String word : Arrays.asList(words).subList(2, words.length)) {
            if (word.equals("critical")) {
                critical = true;
            } else if (word.startsWith("timeout=")) {
                timeout = Integer.parseInt(word.substring("timeout=".length()));
            } else if (word.startsWith("lifetime=")) {
                appLifetimes.put(words[1], Integer.parseInt(word.substring("lifetime=".length())));
            } else {
                throw new IllegalArgumentException(where + ": unknown application setting: " + word);
            }
        }
        appTimeouts.put(words[1], timeout);
        appCritical.put(words[1], critical);
    }

    /**
     * @return the roles of the user, or null if the user is unknown or the password is wrong
     */
    public List<String> authenticate(String user, String password) {
        String expected = passwords.get(user);
        return expected != null && expected.equals(password) ? roles.get(user) : null;
    }

    /** @return the application timeout in minutes, -1 for none */
    public int getTimeout(String application) {
        Integer timeout = appTimeouts.get(application);
        return timeout == null ? -1 : timeout;
    }

    /** @return the token lifetime in seconds set for the application, or the given default */
    public int getLifetime(String application, int defaultSeconds) {
        Integer lifetime = appLifetimes.get(application);
        return lifetime == null ? defaultSeconds : lifetime;
    }

    public boolean isCritical(String application) {
        return Boolean.TRUE.equals(appCritical.get(application));
    }
}
