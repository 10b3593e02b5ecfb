// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.event;

public interface Component {
}
