package cern.accsoft.security.rba.spi.exec;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the tasks on a pool of daemon threads, so pending tasks never keep the JVM alive.
 */
public class ExecutionServiceImpl implements ExecutionService {

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "RBAExecutionService");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
