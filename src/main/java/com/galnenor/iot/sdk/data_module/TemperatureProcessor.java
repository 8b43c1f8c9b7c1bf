/*
 * Computes summary statistics over a list of temperature readings (highest, lowest, average and
 * mean kinetic temperature) and turns each reading into a SamplePoint tagged as normal (M), low
 * (L) or high (H). Callers set the readings, profile version, limits, profile JSON and log
 * interval through setters, then call run(). For version 0, run() classifies each reading against
 * two fixed limits and counts level changes. For version 1, it parses and sorts triggers from the
 * profile JSON, tests every reading against every trigger and can write per-trigger results back
 * into that JSON. Each run ends by sending message 41 to the handler; results are then read
 * through getters.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galnenor.iot.sdk.util.ProfileUtils;
import com.galnenor.iot.sdk.util.Level2;

import java.util.ArrayList;

import temperature.curve.point.SamplePoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureProcessor implements Runnable, Parcelable {

    private final String TAG = "TemperatureProcessor";
    /**
     * Time covered by one reading, in the units of a trigger's duration, since type 3 triggers
     * compare count * log_interval against getDuration().
     */
    private float log_interval;
    //control
    private Handler handler;
    /**
     * When true, a version 1 run rewrites profile_content with the trigger results; version 0
     * ignores it.
     */
    private boolean updateContent;
    private boolean needUpdateOrder;
    //required input
    private int profile_version;
    private String profile_content;
    /**
     * Read by both processing paths, so it must be set before run() for version 0 or 1.
     */
    private ArrayList<ModuleTemperature> temperatures;
    //v0 required input
    private float safe_temp_high, safe_temp_low;
    //calculated data
    private float mkt;
    /**
     * These statistics hold -10000 after resetData and keep it if a run sees no readings.
     */
    private float temp_lowest;
    private float temp_highest;
    private float average;
    private boolean isAbnormal;
    /**
     * -1 after resetData; set to the time of the first reading that raises an alarm.
     */
    private long alarm_time;
    /**
     * One SamplePoint per reading, in reading order; created once and cleared only by resetData,
     * so a second run without a reset appends to it.
     */
    private ArrayList<SamplePoint> all_data;
    /**
     * Version 0 only: index 0 counts runs of normal readings, 1 runs of low readings, 2 runs of
     * high readings; null after resetData and in version 1.
     */
    private int[] sectionEvents;
    /**
     * Allocated per version 0 run; a slot stays 0 until the first reading beyond that limit stores
     * its time.
     */
    private long[] sectionTriggeredTime; //0: low, 1: high
    //v1
    private ModuleProfileTrigger[] organizedTriggers;

    /**
     * The handler receives message 41 when each run() finishes.
     */
    public TemperatureProcessor(Handler handler) {
        this.handler = handler;
        all_data = new ArrayList<>();
        resetData();
    }

    /**
     * Restores the pre-run state of results and flags, but leaves inputs untouched: temperatures,
     * profile_content, the safe limits and log_interval keep their values.
     */
    public void resetData() {
        temp_highest = -10000.0F;
        temp_lowest = -10000.0F;
        mkt = -10000.0F;
        average = -10000.0F;
        profile_version = 0;
        alarm_time = -1;
        updateContent = false;
        needUpdateOrder = false;
        all_data.clear();
        isAbnormal = false;
        if (organizedTriggers != null)
            organizedTriggers = null;
        if (sectionEvents != null) {
            sectionEvents = null;
            sectionTriggeredTime = null;
        }
    }

    @Override
    public void run() {
        // organizeTriggers must come first because process_data_v1 reads organizedTriggers, and
        // updateContent must follow so it serialises the counts just computed.
        if (profile_version == 1) {
            organizeTriggers();
            process_data_v1();
            if (updateContent)
                updateContent();
        } else if (profile_version == 0) {
            process_data();
        }
        Log.i(TAG, "run: ");
        // Sent for every version, including unrecognised ones; an exception thrown earlier in
        // run() skips it.
        handler.sendEmptyMessage(41);
    }

    /**
     * Each reading contributed e^(-delta_h / T) with T in kelvin; this inverts the mean of those
     * terms and subtracts offset to return to Celsius. One reading of 25: T = 298.15, the mean is
     * e^(-10000/298.15), -ln gives 10000/298.15, dividing gives 298.15, minus 273.15 gives 25.
     * Callers skip it when size is 0.
     */
    private float calculateMKT(int size, double delta_h, double sum, double offset) {
        return (float) (delta_h / -Math.log(sum / size) - offset);
    }

    /**
     * Index 0 keeps its parsed position and is excluded from the sort, since process_data_v1 takes
     * its symbols for the H/L level. For example, temps 30, 10, 20 at indices 1 to 3 become 10,
     * 30, 20 and then 10, 20, 30 in the first pass. At least one trigger is needed because index 0
     * is read later.
     */
    private void organizeTriggers() {
        ArrayList<ModuleProfileTrigger> unorganized_triggers = ProfileUtils.parseTriggers(profile_content);
        organizedTriggers = new ModuleProfileTrigger[unorganized_triggers.size()];
        unorganized_triggers.toArray(organizedTriggers);
        for (int i = 1; i < organizedTriggers.length; i++)
            for (int j = 1; j < organizedTriggers.length - i; j++) {
                //bubble sort from index 1 by temperature;
                //on equal temperature a type 3 trigger moves behind the other one
                if (organizedTriggers[j].getTemp() > organizedTriggers[j + 1].getTemp()
                        || (organizedTriggers[j].getTemp() == organizedTriggers[j + 1].getTemp()
                        && organizedTriggers[j].getType() == 3)){
                    ModuleProfileTrigger temp = organizedTriggers[j];
                    organizedTriggers[j] = organizedTriggers[j + 1];
                    organizedTriggers[j + 1] = temp;
                }
            }
    }

    /**
     * A reading is H when it is at least 0.05 above safe_temp_high, else L when at least 0.05
     * below safe_temp_low, else M. With a high limit of 8.0, a reading of 8.1 is H and 8.0 is M.
     */
    private void process_data() {
        sectionEvents = new int[3]; //0: NORMAL, 1: LOW, 2: HIGH
        sectionTriggeredTime = new long[2];
        double mkt_sum = 0;
        float sum = 0;
        for (int i = 0; i < temperatures.size(); i++) {
            ModuleTemperature temperature = temperatures.get(i);
            float temp = temperature.getTemperature();
            // Accumulates the exponential term that calculateMKT averages and inverts.
            mkt_sum += Math.pow((Math.E), -(10000.000000000002 / (temp + 273.15)));
            // Seeding from the first reading keeps the -10000 sentinel from winning the max
            // comparison.
            if (i == 0) {
                temp_highest = temp;
                temp_lowest = temp;
            } else {
                temp_highest = temp_highest < temp ? temp : temp_highest;
                temp_lowest = temp_lowest > temp ? temp : temp_lowest;
            }
            sum += temp; // for average
            long time = temperature.getTime();
            int seq = temperature.getSeq_no();
            Level2 type = Level2.M;
            if (temp - safe_temp_high >= 0.05) {
                type = Level2.H;
                isAbnormal = true;
                if (sectionTriggeredTime[1] == 0) {
                    sectionTriggeredTime[1] = temperature.getTime();
                }
            } else if (safe_temp_low - temp >= 0.05) {
                type = Level2.L;
                isAbnormal = true;
                if (sectionTriggeredTime[0] == 0) {
                    sectionTriggeredTime[0] = temperature.getTime();
                }
            }
            SamplePoint all_data_temp = new SamplePoint(type, seq, time, temp);
            // Because the check is == -1, only the first non-normal reading sets alarm_time, and a
            // run that follows resetData is assumed.
            if (alarm_time == -1 && type != Level2.M) {
                alarm_time = time;
            }
            // Called before the add so that all_data's last entry is the previous reading; this
            // needs all_data empty at the start of the run.
            setSectionEvents(i, all_data_temp);
            all_data.add(all_data_temp);
        }

        // An empty list would divide by zero here, so the statistics keep their sentinels instead.
        if (temperatures.size() > 0) {
            average = sum / temperatures.size();
            mkt = calculateMKT(temperatures.size(), 10000.000000000002, mkt_sum, 273.15);
        }
    }

    /**
     * Like process_data, except that triggers decide abnormality and sections. The safe limits
     * still set each point's H/L level, with the second argument of checkThreshold taken from
     * trigger 0's symbol fields.
     */
    private void process_data_v1() {
        double mkt_sum = 0;
        float sum = 0;
        for (int i = 0; i < temperatures.size(); i++) {
            ModuleTemperature temperature = temperatures.get(i);
            float temp = temperature.getTemperature();
            mkt_sum += Math.pow((Math.E), -(10000.000000000002 / (temp + 273.15)));
            if (i == 0) {
                temp_highest = temp;
                temp_lowest = temp;
            } else {
                temp_highest = temp_highest < temp ? temp : temp_highest;
                temp_lowest = temp_lowest > temp ? temp : temp_lowest;
            }
            sum += temp;
            long time = temperature.getTime();
            int seq = temperature.getSeq_no();
            Level2 op = Level2.M;
            // H is tested first, so a reading that passes both tests is H.
            if (ProfileUtils.checkThreshold(1, organizedTriggers[0].getSymbol_second() == 0 ? 1 : 0, temp, safe_temp_high))
                op = Level2.H;
            else if (ProfileUtils.checkThreshold(0, organizedTriggers[0].getSymbol() == 0 ? 1 : 0, temp, safe_temp_low))
                op = Level2.L;
            SamplePoint all_data_temp = new SamplePoint(op, seq, time, temp);
            // A reading may match several triggers; each match is counted, and the last match
            // leaves its section index on the point.
            for (int j = 0; j < organizedTriggers.length; j++) {
                ModuleProfileTrigger trigger = organizedTriggers[j];
                switch (trigger.getType()) {
                    case 0:
                        // range section: counted, never marks the data as abnormal
                        if (ProfileUtils.checkThreshold(0, trigger.getSymbol_second(), temp, trigger.getTemp_second()) && ProfileUtils.checkThreshold(1, trigger.getSymbol(), temp, trigger.getTemp())) {
                            trigger.setCount(trigger.getCount() + 1);
                            setSectionEvents_v1(i, all_data_temp, trigger);
                        }
                        break;
                    // Types 1 and 2 test one bound, in direction 1 and 0 respectively; the first
                    // matching reading becomes the trigger point, and alarm_time takes its time if
                    // it is still -1 or 0.
                    case 1:
                        if (ProfileUtils.checkThreshold(1, trigger.getSymbol(), temp, trigger.getTemp())) {
                            trigger.setCount(trigger.getCount() + 1);
                            isAbnormal = true;
                            trigger.setTriggerAbnormal(true);
                            if (trigger.getTriggerPoint() == null)
                                trigger.setTriggerPoint(all_data_temp);
                            if (alarm_time <= 0)
                                alarm_time = time;
                            setSectionEvents_v1(i, all_data_temp, trigger);
                        }
                        break;
                    case 2:
                        if (ProfileUtils.checkThreshold(0, trigger.getSymbol(), temp, trigger.getTemp())) {
                            trigger.setCount(trigger.getCount() + 1);
                            isAbnormal = true;
                            trigger.setTriggerAbnormal(true);
                            if (trigger.getTriggerPoint() == null)
                                trigger.setTriggerPoint(all_data_temp);
                            if (alarm_time <= 0)
                                alarm_time = time;
                            setSectionEvents_v1(i, all_data_temp, trigger);
                        }
                        break;
                    case 3:
                        if (ProfileUtils.checkThreshold(0, trigger.getSymbol_second(), temp, trigger.getTemp_second()) && ProfileUtils.checkThreshold(1, trigger.getSymbol(), temp, trigger.getTemp())) {
                            trigger.setCount(trigger.getCount() + 1);
                            // The count is cumulative over the run, not over consecutive readings.
                            // With log_interval 60 and duration 300, the fifth match gives 300,
                            // which is not greater, so the sixth match (360) marks the trigger
                            // abnormal.
                            if (trigger.getCount() * log_interval > trigger.getDuration()) {
                                isAbnormal = true;
                                trigger.setTriggerAbnormal(true);
                                if (trigger.getTriggerPoint() == null)
                                    trigger.setTriggerPoint(all_data_temp);
                                if (alarm_time <= 0)
                                    alarm_time = time;
                            }
                            // The section is recorded on every match, even before the duration is
                            // exceeded.
                            setSectionEvents_v1(i, all_data_temp, trigger);
                        }
                        break;
                }
            }
            all_data.add(all_data_temp);
        }

        // The guard against an empty list avoids dividing by zero; the statistics keep their
        // sentinels.
        if (temperatures.size() != 0) {
            average = sum / temperatures.size();
            mkt = calculateMKT(temperatures.size(), 10000.000000000002, mkt_sum, 273.15);
        }
    }

    private void setSectionEvents(int index, SamplePoint currentAllData) {
        // the current record is not in all_data yet, so index may equal its size
        if (index >= 0 && index <= all_data.size()) {
            // Counts entries into a level rather than readings: the levels M, M, H, H, M give {2,
            // 0, 1}.
            if (index == 0 || all_data.get(index - 1).getLevel() != currentAllData.getLevel()) {
                if (currentAllData.getLevel() == Level2.M) {
                    sectionEvents[0]++;
                } else if (currentAllData.getLevel() == Level2.L) {
                    sectionEvents[1]++;
                } else if (currentAllData.getLevel() == Level2.H) {
                    sectionEvents[2]++;
                }
            }
        }
    }

    /**
     * Tags the point with the trigger's section and counts an entry when the previous point
     * carried a different section index. Sections A, A, B, A give A two events and B one.
     */
    private void setSectionEvents_v1(int index, SamplePoint currentAllData, ModuleProfileTrigger trigger) {
        currentAllData.setSectionIndex(trigger.getSectionIndex());
        if (index == 0 || all_data.get(index - 1).getSectionIndex() != currentAllData.getSectionIndex())
            trigger.setSectionEvents(trigger.getSectionEvents() + 1);
    }

    /**
     * Replaces the profile's "triggers" array with the sorted triggers and their results. Types 1
     * and 2 write one bound, type 3 adds duration and falls into type 0's two-bound fields, and
     * any other type writes only the common fields. On a JSONException, profile_content keeps its
     * previous text, because it is assigned only at the end.
     */
    private void updateContent() {
        try {
            JSONObject jsonObject = new JSONObject(profile_content);
            JSONArray triggers = new JSONArray();
            for (int i = 0; i < organizedTriggers.length; i++) {
                JSONObject trigger = new JSONObject();
                ModuleProfileTrigger mpt = organizedTriggers[i];
                switch (mpt.getType()) {
                    case 1:
                    case 2:
                        trigger.put("duration", mpt.getDuration());
                        trigger.put("symbol", mpt.getSymbol());
                        trigger.put("temp", mpt.getTemp());
                        break;
                    case 3:
                        trigger.put("duration", mpt.getDuration());
                        // fall through
                    case 0:
                        trigger.put("symbol1", mpt.getSymbol());
                        trigger.put("symbol2", mpt.getSymbol_second());
                        trigger.put("temp1", mpt.getTemp());
                        trigger.put("temp2", mpt.getTemp_second());
                        break;
                }
                SamplePoint triggerPoint = organizedTriggers[i].getTriggerPoint();
                if (triggerPoint != null)
                    trigger.put("triggered", triggerPoint.getTriggeredValue());
                trigger.put("type", mpt.getType());
                trigger.put("triggerAbnormal", mpt.isTriggerAbnormal() ? 1 : 0);
                trigger.put("count", mpt.getCount());
                trigger.put("section_events", mpt.getSectionEvents());
                triggers.put(i, trigger);
            }
            jsonObject.put("triggers", triggers);
            profile_content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The high and low limits classify readings in version 0 and set the H/L level of each point
     * in version 1.
     */
    public void setSafe_temp_high(float safe_temp_high) {
        this.safe_temp_high = safe_temp_high;
    }

    public void setSafe_temp_low(float safe_temp_low) {
        this.safe_temp_low = safe_temp_low;
    }

    public float getAverage() {
        return average;
    }

    public float getTemp_lowest() {
        return temp_lowest;
    }

    public float getTemp_highest() {
        return temp_highest;
    }

    public float getMkt() {
        return mkt;
    }

    public boolean isAbnormal() {
        return isAbnormal;
    }

    /**
     * -1 when no reading raised an alarm since the last resetData.
     */
    public long getAlarm_time() {
        return alarm_time;
    }

    /**
     * Returns the internal list itself, which resetData clears and the next run appends to.
     */
    public ArrayList<SamplePoint> getAll_data() {
        return all_data;
    }

    /**
     * Null after resetData and after version 1 runs.
     */
    public int[] getSectionEvents() {
        return sectionEvents;
    }

    public long[] getSectionTriggeredTime() {
        return sectionTriggeredTime;
    }

    public ModuleProfileTrigger[] getOrganizedTriggers() {
        return organizedTriggers;
    }

    /**
     * The list is kept by reference and read during run().
     */
    public void setTemperatures(ArrayList<ModuleTemperature> temperatures) {
        this.temperatures = temperatures;
    }

    public void setProfile_version(int profile_version) {
        this.profile_version = profile_version;
    }

    public void setProfile_content(String profile_content) {
        this.profile_content = profile_content;
    }

    public String getProfile_content() {
        return profile_content;
    }

    /**
     * Only affects version 1 runs.
     */
    public void setUpdateContent(boolean updateContent) {
        this.updateContent = updateContent;
    }

    public void setNeedUpdateOrder(boolean needUpdateOrder) {
        this.needUpdateOrder = needUpdateOrder;
    }

    public boolean isNeedUpdateOrder() {
        return needUpdateOrder;
    }

    public void setLog_interval(float log_interval) {
        this.log_interval = log_interval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these seven scalars are written; on an instance rebuilt from the parcel, handler,
        // all_data, the readings and the triggers are null. The order must match the Parcel
        // constructor.
        dest.writeFloat(this.mkt);
        dest.writeFloat(this.temp_lowest);
        dest.writeFloat(this.temp_highest);
        dest.writeFloat(this.average);
        dest.writeByte(this.isAbnormal ? (byte) 1 : (byte) 0);
        dest.writeLong(this.alarm_time);
        dest.writeFloat(this.log_interval);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected TemperatureProcessor(Parcel in) {
        this.mkt = in.readFloat();
        this.temp_lowest = in.readFloat();
        this.temp_highest = in.readFloat();
        this.average = in.readFloat();
        this.isAbnormal = in.readByte() != 0;
        this.alarm_time = in.readLong();
        this.log_interval = in.readFloat();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<TemperatureProcessor> CREATOR = new Parcelable.Creator<TemperatureProcessor>() {
        @Override
        public TemperatureProcessor createFromParcel(Parcel source) {
            return new TemperatureProcessor(source);
        }

        @Override
        public TemperatureProcessor[] newArray(int size) {
            return new TemperatureProcessor[size];
        }
    };
}
