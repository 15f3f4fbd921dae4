/*
 * One routing service's enable flag and type, plus a Properties bag for its settings that starts
 * empty.
 */
package org.jp.illg.dstar.model.config;

import java.util.Properties;

import lombok.Data;

@Data
public class RoutingServiceProperties {

	private boolean enable;

	private String type;

	private final Properties configurationProperties = new Properties();

}
