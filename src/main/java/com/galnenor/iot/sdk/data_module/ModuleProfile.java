/*
 * Holds one temperature profile as a mutable Parcelable bean: the temperature bounds, a goods
 * name, the recording interval, an alarm upload interval, a device index, a version number and a
 * rule string. profile_id starts at -1, so a freshly built profile reports -1 rather than 0 until
 * it is set. writeToParcel and the Parcel constructor, used through CREATOR, must keep the same
 * nine-value order.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleProfile implements Parcelable {
    /**
     * -1 rather than 0 is what an unset profile reports through getProfile_id. A profile read from
     * a Parcel takes whatever id was written, including -1.
     */
    private int profile_id = -1;         //温度策略id
    private float low_temperature;  //最低温度
    private float high_temperature; //最高温度
    private String delivery_of_goods; //货物名称
    private float record_interval; //采集间隔
    private int delayed;           //报警上传间隔
    private int device_index;      //记录仪的索引
    private int version;      //版本序号
    private String content;  //报警规则

    public ModuleProfile() {
    }

    public String getContent() {
        return content;
    }

    public int getDelayed() {
        return delayed;
    }

    public String getDelivery_of_goods() {
        return delivery_of_goods;
    }

    public int getDevice_index() {
        return device_index;
    }

    public float getHigh_temperature() {
        return high_temperature;
    }

    public float getLow_temperature() {
        return low_temperature;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public float getRecord_interval() {
        return record_interval;
    }

    public int getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public void setDelivery_of_goods(String delivery_of_goods) {
        this.delivery_of_goods = delivery_of_goods;
    }

    public void setDevice_index(int device_index) {
        this.device_index = device_index;
    }

    public void setHigh_temperature(float high_temperature) {
        this.high_temperature = high_temperature;
    }

    public void setLow_temperature(float low_temperature) {
        this.low_temperature = low_temperature;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setRecord_interval(float record_interval) {
        this.record_interval = record_interval;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ModuleProfile{" +
                "profile_id=" + profile_id +
                ", low_temperature=" + low_temperature +
                ", high_temperature=" + high_temperature +
                ", delivery_of_goods='" + delivery_of_goods + '\'' +
                ", record_interval=" + record_interval +
                ", delayed=" + delayed +
                ", device_index=" + device_index +
                ", version=" + version +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // High temperature is written before low, which is the reverse of the field declaration
        // order. The reader follows this write order, not the declarations.
        dest.writeInt(this.profile_id);
        dest.writeFloat(this.high_temperature);
        dest.writeFloat(this.low_temperature);
        dest.writeString(this.delivery_of_goods);
        dest.writeFloat(this.record_interval);
        dest.writeInt(this.delayed);
        dest.writeInt(this.device_index);
        dest.writeInt(this.version);
        dest.writeString(this.content);
    }

    /**
     * Reads the nine values in writeToParcel's order. Inserting a field in only one of the two
     * methods shifts every later value into the wrong field, for example the goods name would be
     * read from the interval slot.
     */
    protected ModuleProfile(Parcel in) {
        this.profile_id = in.readInt();
        this.high_temperature = in.readFloat();
        this.low_temperature = in.readFloat();
        this.delivery_of_goods = in.readString();
        this.record_interval = in.readFloat();
        this.delayed = in.readInt();
        this.device_index = in.readInt();
        this.version = in.readInt();
        this.content = in.readString();
    }

    /**
     * Android finds this static field by the exact name CREATOR to rebuild profiles from a Parcel
     * and to size arrays of them.
     */
    public static final Parcelable.Creator<ModuleProfile> CREATOR = new Parcelable.Creator<ModuleProfile>() {
        @Override
        public ModuleProfile createFromParcel(Parcel source) {
            return new ModuleProfile(source);
        }

        @Override
        public ModuleProfile[] newArray(int size) {
            return new ModuleProfile[size];
        }
    };
}
