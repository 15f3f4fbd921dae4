/*
 * Groups reflector link settings. The auto-connect object and every collection are created once
 * with the instance and filled in place, because final fields get no setter.
 */
package org.jp.illg.dstar.model.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.jp.illg.dstar.model.defines.DStarProtocol;

@Data
public class ReflectorLinkManagerProperties {

	private boolean enable;

	private final AutoConnectProperties autoConnectProperties = new AutoConnectProperties();

	private final Map<String, ReflectorBlackListEntry> reflectorBlackList = new HashMap<>();

	/**
	 * A list, so insertion order and repeats are kept.
	 */
	private final List<DStarProtocol> defaultReflectorPreferredProtocols = new ArrayList<>();

	private final Map<String, DStarProtocol> reflectorPreferredProtocols = new HashMap<>();

}
