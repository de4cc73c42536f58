/*
 * Builds one ProcessInfo for the running JVM when the class loads, from the application name, the
 * user.name property, the local host name and the process id, and hands it out through get() and
 * two static shortcuts.
 */
package cern.accsoft.commons.util.proc;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Names the running application. The application name is the system property {@code app.name}, else the
 * main class of the process.
 */
public final class ProcUtils {

    private static final ProcUtils INSTANCE = new ProcUtils();

    private final ProcessInfo processInfo;

    private ProcUtils() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // A failed host lookup falls back to a fixed name, so loading the class does not fail
            // on it.
            host = "localhost";
        }
        processInfo = new ProcessInfo(findApplicationName(), System.getProperty("user.name"), host,
                ProcessHandle.current().pid());
    }

    public static ProcUtils get() {
        return INSTANCE;
    }

    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    public static String getOfficialApplicationId() {
        return INSTANCE.processInfo.getOfficialApplicationId();
    }

    public static String getApplicationName() {
        return INSTANCE.processInfo.getApplicationName();
    }

    private static String findApplicationName() {
        String name = System.getProperty("app.name");
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        String command = System.getProperty("sun.java.command", "");
        // The first space-separated token of the launch command: a jar path gives its file name
        // without .jar (/opt/tool.jar gives tool), a class name gives its simple name (a.b.Main
        // gives Main), and no command gives UNKNOWN.
        String main = command.split(" ")[0];
        if (main.endsWith(".jar")) {
            String jarName = new File(main).getName();
            return jarName.substring(0, jarName.length() - ".jar".length());
        }
        return main.isEmpty() ? "UNKNOWN" : main.substring(main.lastIndexOf('.') + 1);
    }
}
