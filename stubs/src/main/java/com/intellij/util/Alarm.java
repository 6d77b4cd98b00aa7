// Stand-in for the platform's Alarm: runs each request once after its delay on a daemon timer; disposing the owner does not cancel here.
package com.intellij.util;

import java.util.Timer;
import java.util.TimerTask;

public class Alarm {
    private final Timer timer = new Timer("Alarm", true);

    public Alarm() {
    }

    public Alarm(Object parentDisposable) {
    }

    public void addRequest(Runnable request, int delayMillis) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                request.run();
            }
        }, Math.max(0, delayMillis));
    }
}
