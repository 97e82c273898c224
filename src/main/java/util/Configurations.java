package util;

import com.typesafe.config.ConfigFactory;

/**
 * The application's settings (application.conf), read through Typesafe Config, so a -Dkey=value
 * system property overrides the file.
 */
public class Configurations {

    public static String getString(String key) {
        return ConfigFactory.load().getString(key);
    }
}
