// Stand-in for L-Dialogs (uk.me.lewisdeane.ldialogs, not served here): a working list dialog.
package uk.me.lewisdeane.ldialogs;

public class BaseDialog {
    public enum Alignment {
        LEFT, CENTER, RIGHT
    }
}
