/*
 * Loads settings from the classpath resource app.properties once, when the class is first used,
 * and exposes them through static getters. The host and AWS host values can be overridden by JVM
 * system properties with the same keys. setTestApi changes the test-api flag at runtime, so every
 * later reader sees the new value.
 */
package com.solrorel.me.tools;

import java.io.IOException;
import java.util.Properties;

public class ConfigurationTools {

    private static String source;
    private static boolean debug;
    private static String pcode;
    private static boolean isTestApi;
    private static String host;
    private static String awsHost;

    static {
        try {
            Properties pro = new Properties();
            // If reading fails with an IOException, the error is only printed and the fields keep
            // their defaults of null and false.
            pro.load(ConfigurationTools.class.getClassLoader().getResourceAsStream("app.properties"));
            source = pro.getProperty("app.source");
            // Boolean.parseBoolean is true only for "true" in any case, so a missing or misspelled
            // key reads as false.
            debug = Boolean.parseBoolean(pro.getProperty("app.debug"));
            pcode = pro.getProperty("app.pcode");
            isTestApi = Boolean.parseBoolean(pro.getProperty("app.testapi"));
            // A system property wins over the file, e.g. -Dapp.host=x gives x whatever the file
            // says.
            host = System.getProperty("app.host", pro.getProperty("app.host"));
            awsHost = System.getProperty("aws.host", pro.getProperty("aws.host"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getSource() {
        return source;
    }

    public static String getHost() {
        return host;
    }

    /** host[:port] of the S3 and Cognito endpoints that tools.S3Utils uses; null: AWS's own. */
    public static String getAwsHost() {
        return awsHost;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getPcode() {
        return pcode;
    }

    public static boolean isTestApi() {
        return isTestApi;
    }

    /**
     * Writes shared static state with no synchronization.
     */
    public static void setTestApi(boolean isTestApi) {
        ConfigurationTools.isTestApi = isTestApi;
    }
}
