/*
 * Top-level configuration: connector settings, host-file download settings and web remote control
 * settings, each built with the instance and filled in place. Lombok's equals compares the three
 * nested objects, which are also @Data, so a fresh instance equals any config that was never
 * written to.
 */
package org.jp.illg.nora.jarl.xchange.addon.model;

import lombok.Data;

import org.jp.illg.dstar.jarl.xchange.addon.extconn.model.ExternalConnectorProperties;
import org.jp.illg.dstar.model.config.ReflectorHostFileDownloadServiceProperties;
import org.jp.illg.dstar.model.config.WebRemoteControlServiceProperties;

@Data
public class NoraExternalConnectorConfig {

	private final ExternalConnectorProperties xchangeBridgeProperties =
			new ExternalConnectorProperties();

	private final ReflectorHostFileDownloadServiceProperties reflectorHostFileDownloadServiceProperties =
			new ReflectorHostFileDownloadServiceProperties();

	private final WebRemoteControlServiceProperties webRemoteControlServiceProperties =
			new WebRemoteControlServiceProperties();

}
