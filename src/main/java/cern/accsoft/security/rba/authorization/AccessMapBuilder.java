package cern.accsoft.security.rba.authorization;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.login.DefaultCallbackHandler;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;
import cern.accsoft.security.rba.request.AccessMapRequest;
import cern.accsoft.security.rba.request.RequestParameterType;
import cern.accsoft.security.rba.request.ServerRequestInvoker;
import cern.accsoft.security.rba.response.AccessMapResponse;
import cern.accsoft.security.rba.spi.Configuration;
import cern.accsoft.security.rba.spi.Constants;
import cern.accsoft.security.rba.spi.request.AccessMapRequestBuilder;
import cern.accsoft.security.rba.spi.request.ServerRequestInvokerImpl;
import cern.accsoft.security.rba.spi.response.AccessMapResponseBuilder;

import java.io.Console;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client side responsible for building a request and invoking it on the ExpertLogin service, in order to build
 * the Access Maps on server side. After executing, the {@link AccessMapBuilder} logs the results of the Access Map
 * builded fot the specified input.
 */
public class AccessMapBuilder {

    private static final Log LOGGER = LogFactory.getLog(AccessMapBuilder.class);

    private static final String APP_NAME = "AccessMapBuilderClient";
    private static final String CMD_ARG_RUNTIME_SETUP = "-setup=";

    /*
     * The internal request invoker.
     */
    private final ServerRequestInvoker requestInvoker;

    /**
     * <p>Constructor for the {@link AccessMapBuilder}.</p>
     *
     * @param requestInvoker the internal {@link ServerRequestInvoker}
     */
    AccessMapBuilder(final ServerRequestInvoker requestInvoker) {
        this.requestInvoker = requestInvoker;

        // A null invoker makes the constructor throw IllegalArgumentException, so no instance is
        // created with it.
        Assert.notNull(requestInvoker, "Server request is null.");
    }

    /**
     * Main method call from command line script.
     *
     * @param args the parameters from the command line script
     */
    public static void main(final String[] args) {
        // Two to four arguments are accepted: the command and the parameter string, plus
        // optionally the verbose flag and a -setup= option.
        if (args.length < 2 || args.length > 4) {
            LOGGER.info(usage());
            System.exit(-1);
            return;
        }

        // The list is copied into an ArrayList because the helpers remove consumed arguments. A
        // bare Arrays.asList view would reject that with UnsupportedOperationException.
        List<String> cmdArgsList = new ArrayList<String>(Arrays.asList(args));
        AccessMapCommand command = null;
        AccessMapRequestBuilder requestBuilder = AccessMapRequestBuilder.newInstance();
        try {

            // Removing -setup= first lets it appear anywhere, even before the command name. It
            // also sets rbac.setup before anything else reads the configuration.
            setupRuntime(cmdArgsList); // should be called first
            // The command must be the first remaining argument, so -verbose is only recognised
            // after it. Removing the command leaves buildParameters with the parameter string
            // alone.
            command = buildAccessMapCommand(cmdArgsList);
            requestBuilder.setVersion(Constants.VERSION);
            requestBuilder.setCommand(command);
            requestBuilder.setVerbose(buildVerbose(cmdArgsList));
            requestBuilder.setParameter(buildParameters(cmdArgsList));
        } catch (IllegalArgumentException ex) {
            LOGGER.error(ex.getMessage(), ex);
            LOGGER.info(usage());
            System.exit(-1);
            return;
        }

        LOGGER.info(" ");
        LOGGER.info("*****************************************");
        LOGGER.info("Starting RBAC Access Maps generation ...");
        LOGGER.info("*****************************************");
        LOGGER.info(" ");

        // try to log in
        try {
            RBAToken token = login();
            requestBuilder.setToken(token);
        } catch (LoginException ex) {
            LOGGER.error("User Authentication failed: " + ex.getMessage(), ex);
            System.exit(-1);
            return;
        }

        // make the Access Maps
        ServerRequestInvoker requestInvoker = new ServerRequestInvokerImpl(command.getTimeout());
        AccessMapBuilder accessMapBuilder = new AccessMapBuilder(requestInvoker);
        AccessMapResponseBuilder responseBuilder = AccessMapResponseBuilder.newInstance();
        try {
            // makeMaps logs a failed bunch, stops and throws, so that failure also reaches this
            // handler.
            accessMapBuilder.makeMaps(requestBuilder, responseBuilder);

            LOGGER.info("*****************************************");
            LOGGER.info("RBAC Access Maps generation completed !");
            LOGGER.info("*****************************************");

        } catch (Exception exc) {
            LOGGER.error("Generation of the Access Maps failed: " + exc.getMessage(), exc);
            System.exit(-1);
        }
    }

