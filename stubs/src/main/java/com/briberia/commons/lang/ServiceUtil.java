// Replacement for the commons service helpers: parses key=value start arguments
package com.briberia.commons.lang;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceUtil {

    /**
     * Turns words such as "slot=0 head=1" into a map; a word without '=' maps to "".
     */
    public static Map<String, String> convertStartParam(String[] argv) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (argv != null) {
            for (String word : argv) {
                if (word == null || word.trim().length() == 0) {
                    continue;
                }
                int eq = word.indexOf('=');
                if (eq < 0) {
                    params.put(word.trim(), "");
                } else {
                    params.put(word.substring(0, eq).trim(), word.substring(eq + 1).trim());
                }
            }
        }
        return params;
    }
}
