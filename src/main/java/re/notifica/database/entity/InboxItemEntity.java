/*
 * Mirrors an inbox item as a flat set of fields and converts in both directions between
 * NotificareInboxItem and this entity. from copies every value off an inbox item, taking the
 * entity id from the wrapped notification rather than from the item. toInboxItem rebuilds an inbox
 * item from the held values. The id field is written by from but is not passed back by
 * toInboxItem.
 */
package re.notifica.database.entity;

import java.util.Date;

import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;

public class InboxItemEntity {
    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                     INIT
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public static InboxItemEntity from(NotificareInboxItem item) {
        InboxItemEntity entity = new InboxItemEntity();

        // The entity id is the notification's id, not the item id. This line throws a
        // NullPointerException if the item carries no notification.
        entity.setId(item.getNotification().getNotificationId());
        entity.setItemId(item.getItemId());
        entity.setNotification(item.getNotification());
        entity.setStatus(item.getStatus());
        entity.setTimestamp(item.getTimestamp());
        // Expiry is copied only when the item has one; otherwise expires keeps its null default.
        if (item.getExpires() != null) entity.setExpires(item.getExpires());
        // The item's visibility replaces the TRUE default, so a null from the item leaves visible
        // null.
        entity.setVisible(item.getVisible());

        return entity;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                GETTERS AND SETTERS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public Date getExpires() {
        return expires;
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public NotificareNotification getNotification() {
        return notification;
    }

    public Boolean getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setExpires(Date expires) {

        this.expires = expires;
    }

    public void setId(String id) {

        this.id = id;
    }

    public void setItemId(String itemId) {

        this.itemId = itemId;
    }

    public void setNotification(NotificareNotification notification) {

        this.notification = notification;
    }

    public void setStatus(Boolean status) {

        this.status = status;
    }

    public void setTimestamp(Date timestamp) {

        this.timestamp = timestamp;
    }

    public void setVisible(Boolean visible) {

        this.visible = visible;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                PUBLIC METHODS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public NotificareInboxItem toInboxItem() {
        // Arguments follow the constructor's order: item id, notification, status, timestamp,
        // visibility, expiry. The id field set by from is not among them.
        return new NotificareInboxItem(getItemId(), getNotification(), getStatus(), getTimestamp(), getVisible(), getExpires());
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                               INSTANCE VARIABLES
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    private Date expires;
    /**
     * Set by from to the notification's id, so two inbox items wrapping the same notification end
     * up with the same id.
     */
    private String id;
    private String itemId;
    private NotificareNotification notification;
    private Boolean status;
    private Date timestamp;
    /**
     * TRUE only for entities filled through the setters alone; from always overwrites it with the
     * item's value.
     */
    private Boolean visible = Boolean.TRUE;
}
