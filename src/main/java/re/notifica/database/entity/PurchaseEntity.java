/*
 * Copies a billing purchase into a flat set of fields. from takes the order id as the entity id
 * and adds the original JSON, purchase time and product id. The verified flag is never touched by
 * from and stays null until setVerified is called. No method here converts back into a purchase.
 */
package re.notifica.database.entity;

import java.util.Date;

import re.notifica.billing.NotificarePurchase;

public class PurchaseEntity {
    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                     INIT
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public static PurchaseEntity from(NotificarePurchase purchase) {
        PurchaseEntity entity = new PurchaseEntity();

        // Keyed by the order id, so purchases sharing an order id get the same id.
        entity.setId(purchase.getOrderId());
        entity.setTransactionJSON(purchase.getOriginalJson());
        entity.setTime(purchase.getPurchaseTime());
        entity.setProductId(purchase.getProductId());

        return entity;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                GETTERS AND SETTERS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public Date getTime() {
        return time;
    }

    public String getTransactionJSON() {
        return transactionJSON;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTime(Date time) {

        this.time = time;
    }

    public void setTransactionJSON(String transactionJSON) {
        this.transactionJSON = transactionJSON;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                               INSTANCE VARIABLES
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    private String id;
    private String productId;
    private Date time;
    /**
     * The purchase's raw JSON as returned by getOriginalJson, held as a string rather than a
     * parsed object.
     */
    private String transactionJSON;
    /**
     * Left null by from; only setVerified fills it.
     */
    private Boolean verified;
}
