package com.cyrovik.mrkv;

/**
 * A registered person. Register declares a list of them (village) and keeps each person's fields
 * in its own lists, so no member is needed here.
 */
public class User {
}
