package cern.accsoft.security.rba.response;

/**
 * Answer of the server to an {@link cern.accsoft.security.rba.request.AccessMapRequest}: status, process time and the
 * server log of the maps built.
 */
public class AccessMapResponse extends AbstractResponse {
}
