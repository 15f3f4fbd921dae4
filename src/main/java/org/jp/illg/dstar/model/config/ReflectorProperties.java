/*
 * One reflector's type, enable flag and application details, plus a Properties bag that starts
 * empty and holds free-form settings.
 */
package org.jp.illg.dstar.model.config;

import java.util.Properties;

import lombok.Data;

@Data
public class ReflectorProperties {

	private boolean enable;

	private String type;

	private String applicationName;

	private String applicationVersion;

	private final Properties configurationProperties = new Properties();

}
