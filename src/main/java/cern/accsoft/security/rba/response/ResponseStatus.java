package cern.accsoft.security.rba.response;

/**
 * Outcome of a request as reported by the server.
 */
public enum ResponseStatus {
    OK("OK"),
    ERROR("ERROR");

    private final String name;

    ResponseStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive match on the name.
     * 
     * @throws IllegalArgumentException for an unknown name
     */
    public static ResponseStatus fromString(String name) {
        for (ResponseStatus status : values()) {
            if (status.getName().equalsIgnoreCase(name)) {
                return status;
            }
        }
        throw new IllegalArgumentException("There is no ResponseStatus entry with name: " + name);
    }
}
