/*
 * One download URL with an enable flag and an interval in minutes.
 */
package org.jp.illg.dstar.model.config;

import lombok.Data;

@Data
public class ReflectorHostFileDownloadURLEntry {

	private boolean enable;

	private String url;

	private int intervalMinutes;

}
