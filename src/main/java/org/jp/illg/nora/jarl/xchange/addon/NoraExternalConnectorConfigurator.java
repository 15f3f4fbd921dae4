/*
 * Loads an XML configuration file into a NoraExternalConnectorConfig. It fills three property
 * groups: the external-connector bridge settings, the reflector host file download service and the
 * web remote control service. The String and File overloads only check the file and parse it into
 * an XMLConfiguration, then hand it to the XMLConfiguration overload. That overload runs the
 * section readers in a fixed order joined by short-circuit &&, so a false from one skips every
 * later reader. Each reader writes straight into the mutable property objects it is given, so a
 * failed read can leave earlier sections already filled. Missing or malformed values mostly fall
 * back to defaults with a log line rather than failing the whole read.
 */
package org.jp.illg.nora.jarl.xchange.addon;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConfigurationRuntimeException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.configuration2.tree.ImmutableNode;
import org.jp.illg.dstar.jarl.xchange.addon.extconn.model.ExternalConnectorProperties;
import org.jp.illg.dstar.model.config.AutoConnectRepeaterEntry;
import org.jp.illg.dstar.model.config.ReflectorBlackListEntry;
import org.jp.illg.dstar.model.config.ReflectorHostFileDownloadServiceProperties;
import org.jp.illg.dstar.model.config.ReflectorHostFileDownloadURLEntry;
import org.jp.illg.dstar.model.config.ReflectorLinkManagerProperties;
import org.jp.illg.dstar.model.config.ReflectorProperties;
import org.jp.illg.dstar.model.config.RepeaterProperties;
import org.jp.illg.dstar.model.config.RoutingServiceProperties;
import org.jp.illg.dstar.model.config.WebRemoteControlServiceProperties;
import org.jp.illg.dstar.model.defines.AccessScope;
import org.jp.illg.dstar.model.defines.ConnectionDirectionType;
import org.jp.illg.dstar.model.defines.DStarProtocol;
import org.jp.illg.dstar.model.defines.RepeaterTypes;
import org.jp.illg.dstar.model.defines.RoutingServiceTypes;
import org.jp.illg.dstar.model.defines.VoiceCharactors;
import org.jp.illg.dstar.util.CallSignValidator;
import org.jp.illg.dstar.util.DStarUtils;
import org.jp.illg.nora.jarl.xchange.addon.model.NoraExternalConnectorConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helper; the only fields are the logger and the log prefix.
 */
public class NoraExternalConnectorConfigurator {

	private static final Logger log =
			LoggerFactory.getLogger(NoraExternalConnectorConfigurator.class);

	/**
	 * Prefix put in front of most log messages so they name this class.
	 */
	private static final String logTag =
			NoraExternalConnectorConfigurator.class.getSimpleName() + " : ";

	/**
	 * Private constructor: nothing creates instances, and every entry point is static.
	 */
	private NoraExternalConnectorConfigurator() {
		super();
	}

	/**
	 * Entry point for a path string: returns false and logs an error when the path does not name
	 * an existing readable file, otherwise returns whatever the File overload returns.
	 */
	public static boolean readConfig(
		@NonNull final NoraExternalConnectorConfig config,
		@NonNull final String filePath,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		File file = new File(filePath);
		if(file.exists() && file.canRead()) {
			return readConfig(config, file, applicationName, applicationVersion, applicationRunningOS);
		}else {
			if(log.isErrorEnabled()) {
				log.error(
					logTag +
					"Failed to read configuration file = " + file.toString()
				);
			}
			return false;
		}
	}

	/**
	 * Parses the file with the Commons Configuration file-based builder. A parse failure
	 * (ConfigurationException) is logged and gives false before any property is set.
	 */
	public static boolean readConfig(
		@NonNull final NoraExternalConnectorConfig config,
		@NonNull final File file,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		if(file.exists() && file.canRead()) {

			final FileBasedConfigurationBuilder<XMLConfiguration> builder;
			XMLConfiguration xml = null;
			final Parameters params = new Parameters();
			builder = new FileBasedConfigurationBuilder<>(XMLConfiguration.class)
			            .configure(params.fileBased().setFile(file));

			// Auto-save is off so the builder never writes changes back to the file; this class
			// only reads.
			builder.setAutoSave(false);
			try {
				xml = builder.getConfiguration();
			}catch(ConfigurationException ex) {
				if(log.isErrorEnabled()) {
					log.error(
						logTag +
						"Failed to read configuration file = " + file.toString()
					);
				}
				return false;
			}

			return readConfig(config, xml, applicationName, applicationVersion, applicationRunningOS);
		}else {
			if(log.isErrorEnabled()) {
				log.error(
					logTag +
					"Failed to read configuration file = " + file.toString()
				);
			}
			return false;
		}
	}

