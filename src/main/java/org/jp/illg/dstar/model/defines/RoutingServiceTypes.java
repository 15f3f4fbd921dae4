/*
 * Routing service types with names, plus two lookups that differ only in how they treat letter
 * case.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum RoutingServiceTypes {
	JapanTrust("JapanTrust"),
	Unknown("Unknown"),
	;

	@Getter
	private final String typeName;

	/**
	 * Exact match, so "japantrust" gives Unknown here.
	 */
	public static RoutingServiceTypes getTypeByTypeName(final String typeName) {
		for(RoutingServiceTypes type : values()) {
			if(type.getTypeName().equals(typeName)) {return type;}
		}

		return Unknown;
	}

	/**
	 * Ignores case, so "japantrust" gives JapanTrust; null gives Unknown.
	 */
	public static RoutingServiceTypes getTypeByTypeNameIgnoreCase(final String typeName) {
		for(RoutingServiceTypes type : values()) {
			if(type.getTypeName().equalsIgnoreCase(typeName)) {return type;}
		}

		return Unknown;
	}

}
