import org.jp.illg.nora.jarl.xchange.addon.NoraExternalConnectorConfigurator;
import org.jp.illg.nora.jarl.xchange.addon.model.NoraExternalConnectorConfig;

/**
 * Reads the configuration file named by the first argument and prints the result.
 */
public class ReadConfigExample {

	/**
	 * args[0] must be given; with no arguments this throws ArrayIndexOutOfBoundsException before
	 * any file is read.
	 */
	public static void main(String[] args) {
		final NoraExternalConnectorConfig config = new NoraExternalConnectorConfig();

		final boolean read = NoraExternalConnectorConfigurator.readConfig(
			config, args[0], "ReadConfigExample", "1.0.0", System.getProperty("os.name")
		);

		System.out.println("read = " + read);
		System.out.println(config);
	}

}
