package com.fenvitor.player.library.billing;

import java.util.Date;

/**
 * Payment of the premium subscription as stored in the user profile; an empty one (all null)
 * stands for no payment.
 */
public class PurchasePayment {

    private String purchaseOrderId;
    private String purchaseToken;
    private Date purchaseExpirationDate;
    private String price;
    private float priceAmount;
    private String currency;

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public Date getPurchaseExpirationDate() {
        return purchaseExpirationDate;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    /**
     * Formatted price, with currency sign
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(float priceAmount) {
        this.priceAmount = priceAmount;
    }

    /**
     * ISO 4217 currency code of the price
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
