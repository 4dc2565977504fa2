/*
 * Builds a price label from a currency sign, the price text and a per-unit suffix, sizing the
 * price separately from the rest.
 */
package com.talvovio.android.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

public class TextViewUtils {

    public static CharSequence buildPrice(int textSize, int priceSize, String price) {
        String str = "￥" + price + "/月";

        SpannableStringBuilder builder = new SpannableStringBuilder(str);

        int priceLength = price.length();

        // Both sizes go through DensityUtil.dip2px before they are used as absolute sizes.
        AbsoluteSizeSpan currencySpan = new AbsoluteSizeSpan(DensityUtil.dip2px(textSize));

        AbsoluteSizeSpan priceNumberSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(priceSize));

        builder.setSpan(currencySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For price "1200" the text has 7 characters: the sign covers 0-1, the price 1-5, and the
        // two-character suffix 5-7 at textSize.
        builder.setSpan(priceNumberSpan, 1, priceLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSize)), priceLength + 1, priceLength + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
