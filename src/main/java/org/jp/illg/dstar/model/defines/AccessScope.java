/*
 * Enum with one constant, Unknown, which carries a readable type name.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum AccessScope {
	Unknown("Unknown"),
	;

	@Getter
	private final String typeName;

}