	/**
	 * Applies the section readers to an already parsed document. The bridge settings are read
	 * first, and because the conditions are joined with &&, a false from them leaves the download
	 * and remote control properties untouched. Only the bridge and download readers can return
	 * false; the remote control reader always returns true.
	 */
	public static boolean readConfig(
		@NonNull final NoraExternalConnectorConfig config,
		@NonNull final XMLConfiguration xml,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		if(
			readXChangeBridgeConfig(
				config.getXchangeBridgeProperties(), xml,
				applicationName, applicationVersion, applicationRunningOS
			) &&
			readReflectorHostFileDownloader(
				config.getReflectorHostFileDownloadServiceProperties(), xml,
				"",
				applicationName, applicationVersion, applicationRunningOS
			) &&
			readWebRemoteControlService(
				config.getWebRemoteControlServiceProperties(), xml,
				"",
				applicationName, applicationVersion, applicationRunningOS
			)
		) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Reads the ReflectorHostFileDownloadService element under the root. configurationAt throws
	 * ConfigurationRuntimeException when that element is absent or appears more than once. That
	 * makes this method, and so readConfig, return false. Each URLEntry child becomes one entry
	 * added to the existing URL entry collection.
	 */
	private static boolean readReflectorHostFileDownloader(
		final ReflectorHostFileDownloadServiceProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {
		try {
			final HierarchicalConfiguration<ImmutableNode> node =
					xml.configurationAt("ReflectorHostFileDownloadService");

			// A missing enable attribute means disabled, both for the service and for each URL
			// entry.
			config.setEnable(node.getBoolean("[@enable]", false));

			for(HierarchicalConfiguration<ImmutableNode> urlEntryNode : node.configurationsAt("URLEntry")) {
				ReflectorHostFileDownloadURLEntry urlEntry =
						new ReflectorHostFileDownloadURLEntry();

				urlEntry.setEnable(urlEntryNode.getBoolean("[@enable]", false));

				// A missing url attribute gives an empty string, which is stored as is; no URL
				// check is done here.
				final String url = urlEntryNode.getString("[@url]", "");
				urlEntry.setUrl(url);

				int intervalMinutes = 0;
				try {
					// getInt throws ConversionException when the attribute is present but not an
					// integer, for example intervalMinutes="six".
					intervalMinutes = urlEntryNode.getInt("[@intervalMinutes]", 6 * 60);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn(
							"URLEntry intevalMinutes = " + intervalMinutes +
							", Could not convert to number, url = " +
							url
						);
					}

					// An absent attribute or a value that cannot be converted gives 6 * 60 = 360 minutes.
					intervalMinutes = 6 * 60;
				}
				urlEntry.setIntervalMinutes(intervalMinutes);

				config.getUrlEntries().add(urlEntry);
			}

		}catch(ConfigurationRuntimeException ex) {
			if(log.isDebugEnabled()) {
				log.debug(
					logTag +
					"Could not read ReflectorHostFileDownloadService.",
					ex
				);
			}
			return false;
		}

		return true;
	}

	/**
	 * Reads the WebRemoteControlService element. A missing element is only logged at debug level
	 * and still gives true, so this section is optional. When it is absent, the properties keep
	 * whatever values they already had.
	 */
	private static boolean readWebRemoteControlService(
		WebRemoteControlServiceProperties config,
		XMLConfiguration xml,
		String prefix,
		String applicationName,
		String applicationVersion,
		String applicationRunningOS
	) {

		try {
			final HierarchicalConfiguration<ImmutableNode> node =
					xml.configurationAt(prefix + ".WebRemoteControlService");

			// A missing enable means disabled; a missing context gives "/socket.io".
			config.setEnable(node.getBoolean("[@enable]", false));

			config.setContext(node.getString("[@context]", "/socket.io"));

		}catch(ConfigurationRuntimeException ex) {
			if(log.isDebugEnabled()) {
				log.debug(
					logTag +
					"Could not read StatusInformationFileOutputService.",
					ex
				);
			}
			return true;
		}

		return true;
	}

	/**
	 * Reads the top-level bridge settings in this order: the local port, gateway, routing
	 * services, repeaters, reflectors and the reflector link manager.
	 */
	private static boolean readXChangeBridgeConfig(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		final String prefix = "";

		// A missing LocalPort gives 50100. Values below 1024 or above 65535 are replaced by 50100:
		// 80 becomes 50100, while 1024 and 65535 are kept. A non-numeric value makes getInt throw
		// ConversionException, which is not caught here and propagates out of readConfig.
		int localPort = xml.getInt("LocalPort", 50100);
		if(localPort < 1024 || localPort > 65535) {
			if(log.isWarnEnabled()) {
				log.warn(
					logTag +
					"Illegal localPort range, replaced by " +
					50100 +
					"."
				);
			}

			localPort = 50100;
		}
		config.setLocalPort(localPort);

		// The gateway must be read before the repeaters, because the repeater reader builds each
		// callsign from the first seven characters of the gateway callsign. Only the gateway,
		// routing service and repeater readers can return false; the reflector and link manager
		// readers always return true.
		if(
			readXChangeBridgeGateway(config, xml, prefix, applicationName, applicationVersion, applicationRunningOS) &&
			readXChangeBridgeRoutingService(config, xml, prefix, applicationName, applicationVersion, applicationRunningOS) &&
			readXChangeBridgeRepeater(config, xml, prefix, applicationName, applicationVersion, applicationRunningOS) &&
			readXChangeBridgeReflector(config, xml, prefix, applicationName, applicationVersion, applicationRunningOS) &&
			readXChangeBridgeReflectorLinkManager(config, xml, prefix, applicationName, applicationVersion, applicationRunningOS)
		) {
			return true;
		}else {
			return false;
		}

	}

	/**
	 * Reads the single Gateway element. If it is missing or repeated, configurationAt throws, the
	 * method returns false, and the rest of the bridge read is skipped.
	 */
	private static boolean readXChangeBridgeGateway(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		try {
			final HierarchicalConfiguration<ImmutableNode> gateway =
					xml.configurationAt(prefix + "Gateway");

			// A missing callsign attribute defaults to eight spaces before formatting with 'G'.
			// The formatted result is what the repeater reader later slices.
			final String gatewayCallsign = DStarUtils.formatFullCallsign(
				gateway.getString("[@callsign]", "        "),
				'G'
			);
			config.setGatewayCallsign(gatewayCallsign);

			// Scope is stored as the raw string; it is not checked against AccessScope here.
			final String scope = gateway.getString("[@scope]", AccessScope.Unknown.getTypeName());
			config.setScope(scope);

			// Coordinates that cannot be converted are logged and left at 0.0; missing ones also
			// give 0.0.
			double latitude = 0.0f;
			try {
				latitude = gateway.getDouble("[@latitude]", 0.0);
			}catch(ConversionException ex) {
				if(log.isWarnEnabled()) {
					log.warn("Could not convert property [@latitude] to numeric value.", ex);
				}
			}
			config.setLatitude(latitude);

			double longitude = 0.0f;
			try {
				longitude = gateway.getDouble("[@longitude]", 0.0);
			}catch(ConversionException ex) {
				if(log.isWarnEnabled()) {
					log.warn("Could not convert property [@longitude] to numeric value.", ex);
				}
			}
			config.setLongitude(longitude);

			final String description1 = gateway.getString("[@description1]", "");
			config.setDescription1(description1);

			final String description2 = gateway.getString("[@description2]", "");
			config.setDescription2(description2);

			final String url = gateway.getString("[@url]","");
			config.setUrl(url);

			// A missing announceVoice falls back to the name of the default VoiceCharactors
			// constant; the value is not validated.
			final String announceVoice =
					gateway.getString(
						"[@announceVoice]",
						VoiceCharactors.KizunaAkari.getCharactorName()
					);
			config.setAnnounceVoice(announceVoice);

		}catch(ConfigurationRuntimeException ex) {
			if(log.isErrorEnabled()) {
				log.error(
					logTag +
					"Could not read Gateway configuration."
				);
			}

			return false;
		}

		return true;
	}

	/**
	 * Reads every RoutingServices.RoutingService element into a RoutingServiceProperties and
	 * stores it in a map keyed by its type. A later element of the same type therefore replaces an
	 * earlier one. Elements with an unknown type are skipped. A ConfigurationRuntimeException
	 * outside the per-service property block makes the method return false.
	 */
	private static boolean readXChangeBridgeRoutingService(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		try {
			final List<HierarchicalConfiguration<ImmutableNode>> routingServices =
					xml.configurationsAt(prefix + "RoutingServices.RoutingService");

			for(HierarchicalConfiguration<ImmutableNode> routingServiceNode : routingServices) {

				RoutingServiceProperties routingService = new RoutingServiceProperties();

				// A missing enable attribute gives true. A value that cannot be converted leaves
				// the initial false, so a malformed enable disables the service.
				boolean enable = false;
				try {
					enable = routingServiceNode.getBoolean("[@enable]", true);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property RoutingService.[@enable] to boolean value.", ex);
					}
				}
				routingService.setEnable(enable);

				final String routingServiceTypeString = routingServiceNode.getString("[@type]", "");

				// Type names match case-insensitively. An empty or unrecognised type gives null or
				// Unknown, and the element is skipped without being stored.
				final RoutingServiceTypes routingServiceType = RoutingServiceTypes.getTypeByTypeNameIgnoreCase(routingServiceTypeString);
				if(routingServiceType == null || routingServiceType == RoutingServiceTypes.Unknown) {
					if(log.isWarnEnabled()) {
						log.warn(
							logTag +
							"Illegal routing service tyoe = " +
							routingServiceType +
							"."
						);
					}
					continue;
				}

				routingService.setType(routingServiceType.getTypeName());

				// configurationAt throws when ConfigurationProperties is absent or repeated. The
				// catch just below absorbs it, so the service is still stored, only without the
				// application name, version and file properties.
				try {
					final HierarchicalConfiguration<ImmutableNode> configularationProperties =
						routingServiceNode.configurationAt("ConfigurationProperties");
					if(configularationProperties == null) {continue;}

					// Application name and version are set before the file's keys are copied, so a
					// key with the same name inside ConfigurationProperties overrides them.
					routingService.getConfigurationProperties().setProperty("ApplicationName", applicationName);
					routingService.getConfigurationProperties().setProperty("ApplicationVersion", applicationVersion);

					// Every key under ConfigurationProperties is copied as a string, including
					// nested and attribute keys; a key with no value becomes "".
					final Iterator<String> it = configularationProperties.getKeys();
					while(it.hasNext()) {
						final String propertyKey = it.next();
						final String propertyValue = configularationProperties.getString(propertyKey, "");

						routingService.getConfigurationProperties().setProperty(propertyKey, propertyValue);
					}

				}catch(ConfigurationRuntimeException ex) {
					if(log.isWarnEnabled()) {
						log.warn(
							logTag +
							"Could not read ConfigurationProperties = " +
							routingServiceType +
							"."
						);
					}
				}

	            // The type is looked up again from the stored name. The JapanTrust values are set
	            // after the file's properties, so for that type they replace any QueryID,
	            // DisableLogTransport or StatusTransmit given in the file. QueryID is stored as
	            // the decimal string of 0x0101, which is "257".
	            final RoutingServiceTypes type = RoutingServiceTypes.getTypeByTypeName(routingService.getType());
	            switch(type) {
				case JapanTrust:
		            routingService.getConfigurationProperties().setProperty("QueryID", String.valueOf(0x0101));
		            routingService.getConfigurationProperties().setProperty("DisableLogTransport", String.valueOf(true));
		            routingService.getConfigurationProperties().setProperty("StatusTransmit", String.valueOf(false));
					break;
				default:
					break;
				}

				config.getRoutingServices().put(routingServiceType, routingService);
			}
		}catch(ConfigurationRuntimeException ex) {
			if(log.isErrorEnabled()) {
				log.error(
					logTag +
					"Could not read Routing Service configuration.",
					ex
				);
			}

			return false;
		}

		return true;
	}

