// Stand-in for the host platform (kd.bos), not its real code: runs tasks on pool threads; the host can wait for them.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPools {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "irew-pool");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<Future<?>> TASKS = new ArrayList<>();

    public static synchronized void executeOnce(String name, Runnable task) {
        // The name is ignored in this stub, unlike the platform, which uses it to name the task's
        // thread.
        TASKS.add(POOL.submit(task));
    }

    /** Waits for every task handed in so far. */
    public static void awaitAll() throws Exception {
        List<Future<?>> tasks;
        synchronized (ThreadPools.class) {
            tasks = new ArrayList<>(TASKS);
            TASKS.clear();
        }
        for (Future<?> task : tasks) {
            task.get();
        }
    }
}
