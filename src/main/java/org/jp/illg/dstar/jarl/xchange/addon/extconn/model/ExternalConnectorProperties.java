/*
 * Holds the settings of one external connector: plain values with Lombok getters and setters, plus
 * routing-service, repeater and reflector maps and a link-manager object. The collections and the
 * link-manager object are created with the instance and have no setters, so callers fill them in
 * place through their getters.
 */
package org.jp.illg.dstar.jarl.xchange.addon.extconn.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.jp.illg.dstar.model.config.ReflectorLinkManagerProperties;
import org.jp.illg.dstar.model.config.ReflectorProperties;
import org.jp.illg.dstar.model.config.RepeaterProperties;
import org.jp.illg.dstar.model.config.RoutingServiceProperties;
import org.jp.illg.dstar.model.defines.RoutingServiceTypes;

@Data
public class ExternalConnectorProperties {

	private int localPort;

	private String gatewayCallsign;

	private String scope;

	private double latitude;

	private double longitude;

	private String description1;

	private String description2;

	private String url;

	private String announceVoice;

	private String hostsFile;

	/**
	 * Keyed by enum, so each routing service type can appear at most once.
	 */
	private final Map<RoutingServiceTypes, RoutingServiceProperties> routingServices = new HashMap<>();

	private final Map<String, RepeaterProperties> repeaters = new HashMap<>();

	private final Map<String, ReflectorProperties> reflectors = new HashMap<>();

	private final ReflectorLinkManagerProperties reflectorLinkManager = new ReflectorLinkManagerProperties();

}
