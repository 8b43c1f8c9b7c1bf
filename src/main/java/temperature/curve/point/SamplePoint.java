package temperature.curve.point;

import com.galnenor.iot.sdk.util.Level2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One temperature reading as the processor and the chart use it: its level against the safe
 * range, its sequence number in the device log, its time (ms) and its value (degrees Celsius).
 * sectionIndex is the profile section (trigger) the reading fell into, set while processing.
 */
public class SamplePoint {

    private Level2 level;
    private final int index;
    private final long time;
    private final float value;
    private int sectionIndex;

    public SamplePoint(Level2 level, int index, long time, float value) {
        this.level = level;
        this.index = index;
        this.time = time;
        this.value = value;
    }

    public Level2 getLevel() {
        return level;
    }

    public void setLevel(Level2 level) {
        this.level = level;
    }

    /** Sequence number of the reading in the device log. */
    public int getIndex() {
        return index;
    }

    public long getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    /**
     * The reading that first set off a trigger, as it is sent in the profile's "triggered" field:
     * {"seq":..,"time":..,"temp":..}.
     */
    public JSONObject getTriggeredValue() {
        JSONObject json = new JSONObject();
        try {
            json.put("seq", index);
            json.put("time", time);
            json.put("temp", (double) value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "{level=" + level + ", index=" + index + ", time=" + time + ", value=" + value
                + ", sectionIndex=" + sectionIndex + '}';
    }
}
