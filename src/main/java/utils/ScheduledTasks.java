/*
 * One shared instance hands out tasks through poll, which always returns the shared NONE task.
 * NONE reports not ready, has a null value and does nothing when run, so a caller that checks
 * isReady before calling getValue and run never runs anything.
 */
package utils;

/** The work that waits for the main screen's traffic poll; poll() never returns null. */
public final class ScheduledTasks {
    private static final ScheduledTasks INSTANCE = new ScheduledTasks();
    private static final Task NONE = new Task() {
        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public void run(Object value) {
        }
    };

    private ScheduledTasks() {
    }

    public static ScheduledTasks getInstance() {
        return INSTANCE;
    }

    /** The next task; nothing schedules one in this app, so it is the task that is never ready. */
    public Task poll() {
        return NONE;
    }

    public interface Task {
        boolean isReady();

        Object getValue();

        void run(Object value);
    }
}
