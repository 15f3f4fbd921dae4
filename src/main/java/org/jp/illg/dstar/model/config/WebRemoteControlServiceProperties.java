/*
 * Enable flag and context string for the web remote control service.
 */
package org.jp.illg.dstar.model.config;

import lombok.Data;

@Data
public class WebRemoteControlServiceProperties {

	private boolean enable;

	private String context;

}
