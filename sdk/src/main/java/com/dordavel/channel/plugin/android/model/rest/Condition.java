/*
 * Holds the IP, country, city, browser, OS and device fields of a condition; none of them has a
 * getter.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Condition {

    private String ip;
    private String country;
    private String city;
    private String browser;
    private String os;
    private String device;
}
