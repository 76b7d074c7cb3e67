/*
 * Holds three final values set once by the constructor, so the getters always return what was
 * passed in and an instance never changes.
 */
package com.zalravan.ut_app.uttimer.alarms;

/**
 * One quick timer as AlarmStorage keeps it: a name, a length in seconds and its place in the strip.
 */
public class Alarm {
    private final String name;
    private final int second;
    private final int position;

    public Alarm(String name, int second, int position) {
        this.name = name;
        this.second = second;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getSecond() {
        return second;
    }

    public int getPosition() {
        return position;
    }
}
