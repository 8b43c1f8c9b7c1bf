/*
 * Holds one device record (serial number, device and customer keys, customer name, and
 * create/update timestamps kept as strings) and lets Android pass it between components as a
 * Parcelable. The setters and getters only store and return fields, with no validation.
 * writeToParcel and the Parcel constructor must stay in step: CREATOR rebuilds an instance by
 * reading the same six values in the same order they were written.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleDevice implements Parcelable {
    private String SN;//设备唯一标记
    private int device_id;//设备主键id
    private String update_time;//更新时间
    private String create_time;//创建时间
    private int users_id;    //客户的主键id
    private String user;//客户

    public ModuleDevice() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getSN() {
        return SN;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUser() {
        return user;
    }

    public int getUsers_id() {
        return users_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUsers_id(int users_id) {
        this.users_id = users_id;
    }

    @Override
    public String toString() {
        return "ModuleDevice{" +
                "SN='" + SN + '\'' +
                ", device_id=" + device_id +
                ", update_time=" + update_time +
                ", create_time=" + create_time +
                ", users_id=" + users_id +
                ", user='" + user + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is two ints and then four strings. This differs from the field
        // declaration order, and it is the contract that the Parcel constructor reads back.
        dest.writeInt(this.device_id);
        dest.writeInt(this.users_id);
        dest.writeString(this.user);
        dest.writeString(this.update_time);
        dest.writeString(this.create_time);
        dest.writeString(this.SN);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding a field means adding
     * it at the same position in both methods; otherwise every later value shifts into the wrong
     * field.
     */
    protected ModuleDevice(Parcel in) {
        this.device_id = in.readInt();
        this.users_id = in.readInt();
        this.user = in.readString();
        this.update_time = in.readString();
        this.create_time = in.readString();
        this.SN = in.readString();
    }

    /**
     * Android finds this static field by the exact name CREATOR to rebuild devices from a Parcel
     * and to size arrays of them.
     */
    public static final Parcelable.Creator<ModuleDevice> CREATOR = new Parcelable.Creator<ModuleDevice>() {
        @Override
        public ModuleDevice createFromParcel(Parcel source) {
            return new ModuleDevice(source);
        }

        @Override
        public ModuleDevice[] newArray(int size) {
            return new ModuleDevice[size];
        }
    };
}
