/*
 * Plain settings for one repeater: identity, location, descriptive text, frequencies and a minutes
 * value for auto-disconnecting from a reflector. All of them are mutable through Lombok accessors.
 */
package org.jp.illg.dstar.model.config;

import lombok.Data;

@Data
public class RepeaterProperties {

	private boolean enable;

	private String type;

	private String callsign;

	private String scope;

	private double latitude;

	private double longitude;

	private double agl;

	private String description1;

	private String description2;

	private String url;

	private double range;

	private double frequency;

	private double frequencyOffset;

	private int autoDisconnectFromReflectorOutgoingUnusedMinutes;

}
