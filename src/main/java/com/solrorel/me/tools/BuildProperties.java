/*
 * Loads the system image's build.prop from Environment.getRootDirectory() into a Properties
 * object. Each load() reads the file again and throws IOException if it cannot be read.
 */
package com.solrorel.me.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        final File file = new File(Environment.getRootDirectory(), "build.prop");
        properties.load(new FileInputStream(file));
    }

    public static BuildProperties load() throws IOException {
        return new BuildProperties();
    }

    /**
     * Returns defaultValue when the key is missing from the file.
     */
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
