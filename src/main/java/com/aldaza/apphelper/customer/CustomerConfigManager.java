/*
 * Loads the operator's CustomerConfig from a bundled JSON asset with Gson and keeps it in a static
 * field, so every caller shares one instance.
 */
package com.aldaza.apphelper.customer;

import android.content.Context;

import com.aldaza.apphelper.utils.LogUtils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class CustomerConfigManager {
    private static final String CONFIG_ASSET = "customer_config.json";
    private static CustomerConfig config;

    /**
     * Reads assets/customer_config.json once and keeps it; null when it cannot be read.
     */
    public static synchronized CustomerConfig load(Context context) {
        // Only a successful parse is kept; after a failure config stays null and the next call
        // tries the asset again.
        if (config == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), StandardCharsets.UTF_8)) {
                config = new Gson().fromJson(reader, CustomerConfig.class);
            } catch (Exception e) {
                LogUtils.log("customer config: " + e);
            }
        }
        return config;
    }
}
