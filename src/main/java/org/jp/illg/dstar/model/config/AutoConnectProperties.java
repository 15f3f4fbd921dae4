/*
 * Auto-connect flag plus a repeater-entry map, created empty and filled through its getter.
 */
package org.jp.illg.dstar.model.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AutoConnectProperties {

	private boolean enable;

	private final Map<String, AutoConnectRepeaterEntry> repeaterEntries = new HashMap<>();

}
