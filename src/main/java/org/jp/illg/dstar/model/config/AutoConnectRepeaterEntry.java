package org.jp.illg.dstar.model.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AutoConnectRepeaterEntry {

	private final String callsign;

	private final String mode;

	/**
	 * Entry kind and unique suffix (e.g. "FixedEntry@...") to that entry's attributes.
	 */
	private final Map<String, Map<String, String>> entries = new HashMap<>();

}