    /**
     * Method for invoking the ServerRequest to the ExpertLogin service in order to build the Access Maps. In case the
     * parameter instances contains lists with many entries it will split the whole list in smaller bunches and it it will
     * invoke several request to the server, one for each bunch of parameters. 
     *
     * @param requestBuilder the {@link AccessMapRequestBuilder} used for building the resulting Request
     * @param responseBuilder the {@link AccessMapResponseBuilder} used for building the resulting response
     */
    void makeMaps(final AccessMapRequestBuilder requestBuilder, final AccessMapResponseBuilder responseBuilder) {

        Assert.notNull(requestBuilder);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Preparing Access Maps generation request ...\n");
        }

        // save original parameters list
        AccessMapRequest originalRequest = requestBuilder.buildRequest();
        String allParameters = originalRequest.getParameter();
        AccessMapCommand command = originalRequest.getCommand();

        // prepare request parameters bunches
        List<String> requestBunches = buildParameterBunches(allParameters, command);

        for (int i = 0; i < requestBunches.size(); i++) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Sending Access Maps generation request for group [" + (i + 1) + " of " + requestBunches.size() + "]: {" + requestBunches.get(i) + "}");
            }
            try {
                // set new parameter and build the request
                requestBuilder.setParameter(requestBunches.get(i));
                AccessMapRequest request = requestBuilder.buildRequest();

                AccessMapResponse response = this.requestInvoker.invokeRequest(request, responseBuilder);
                LOGGER.info("\n" + response);

            } catch (Exception exc) {
                LOGGER.error("Access Maps generation failed for group [" + (i + 1) + "]: {" + requestBunches.get(i) + "} ==> " + exc.getMessage(), exc);
                // The first failed bunch stops the remaining ones. Results of earlier bunches have
                // already been logged, and the failure propagates to the caller.
                throw new IllegalStateException("Access Maps generation failed for group [" + (i + 1) + "]: " + exc.getMessage(), exc);
            } finally {
                // Restores the full parameter string after every bunch, successful or not, so the
                // builder ends up holding what it was given.
                requestBuilder.setParameter(allParameters);
            }
        }
    }

    /**
     * Actually, the user is not supposed to call directly the {@link AccessMapBuilder}, therefore he has to be advised
     * with the correct syntax to use this client from command line.
     *
     * @return the message that describe how to use properly the scripts from command line
     */
    private static String usage() {
        StringBuilder buff = new StringBuilder("Wrong parameters were given! See usage help below.\n\n");
        buff.append("Use the scripts as follows (one at a time): ");
        buff.append("\n\t " + AccessMapCommand.MAPS_FOR_CLASS.getScriptName() + " [-" + RequestParameterType.VERBOSE.getName().toLowerCase() + "] \"className1,className2,...\"");
        buff.append("\n\t " + AccessMapCommand.MAPS_FOR_FRONT_END.getScriptName() + " [-" + RequestParameterType.VERBOSE.getName().toLowerCase() + "] \"frontEndName1,frontEndName2,...\"");
        buff.append("\n\t " + AccessMapCommand.MAPS_FOR_SERVER.getScriptName() + " [-" + RequestParameterType.VERBOSE.getName().toLowerCase() + "] \"serverName1,serverName2,...\"");
        buff.append("\n\t " + AccessMapCommand.MAPS_FOR_CLASS_TEST.getScriptName() + " [-" + RequestParameterType.VERBOSE.getName().toLowerCase() + "] \"className1,className2,...\"");
        return buff.toString();
    }

    /**
     * <p>Determines the runtime setup environment to execute the access maps command. <b>Note:</b> Should be called
     * first before any other command, otherwise the runtime environment may be wrongly setup.</p>
     *
     * @param cmgArgsList the list of input arguments
     */
    private static void setupRuntime(final List<String> cmgArgsList) {
        Configuration.RuntimeSetup runtimeSetup = Configuration.RuntimeSetup.PRO;

        // The prefix is matched ignoring case. The value is trimmed and upper-cased before
        // valueOf, and if the option is repeated the last one wins. The default is PRO.
        for (Iterator<String> it = cmgArgsList.iterator(); it.hasNext();) {
            String arg = it.next();
            if (arg.toLowerCase().startsWith(CMD_ARG_RUNTIME_SETUP)) {
                String setupStr = arg.substring(CMD_ARG_RUNTIME_SETUP.length());
                runtimeSetup = Configuration.RuntimeSetup.valueOf(setupStr.trim().toUpperCase());
                it.remove();
            }
        }

        String rbacSetupEnv = System.getProperty("rbac.setup");
        // An rbac.setup system property that is already set takes precedence. The -setup= argument
        // is then only consumed and has no effect.
        if (rbacSetupEnv == null) {
            System.setProperty("rbac.setup", runtimeSetup.name());
            LOGGER.info("RBAC Runtime Setup: '" + runtimeSetup.name() + "'");
        } else {
            LOGGER.warn("RBAC Runtime Setup system property 'rbac.setup' was already set to '" + rbacSetupEnv + "'");
        }
    }


    /**
     * Construct the {@link AccessMapCommand} object from the specified command line parameters.
     *
     * @param cmdArgs the arguments containing the Access Map command name
     * @return the builded {@link AccessMapCommand}
     * @throws IllegalArgumentException if the command name in the command line arguments does not match any
     * supported Access Map commands
     */
    private static AccessMapCommand buildAccessMapCommand(final List<String> cmdArgs) {
        try {
            // fromString needs an exact, case-sensitive command name such as "makeMapsForClass".
            AccessMapCommand command = AccessMapCommand.fromString(cmdArgs.get(0));
            cmdArgs.remove(0);
            return command;
        } catch (IllegalArgumentException exc) {
            throw new IllegalArgumentException("Incorrect command name for the Access Map generation: "
                    + cmdArgs.get(0) + "\n\t Exception: " + exc.getMessage(), exc);
        }
    }

    /**
     * <p>Construct the boolean value of the {@link RequestParameterType#VERBOSE} parameter (enabled or disabled).</p>
     *
     * @param cmdArgs the list of internal arguments from command line
     * @return <code>true</code> if the flag 'verbose' was set in the given command line arguments
     */
    private static boolean buildVerbose(final List<String> cmdArgs) {
        boolean verbose = false;
        for (Iterator<String> it = cmdArgs.iterator(); it.hasNext();) {
            String arg = it.next();
            // Matches "-" plus the verbose name, ignoring case. Every occurrence is removed.
            if (("-" + RequestParameterType.VERBOSE.getName()).equalsIgnoreCase(arg)) {
                verbose = true;
                it.remove();
            }
        }
        return verbose;
    }

    /**
     * <p>Construct the list of parameters for building the Access Maps request. The list of parameters have to be passed
     * on the command line arguments for invoking the client script. The <code>cmdArgs</code> list should contain only
     * one element, which is the parameter to pass to the request.</p>
     *
     * @param cmdArgs particularized list of arguments which should contain only one element in the case of this command,
     * the parameter string to be passed to the request.
     * @return the string containing all the parameters to be passed to the request construction phase
     */
    private static String buildParameters(final List<String> cmdArgs) {
        // By now the setup option, the command and the verbose flag have been removed, so any
        // extra or unrecognised argument fails here.
        Assert.isTrue(cmdArgs.size() == 1, "Expected internal arguments list size == 1");
        return cmdArgs.get(0);
    }

    /**
     * <p>Builds the list of parameter bunches to be used in building the several requests inside the
     * <code>makeMaps()</code> method.</p>
     *
     * @param allParameters the given string of parameters
     * @param command the command for the request invocation
     * @return a list of parameter groups to be used in building the {@link AccessMapRequest}.
     */
    private List<String> buildParameterBunches(final String allParameters, final AccessMapCommand command) {
        List<String> parameterBunches = new ArrayList<String>(10);
        // For example, "A,B,C,D,E,F,G" with bunch size 5 gives ceil(7 / 5) = 2 bunches,
        // "A,B,C,D,E" and "F,G". Entries are not trimmed, and split drops trailing empty strings.
        String[] entries = allParameters.split(",");
        // Dividing as double lets ceil round up. Integer division would drop a partial last bunch.
        int bunchesCount = (int) Math.ceil(entries.length / (double) command.getBunchSize());
        for (int i = 0; i < bunchesCount; i++) {
            StringBuilder buff = new StringBuilder();
            for (int j = 0; j < command.getBunchSize(); j++) {
                int index = i * command.getBunchSize() + j;
                // Only the last bunch can be short, so breaking here ends it early.
                if (index >= entries.length) {
                    break;
                }
                // Commas go only between entries, so a bunch has no leading or trailing comma.
                if (j != 0) {
                    buff.append(",");
                }
                buff.append(entries[index]);
            }

            parameterBunches.add(buff.toString());
        }
        return parameterBunches;
    }

    /**
     * Responsible for the authentication of the user to CERN RBAC service.
     *
     * @return the {@link RBAToken} of the logged user
     * @throws LoginException in case of failure to authenticate the client-user to the RBAC
     */
    private static RBAToken login() throws LoginException {

        // Read username and password from the Command Line (need a console available)
        Console console = System.console();
        if (console == null) {
            LOGGER.error("No console, can not read username and passwd from the command line.");
            System.exit(1);
        }

        String userName = console.readLine("Enter your NICE user name: ");
        // readPassword returns a char array without echoing the input, which lets it be
        // overwritten below.
        char[] userPassw = console.readPassword("Enter your NICE password: ");

        // Log into CERN RBAC Service
        DefaultCallbackHandler callbackHandler = new DefaultCallbackHandler(APP_NAME, userName, userPassw);

        RBALoginContext ctx = new RBALoginContext(LoginPolicy.EXPLICIT, callbackHandler);
        ctx.login();

        // Once login has returned, the password characters are overwritten so they do not stay in
        // memory in clear text.
        Arrays.fill(userPassw, '0');
        userPassw = null;

        return ctx.getRBASubject().getAppToken();
    }
}
