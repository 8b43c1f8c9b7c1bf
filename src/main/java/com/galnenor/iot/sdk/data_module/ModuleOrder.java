/*
 * Carries one order as a mutable bean: identifiers, a start and end Date, temperature thresholds
 * and readings, contact and device details, counters, status flags and free-text content. Android
 * can pass it between components as a Parcelable. The accessors only store and return values;
 * nothing checks ranges or ties one field to another. writeToParcel flattens all 33 fields in a
 * fixed order, and the protected Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two lists must always be edited together. toString lists every field for
 * logging.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ModuleOrder implements Parcelable {
    private String order_id;
    private String sdk_client_id;
    /**
     * profile_id, record_interval, delayed, version and content share name and type with fields of
     * ModuleProfile, but nothing in this class copies values between the two.
     */
    private int profile_id;
    private Date start_time;
    private Date end_time;
    private int operate;
    private int commit_state;
    private String devices_id;
    private String record_id;
    private float high_temp;
    private float low_temp;
    private float highest_temp;
    private float lowest_temp;
    /**
     * Starts at -10000.0F instead of 0, so an order that never receives a value keeps this marker.
     * ConvertUtils.formatTemperature returns an empty string for exactly this value, whereas a
     * stored 0 would be formatted as a temperature.
     */
    private float conn_temp = -10000.0F;
    private String good_type;
    private String client_id;
    private String contact_id;
    private String contact_number;
    private String company_address;
    private String model_num;
    private String software_ver;
    private int battery_level;
    private float record_interval;
    private int delayed;
    private int status;
    private int dataSize;
    private boolean is_abnormal;
    private int reset_start_times;
    private String send_coordinate;
    private String receive_coordinate;
    private int version;
    private String content;
    private String user_token;

    /**
     * No-arg constructor for building an order field by field. Every reference field starts null
     * and every number starts at 0, except conn_temp.
     */
    public ModuleOrder() {
    }

    public int getBattery_level() {
        return battery_level;
    }

    public String getClient_id() {
        return client_id;
    }

    public int getCommit_state() {
        return commit_state;
    }

    public String getCompany_address() {
        return company_address;
    }

    public float getConn_temp() {
        return conn_temp;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getContent() {
        return content;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getDelayed() {
        return delayed;
    }

    public String getDevices_id() {
        return devices_id;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public String getGood_type() {
        return good_type;
    }

    public float getHigh_temp() {
        return high_temp;
    }

    public float getHighest_temp() {
        return highest_temp;
    }

    public float getLow_temp() {
        return low_temp;
    }

    public float getLowest_temp() {
        return lowest_temp;
    }

    public String getModel_num() {
        return model_num;
    }

    public int getOperate() {
        return operate;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getReceive_coordinate() {
        return receive_coordinate;
    }

    public String getRecord_id() {
        return record_id;
    }

    public float getRecord_interval() {
        return record_interval;
    }

    public int getReset_start_times() {
        return reset_start_times;
    }

    public String getSdk_client_id() {
        return sdk_client_id;
    }

    public String getSend_coordinate() {
        return send_coordinate;
    }

    public String getSoftware_ver() {
        return software_ver;
    }

    public Date getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getUser_token() {
        return user_token;
    }

    public int getVersion() {
        return version;
    }

    public boolean is_abnormal() {
        return is_abnormal;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setCommit_state(int commit_state) {
        this.commit_state = commit_state;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public void setConn_temp(float conn_temp) {
        this.conn_temp = conn_temp;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public void setDevices_id(String devices_id) {
        this.devices_id = devices_id;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public void setGood_type(String good_type) {
        this.good_type = good_type;
    }

    public void setHigh_temp(float high_temp) {
        this.high_temp = high_temp;
    }

    public void setHighest_temp(float highest_temp) {
        this.highest_temp = highest_temp;
    }

    public void setIs_abnormal(boolean is_abnormal) {
        this.is_abnormal = is_abnormal;
    }

    public void setLow_temp(float low_temp) {
        this.low_temp = low_temp;
    }

    public void setLowest_temp(float lowest_temp) {
        this.lowest_temp = lowest_temp;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setReceive_coordinate(String receive_coordinate) {
        this.receive_coordinate = receive_coordinate;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setRecord_interval(float record_interval) {
        this.record_interval = record_interval;
    }

    public void setReset_start_times(int reset_start_times) {
        this.reset_start_times = reset_start_times;
    }

    public void setSdk_client_id(String sdk_client_id) {
        this.sdk_client_id = sdk_client_id;
    }

    public void setSend_coordinate(String send_coordinate) {
        this.send_coordinate = send_coordinate;
    }

    public void setSoftware_ver(String software_ver) {
        this.software_ver = software_ver;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Null reference fields print as the word null because string concatenation converts them. The
     * two Date fields print through Date.toString in the default time zone.
     */
    @Override
    public String toString() {
        return "ModuleOrder{" +
                "order_id=" + order_id +
                ",sdk_client_id=" + sdk_client_id +
                ", profile_id=" + profile_id +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", operate=" + operate +
                ", commit_state=" + commit_state +
                ", devices_id='" + devices_id + '\'' +
                ", record_id='" + record_id + '\'' +
                ", high_temp=" + high_temp +
                ", low_temp=" + low_temp +
                ", highest_temp=" + highest_temp +
                ", lowest_temp=" + lowest_temp +
                ", conn_temp=" + conn_temp +
                ", good_type='" + good_type + '\'' +
                ", client_id='" + client_id + '\'' +
                ", contact_id='" + contact_id + '\'' +
                ", contact_number='" + contact_number + '\'' +
                ", company_address='" + company_address + '\'' +
                ", model_num='" + model_num + '\'' +
                ", software_ver='" + software_ver + '\'' +
                ", battery_level=" + battery_level +
                ", record_interval=" + record_interval +
                ", delayed=" + delayed +
                ", status=" + status +
                ", dataSize=" + dataSize +
                ", is_abnormal=" + is_abnormal +
                ", reset_start_times=" + reset_start_times +
                ", send_coordinate='" + send_coordinate + '\'' +
                ", receive_coordinate='" + receive_coordinate + '\'' +
                ", version='" + version + '\'' +
                ", content='" + content + '\'' +
                ", user_token='" + user_token + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is two strings, three ints, two strings, both Dates, then five temperature
        // floats, followed by the rest. This is not declaration order (start_time and end_time
        // move after record_id), so the reader must follow this list rather than the field list.
        dest.writeString(this.order_id);
        dest.writeString(this.sdk_client_id);
        dest.writeInt(this.profile_id);
        dest.writeInt(this.operate);
        dest.writeInt(this.commit_state);
        dest.writeString(this.devices_id);
        dest.writeString(this.record_id);
        // writeSerializable stores each Date as a serialized object. The reader therefore has to
        // call readSerializable and cast back to Date at the matching position.
        dest.writeSerializable(this.start_time);
        dest.writeSerializable(this.end_time);
        dest.writeFloat(this.high_temp);
        dest.writeFloat(this.low_temp);
        dest.writeFloat(this.highest_temp);
        dest.writeFloat(this.lowest_temp);
        // conn_temp is written even when it still holds the -10000.0F default, so the receiving
        // side sees the same marker value.
        dest.writeFloat(this.conn_temp);
        dest.writeString(this.good_type);
        dest.writeString(this.client_id);
        dest.writeString(this.contact_id);
        dest.writeString(this.contact_number);
        dest.writeString(this.company_address);
        dest.writeString(this.model_num);
        dest.writeString(this.software_ver);
        dest.writeInt(this.battery_level);
        dest.writeFloat(this.record_interval);
        dest.writeInt(this.delayed);
        dest.writeInt(this.status);
        dest.writeInt(this.dataSize);
        // The boolean goes in as one byte, 1 for true and 0 for false. The reader turns the byte
        // back into a boolean by testing for non-zero.
        dest.writeByte(this.is_abnormal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reset_start_times);
        dest.writeString(this.send_coordinate);
        dest.writeString(this.receive_coordinate);
        dest.writeInt(this.version);
        dest.writeString(this.content);
        dest.writeString(this.user_token);
    }

    /**
     * Must read in exactly writeToParcel's sequence. If one read is skipped, added or reordered,
     * every field after it receives another field's bytes.
     */
    protected ModuleOrder(Parcel in) {
        this.order_id = in.readString();
        this.sdk_client_id = in.readString();
        this.profile_id = in.readInt();
        this.operate = in.readInt();
        this.commit_state = in.readInt();
        this.devices_id = in.readString();
        this.record_id = in.readString();
        // The cast to Date relies on this slot having been written from start_time by
        // writeSerializable. The next line depends on the same for end_time.
        this.start_time = (Date) in.readSerializable();
        this.end_time = (Date) in.readSerializable();
        this.high_temp = in.readFloat();
        this.low_temp = in.readFloat();
        this.highest_temp = in.readFloat();
        this.lowest_temp = in.readFloat();
        this.conn_temp = in.readFloat();
        this.good_type = in.readString();
        this.client_id = in.readString();
        this.contact_id = in.readString();
        this.contact_number = in.readString();
        this.company_address = in.readString();
        this.model_num = in.readString();
        this.software_ver = in.readString();
        this.battery_level = in.readInt();
        this.record_interval = in.readFloat();
        this.delayed = in.readInt();
        this.status = in.readInt();
        this.dataSize = in.readInt();
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0 here.
        this.is_abnormal = in.readByte() != 0;
        this.reset_start_times = in.readInt();
        this.send_coordinate = in.readString();
        this.receive_coordinate = in.readString();
        this.version = in.readInt();
        this.content = in.readString();
        this.user_token = in.readString();
    }

    /**
     * Android finds this static field by the exact name CREATOR to rebuild orders from a Parcel
     * and to size arrays of them.
     */
    public static final Parcelable.Creator<ModuleOrder> CREATOR = new Parcelable.Creator<ModuleOrder>() {
        @Override
        public ModuleOrder createFromParcel(Parcel source) {
            return new ModuleOrder(source);
        }

        @Override
        public ModuleOrder[] newArray(int size) {
            return new ModuleOrder[size];
        }
    };
}
