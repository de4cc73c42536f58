package cern.accsoft.commons.util.proc;

import java.io.Serializable;

/**
 * Describes the running process: its application name, user, host and process id.
 */
public class ProcessInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String applicationName;

    private final String userName;

    private final String hostName;

    private final long pid;

    public ProcessInfo(String applicationName, String userName, String hostName, long pid) {
        this.applicationName = applicationName;
        this.userName = userName;
        this.hostName = hostName;
        this.pid = pid;
    }

    /**
     * The id that names this process to servers: application, user, host and process id.
     */
    public String getOfficialApplicationId() {
        return applicationName + "[user=" + userName + ",host=" + hostName + ",pid=" + pid + "]";
    }

    public String getApplicationName() {
        return applicationName;
    }
}
