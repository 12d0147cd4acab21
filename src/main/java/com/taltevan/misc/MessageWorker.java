package com.taltevan.misc;

/**
 * Runs doWork() every interval on its own thread, from startWork() until stopWork(): onStart()
 * first on the thread that starts the work, then on its own thread a wait of one interval before
 * each doWork(), and onStop() last.
 * doWork() tells whether it had anything to do; the worker goes on either way.
 */
public abstract class MessageWorker {
    private volatile int interval = 1000;
    private volatile boolean running = false;
    private Thread thread = null;

    /** With autoStart the work starts at once. */
    protected MessageWorker(boolean autoStart) {
        if (autoStart) {
            startWork();
        }
    }

    protected abstract boolean doWork();

    protected abstract void onStart();

    protected abstract void onStop();

    public void setInterval(int millis) {
        interval = millis;
    }

    public synchronized void startWork() {
        if (thread != null) {
            return;
        }
        running = true;
        onStart();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (running) {
                        doWork();
                    }
                }
                onStop();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopWork() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
