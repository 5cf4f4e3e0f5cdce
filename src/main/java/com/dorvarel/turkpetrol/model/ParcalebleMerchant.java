/*
 * Describes a merchant location as an immutable Parcelable so it can travel between Android
 * components. All twelve fields are final and are set either by the public constructor or by the
 * Parcel constructor, and the getters only return them. writeToParcel writes the three floats
 * first and then the nine strings, and the Parcel constructor must read them back in exactly that
 * order.
 */
package com.dorvarel.turkpetrol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcalebleMerchant implements Parcelable {
    /**
     * Because these fields are final, each is assigned once in one of the two constructors;
     * changing a merchant means building a new object.
     */
    private final String MCC;
    private final String MerchantAddress;
    private final String MerchantCode;
    private final float Latitude;
    private final float Longtitude;
    private final float Distance;
    private final String MerchantName;
    private final String ContactNumber;
    private final String CityCode;
    private final String CountryCode;
    private final String TownCode;
    private final String Brand;

    /**
     * Returns the distance exactly as passed in; this class does not compute it from the
     * coordinates.
     */
    public float getDistance() {
        return Distance;
    }

    public float getLatitude() {
        return Latitude;
    }

    public float getLongtitude() {
        return Longtitude;
    }

    public String getMCC() {
        return MCC;
    }

    public String getMerchantAddress() {
        return MerchantAddress;
    }

    public String getMerchantCode() {
        return MerchantCode;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public String getCityCode() {
        return CityCode;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getTownCode() {
        return TownCode;
    }

    public String getBrand() {
        return Brand;
    }

    /**
     * Parameters follow the parcel order, floats first and then strings; Distance is assigned
     * last, but the order of assignment has no effect.
     */
    public ParcalebleMerchant(float Latitude, float Longtitude, float Distance, String MCC, String MerchantAddress,
                              String MerchantCode, String MerchantName, String ContactNumber, String CityCode, String CountryCode,
                              String TownCode, String Brand) {

        this.Latitude = Latitude;
        this.Longtitude = Longtitude;
        this.MCC = MCC;
        this.MerchantAddress = MerchantAddress;
        this.MerchantCode = MerchantCode;
        this.MerchantName = MerchantName;
        this.ContactNumber = ContactNumber;
        this.CityCode = CityCode;
        this.CountryCode = CountryCode;
        this.TownCode = TownCode;
        this.Brand = Brand;
        this.Distance = Distance;
    }

    /**
     * Returning 0 states that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format: Latitude, Longtitude and Distance, then MCC through Brand
     * as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.Latitude);
        dest.writeFloat(this.Longtitude);
        dest.writeFloat(this.Distance);
        dest.writeString(this.MCC);
        dest.writeString(this.MerchantAddress);
        dest.writeString(this.MerchantCode);
        dest.writeString(this.MerchantName);
        dest.writeString(this.ContactNumber);
        dest.writeString(this.CityCode);
        dest.writeString(this.CountryCode);
        dest.writeString(this.TownCode);
        dest.writeString(this.Brand);
    }

    /**
     * Reads back in the order they were written; because the fields are final, each must be
     * assigned exactly once here.
     */
    protected ParcalebleMerchant(Parcel in) {
        this.Latitude = in.readFloat();
        this.Longtitude = in.readFloat();
        this.Distance = in.readFloat();
        this.MCC = in.readString();
        this.MerchantAddress = in.readString();
        this.MerchantCode = in.readString();
        this.MerchantName = in.readString();
        this.ContactNumber = in.readString();
        this.CityCode = in.readString();
        this.CountryCode = in.readString();
        this.TownCode = in.readString();
        this.Brand = in.readString();
    }

    /**
     * ParcalebleMerchantList also uses this to rebuild each element of its list.
     */
    public static final Creator<ParcalebleMerchant> CREATOR = new Creator<ParcalebleMerchant>() {
        @Override
        public ParcalebleMerchant createFromParcel(Parcel source) {
            return new ParcalebleMerchant(source);
        }

        @Override
        public ParcalebleMerchant[] newArray(int size) {
            return new ParcalebleMerchant[size];
        }
    };
}
