/*
 * Lets one result type carry either product list: callers tell the two variants apart by their
 * concrete class and read the typed list from that variant's getList. The base type declares no
 * members, so the variants share no behaviour.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The products a billing query found, in the form of the billing API that answered.
 */
public abstract class GoogleProductWrapper {

    public static class ProductDetailsWrapper extends GoogleProductWrapper {
        private final List<ProductDetails> list;

        public ProductDetailsWrapper(List<ProductDetails> list) {
            this.list = list;
        }

        public List<ProductDetails> getList() {
            return list;
        }
    }

    public static class SkuDetailsWrapper extends GoogleProductWrapper {
        private final List<SkuDetails> list;

        public SkuDetailsWrapper(List<SkuDetails> list) {
            this.list = list;
        }

        public List<SkuDetails> getList() {
            return list;
        }

        @Override
        public String toString() {
            // Only this variant overrides toString, printing the list after the class name.
            return "SkuDetailsWrapper" + list;
        }
    }
}
