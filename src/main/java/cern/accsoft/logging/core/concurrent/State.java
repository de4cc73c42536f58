/*
 * Lifecycle states, covering initialization and shutdown, each in progress or done.
 */
package cern.accsoft.logging.core.concurrent;

public enum State {

    INITIALIZED, INITIALIZING, SHUT_DOWN, SHUTTING_DOWN

}
