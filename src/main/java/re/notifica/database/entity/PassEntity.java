/*
 * Mirrors a Passbook pass as a set of fields and converts between the two. from parses the pass's
 * relevant and expiration date strings into Date values through PassbookUtils.parseDate, keeps the
 * original JSON payload, and copies the remaining scalar fields. toPassbook rebuilds a Passbook
 * from that payload alone, then restores only the last-updated time and the type on top of it.
 * Both conversions return null instead of throwing when parsing fails, so callers must handle a
 * null result.
 */
package re.notifica.database.entity;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookUtils;

public class PassEntity {
    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                   STATIC
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public static PassEntity from(Passbook passbook) {
        // A single date that fails to parse aborts the whole conversion, because the
        // ParseException is caught below and null is returned instead of a partly filled entity.
        try {
            PassEntity entity = new PassEntity();

            // Null and empty date strings are both skipped, so the timestamp stays null and the
            // parser never sees an empty string.
            if (passbook.getRelevantDate() != null && !passbook.getRelevantDate().isEmpty())
                entity.setRelevanceDateTimestamp(PassbookUtils.parseDate(passbook.getRelevantDate()));
            if (passbook.getExpirationDate() != null && !passbook.getExpirationDate().isEmpty())
                entity.setExpirationDateTimestamp(PassbookUtils.parseDate(passbook.getExpirationDate()));
            // The original payload is what toPassbook rebuilds the pass from. The fields copied
            // after it are held alongside the payload, not used for the rebuild.
            entity.setPassJSON(passbook.getOriginalPayload());
            entity.setSerialNumber(passbook.getSerialNumber());
            entity.setVoided(passbook.isVoided());
            entity.setMaxDistance(passbook.getMaxDistance());
            entity.setGroupingIdentifier(passbook.getGroupingIdentifier());
            // The type is kept in its string form and handed back through setPassbookType in
            // toPassbook.
            entity.setType(passbook.getPassbookTypeString());
            entity.setLastUpdatedTimestamp(passbook.getLastUpdated());

            return entity;
        } catch (ParseException e) {
            return null;
        }
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                GETTERS AND SETTERS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public Date getExpirationDateTimestamp() {
        return expirationDateTimestamp;
    }

    public String getGroupingIdentifier() {
        return groupingIdentifier;
    }

    public Date getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public JSONObject getPassJSON() {
        return passJSON;
    }

    public Date getRelevanceDateTimestamp() {
        return relevanceDateTimestamp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getType() {
        return type;
    }

    public Boolean getVoided() {
        return voided;
    }

    public void setExpirationDateTimestamp(Date expirationDateTimestamp) {
        this.expirationDateTimestamp = expirationDateTimestamp;
    }

    public void setGroupingIdentifier(String groupingIdentifier) {
        this.groupingIdentifier = groupingIdentifier;
    }

    public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setPassJSON(JSONObject passJSON) {
        this.passJSON = passJSON;
    }

    public void setRelevanceDateTimestamp(Date relevanceDateTimestamp) {
        this.relevanceDateTimestamp = relevanceDateTimestamp;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoided(Boolean voided) {
        this.voided = voided;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                               PUBLIC METHODS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public Passbook toPassbook() {
        try {
            // Everything except the last-updated time and the type comes from the saved JSON. The
            // separately held dates, serial number, voided flag, distance and grouping identifier
            // are not reapplied. A JSONException from the constructor makes this method return
            // null.
            Passbook passbook = new Passbook(getPassJSON());
            passbook.setLastUpdated(getLastUpdatedTimestamp());
            passbook.setPassbookType(getType());
            return passbook;
        } catch (JSONException e) {
            return null;
        }
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                              INSTANCE VARIABLES
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    private Date expirationDateTimestamp;
    private String groupingIdentifier;
    private Date lastUpdatedTimestamp;
    private Double maxDistance;
    /**
     * The original pass JSON, which is the only source toPassbook uses to recreate the pass body.
     */
    private JSONObject passJSON;
    private Date relevanceDateTimestamp;
    private String serialNumber;
    private String type;
    private Boolean voided;
}
