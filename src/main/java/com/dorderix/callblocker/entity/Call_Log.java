package com.dorderix.callblocker.entity;

/**
 * A blocked call kept in the table logcallblock. The time is in milliseconds.
 */
public class Call_Log {
    private int _id;
    private String _number;
    private String _name;
    private long _time;

    public Call_Log(int id, String number, String name, long time) {
        this._id = id;
        this._number = number;
        this._name = name;
        this._time = time;
    }

    public int get_id() {
        return _id;
    }

    public String get_number() {
        return _number;
    }

    public String get_name() {
        return _name;
    }

    public long get_time() {
        return _time;
    }
}
