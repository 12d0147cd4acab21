package com.taltevan.task.taskMgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.task.TaskBase;
import com.taltevan.task.callback.TaskCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs tasks in order on its own worker threads (threadCount of them), started at once. A task
 * that throws is tried again up to retries times, then kept aside until resetError() queues it
 * again. Tasks are found by their key (getTaskId); the kind given with a key is not compared,
 * keys being unique among a manager's tasks.
 */
public class TaskManager {
    private final Context context;
    private final String name;
    private final int threadCount;
    private final int retries;
    private final int idleMillis;
    private final LinkedList<Task> queue = new LinkedList<>();
    private final List<Task> running = new ArrayList<>();
    private final List<Task> failed = new ArrayList<>();
    private final List<Thread> workers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started = false;

    /** idleMillis: how long an idle worker waits before it looks at the queue again. */
    public TaskManager(Context context, int threadCount, String name, int idleMillis, int retries) {
        this.context = context;
        this.threadCount = Math.max(1, threadCount);
        this.name = name;
        this.retries = retries;
        this.idleMillis = Math.max(10, idleMillis);
        start();
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < threadCount; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, name + "#" + i);
            t.setDaemon(true);
            workers.add(t);
            t.start();
        }
    }

    /** Stops the workers after their current task; queued tasks stay for the next start(). */
    public synchronized void stop() {
        started = false;
        for (Thread t : workers) {
            t.interrupt();
        }
        workers.clear();
        notifyAll();
    }

    /** Stops the workers and drops every task. */
    public synchronized void shutdown() {
        cancelAll(true);
        stop();
    }

    public synchronized void addTask(Task task) {
        queue.add(task);
        notifyAll();
    }

    /** Drops the queued tasks; with stopRunning the running ones are asked to stop too. */
    public synchronized void cancelAll(boolean stopRunning) {
        for (Task t : queue) {
            t.stop();
        }
        queue.clear();
        failed.clear();
        if (stopRunning) {
            for (Task t : running) {
                t.stop();
            }
        }
    }

    public synchronized boolean hasTask(String key) {
        return find(queue, key) != null || find(running, key) != null;
    }

    /** {the task exists, it is running}. */
    public synchronized boolean[] checkTask(int type, String key) {
        boolean isRunning = find(running, key) != null;
        return new boolean[]{isRunning || find(queue, key) != null, isRunning};
    }

    /** Stops the task; returns {it existed, it was running}. */
    public synchronized boolean[] cancelTask(int type, String key) {
        boolean[] state = checkTask(type, key);
        removeTask(type, key);
        return state;
    }

    public synchronized void cancelTask(String key) {
        removeTask(0, key);
    }

    /** Takes the task out of the queue, or stops it when it runs. */
    public synchronized void removeTask(int type, String key) {
        Task t = find(queue, key);
        if (t != null) {
            queue.remove(t);
            t.stop();
        }
        t = find(running, key);
        if (t != null) {
            t.stop();
        }
    }

    /** Stops every task that the filter accepts. */
    public synchronized void cancelTasks(int type, TaskBase.TaskCallback<TaskMgrEntry> filter) {
        for (Task t : new ArrayList<>(queue)) {
            if (filter.accept(t)) {
                queue.remove(t);
                t.stop();
            }
        }
        for (Task t : running) {
            if (filter.accept(t)) {
                t.stop();
            }
        }
    }

    /** Visits the running tasks, then the queued ones, until the callback answers true. */
    public void forEachTask(TaskCallback<Task> callback) {
        List<Task> all;
        synchronized (this) {
            all = new ArrayList<>(running);
            all.addAll(queue);
        }
        for (Task t : all) {
            if (callback.visit(t)) {
                return;
            }
        }
    }

    /** Queues again the tasks that failed. */
    public synchronized void resetError() {
        queue.addAll(failed);
        failed.clear();
        notifyAll();
    }

    private static Task find(List<Task> list, String key) {
        for (Task t : list) {
            if (t.getTaskId() != null && t.getTaskId().equals(key)) {
                return t;
            }
        }
        return null;
    }

    private void work() {
        while (true) {
            final Task task;
            synchronized (this) {
                while (started && queue.isEmpty()) {
                    try {
                        wait(idleMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!started) {
                    return;
                }
                task = queue.removeFirst();
                running.add(task);
            }
            boolean ok = run(task);
            synchronized (this) {
                running.remove(task);
                if (!ok && !task.isStopped()) {
                    failed.add(task);
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    task.onPostExecute(context);
                }
            });
        }
    }

    private boolean run(Task task) {
        for (int attempt = 0; attempt <= retries && !task.isStopped(); attempt++) {
            try {
                task.doInBackground();
                return true;
            } catch (RuntimeException e) {
                TaltevanLog.error(name, e);
            }
        }
        return task.isStopped();
    }
}
