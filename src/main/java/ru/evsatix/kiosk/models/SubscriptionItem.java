/*
 * Holds a subscription's code, title, price and main flag. Equality and hashing use code, title
 * and price only, so items that differ just in the main flag are equal and hash alike.
 */
package ru.evsatix.kiosk.models;

import android.text.TextUtils;

import java.util.Arrays;

public class SubscriptionItem {
    private String code;
    private String title;
    private String price;
    private boolean isMain;

    public SubscriptionItem(String code, String title, String price, boolean isMain) {
        this.code = code;
        this.title = title;
        this.price = price;
        this.isMain = isMain;
    }

    /**
     * Both codes are trimmed and compared exactly, and the result is false if either is null or
     * empty. So " A1 " matches "A1", but two null codes do not match.
     */
    public boolean isEqualCode(String code) {
        return (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(this.code) &&
                this.code.trim().equals(code.trim())) ;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    /**
     * TextUtils.equals treats two nulls as equal, in step with Arrays.hashCode, which accepts null
     * elements.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof SubscriptionItem)) return false;

        SubscriptionItem item = (SubscriptionItem)obj;
        return TextUtils.equals(item.getCode(), this.getCode())
                && TextUtils.equals(item.getTitle(), this.getTitle())
                && TextUtils.equals(item.getPrice(), this.getPrice())
                ;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[] {code, title, price});
    }
}
