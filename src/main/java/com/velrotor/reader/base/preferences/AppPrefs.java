package com.velrotor.reader.base.preferences;

/**
 * Injected into the activities; nothing here uses it yet.
 */
public class AppPrefs {
}
