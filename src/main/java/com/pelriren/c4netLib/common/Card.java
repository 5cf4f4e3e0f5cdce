package com.pelriren.c4netLib.common;

/**
 * Holds one card's details as strings; after construction only the token can change.
 */
public class Card {

    private String cardNo;
    private String cardId;
    private String cardName;
    private String masterPass;
    private String cardStatus;
    private String bankIca;
    private String loyaltyCode;
    private String productName;
    private String maskedPan;
    private String cardToken;

    /**
     * The parameter order differs from the field order, with name before number and cardId eighth.
     * All parameters are Strings, so passing them in the wrong order still compiles.
     */
    public Card(String cardName, String cardNo, String masterPass, String cardStatus, String bankIca, String loyaltyCode, String productName,
                String cardId, String maskedPan, String cardToken) {
        this.cardName = cardName;
        this.cardNo = cardNo;
        this.masterPass = masterPass;
        this.cardStatus = cardStatus;
        this.bankIca = bankIca;
        this.loyaltyCode = loyaltyCode;
        this.productName = productName;
        this.cardId = cardId;
        this.maskedPan =maskedPan;
        this.cardToken= cardToken;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    /**
     * The match is case-sensitive and exact, so "y" or "N" gives false, and a null masterPass
     * throws NullPointerException.
     */
    public boolean isMasterPass() {
        return masterPass.equals("Y");
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public String getBankIca() {
        return bankIca;
    }

    public String getLoyaltyCode() {
        return loyaltyCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getCardToken(){return cardToken;}

    /**
     * This is the only setter, so the token can be replaced without rebuilding the card.
     */
    public void setCardToken(String cardToken){ this.cardToken = cardToken;}

}
