package cern.accsoft.security.rba.authorization;

/**
 * The commands to be received in the {@link cern.accsoft.security.rba.request.AccessMapRequest} for constructing
 * different types of Access Map.
 */
public enum AccessMapCommand {

    /**
     * Arguments are the command name that fromString matches, the script name shown in usage, the
     * request timeout and the bunch size. The bunch size must stay above 0, since
     * buildParameterBunches divides by it. Only server names are sent five per request; the other
     * commands send one name each.
     */
    MAPS_FOR_SERVER ("makeMapsForServer", "rbac-maps-server", 60_000, 5),
    MAPS_FOR_CLASS ("makeMapsForClass", "rbac-maps-class", 120_000, 1), 
    MAPS_FOR_CLASS_TEST ("makeTestMapsForClass", "rbac-test-maps-class", 60_000, 1), 
    MAPS_FOR_FRONT_END ("makeMapsForFrontEnd", "rbac-maps-fec", 60_000, 1);


    private final String name;
    private final String script;
    private final int timeout;
    private final int bunchSize;


    /**
     * Factory for creating an {@link AccessMapCommand} object from a string.
     *
     * @param name the name of the command
     * @return the corresponding command enum. It cannot be null
     * @throws IllegalArgumentException if the given name does not match any of the existing command enum names
     */
    public static AccessMapCommand fromString(final String name) {

        for (AccessMapCommand command : AccessMapCommand.values()) {
            // Compares against the command name, not the constant's identifier:
            // "makeMapsForServer" gives MAPS_FOR_SERVER, but "MAPS_FOR_SERVER" throws.
            if (command.getName().equals(name)) {
                return command;
            }
        }

        throw new IllegalArgumentException("Incorrect command: " + name);
    }


    /**
     * Returns the {@link AccessMapCommand#getName() name} of the command.
     *
     * @return the {@link AccessMapCommand#getName() name} of the command
     */
    @Override
    public String toString() {
        // String conversion yields the command name, as used in messages. name() still returns the
        // constant's identifier.
        return getName();
    }


    /**
     * Returns the name of the command.
     *
     * @return the name of the command
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of the corresponding client script to be called for invoking a request to the ExpertLogin
     * service for the current {@link AccessMapCommand} object.
     *
     * @return a string containing the script name to be called from command line
     */
    public String getScriptName() {
        return this.script;
    }

    /**
     * Returns the timeout for this command.
     *
     * @return the timeout for this command
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Returns the bunch size corresponding to the current {@link AccessMapCommand}.
     *
     * @return an integer bigger than 0 containing the size of the bunch for the current command.
     */
    public int getBunchSize() {
        return this.bunchSize;
    }
    

    /**
     * Enum values constructor.<br>
     *  
     * @param name the name of the command
     * @param script the name of the client script to be called
     * @param timeout the timeout associated with the request invocation process for the current command
     * @param bunchSize the number of requested parameters in a bunch for the current command
     */
    private AccessMapCommand(final String name, final String script, final int timeout, final int bunchSize) {
        this.name = name;
        this.script = script;
        this.timeout = timeout;
        this.bunchSize = bunchSize;
    }
}
