/*
 * Holds the settings and running state of one temperature trigger rule and moves them between
 * Android components through Parcel. The public constructor leaves every field at its default, so
 * callers fill the rule values (type, temp, symbol, duration and the second temp and symbol) and
 * the tracking values (count, section position, abnormal flag, first trigger point) through
 * setters. writeToParcel and the Parcel constructor share one field order, and CREATOR is how
 * Android rebuilds instances from a parcel.
 */
package com.galnenor.iot.sdk.data_module;

import temperature.curve.point.SamplePoint;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleProfileTrigger implements Parcelable {

    /**
     * Plain int code; nothing in this class checks its range, so callers decide what each value
     * means.
     */
    private int type;
    private float temp;
    private int symbol;
    private float duration;
    private float temp_second;
    private int symbol_second;

    private int count;
    private int sectionIndex;  //第几个区间
    private int sectionEvents; //同一区间的次数
    private boolean triggerAbnormal;
    /**
     * The only reference-typed field, so it stays null until setTriggerPoint is called.
     */
    private SamplePoint triggerPoint; //第一次触发点

    public ModuleProfileTrigger() {
    }

    public int getCount() {
        return count;
    }

    public float getDuration() {
        return duration;
    }

    public int getSectionEvents() {
        return sectionEvents;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getSymbol() {
        return symbol;
    }

    public int getSymbol_second() {
        return symbol_second;
    }

    public float getTemp() {
        return temp;
    }

    public float getTemp_second() {
        return temp_second;
    }

    public SamplePoint getTriggerPoint() {
        return triggerPoint;
    }

    public int getType() {
        return type;
    }

    public boolean isTriggerAbnormal() {
        return triggerAbnormal;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setSectionEvents(int sectionEvents) {
        this.sectionEvents = sectionEvents;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public void setSymbol_second(int symbol_second) {
        this.symbol_second = symbol_second;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setTemp_second(float temp_second) {
        this.temp_second = temp_second;
    }

    public void setTriggerAbnormal(boolean triggerAbnormal) {
        this.triggerAbnormal = triggerAbnormal;
    }

    public void setTriggerPoint(SamplePoint triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Lists the numeric and flag fields in declaration order with no class-name prefix, so the
     * text starts with a bare brace.
     */
    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", temp=" + temp +
                ", symbol=" + symbol +
                ", duration=" + duration +
                ", temp_second=" + temp_second +
                ", symbol_second=" + symbol_second +
                ", count=" + count +
                ", sectionIndex=" + sectionIndex +
                ", sectionEvents=" + sectionEvents +
                ", triggerAbnormal=" + triggerAbnormal +
                '}';
    }

    /**
     * Reads values strictly in the order writeToParcel writes them: int, float, int, float, float,
     * then four ints and a byte. Reordering either side shifts every later value into the wrong
     * field without any error.
     */
    protected ModuleProfileTrigger(Parcel in) {
        type = in.readInt();
        temp = in.readFloat();
        symbol = in.readInt();
        duration = in.readFloat();
        temp_second = in.readFloat();
        symbol_second = in.readInt();
        count = in.readInt();
        sectionIndex = in.readInt();
        sectionEvents = in.readInt();
        // The flag travels as one byte, and any nonzero value reads back as true, which matches
        // the 1 or 0 written below.
        triggerAbnormal = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when unmarshalling; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<ModuleProfileTrigger> CREATOR = new Creator<ModuleProfileTrigger>() {
        @Override
        public ModuleProfileTrigger createFromParcel(Parcel in) {
            return new ModuleProfileTrigger(in);
        }

        @Override
        public ModuleProfileTrigger[] newArray(int size) {
            return new ModuleProfileTrigger[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor mirrors, so a new field
        // must go in the same position in both methods.
        dest.writeInt(type);
        dest.writeFloat(temp);
        dest.writeInt(symbol);
        dest.writeFloat(duration);
        dest.writeFloat(temp_second);
        dest.writeInt(symbol_second);
        dest.writeInt(count);
        dest.writeInt(sectionIndex);
        dest.writeInt(sectionEvents);
        // A boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (triggerAbnormal ? 1 : 0));
    }
}