	/**
	 * Reads each Repeaters.Repeater element as a dummy repeater and skips those whose callsign
	 * fails validation. Any ConfigurationRuntimeException inside the loop makes the method return
	 * false. This includes the ConversionException an attribute read raises on a malformed value.
	 */
	private static boolean readXChangeBridgeRepeater(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		try {
			final List<HierarchicalConfiguration<ImmutableNode>> repeaters =
					xml.configurationsAt(prefix + ".Repeaters.Repeater");

			for(HierarchicalConfiguration<ImmutableNode> repeater : repeaters) {

				RepeaterProperties repeaterProperties = new RepeaterProperties();

				// A missing enable gives true. A non-boolean enable throws ConversionException,
				// which is not caught per repeater and ends the whole repeater read with false.
				repeaterProperties.setEnable(repeater.getBoolean("[@enable]", true));

				// Only dummy repeaters are supported
				repeaterProperties.setType(RepeaterTypes.Dummy.getTypeName());

				// A missing callsign gives an empty string, which then goes through the same
				// validity check.
				final String repeaterCallsign = repeater.getString("[@callsign]", "");
				if(!CallSignValidator.isValidRepeaterCallsign(repeaterCallsign)){
					if(log.isWarnEnabled()) {
						log.warn(
							logTag +
							"Cound not set to configuration parameter " +
							repeater.getRootElementName() +
							"[@callsign]" +
							", because illegal callsign format " + repeaterCallsign + "."
						);
					}

					continue;
				}

				// The stored callsign takes characters 0 to 6 from the gateway callsign and
				// character 7 from the repeater's own callsign. For illustration, gateway
				// "XXXXXXXG" and repeater "YYYYYYYA" give "XXXXXXXA". This needs a gateway
				// callsign of at least seven characters and a repeater callsign of at least eight.
				final String call = config.getGatewayCallsign().substring(0, 7) + repeaterCallsign.charAt(7);
				repeaterProperties.setCallsign(call);

				final String scope = repeater.getString("[@scope]", AccessScope.Unknown.getTypeName());
				repeaterProperties.setScope(scope);

				// This and each numeric attribute below fall back to 0 both when missing and when
				// they cannot be converted; the conversion failure is only logged.
				double latitude = 0.0f;
				try {
					latitude = repeater.getDouble("[@latitude]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@latitude] to numeric value.", ex);
					}
				}
				repeaterProperties.setLatitude(latitude);

				double longitude = 0.0f;
				try {
					longitude = repeater.getDouble("[@longitude]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@longitude] to numeric value.", ex);
					}
				}
				repeaterProperties.setLongitude(longitude);

				double agl = 0.0f;
				try {
					agl = repeater.getDouble("[@agl]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@agl] to numeric value.", ex);
					}
				}
				repeaterProperties.setAgl(agl);

