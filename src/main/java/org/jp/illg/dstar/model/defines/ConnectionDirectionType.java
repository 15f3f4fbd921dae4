/*
 * Connection directions, each with a display name, and a lookup from text.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ConnectionDirectionType {
	Incoming("Incoming"),
	Outgoing("Outgoing"),
	Bidirectional("Bidirectional"),
	Unknown("Unknown"),
	;

	@Getter
	private final String typeName;

	/**
	 * Matching ignores case, so "incoming" gives Incoming. Null or unmatched text falls through to
	 * Unknown.
	 */
	public static ConnectionDirectionType getDirectionTypeByTypeNameIgnoreCase(final String typeName) {
		for(ConnectionDirectionType type : values()) {
			if(type.getTypeName().equalsIgnoreCase(typeName)) {return type;}
		}

		return Unknown;
	}

}
