/*
 * Holds one collected chat message and moves it between components either by Java serialization or
 * as an Android Parcel. Parceling writes the thirteen string fields one by one with ParcelUtils.
 * The Parcel constructor reads them back in exactly the same order, and that order is the only
 * thing tying each value to its field. The no-argument constructor leaves every field null for
 * callers to fill.
 */
package com.calvivik.view.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.io.Serializable;

public class MsgCollectionBean implements Parcelable,Serializable {
    private static final long serialVersionUID = 1L;

    public String head_url;
    public String sender_id;
    public String important_status;
    public String collection_time;
    public String collection_content;
    public String collection_location;
    public String msg_type;
    public String img_thumUri;
    public String img_localUri;
    public String id;
    public String favid;
    public String extra;
    public String contentHtml;
    
    
    
    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild a bean and newArray
     * to make arrays of them.
     */
    public static final Creator<MsgCollectionBean> CREATOR = new Creator<MsgCollectionBean>() {

        @Override
        public MsgCollectionBean createFromParcel(Parcel parcel) {
            return new MsgCollectionBean(parcel);
        }

        @Override
        public MsgCollectionBean[] newArray(int size) {
            return new MsgCollectionBean[size];
        }
    };



    public MsgCollectionBean(){
        
    }
    
    /**
     * Read order must match writeToParcel field for field. Swapping two lines here would silently
     * put, for example, sender_id into head_url.
     */
    public MsgCollectionBean(Parcel parcel){
        head_url = ParcelUtils.readFromParcel(parcel);
        sender_id = ParcelUtils.readFromParcel(parcel);
        important_status = ParcelUtils.readFromParcel(parcel);
        collection_time =ParcelUtils.readFromParcel(parcel);
        collection_content = ParcelUtils.readFromParcel(parcel);
        collection_location = ParcelUtils.readFromParcel(parcel);
        msg_type = ParcelUtils.readFromParcel(parcel);
        img_thumUri = ParcelUtils.readFromParcel(parcel);
        img_localUri = ParcelUtils.readFromParcel(parcel);
        id = ParcelUtils.readFromParcel(parcel);
        favid = ParcelUtils.readFromParcel(parcel);
        extra = ParcelUtils.readFromParcel(parcel);
        contentHtml = ParcelUtils.readFromParcel(parcel);
    }
    
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, head_url);
        ParcelUtils.writeToParcel(parcel, sender_id);
        ParcelUtils.writeToParcel(parcel, important_status);
        ParcelUtils.writeToParcel(parcel, collection_time);
        ParcelUtils.writeToParcel(parcel, collection_content);
        ParcelUtils.writeToParcel(parcel, collection_location);
        ParcelUtils.writeToParcel(parcel, msg_type);
        ParcelUtils.writeToParcel(parcel, img_thumUri);
        ParcelUtils.writeToParcel(parcel, img_localUri);
        ParcelUtils.writeToParcel(parcel, id);
        ParcelUtils.writeToParcel(parcel, favid);
        ParcelUtils.writeToParcel(parcel, extra);
        ParcelUtils.writeToParcel(parcel, contentHtml);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
