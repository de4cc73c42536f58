/*
 * Stand-in for the CMW directory server (not the real server): a small program that answers the plain TCP text
 * requests of the directory client (cern.cmw.directory.client.Directory) on 127.0.0.1 only: get-server-info,
 * get-device-info and bind, one request per connection, a blank line ending the request; it closes each
 * connection after answering. It keeps a name -> location map in memory, loaded from a small map file; binds
 * change the map in memory only.
 *
 *   java cern.cmw.directory.stub.DirectoryServer PORT MAP_FILE
 *
 * Map file, one entry a line ('#' starts a comment line):
 *   server NAME LOCATION   a server bound to LOCATION (rda://, japc://, rmi://, ...); *NOT_BOUND* for a server
 *                          that is known but not bound
 *   device NAME SERVER     a device served by the server SERVER
 * Answers: a server line "NAME LOCATION", a device line "DEVICE SERVER LOCATION"; a name that is not in the map
 * answers *UNKNOWN* for server and location. A bind answers "OK", or one "ERROR ..." line, binding nothing, when
 * a line is not "NAME LOCATION".
 */
package cern.cmw.directory.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryServer {

    static final String UNKNOWN = "*UNKNOWN*";

    /** Server name -> location. */
    private final Map<String, String> servers = new HashMap<String, String>();

    /** Device name -> server name. */
    private final Map<String, String> devices = new HashMap<String, String>();

    private final ServerSocket serverSocket;

    private final Thread acceptor;

    public DirectoryServer(int port, String mapFile) throws IOException {
        int number = 0;
        for (String line : Files.readAllLines(Paths.get(mapFile))) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length != 3 || !(parts[0].equals("server") || parts[0].equals("device"))) {
                throw new IOException(mapFile + ":" + number + ": expected 'server NAME LOCATION' or 'device NAME SERVER'");
            }
            (parts[0].equals("server") ? servers : devices).put(parts[1], parts[2]);
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptor = new Thread(this::serve, "directory-server-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                client.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String command = in.readLine();
                List<String> lines = new ArrayList<String>();
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // hints (@client-info, @prefer-proxy, @direct) change nothing here
                    if (!line.startsWith("@")) {
                        lines.add(line);
                    }
                }
                Writer out = new OutputStreamWriter(client.getOutputStream());
                for (String answer : answer(command, lines)) {
                    out.write(answer + "\n");
                }
                out.flush();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("Directory server stand-in: " + e);
                }
            }
        }
    }

    private synchronized List<String> answer(String command, List<String> lines) {
        List<String> answers = new ArrayList<String>();
        if ("get-server-info".equals(command)) {
            for (String name : lines) {
                answers.add(serverLine(name));
            }
        } else if ("get-device-info".equals(command)) {
            for (String name : lines) {
                String server = devices.get(name);
                answers.add(name + " " + (server == null ? UNKNOWN + " " + UNKNOWN : serverLine(server)));
            }
        } else if ("bind".equals(command)) {
            for (String line : lines) {
                if (line.split(" ").length != 2) {
                    answers.add("ERROR malformed binding '" + line + "'");
                    return answers;
                }
            }
            for (String line : lines) {
                String[] binding = line.split(" ");
                servers.put(binding[0], binding[1]);
            }
            answers.add("OK");
        } else {
            answers.add("ERROR unknown command '" + command + "'");
        }
        return answers;
    }

    private String serverLine(String name) {
        String location = servers.get(name);
        return location == null ? UNKNOWN + " " + UNKNOWN : name + " " + location;
    }

    /** Closes the listening socket and waits for the acceptor to end. */
    public void stop() throws IOException, InterruptedException {
        serverSocket.close();
        acceptor.join();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: DirectoryServer PORT MAP_FILE");
            System.exit(1);
        }
        DirectoryServer server = new DirectoryServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Directory server stand-in listening on 127.0.0.1:" + args[0]);
        server.acceptor.join();
    }
}
