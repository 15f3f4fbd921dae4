/*
 * Enum of voice character names; it has one constant with its name string.
 */
package org.jp.illg.dstar.model.defines;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum VoiceCharactors {
	KizunaAkari("KizunaAkari"),
	;

	@Getter
	private final String charactorName;

}
