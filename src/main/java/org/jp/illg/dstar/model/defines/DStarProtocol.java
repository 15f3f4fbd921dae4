/*
 * Reflector link protocols with names, plus a lookup that ignores case.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum DStarProtocol {
	DExtra("DExtra"),
	DPlus("DPlus"),
	DCS("DCS"),
	Unknown("Unknown"),
	;

	@Getter
	private final String name;

	/**
	 * For example, "dcs" returns DCS, while "Foo" or null falls through to Unknown.
	 */
	public static DStarProtocol getProtocolByNameIgnoreCase(final String name) {
		for(DStarProtocol protocol : values()) {
			if(protocol.getName().equalsIgnoreCase(name)) {return protocol;}
		}

		return Unknown;
	}

}
