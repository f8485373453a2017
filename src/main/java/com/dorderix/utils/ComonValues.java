package com.dorderix.utils;

/**
 * Keys of the values kept in the "myPrefs" preferences.
 */
public class ComonValues {
    public static final String USER_EMAIL = "user_email";
    public static final String USER_NAME = "user_name";
}
