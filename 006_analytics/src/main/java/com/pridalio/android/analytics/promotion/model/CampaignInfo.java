/*
 * Holds a promotion's mission key and value and its begin and end dates, copied from a Promotion
 * when constructed. toString renders them as a JSON-style object; for example, key "stage" and
 * value 3 give {"missionKey":"stage","missionVal":3,...}.
 */
package com.pridalio.android.analytics.promotion.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CampaignInfo {

    String mMissionKey;
    long mMissionVal;
    Date mPromoDateBegin;
    Date mPromoDateEnd;

    public CampaignInfo(Promotion promotion) {
        mPromoDateBegin = promotion.getPromotionDateBegin();
        mPromoDateEnd = promotion.getPromotionDateEnd();
        mMissionKey = promotion.getCustomKey();
        mMissionVal = promotion.getCustomValue();
    }

    public String getMissionKey() {
        return mMissionKey;
    }

    public long getMissionVal() {
        return mMissionVal;
    }

    public Date getPromoDateBegin() {
        return mPromoDateBegin;
    }

    public Date getPromoDateEnd() {
        return mPromoDateEnd;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Formats both dates to millisecond precision in the default time zone. A new formatter is
        // made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sb.append("{");
        sb.append(String.format("\"missionKey\":\"%s\",", mMissionKey));
        sb.append(String.format("\"missionVal\":%d,", mMissionVal));
        sb.append(String.format("\"promotionDateBegin\":\"%s\",", df.format(mPromoDateBegin)));
        sb.append(String.format("\"promotionDateEnd\":\"%s\"", df.format(mPromoDateEnd)));
        sb.append("}");
        return sb.toString();
    }
}
