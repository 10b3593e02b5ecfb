package com.qualetor.facup.utils;

/**
 * The app's log calls: the same static v, d, i, w, e as the player module's utils.Logger.
 */
public class Logger extends utils.Logger {
}
