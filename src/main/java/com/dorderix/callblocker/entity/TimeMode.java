package com.dorderix.callblocker.entity;

/**
 * A time span in which blocking works: begin and end in minutes after midnight, enable 1 or 0.
 */
public class TimeMode {
    public int _id;
    public String title;
    public int begin;
    public int end;
    public int enable;

    public TimeMode(int id, String title, int begin, int end, int enable) {
        this._id = id;
        this.title = title;
        this.begin = begin;
        this.end = end;
        this.enable = enable;
    }
}
