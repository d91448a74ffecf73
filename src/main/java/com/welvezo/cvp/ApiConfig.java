/*
 * Picks the API base domain from string resources according to the env string resource, and keeps
 * that env so isProd can test it. init must run before apiDomain is read, and an unknown env
 * leaves apiDomain null.
 */
package com.welvezo.cvp;

import android.content.Context;

public class ApiConfig {
    public static final String TAG = ApiConfig.class.getName();
    public static String apiDomain = null;
    private static String env = "dev";

    public static void init(Context context) {
        env = context.getString(R.string.env);
        if ("dev".equals(env)) {
            apiDomain = context.getString(R.string.dev_api_domain);
        } else if ("sit".equals(env)) {
            apiDomain = context.getString(R.string.sit_api_domain);
        } else if ("uat".equals(env)) {
            apiDomain = context.getString(R.string.uat_api_domain);
        } else if("prod".equals(env)) {
            apiDomain = context.getString(R.string.prod_api_domain);
        }
    }

    public static boolean isProd() {
        return "prod".equals(env);
    }
}
