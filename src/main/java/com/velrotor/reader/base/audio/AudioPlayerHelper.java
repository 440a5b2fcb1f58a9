package com.velrotor.reader.base.audio;

/**
 * Injected into the activities; nothing here uses it yet.
 */
public class AudioPlayerHelper {
}
