package com.dorderix.callblocker.entity;

/**
 * A name and number kept in the whitelist or the blacklist, or read from the phone's contacts.
 */
public class Contact {
    private int _id;
    private String _name_contact;
    private String _number_contact;

    public Contact(int id, String name, String number) {
        this._id = id;
        this._name_contact = name;
        this._number_contact = number;
    }

    public int getId() {
        return _id;
    }

    public String get_name_contact() {
        return _name_contact;
    }

    public String get_number_contact() {
        return _number_contact;
    }

    public void set_name_contact(String name) {
        this._name_contact = name;
    }

    public void set_number_contact(String number) {
        this._number_contact = number;
    }
}
