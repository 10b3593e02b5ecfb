/*
 * Contract for turning a player Event into maps of play data and metadata.
 */
package com.jaldelin.brightcove.maepengplugin;

import com.brightcove.player.event.Event;

import java.util.Map;

public interface IMetaDataConsumer {
	public Map<String,String> getPlayData(Event event);
	public Map<String,String> getMetaData(Event event);

}
