/*
 * Declares the callback pair that reports either the fetched promotions or an error message.
 */
package com.template.Listeners;

import com.template.Model.Promotion;

import java.util.List;

public interface OnPromotionsRequestListener {

    void onResponseOk(List<Promotion> promotions);
    void onResponseKo(String errorMsj);
}
