/*
 * Holds a user's identity, role and rights, company details, a display flag, a temperature unit
 * code and a cookie string, and parcels them for transfer between Android components. Callers set
 * the fields one by one after the no-argument constructor. writeToParcel and the Parcel
 * constructor define a shared field order that both must follow exactly.
 */
package com.galnenor.iot.sdk.data_module;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleUser implements Parcelable {

    private String user_id;
    /**
     * Role and rights are plain int codes, and this class does not check or interpret them.
     */
    private int user_role;
    private int user_right;
    private boolean is_show;

    private int company_id;
    private String company;
    private String url;
    /**
     * Kept only as an int code; nothing here converts temperatures with it.
     */
    private int temperature_unit;

    private String user_cookie;

    public ModuleUser() {
    }

    public String getCompany() {
        return company;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getTemperature_unit() {
        return temperature_unit;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_cookie() {
        return user_cookie;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getUser_right() {
        return user_right;
    }

    public int getUser_role() {
        return user_role;
    }

    public boolean isIs_show() {
        return is_show;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public void setTemperature_unit(int temperature_unit) {
        this.temperature_unit = temperature_unit;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_cookie(String user_cookie) {
        this.user_cookie = user_cookie;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_right(int user_right) {
        this.user_right = user_right;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    @Override
    public String toString() {
        // Includes every field, user_cookie among them, so the resulting string shows the cookie
        // value.
        return "ModuleUser{" +
                "user_id=" + user_id +
                ", user_role=" + user_role +
                ", user_right=" + user_right +
                ", is_show=" + is_show +
                ", company_id='" + company_id + '\'' +
                ", company='" + company + '\'' +
                ", url='" + url + '\'' +
                ", user_cookie='" + user_cookie + '\'' +
                ", temperature_unit=" + temperature_unit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeInt(user_role);
        dest.writeInt(user_right);
        // The boolean sits between int fields and is written as one byte, 1 for true and 0 for
        // false.
        dest.writeByte((byte) (is_show ? 1 : 0));
        dest.writeInt(company_id);
        dest.writeString(company);
        dest.writeString(url);
        dest.writeString(user_cookie);
        dest.writeInt(temperature_unit);
    }

    /**
     * Reads string, int, int, byte, int, then three strings and a final int. A mismatch with
     * writeToParcel shifts every later field.
     */
    protected ModuleUser(Parcel in) {
        user_id = in.readString();
        user_role = in.readInt();
        user_right = in.readInt();
        // Any nonzero byte reads back as true.
        is_show = in.readByte() != 0;
        company_id = in.readInt();
        company = in.readString();
        url = in.readString();
        user_cookie = in.readString();
        temperature_unit = in.readInt();
    }

    /**
     * Android looks up this field by name to rebuild instances; newArray returns slots that are
     * all null.
     */
    public static final Creator<ModuleUser> CREATOR = new Creator<ModuleUser>() {
        @Override
        public ModuleUser createFromParcel(Parcel in) {
            return new ModuleUser(in);
        }

        @Override
        public ModuleUser[] newArray(int size) {
            return new ModuleUser[size];
        }
    };
}
