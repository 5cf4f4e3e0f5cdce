/*
 * Wraps a list of ParcalebleMerchant so the whole list can be parcelled as one object.
 * writeTypedList writes the element count and then each merchant through its own writeToParcel,
 * and the Parcel constructor rebuilds the merchants with ParcalebleMerchant.CREATOR.
 */
package com.dorvarel.turkpetrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcalebleMerchantList implements Parcelable {
    private final List<ParcalebleMerchant> parcalebleMerchantList;

    public ParcalebleMerchantList(List<ParcalebleMerchant> parcalebleMerchantList){
        this.parcalebleMerchantList = parcalebleMerchantList;
    }

    /**
     * Returns the held list itself, so changes made through it are seen by this object.
     */
    public List<ParcalebleMerchant> getParcalebleMerchantList(){
        return parcalebleMerchantList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.parcalebleMerchantList);
    }

    protected ParcalebleMerchantList(Parcel in) {
        // createTypedArrayList returns a new ArrayList, not the list that was written.
        this.parcalebleMerchantList = in.createTypedArrayList(ParcalebleMerchant.CREATOR);
    }

    public static final Creator<ParcalebleMerchantList> CREATOR = new Creator<ParcalebleMerchantList>() {
        @Override
        public ParcalebleMerchantList createFromParcel(Parcel source) {
            return new ParcalebleMerchantList(source);
        }

        @Override
        public ParcalebleMerchantList[] newArray(int size) {
            return new ParcalebleMerchantList[size];
        }
    };
}
