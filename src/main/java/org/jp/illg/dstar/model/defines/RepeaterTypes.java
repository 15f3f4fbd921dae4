/*
 * Enum of repeater types; Dummy is the only constant, with its name.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum RepeaterTypes {
	Dummy("Dummy"),
	;

	@Getter
	private final String typeName;

}
