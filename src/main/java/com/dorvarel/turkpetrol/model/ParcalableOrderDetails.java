/*
 * Carries an order's raw values between Android components as a Parcelable and derives display
 * values from them. Both constructors store values unscaled; getAmount, the unit-price getters and
 * getPoints divide by 100 or 1000 on each read, and getQuantity combines those results.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and the
 * platform uses CREATOR to rebuild an instance.
 */
package com.dorvarel.turkpetrol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcalableOrderDetails implements Parcelable {
    /**
     * Takes values in the same order that writeToParcel writes them, with Amount, prices and
     * points passed unscaled.
     */
    public ParcalableOrderDetails(String MerchantCode, String MerchantName, String ProductName, String OrderId, float Amount,
                                  String CurrencyCode, String StartDate, String StartTime, String AssetIdentifier, int State, float DiscountedUnitPrice,
                                  float ProductUnitPrice, float RedemptionPoints, int TypeOfLoyality) {
        
        this.OrderId = OrderId;
        this.ProductName=ProductName;
        this.MerchantCode = MerchantCode;
        this.MerchantName = MerchantName;
        this.Amount = Amount;
        this.CurrencyCode = CurrencyCode;
        this.StartDate = StartDate;
        this.StartTime = StartTime;
        this.AssetIdentifier = AssetIdentifier;
        this.State = State;
        this.DiscountedUnitPrice = DiscountedUnitPrice;
        this.ProductUnitPrice = ProductUnitPrice;
        this.RedemptionPoints = RedemptionPoints;
        this.TypeOfLoyality = TypeOfLoyality;
    }

    /**
     * Unlike OrderDetails.getAmount, which returns a quantity, this returns the money value: raw
     * 15000 gives 150.
     */
    public float getAmount() {
        return this.Amount/100;
    }


    /**
     * Raw 7500 reads as 7.5; the parcel carries the raw field, not this scaled value.
     */
    public float getProductUnitPrice(){
        return ProductUnitPrice/1000;
    }


    public float getDiscountedUnitPrice()
    {
        return this.DiscountedUnitPrice / 1000;
    }

    public float getPoints()
    {
        return this.RedemptionPoints / 100;
    }

    public float getQuantity()
    {
        // Example: Amount 15000 with DiscountedUnitPrice 7500 and type 1 gives 150 / 7.5 = 20;
        // other types divide by ProductUnitPrice. A zero price gives Infinity or NaN.
        return (this.TypeOfLoyality == 1) ? getAmount() / getDiscountedUnitPrice() : getAmount() / getProductUnitPrice();
    }


    public String MerchantName;
    public String OrderId;
    public float Amount;
    public String CurrencyCode;
    public String StartDate;
    public String StartTime;
    public String AssetIdentifier;
    public int State;
    public String MerchantCode;
    public String ProductName;
    public float DiscountedUnitPrice;
    public float ProductUnitPrice;
    public float RedemptionPoints;
    public int TypeOfLoyality;


    /**
     * Returning 0 states that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then Amount, four more strings, State, the two prices, RedemptionPoints
     * and TypeOfLoyality; the read side depends on this exact sequence and these exact types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.MerchantCode);
        dest.writeString(this.MerchantName);
        dest.writeString(this.ProductName);
        dest.writeString(this.OrderId);

        dest.writeFloat(this.Amount);
        dest.writeString(this.CurrencyCode);
        dest.writeString(this.StartDate);
        dest.writeString(this.StartTime);
        dest.writeString(this.AssetIdentifier);
        dest.writeInt(this.State);
        dest.writeFloat(this.DiscountedUnitPrice);

        dest.writeFloat(this.ProductUnitPrice);
        dest.writeFloat(this.RedemptionPoints);
        dest.writeInt(this.TypeOfLoyality);
    }

    /**
     * Leaves every String field null and every number zero, so getQuantity would then return 0 /
     * 0, which is NaN.
     */
    public ParcalableOrderDetails() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; moving or retyping one read would
     * shift every later value.
     */
    protected ParcalableOrderDetails(Parcel in) {
        this.MerchantCode = in.readString();
        this.MerchantName = in.readString();
        this.ProductName = in.readString();
        this.OrderId = in.readString();

        this.Amount = in.readFloat();
        this.CurrencyCode = in.readString();
        this.StartDate = in.readString();
        this.StartTime = in.readString();
        this.AssetIdentifier = in.readString();
        this.State = in.readInt();
        this.DiscountedUnitPrice = in.readFloat();

        this.ProductUnitPrice = in.readFloat();
        this.RedemptionPoints = in.readFloat();
        this.TypeOfLoyality = in.readInt();
    }

    /**
     * The platform calls createFromParcel to rebuild an instance and newArray to allocate arrays
     * of them.
     */
    public static final Creator<ParcalableOrderDetails> CREATOR = new Creator<ParcalableOrderDetails>() {
        @Override
        public ParcalableOrderDetails createFromParcel(Parcel source) {
            return new ParcalableOrderDetails(source);
        }

        @Override
        public ParcalableOrderDetails[] newArray(int size) {
            return new ParcalableOrderDetails[size];
        }
    };
}
