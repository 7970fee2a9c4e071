package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the user specified properties of the run, loaded once from a properties file.
 */
public class PropertiesManager {
    private static final Logger logger = LogManager.getLogger(PropertiesManager.class);

    private static Properties properties = new Properties();
    private static boolean terminateOnMissingKey = false;

    private PropertiesManager() {
        throw new AssertionError("No instances for you!");
    }

    /**
     * Loads the properties file, ends the program if it cannot be read.
     * @param fname
     */
    public static void loadProperties(String fname) {
        properties = new Properties();
        try (InputStream in = new FileInputStream(fname)) {
            properties.load(in);
        } catch (IOException e) {
            logger.error("Unable to read the properties file " + fname + " - " + e);
            System.exit(1);
        }
    }

    /**
     * @param key
     * @return the value of the key, null when absent unless the program is set to terminate on a missing key
     */
    public static String getProperty(String key) {
        String value = properties.getProperty(key);
        if (value == null && terminateOnMissingKey) {
            logger.error("The property " + key + " has not been defined");
            System.exit(1);
        }
        return value;
    }

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public static void setTerminateOnMissingKey(boolean terminate) {
        terminateOnMissingKey = terminate;
    }
}
