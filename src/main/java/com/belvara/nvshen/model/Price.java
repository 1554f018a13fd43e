/*
 * Describes one price option (id, days, nb amount, sale), either read from JSON or built directly.
 */
package com.belvara.nvshen.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Price implements Serializable {
    private static final long serialVersionUID = 6226997745413191101L;
    public String priceId;
    public String day;
    public String nb;
    public String sale;

    /**
     * json must be non-null. optString returns an empty string for missing keys, so the fields set
     * here are never null.
     */
    public Price(JSONObject json) {
        this.day = json.optString("day");
        this.nb = json.optString("nb");
        this.priceId = json.optString("priceId");
        this.sale = json.optString("sale");
    }

    /**
     * The parameters come in the order day, nb, priceId, sale, which differs from the order the
     * fields are declared in.
     */
    public Price(String day, String nb, String priceId, String sale) {
        this.day = day;
        this.nb = nb;
        this.priceId = priceId;
        this.sale = sale;
    }

}
