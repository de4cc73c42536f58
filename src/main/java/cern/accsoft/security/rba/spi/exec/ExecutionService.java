package cern.accsoft.security.rba.spi.exec;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs tasks of the RBA library asynchronously.
 */
public interface ExecutionService {

    <T> Future<T> submit(Callable<T> task);
}
