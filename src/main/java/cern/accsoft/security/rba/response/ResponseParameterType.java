package cern.accsoft.security.rba.response;

/**
 * The fields of a server response, by their wire names.
 */
public enum ResponseParameterType {
    STATUS("Status"),
    PROCESS_TIME("ProcessTime"),
    EXCEPTION("Exception"),
    EXCEPTION_TRACE("ExceptionTrace"),
    LOG("Log");

    private final String name;

    ResponseParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive match on the wire name; never null.
     * 
     * @throws IllegalArgumentException for an unknown name
     */
    public static ResponseParameterType fromString(String name) {
        for (ResponseParameterType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("There is no ResponseParameterType entry with name: " + name);
    }
}
