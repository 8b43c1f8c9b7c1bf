package com.galnenor.iot.sdk.util;

import com.galnenor.iot.sdk.data_module.ModuleProfileTrigger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the alarm triggers of a temperature profile and tests readings against them.
 * A profile's content is JSON with a "triggers" array. Trigger types: 0 range section,
 * 1 above a limit, 2 below a limit, 3 range held longer than "duration". Types 1 and 2 carry
 * "temp", "symbol" and "duration"; types 0 and 3 carry "temp1"/"symbol1" (lower end),
 * "temp2"/"symbol2" (upper end), and type 3 also "duration". A symbol of 1 includes the limit,
 * 0 excludes it.
 */
public class ProfileUtils {

    /** direction: the reading must be above the limit */
    public static final int ABOVE = 1;
    /** direction: the reading must be below the limit */
    public static final int BELOW = 0;

    private ProfileUtils() {
    }

    /**
     * The triggers of the profile content, in their order there; each one's section index is its
     * position. Content that is not valid JSON gives no trigger.
     */
    public static ArrayList<ModuleProfileTrigger> parseTriggers(String profileContent) {
        ArrayList<ModuleProfileTrigger> triggers = new ArrayList<ModuleProfileTrigger>();
        if (profileContent == null) {
            return triggers;
        }
        try {
            JSONArray array = new JSONObject(profileContent).optJSONArray("triggers");
            if (array == null) {
                return triggers;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ModuleProfileTrigger trigger = new ModuleProfileTrigger();
                int type = json.optInt("type");
                trigger.setType(type);
                trigger.setSectionIndex(i);
                trigger.setDuration((float) json.optDouble("duration", 0));
                if (type == 1 || type == 2) {
                    trigger.setTemp((float) json.optDouble("temp", 0));
                    trigger.setSymbol(json.optInt("symbol"));
                } else {
                    trigger.setTemp((float) json.optDouble("temp1", 0));
                    trigger.setSymbol(json.optInt("symbol1"));
                    trigger.setTemp_second((float) json.optDouble("temp2", 0));
                    trigger.setSymbol_second(json.optInt("symbol2"));
                }
                triggers.add(trigger);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return triggers;
    }

    /**
     * Whether temp lies beyond the limit in the given direction.
     *
     * @param direction ABOVE (1) or BELOW (0)
     * @param symbol    1: the limit itself counts, 0: it doesn't
     */
    public static boolean checkThreshold(int direction, int symbol, float temp, float limit) {
        if (direction == ABOVE) {
            return symbol == 1 ? temp >= limit : temp > limit;
        }
        return symbol == 1 ? temp <= limit : temp < limit;
    }
}
