package com.dorderix.callblocker.entity;

/**
 * One row of the phone's call log, ticked or not in a chooser list.
 */
public class CallLogPhoneDetail {
    public String cName;
    public String cNumber;
    public boolean isCheck;

    public CallLogPhoneDetail(String name, String number) {
        this.cName = name;
        this.cNumber = number;
    }
}