				final String description1 = repeater.getString("[@description1]", "");
				repeaterProperties.setDescription1(description1);

				final String description2 = repeater.getString("[@description2]", "");
				repeaterProperties.setDescription2(description2);

				final String url = repeater.getString("[@url]", "");
				repeaterProperties.setUrl(url);

				double range = 0.0f;
				try {
					range = repeater.getDouble("[@range]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@range] to numeric value.", ex);
					}
				}
				repeaterProperties.setRange(range);

				double frequency = 0.0f;
				try {
					frequency = repeater.getDouble("[@frequency]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@frequency] to numeric value.", ex);
					}
				}
				repeaterProperties.setFrequency(frequency);

				double frequencyOffset = 0.0f;
				try {
					frequencyOffset = repeater.getDouble("[@frequencyOffset]", 0.0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@frequencyOffset] to numeric value.", ex);
					}
				}
				repeaterProperties.setFrequencyOffset(frequencyOffset);

				int autoDisconnectFromReflectorOutgoingUnusedMinutes = 0;
				try {
					autoDisconnectFromReflectorOutgoingUnusedMinutes =
							repeater.getInt("[@autoDisconnectFromReflectorOutgoingUnusedMinutes]", 0);
				}catch(ConversionException ex) {
					if(log.isWarnEnabled()) {
						log.warn("Could not convert property [@autoDisconnectFromReflectorOutgoingUnusedMinutes] to numeric value.", ex);
					}
				}
				repeaterProperties.setAutoDisconnectFromReflectorOutgoingUnusedMinutes(autoDisconnectFromReflectorOutgoingUnusedMinutes);

				// The map is keyed by the callsign written in the file, not the composed one. Of
				// the four enable combinations, only an enabled existing entry followed by a
				// disabled one keeps the existing entry. In every other case the later element
				// replaces the earlier one, and the warning is logged only on replacement.
				if(config.getRepeaters().containsKey(repeaterCallsign)) {
					final RepeaterProperties duplicateRepeater = config.getRepeaters().get(repeaterCallsign);

					if(
						(!duplicateRepeater.isEnable() && repeaterProperties.isEnable()) ||
						(duplicateRepeater.isEnable() && repeaterProperties.isEnable()) ||
						(!duplicateRepeater.isEnable() && !repeaterProperties.isEnable())
					) {
						config.getRepeaters().put(repeaterCallsign, repeaterProperties);

						if(log.isWarnEnabled()) {
							log.warn(logTag + "Duplicate repeater entry " + repeaterCallsign + ".");
						}
					}

				}else {
					config.getRepeaters().put(repeaterCallsign, repeaterProperties);
				}
			}

		}catch(ConfigurationRuntimeException ex) {
			if(log.isErrorEnabled()) {
				log.error(
					logTag +
					"Could not read Repeater configuration."
				);
			}

			return false;
		}

		return true;
	}

	/**
	 * Reads the hosts file path, then each Reflectors.Reflector element into a map keyed by
	 * reflector type. A later reflector of the same type replaces an earlier one. A
	 * ConfigurationRuntimeException outside the per-reflector property lookup is logged and stops
	 * the loop, but the method always returns true.
	 */
	private static boolean readXChangeBridgeReflector(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

	    /* reflectorHostsFile */
	    try {
			// The hostsFile attribute is read from the root element. When it is absent, the path
			// defaults to "./config/hosts.txt", relative to the working directory.
			final String hostsFile = xml.getString(prefix + "[@hostsFile]", "./config/hosts.txt");
			config.setHostsFile(hostsFile);

	    	final List<HierarchicalConfiguration<ImmutableNode>> reflectors =
	    			xml.configurationsAt(prefix + ".Reflectors.Reflector");

	    	for(HierarchicalConfiguration<ImmutableNode> reflectorNode : reflectors) {

	    		ReflectorProperties reflector = new ReflectorProperties();

	    		reflector.setApplicationName(applicationName);
	    		reflector.setApplicationVersion(applicationVersion);
	    		// A reflector has no fallback for an enable value that cannot be converted: the
	    		// exception reaches the outer catch and stops reading the remaining reflectors.
	    		reflector.setEnable(reflectorNode.getBoolean("[@enable]", true));

	    		final String reflectorType = reflectorNode.getString("[@type]", "");
	    		// A missing or empty type skips the reflector; the type string is not checked
	    		// against known types.
	    		if(reflectorType == null || "".equals(reflectorType)) {continue;}

	    		reflector.setType(reflectorType);

	    		// configurationAt throws unless exactly one ConfigurationProperties child exists.
	    		// Only this reflector is then skipped; later reflectors are still read.
	    		final HierarchicalConfiguration<ImmutableNode> configularationProperties;
	    		try {
	    			configularationProperties = reflectorNode.configurationAt("ConfigurationProperties");
	    		}catch(ConfigurationRuntimeException ex) {
	    			if(log.isWarnEnabled()) {
	    				log.warn(
	    					logTag + "Could not read Reflector configuration.",
	    					ex
	    				);
	    			}
	    			continue;
	    		}
	    		if(configularationProperties == null) {continue;}

				// All keys under ConfigurationProperties are copied as strings. Unlike routing
				// services, no application name or version is added to these properties; they are
				// set on the reflector object itself above.
				final Iterator<String> it = configularationProperties.getKeys();
				while(it.hasNext()) {
					final String propertyKey = it.next();
					final String propertyValue = configularationProperties.getString(propertyKey, "");

					reflector.getConfigurationProperties().setProperty(propertyKey, propertyValue);
				}

				config.getReflectors().put(reflectorType, reflector);
	    	}

		}catch(ConfigurationRuntimeException ex) {
			if(log.isWarnEnabled()) {
				log.warn(
					logTag + "Could not read Reflector configuration.",
					ex
				);
			}
		}

		return true;
	}

	/**
	 * Reads ReflectorLinkManager into the properties object the config already holds. The
	 * sub-sections AutoConnect, ReflectorBlackList, DefaultReflectorPreferredProtocols and
	 * ReflectorPreferredProtocols each sit in their own try. One failing section is logged and the
	 * others are still read. A missing ReflectorLinkManager element is only logged, and the method
	 * always returns true.
	 */
	private static boolean readXChangeBridgeReflectorLinkManager(
		final ExternalConnectorProperties config,
		final XMLConfiguration xml,
		final String prefix,
		final String applicationName,
		final String applicationVersion,
		final String applicationRunningOS
	) {

		try{
			final ReflectorLinkManagerProperties reflectorLinkManagerProperties =
					config.getReflectorLinkManager();

			final HierarchicalConfiguration<ImmutableNode> reflectorLinkManagerNode =
					xml.configurationAt(prefix + ".ReflectorLinkManager");

			reflectorLinkManagerProperties.setEnable(reflectorLinkManagerNode.getBoolean("[@enable]", true));

	    	try {

	    		HierarchicalConfiguration<ImmutableNode> autoConnectNode =
	    				reflectorLinkManagerNode.configurationAt("AutoConnect");

	    		// A missing enable attribute defaults to true for both the manager and
	    		// AutoConnect.
	    		reflectorLinkManagerProperties.getAutoConnectProperties().setEnable(autoConnectNode.getBoolean("[@enable]", true));

	    		List<HierarchicalConfiguration<ImmutableNode>> repeatersNode =
	    				autoConnectNode.configurationsAt("Repeater");

	    		for(HierarchicalConfiguration<ImmutableNode> repeaterNode : repeatersNode) {

	    			// A missing callsign defaults to eight spaces, which then goes through the
	    			// same validity check as any other value.
	    			final String repeaterCallsign =
	    					repeaterNode.getString("[@callsign]", "        ");

	    			if(!CallSignValidator.isValidRepeaterCallsign(repeaterCallsign)){
						if(log.isWarnEnabled()) {
							log.warn(
								logTag +
								"Illegal callsign format = " + repeaterCallsign + ", " +
								"ignore ReflectorLinkManager.AutoConnect.Repeater."
							);
						}

						continue;
					}

					// A missing mode is passed to the entry as an empty string.
					final String mode = repeaterNode.getString("[@mode]", "");

					final AutoConnectRepeaterEntry entry =
							new AutoConnectRepeaterEntry(repeaterCallsign, mode);

					// Matches keys that are exactly one attribute reference, such as "[@start]".
					// Nested element keys such as "a.b" do not match and are kept unchanged.
					final Pattern attrPattern = Pattern.compile("^[\\[][@].*[\\]]$");

					try {
						List<HierarchicalConfiguration<ImmutableNode>> timebasedEntriesNode =
								repeaterNode.configurationsAt("TimeBasedEntry");

						for(HierarchicalConfiguration<ImmutableNode> timebasedEntryNode : timebasedEntriesNode) {
							Map<String, String> timebasedConf = new HashMap<>();

							// Each TimeBasedEntry gets a key made unique by a random UUID, so
							// several entries under one repeater never overwrite each other. The
							// map is stored before it is filled; the entry holds the same map
							// object, so the keys added below still appear in it.
							entry.getEntries().put(
								"TimeBasedEntry@" + UUID.randomUUID().toString(),
								timebasedConf
							);

							Iterator<String> it = timebasedEntryNode.getKeys();
							while(it.hasNext()) {
								String k = it.next();
								String v = timebasedEntryNode.getString(k, "");

								// Strips every '[', '@' and ']' from matching keys, so "[@start]"
								// is stored as "start".
								if(attrPattern.matcher(k).matches()) {
									k = k.replaceAll("\\[", "");
									k = k.replaceAll("@", "");
									k = k.replaceAll("\\]", "");
								}

								timebasedConf.put(k, v);
							}
						}

					}catch(ConfigurationRuntimeException ex) {
						if(log.isWarnEnabled()) {
							log.warn(
								logTag +
								"Coult not read AutoConnect.Repeater = " +
								repeaterCallsign +
								".TimeBasedEntry.",
								ex
							);
						}
					}

					try {
						List<HierarchicalConfiguration<ImmutableNode>> fixedEntriesNode =
								repeaterNode.configurationsAt("FixedEntry");

						for(HierarchicalConfiguration<ImmutableNode> fixedEntryNode : fixedEntriesNode) {
							Map<String, String> fixedConf = new HashMap<>();

							// Fixed entries follow the same scheme as time-based ones, using a
							// "FixedEntry@" prefix.
							entry.getEntries().put(
								"FixedEntry@" + UUID.randomUUID().toString(),
								fixedConf
							);

							Iterator<String> it = fixedEntryNode.getKeys();
							while(it.hasNext()) {
								String k = it.next();
								String v = fixedEntryNode.getString(k, "");

								if(attrPattern.matcher(k).matches()) {
									k = k.replaceAll("\\[", "");
									k = k.replaceAll("@", "");
									k = k.replaceAll("\\]", "");
								}

								fixedConf.put(k, v);
							}
						}

					}catch(ConfigurationRuntimeException ex) {
						if(log.isWarnEnabled()) {
							log.warn(
								logTag +
								"Coult not read AutoConnect.Repeater = " +
								repeaterCallsign +
								".FixedEntry.",
								ex
							);
						}
					}

					Map<String, AutoConnectRepeaterEntry> repaterEntries =
							reflectorLinkManagerProperties.getAutoConnectProperties().getRepeaterEntries();

					// A repeated AutoConnect repeater callsign logs a warning, and the later entry
					// replaces the earlier one.
					if(repaterEntries.containsKey(repeaterCallsign)) {
						if(log.isWarnEnabled()) {
							log.warn(
								logTag +
								"AutoConnect.Repeater callsign = " +
								repeaterCallsign +
								" is overlapped."
							);
						}

						repaterEntries.remove(repeaterCallsign);
					}
					repaterEntries.put(repeaterCallsign, entry);
	    		}

	    	}catch(ConfigurationRuntimeException ex) {
	    		if(log.isDebugEnabled()) {
	    			log.debug(
						logTag +
						"Could not read AutoConnect.",
						ex
	    			);
	    		}
	    	}

	    	try{
    			final HierarchicalConfiguration<ImmutableNode> reflectorBlackListNode =
    					reflectorLinkManagerNode.configurationAt("ReflectorBlackList");

    			final List<HierarchicalConfiguration<ImmutableNode>> callsignEntryNodes =
    					reflectorBlackListNode.configurationsAt("CallsignEntry");

    			// Each CallsignEntry's own text, read with the empty key, is the callsign. It is
    			// normalised with formatFullLengthCallsign before use as the map key, so two
    			// entries that format to the same callsign keep only the later one.
    			for(HierarchicalConfiguration<ImmutableNode> callsignEntryNode : callsignEntryNodes) {
    				String callsign = "";
    				try {
    					callsign = callsignEntryNode.getString("", "");
    				}catch(ConversionException ex) {
    					continue;
    				}
    				callsign = DStarUtils.formatFullLengthCallsign(callsign);

    				boolean entryEnable = true;
    				try {
    					// An enable value that cannot be converted is logged and treated as true,
    					// the same as a missing one.
    					entryEnable = callsignEntryNode.getBoolean("[@enable]", true);
    				}catch(ConversionException ex) {
    					if(log.isWarnEnabled()) {
    						log.warn(
								logTag +
								"Reflector black list callsign = " +
								callsign +
								"," +
								"Unknown enable = " +
								entryEnable
    						);
    					}
    					entryEnable = true;
    				}

    				ConnectionDirectionType dir = ConnectionDirectionType.Unknown;
    				String dirString = "";
    				try {
    					dirString = callsignEntryNode.getString("[@dir]", "");
    					// The dir attribute matches case-insensitively. A missing or unrecognised
    					// direction skips the entry instead of falling back to a default.
    					dir = ConnectionDirectionType.getDirectionTypeByTypeNameIgnoreCase(dirString);
    					if(dir == null || dir == ConnectionDirectionType.Unknown) {
    						if(log.isWarnEnabled()) {
        						log.warn(
    								logTag +
    								"Reflector black list callsign = " +
    								callsign +
    								"," +
    								"Unknown dir = " +
    								dirString
        						);
        					}
    						continue;
    					}

    				}catch(ConversionException ex) {
    					if(log.isWarnEnabled()) {
    						log.warn(
								logTag +
								"Reflector black list callsign = " +
								callsign +
								"," +
								"Unknown dir = " +
								dirString
    						);
    					}
    					continue;
    				}

					ReflectorBlackListEntry ce =
						new ReflectorBlackListEntry();
					ce.setEnable(entryEnable);
					ce.setCallsign(callsign);
					ce.setDir(dir);

					// This is the same object as reflectorLinkManagerProperties obtained above.
					config.getReflectorLinkManager().getReflectorBlackList().put(callsign, ce);

    			}
	    	}catch(ConfigurationRuntimeException ex) {
	    		if(log.isDebugEnabled()) {
	    			log.debug(
						logTag +
						"Could not read ReflectorBlackList.",
						ex
	    			);
	    		}
	    	}

    			try {
    				final HierarchicalConfiguration<ImmutableNode> defaultReflectorPreferredProtocolsNode =
    						reflectorLinkManagerNode.configurationAt("DefaultReflectorPreferredProtocols");

        			final List<HierarchicalConfiguration<ImmutableNode>> protocolEntryNodes =
        					defaultReflectorPreferredProtocolsNode.configurationsAt("ProtocolEntry");

					// Disabled entries are skipped, and a missing or unknown protocol name is
					// dropped. The remaining protocols are added in the order the entries appear
					// in the file.
					for(HierarchicalConfiguration<ImmutableNode> protocolEntryNode : protocolEntryNodes) {
						final boolean isEnable = protocolEntryNode.getBoolean("[@enable]", true);
						if(!isEnable) {continue;}

						final String protocolString =
								protocolEntryNode.getString("[@protocol]", DStarProtocol.Unknown.getName());

						final DStarProtocol protocol =
								DStarProtocol.getProtocolByNameIgnoreCase(protocolString);

						if(protocol != null && DStarProtocol.Unknown != protocol) {
							reflectorLinkManagerProperties.getDefaultReflectorPreferredProtocols().add(protocol);
						}
					}
    			}catch(ConfigurationRuntimeException ex) {
    				if(log.isWarnEnabled()) {
	    				log.warn(
							logTag +
							"Could not read DefaultReflectorPreferredProtocols.",
							ex
	    				);
    				}
    			}

    			try {
    				final HierarchicalConfiguration<ImmutableNode> reflectorPreferredProtocolsNode =
    						reflectorLinkManagerNode.configurationAt("ReflectorPreferredProtocols");

        			final List<HierarchicalConfiguration<ImmutableNode>> protocolEntryNodes =
        					reflectorPreferredProtocolsNode.configurationsAt("ProtocolEntry");

					for(HierarchicalConfiguration<ImmutableNode> protocolEntryNode : protocolEntryNodes) {
						final boolean isEnable = protocolEntryNode.getBoolean("[@enable]", true);
						if(!isEnable) {continue;}

						// The callsign is normalised first, and an entry whose callsign formats to
						// eight spaces is skipped.
						final String callsign =
								DStarUtils.formatFullLengthCallsign(protocolEntryNode.getString("[@callsign]", ""));
						if(callsign == null || "        ".equals(callsign)) {continue;}

						final String protocolString =
								protocolEntryNode.getString("[@protocol]", DStarProtocol.Unknown.getName());

						final DStarProtocol protocol =
								DStarProtocol.getProtocolByNameIgnoreCase(protocolString);

						if(protocol != null && DStarProtocol.Unknown != protocol) {
							// Keyed by the normalised callsign, so a later entry for the same
							// callsign replaces the earlier protocol.
							reflectorLinkManagerProperties.getReflectorPreferredProtocols().put(callsign, protocol);
						}
					}
    			}catch(ConfigurationRuntimeException ex) {
    				if(log.isWarnEnabled()) {
	    				log.warn(
							logTag +
							"Could not read ReflectorPreferredProtocols.",
							ex
	    				);
    				}
    			}

		}catch(ConfigurationRuntimeException ex) {
			if(log.isWarnEnabled()) {
				log.warn(
					logTag +
					"Could not read ReflectorLinkManager configuration.",
					ex
				);
			}
		}

		return true;

	}

}
