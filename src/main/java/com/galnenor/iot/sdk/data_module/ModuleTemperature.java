/*
 * Carries one temperature reading tagged with device and courier identifiers, a millisecond
 * timestamp and a sequence number, and parcels it for transfer between Android components. Callers
 * fill it through setters after the empty constructor. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class ModuleTemperature implements Parcelable {

    private String devices_id;
    private String courier_id;
    private float temperature;
    /**
     * toString passes it to SimpleDateFormat.format, which reads a Long as milliseconds since the
     * epoch.
     */
    private long time;
    private int seq_no;

    public ModuleTemperature() {
    }

    public String getCourier_id() {
        return courier_id;
    }

    public String getDevices_id() {
        return devices_id;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public float getTemperature() {
        return temperature;
    }

    public long getTime() {
        return time;
    }

    public void setCourier_id(String courier_id) {
        this.courier_id = courier_id;
    }

    public void setDevices_id(String devices_id) {
        this.devices_id = devices_id;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTime(long time) {
        this.time = time;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Takes the formatter as an argument rather than overriding toString, so the caller chooses
     * the pattern and time zone. A null sdf throws NullPointerException.
     */
    public String toString(SimpleDateFormat sdf) {
        return "ModuleTemperature{" +
                "devices_id='" + devices_id + '\'' +
                ", courier_id='" + courier_id + '\'' +
                ", temperature=" + temperature +
                ", time=" + sdf.format(time) +
                ", seq_no=" + seq_no +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id strings may be null; Parcel.writeString and readString carry null through
        // unchanged.
        dest.writeString(devices_id);
        dest.writeString(courier_id);
        dest.writeFloat(temperature);
        dest.writeLong(time);
        dest.writeInt(seq_no);
    }

    /**
     * Reads string, string, float, long, int, the same order writeToParcel uses; any mismatch
     * corrupts every later field.
     */
    protected ModuleTemperature(Parcel in) {
        devices_id = in.readString();
        courier_id = in.readString();
        temperature = in.readFloat();
        time = in.readLong();
        seq_no = in.readInt();
    }

    /**
     * Required by Parcelable for unmarshalling; newArray only allocates an array of nulls.
     */
    public static final Creator<ModuleTemperature> CREATOR = new Creator<ModuleTemperature>() {
        @Override
        public ModuleTemperature createFromParcel(Parcel in) {
            return new ModuleTemperature(in);
        }

        @Override
        public ModuleTemperature[] newArray(int size) {
            return new ModuleTemperature[size];
        }
    };
}
