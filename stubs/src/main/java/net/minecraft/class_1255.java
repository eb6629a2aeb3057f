// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** ThreadExecutor: execute() queues a task; runTasks() (called each tick) runs the queued ones. */
public abstract class class_1255<R extends Runnable> implements Executor {
    private final String name;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    protected class_1255(String name) {
        this.name = name;
    }

    protected abstract Thread method_3777();

    public boolean method_18854() {
        return Thread.currentThread() == method_3777();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** runTasks: runs every task queued so far (tasks they queue run on the next call). */
    public void method_5383() {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[stand-in] error running task on " + name + ": " + e);
                e.printStackTrace();
            }
        }
    }
}
