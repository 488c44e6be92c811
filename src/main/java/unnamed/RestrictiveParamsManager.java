/*
 * Moves event parameters named by server-side rules out of an event's parameter map and into one
 * JSON string under "_restrictedParams". enable loads the rules from the fetched app settings into
 * a shared static list. restrictParams then asks findRestrictedValue, per parameter key, for the
 * value a rule gives that key for the event. Before enable is called, restrictParams leaves maps
 * unchanged.
 */
package unnamed;

import com.facebook.FacebookSdk;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central manager for restrictive event parameters
 */
public final class RestrictiveParamsManager {
    private static boolean enabled = false;
    /**
     * Rules in JSON key order; findRestrictedValue iterates a snapshot copy of this list.
     */
    private static final List<RestrictiveRule> rules = new ArrayList<>();

    /**
     * Enable restrictive parameters processing
     */
    public static void enable() {
        enabled = true;
        loadRules();
    }

    /**
     * Load restrictive rules from the fetched app settings
     */
    private static void loadRules() {
        try {
            FetchedAppSettings appSettings = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false);
            if (appSettings == null) {
                return;
            }
            String param = appSettings.getRestrictiveDataSetting();
            if (param == null) {
                return;
            }
            // The old rules are cleared only when there is new non-empty JSON, so null or empty
            // settings keep earlier rules.
            if (!param.isEmpty()) {
                JSONObject restrictiveParamJson = new JSONObject(param);
                rules.clear();
                Iterator<String> keys = restrictiveParamJson.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // A value that is not a JSON object makes getJSONObject throw, which ends
                    // loading with only the rules gathered so far.
                    JSONObject restrictiveParams = restrictiveParamJson.getJSONObject(key);
                    if (restrictiveParams == null) {
                        continue;
                    }
                    JSONObject restrictiveParam = restrictiveParams.optJSONObject("restrictive_param");
                    RestrictiveRule rule = new RestrictiveRule(key, new HashMap<String, String>());
                    if (restrictiveParam == null) {
                        // An event entry without a "restrictive_param" object adds no rule.
                        continue;
                    }
                    rule.params = Utility.convertJSONObjectToStringMap(restrictiveParam);
                    rules.add(rule);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Process a parameters map - move restricted parameters to _restrictedParams
     */
    public static void restrictParams(Map<String, String> params, String internalEventName) {
        if (!enabled) {
            return;
        }

        Map<String, String> restrictedParams = new HashMap<>();
        // Keys are copied so that entries can be removed while looping.
        List<String> keysCopy = new ArrayList<>(params.keySet());

        for (String key : keysCopy) {
            String restrictedValue = findRestrictedValue(internalEventName, key);
            if (restrictedValue != null) {
                // The value stored is the rule's value, not the caller's. For example, {a:1, b:2}
                // with a rule giving "a" the value "x" for this event becomes {b:2,
                // _restrictedParams:"{\"a\":\"x\"}"}.
                restrictedParams.put(key, restrictedValue);
                params.remove(key);
            }
        }

        if (restrictedParams.size() > 0) {
            try {
                JSONObject restrictedJson = new JSONObject();
                for (Map.Entry<String, String> entry : restrictedParams.entrySet()) {
                    restrictedJson.put(entry.getKey(), entry.getValue());
                }
                params.put("_restrictedParams", restrictedJson.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * The first rule in list order with the same event name and the key wins. Returns null when
     * nothing matches, and also on exceptions such as a null event name.
     */
    private static String findRestrictedValue(String internalEventName, String key) {
        try {
            List<RestrictiveRule> rulesCopy = new ArrayList<>(rules);
            for (RestrictiveRule rule : rulesCopy) {
                if (rule == null) {
                    continue;
                }
                if (internalEventName.equals(rule.eventName)) {
                    for (String ruleKey : rule.params.keySet()) {
                        if (key.equals(ruleKey)) {
                            return rule.params.get(ruleKey);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Rule structure: eventName + map of param -> value
     */
    static class RestrictiveRule {
        /**
         * The top-level JSON key the rule was loaded from, compared with the internal event name.
         */
        String eventName;
        /**
         * Parameter name mapped to the value that replaces it inside _restrictedParams.
         */
        Map<String, String> params;

        RestrictiveRule(String eventName, Map<String, String> params) {
            this.eventName = eventName;
            this.params = params;
        }
    }
}
