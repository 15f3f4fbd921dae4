/*
 * Enable flag plus an ordered list of download URL entries that starts empty.
 */
package org.jp.illg.dstar.model.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ReflectorHostFileDownloadServiceProperties {

	private boolean enable;

	private final List<ReflectorHostFileDownloadURLEntry> urlEntries = new ArrayList<>();

}
