/*
 * Lazily creates one shared execution service on first request, using double-checked locking on
 * the class.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.spi.exec.ExecutionService;
import cern.accsoft.security.rba.spi.exec.ExecutionServiceImpl;

/**
 * The Service Locator according to RBAC SPI needs.<br>
 * <br>
 */
public abstract class ServiceLocator {

    /**
     * Volatile so a thread that sees a non-null value also sees the fully built service.
     */
    private static volatile ExecutionService _execServiceInstance;

    private ServiceLocator() {
    }

    public static ExecutionService getExecutionService() {
        if (_execServiceInstance == null) {
            synchronized (ServiceLocator.class) {
                if (_execServiceInstance == null) {
                	_execServiceInstance = new ExecutionServiceImpl();
                }
            }
        }
        return _execServiceInstance;
    }
}
