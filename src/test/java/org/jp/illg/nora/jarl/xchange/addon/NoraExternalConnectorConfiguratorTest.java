/*
 * Tests readConfig, which fills a NoraExternalConnectorConfig from XML given as a path, a File or
 * a parsed XMLConfiguration and reports success as a boolean. Most tests build a small document
 * through read() and check how the reader treats its input: it normalizes callsigns, replaces
 * unusable numbers with defaults, drops unknown types, resolves duplicates and fails when a
 * required section is missing. The sample file under config/ covers every section at once.
 */
package org.jp.illg.nora.jarl.xchange.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.io.FileHandler;
import org.jp.illg.dstar.jarl.xchange.addon.extconn.model.ExternalConnectorProperties;
import org.jp.illg.dstar.model.config.ReflectorLinkManagerProperties;
import org.jp.illg.dstar.model.config.RepeaterProperties;
import org.jp.illg.dstar.model.defines.ConnectionDirectionType;
import org.jp.illg.dstar.model.defines.DStarProtocol;
import org.jp.illg.dstar.model.defines.RoutingServiceTypes;
import org.jp.illg.nora.jarl.xchange.addon.model.NoraExternalConnectorConfig;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoraExternalConnectorConfiguratorTest {

	/**
	 * Relative, so it resolves against the working directory; tests must run from the project
	 * root.
	 */
	private static final String sampleFile = "config/NoraExternalConnector.xml";

	/** The two sections whose absence makes a read false. */
	private static final String required =
			"<Gateway callsign='JQ1ZYC'/><ReflectorHostFileDownloadService/>";

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/**
	 * Replaced by each read() call, so assertions must follow the read they check.
	 */
	private NoraExternalConnectorConfig config = new NoraExternalConnectorConfig();

	/**
	 * Wraps the sections in a Config root, parses them from memory and reads into a brand-new
	 * config, so each call starts from defaults and values from an earlier read in the same test
	 * cannot mix in. It returns readConfig's result unchanged.
	 */
	private boolean read(final String sections) throws Exception {
		final XMLConfiguration xml = new XMLConfiguration();
		new FileHandler(xml).load(new StringReader("<Config>" + sections + "</Config>"));
		config = new NoraExternalConnectorConfig();
		return NoraExternalConnectorConfigurator.readConfig(config, xml, "App", "1.0", "OS");
	}

	/**
	 * Goes through the current config field, so it sees the object from the latest read().
	 */
	private ExternalConnectorProperties bridge() {
		return config.getXchangeBridgeProperties();
	}

	@Test
	public void readsByPath() {
		// The gateway callsign is padded to 7 characters and then suffixed with G, so "JQ1ZYC"
		// becomes "JQ1ZYC G".
		assertTrue(NoraExternalConnectorConfigurator.readConfig(config, sampleFile, "App", "1.0", "OS"));
		assertEquals("JQ1ZYC G", bridge().getGatewayCallsign());

		// A path that does not exist yields false rather than an exception.
		assertFalse(NoraExternalConnectorConfigurator.readConfig(
			new NoraExternalConnectorConfig(), "config/missing.xml", "App", "1.0", "OS"
		));
	}

	@Test
	public void malformedFileIsRejectedUntouched() throws Exception {
		final File file = temporaryFolder.newFile("broken.xml");
		// The unclosed Gateway element makes the document unparseable.
		Files.write(file.toPath(), "<Config><Gateway></Config>".getBytes(StandardCharsets.UTF_8));

		// A parse failure must return false and leave the target equal to a fresh config, which
		// relies on value-based equals through every nested class.
		assertFalse(NoraExternalConnectorConfigurator.readConfig(config, file, "App", "1.0", "OS"));
		assertEquals(new NoraExternalConnectorConfig(), config);
	}

	@Test
	public void readsEverySectionOfParsedDocument() throws Exception {
		final XMLConfiguration xml = new XMLConfiguration();
		// Loads the file first, to test the overload that accepts an already parsed
		// XMLConfiguration.
		new FileHandler(xml).load(new File(sampleFile));

		assertTrue(NoraExternalConnectorConfigurator.readConfig(config, xml, "App", "1.0", "OS"));
		// Each assertion checks a different section, from plain values through nested maps to the
		// two top-level services.
		assertEquals(50100, bridge().getLocalPort());
		assertEquals(35.681236, bridge().getLatitude(), 0.0);
		assertEquals("localhost", bridge().getRoutingServices().get(RoutingServiceTypes.JapanTrust)
			.getConfigurationProperties().getProperty("ServerAddress"));
		assertEquals(439.01, bridge().getRepeaters().get("JQ1ZYC A").getFrequency(), 0.0);
		assertEquals("20001", bridge().getReflectors().get("DPlus").getConfigurationProperties().getProperty("Port"));
		final ReflectorLinkManagerProperties linkManager = bridge().getReflectorLinkManager();
		assertEquals("Fixed", linkManager.getAutoConnectProperties().getRepeaterEntries().get("JQ1ZYC A").getMode());
		// Blacklist and preferred-protocol keys are full 8-character callsigns, so "XRF999" is
		// stored with two trailing spaces.
		assertEquals(ConnectionDirectionType.Bidirectional, linkManager.getReflectorBlackList().get("XRF999  ").getDir());
		// Compared as a list, so the order of preferred protocols matters.
		assertEquals(Arrays.asList(DStarProtocol.DPlus, DStarProtocol.DExtra), linkManager.getDefaultReflectorPreferredProtocols());
		assertEquals(DStarProtocol.DExtra, linkManager.getReflectorPreferredProtocols().get("XRF000  "));
		assertEquals(360, config.getReflectorHostFileDownloadServiceProperties().getUrlEntries().get(0).getIntervalMinutes());
		assertTrue(config.getWebRemoteControlServiceProperties().isEnable());
	}

	@Test
	public void localPortOutsideRangeIsReplaced() throws Exception {
		// 1023 and 65536 are both replaced by 50100, while 1024 is kept, which pins the lower
		// bound exactly.
		read("<LocalPort>1023</LocalPort>" + required);
		assertEquals(50100, bridge().getLocalPort());
		read("<LocalPort>65536</LocalPort>" + required);
		assertEquals(50100, bridge().getLocalPort());
		read("<LocalPort>1024</LocalPort>" + required);
		assertEquals(1024, bridge().getLocalPort());
	}

	@Test
	public void gatewayRules() throws Exception {
		// Without Gateway the read fails, even though the download service is present.
		assertFalse(read("<ReflectorHostFileDownloadService/>"));

		// "JA1ABCDEF" is cut to 7 characters, "JA1ABCD", before G is appended. The unparseable
		// latitude "north" becomes 0.0, while the valid longitude is kept.
		assertTrue(read(
			"<Gateway callsign='JA1ABCDEF' latitude='north' longitude='139.5'/><ReflectorHostFileDownloadService/>"
		));
		assertEquals("JA1ABCDG", bridge().getGatewayCallsign());
		assertEquals(0.0, bridge().getLatitude(), 0.0);
		assertEquals(139.5, bridge().getLongitude(), 0.0);
	}

	@Test
	public void routingServiceRules() throws Exception {
		// The service of type Other is dropped as unknown, and "japantrust" still matches because
		// the type lookup ignores case.
		read(required + "<RoutingServices>" +
			"<RoutingService type='Other'/>" +
			"<RoutingService type='japantrust' enable='maybe'><ConfigurationProperties>" +
			"<QueryID>1</QueryID><DisableLogTransport>false</DisableLogTransport>" +
			"<StatusTransmit>true</StatusTransmit><Server>localhost</Server>" +
			"</ConfigurationProperties></RoutingService>" +
			"</RoutingServices>");

		assertEquals(Collections.singleton(RoutingServiceTypes.JapanTrust), bridge().getRoutingServices().keySet());
		// A non-boolean enable value such as "maybe" reads as false.
		assertFalse(bridge().getRoutingServices().get(RoutingServiceTypes.JapanTrust).isEnable());
		// Server is kept as written, ApplicationName and ApplicationVersion come from the
		// readConfig arguments, and QueryID, DisableLogTransport and StatusTransmit are expected
		// to differ from the values in the document.
		final Properties expected = new Properties();
		expected.setProperty("ApplicationName", "App");
		expected.setProperty("ApplicationVersion", "1.0");
		expected.setProperty("Server", "localhost");
		expected.setProperty("QueryID", "257");
		expected.setProperty("DisableLogTransport", "true");
		expected.setProperty("StatusTransmit", "false");
		assertEquals(expected, bridge().getRoutingServices().get(RoutingServiceTypes.JapanTrust).getConfigurationProperties());
	}

	@Test
	public void repeaterRules() throws Exception {
		// Three callsigns are rejected: "jq1zyc a" is lower case, "JA1ABCA" is only 7 characters
		// and "JAABC  A" has no digit. Among the duplicate pairs, the later entry wins except when
		// the earlier one is enabled and the later one disabled, as in pair A.
		read(required + "<Repeaters>" +
			"<Repeater callsign='jq1zyc a'/><Repeater callsign='JA1ABCA'/><Repeater callsign='JAABC  A'/>" +
			"<Repeater callsign='JA1ABC A' enable='true' url='first'/>" +
			"<Repeater callsign='JA1ABC A' enable='false' url='second'/>" +
			"<Repeater callsign='JA1ABC B' enable='false' url='first'/>" +
			"<Repeater callsign='JA1ABC B' enable='true' url='second'/>" +
			"<Repeater callsign='JA1ABC C' enable='true' url='first'/>" +
			"<Repeater callsign='JA1ABC C' enable='true' url='second'/>" +
			"<Repeater callsign='JA1ABC D' enable='false' url='first'/>" +
			"<Repeater callsign='JA1ABC D' enable='false' url='second'/>" +
			"</Repeaters>");

		// Maps each key to "callsign:url", so one comparison checks both which duplicate won and
		// the stored callsign.
		final Map<String, String> urls = new HashMap<>();
		for(Map.Entry<String, RepeaterProperties> repeater : bridge().getRepeaters().entrySet()) {
			urls.put(repeater.getKey(), repeater.getValue().getCallsign() + ":" + repeater.getValue().getUrl());
		}
		final Map<String, String> expected = new HashMap<>();
		// The key keeps the document's callsign, but the stored callsign is the gateway base plus
		// the module letter, so "JA1ABC A" holds "JQ1ZYC A".
		expected.put("JA1ABC A", "JQ1ZYC A:first");
		expected.put("JA1ABC B", "JQ1ZYC B:second");
		expected.put("JA1ABC C", "JQ1ZYC C:second");
		expected.put("JA1ABC D", "JQ1ZYC D:second");
		assertEquals(expected, urls);
	}

	@Test
	public void reflectorRules() throws Exception {
		// The reflector without a type is dropped, and with no hosts file given,
		// "./config/hosts.txt" is expected.
		read(required + "<Reflectors>" +
			"<Reflector><ConfigurationProperties><Port>1</Port></ConfigurationProperties></Reflector>" +
			"<Reflector type='DPlus'><ConfigurationProperties><Port>20001</Port></ConfigurationProperties></Reflector>" +
			"</Reflectors>");

		assertEquals(Collections.singleton("DPlus"), bridge().getReflectors().keySet());
		assertEquals("20001", bridge().getReflectors().get("DPlus").getConfigurationProperties().getProperty("Port"));
		assertEquals("./config/hosts.txt", bridge().getHostsFile());
	}

	@Test
	public void reflectorLinkManagerRules() throws Exception {
		// The invalid direction "sideways" drops its whole blacklist entry. Among the default
		// protocols, the disabled DPlus and the unknown Foo are skipped and "dcs" gives DCS. The
		// preferred entry with an empty callsign is skipped.
		read(required + "<ReflectorLinkManager>" +
			"<AutoConnect><Repeater callsign='JQ1ZYC A' mode='Fixed'>" +
			"<FixedEntry reflector='XRF000 A'/><TimeBasedEntry start='07:00'/>" +
			"</Repeater></AutoConnect>" +
			"<ReflectorBlackList>" +
			"<CallsignEntry dir='sideways'>XRF111</CallsignEntry><CallsignEntry dir='incoming'>XRF999</CallsignEntry>" +
			"</ReflectorBlackList>" +
			"<DefaultReflectorPreferredProtocols>" +
			"<ProtocolEntry enable='false' protocol='DPlus'/><ProtocolEntry protocol='Foo'/><ProtocolEntry protocol='dcs'/>" +
			"</DefaultReflectorPreferredProtocols>" +
			"<ReflectorPreferredProtocols>" +
			"<ProtocolEntry callsign='' protocol='DPlus'/><ProtocolEntry callsign='XRF000' protocol='DExtra'/>" +
			"</ReflectorPreferredProtocols>" +
			"</ReflectorLinkManager>");

		final ReflectorLinkManagerProperties linkManager = bridge().getReflectorLinkManager();
		final Map<String, Map<String, String>> entries = new HashMap<>();
		for(Map.Entry<String, Map<String, String>> entry :
			linkManager.getAutoConnectProperties().getRepeaterEntries().get("JQ1ZYC A").getEntries().entrySet()
		) {
			// Auto-connect keys are the element name, "@" and a unique suffix; cutting at "@" lets
			// the test compare them by element name alone.
			entries.put(entry.getKey().substring(0, entry.getKey().indexOf('@')), entry.getValue());
		}
		final Map<String, Map<String, String>> expected = new HashMap<>();
		expected.put("FixedEntry", Collections.singletonMap("reflector", "XRF000 A"));
		expected.put("TimeBasedEntry", Collections.singletonMap("start", "07:00"));
		assertEquals(expected, entries);

		assertEquals(Collections.singleton("XRF999  "), linkManager.getReflectorBlackList().keySet());
		assertEquals(ConnectionDirectionType.Incoming, linkManager.getReflectorBlackList().get("XRF999  ").getDir());
		assertEquals(Collections.singletonList(DStarProtocol.DCS), linkManager.getDefaultReflectorPreferredProtocols());
		assertEquals(Collections.singletonMap("XRF000  ", DStarProtocol.DExtra), linkManager.getReflectorPreferredProtocols());
	}

	@Test
	public void downloadAndWebRemoteControlRules() throws Exception {
		// The non-numeric interval "often" and the missing interval both become 360. A service
		// element without a context gets "/socket.io".
		assertTrue(read(
			"<Gateway callsign='JQ1ZYC'/><ReflectorHostFileDownloadService>" +
			"<URLEntry url='http://localhost/hosts.txt' intervalMinutes='often'/>" +
			"<URLEntry url='http://localhost/other.txt'/>" +
			"</ReflectorHostFileDownloadService><WebRemoteControlService enable='true'/>"
		));
		assertEquals(360, config.getReflectorHostFileDownloadServiceProperties().getUrlEntries().get(0).getIntervalMinutes());
		assertEquals(360, config.getReflectorHostFileDownloadServiceProperties().getUrlEntries().get(1).getIntervalMinutes());
		assertEquals("/socket.io", config.getWebRemoteControlServiceProperties().getContext());

		// Without the download service the read fails, and the web remote context is left null.
		assertFalse(read("<Gateway callsign='JQ1ZYC'/><WebRemoteControlService context='/remote'/>"));
		assertNull(config.getWebRemoteControlServiceProperties().getContext());
	}

}
