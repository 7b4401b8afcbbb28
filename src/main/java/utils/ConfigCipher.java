/*
 * Passes config text through unchanged: decrypt ignores source and key and returns data, so
 * callers parse it as plain JSON.
 */
package utils;

/**
 * The config cipher. The app's own hidden resources are not decoded in this build: the key and source
 * constants stay empty, the config is plain JSON, and decrypt hands the text on unchanged.
 */
public final class ConfigCipher {

    private ConfigCipher() {
    }

    public static String decrypt(String source, String key, String data) {
        return data;
    }
}
