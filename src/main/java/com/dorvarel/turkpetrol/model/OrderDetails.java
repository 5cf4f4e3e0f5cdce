/*
 * Holds one order's fields in public members and derives display values by scaling: Amount is kept
 * in hundredths, unit prices in thousandths and RedemptionPoints in hundredths. getTotal, the
 * unit-price getters and getPoints only rescale, while getAmount and getQuantity combine them into
 * a quantity.
 */
package com.dorvarel.turkpetrol.model;

public class OrderDetails {
    public String AssetIdentifier;
    public int AvailablePoints;
    public float Amount;
    public float Total;
    public String CurrencyCode;
    public float DiscountedAmount;
    public float DiscountedUnitPrice;
    public String MaskedPan;
    public String MerchantCode;
    public String MerchantName;
    public String OrderId;
    public String ProductName;
    public float ProductUnitPrice;
    public float RedemptionPoints;
    public String StartDate;
    public String StartTime;
    public int State;
    public int TotalForSdk;
    public int TypeOfLoyality;
    public String LoyalityIdentifier;

    public float getProductUnitPrice(){
        return this.ProductUnitPrice/1000;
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
        // Loyalty type 1 divides the total by the discounted price instead. A zero price gives
        // Infinity or NaN, not an exception.
        return (this.TypeOfLoyality == 1) ? getTotal() / getDiscountedUnitPrice() : getAmount();
    }

    public float getTotal() {
        return this.Amount / 100;
    }

    /**
     * Returns a quantity, not the money amount: Amount 15000 and ProductUnitPrice 7500 give 150 /
     * 7.5 = 20.
     */
    public float getAmount() {
        return this.getTotal() / this.getProductUnitPrice();
    }

    public int getTotalForSdk() {
        return (int) this.Amount;
    }

    /**
     * The cast applies before the division, so this is integer division: RedemptionPoints 1299.0
     * gives 1299 / 100 = 12.
     */
    public int getAvailablePoints() {
        return (int) this.RedemptionPoints / 100;
    }

    public float getDiscountedAmount(){
        return this.getTotal()/this.getDiscountedUnitPrice();
    }
}
