/*
 * One blacklist entry: a callsign, a connection direction and an enable flag.
 */
package org.jp.illg.dstar.model.config;

import lombok.Data;

import org.jp.illg.dstar.model.defines.ConnectionDirectionType;

@Data
public class ReflectorBlackListEntry {

	private boolean enable;

	private String callsign;

	private ConnectionDirectionType dir;

}
