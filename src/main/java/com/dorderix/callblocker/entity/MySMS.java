package com.dorderix.callblocker.entity;

/**
 * One received SMS, ticked or not in the chooser list.
 */
public class MySMS {
    public String sName;
    public String sNumber;
    public String sBody;
    public boolean isCheck;

    public MySMS(String name, String number, String body) {
        this.sName = name;
        this.sNumber = number;
        this.sBody = body;
    }
}
