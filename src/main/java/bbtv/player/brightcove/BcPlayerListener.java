/*
 * Callback contract for player log messages, plus named failure kinds.
 */
package bbtv.player.brightcove;

public interface BcPlayerListener {

    public enum LogsEvent {
        PLUGIN_INITIALISATION_FAILED,
        SDK_INITIALISATION_FAILED,
        PROVIDED_PLUGIN_DATA_ERROR
    }

    void onLogs(String message);
}
