/*
 * Describes one refunded order in fields that Gson reads and writes; SerializedName maps the
 * snake_case keys order_id, product_id, refund_status and payment_type, while the other fields
 * keep their own names. Equality, hashing, a readable string and a field-by-field copy all cover
 * the same eight fields.
 */
package com.tds.xdg.pay.wallet.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class RefundDetails implements Cloneable {
    /**
     * 订单号
     */
    @SerializedName("order_id")
    public long orderId;

    /**
     * 商品ID
     */
    @SerializedName("product_id")
    public String productId;

    /**
     * 货币类型
     */
    public String currency;

    /**
     * 退款金额
     */
    public double amount;

    /**
     * 退款状态
     */
    @SerializedName("refund_status")
    public String refundStatus;

    public String platform;

    /**
     * 支付通道
     */
    @SerializedName("payment_type")
    public String paymentType;

    public String price;

    public RefundDetails() {
    }

    /**
     * Compares amount with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, and boxes
     * the long orderId for Objects.equals. Because getClass must match exactly, a subclass
     * instance never equals a RefundDetails.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RefundDetails that = (RefundDetails) o;
        return Double.compare(that.amount, amount) == 0 &&
                Objects.equals(orderId, that.orderId) &&
                Objects.equals(productId, that.productId) &&
                Objects.equals(currency, that.currency) &&
                Objects.equals(refundStatus, that.refundStatus) &&
                Objects.equals(platform, that.platform) &&
                Objects.equals(paymentType, that.paymentType) &&
                Objects.equals(price, that.price);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orderId, productId, currency, amount, refundStatus, platform, paymentType, price);
    }

    /**
     * Prints the refund status under the key status and quotes orderId even though it is a number.
     */
    @Override
    public String toString() {
        return "RefundDetails{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", status='" + refundStatus + '\'' +
                ", platform='" + platform + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    /**
     * Copies each field into a new instance without calling super.clone; the copy equals the
     * original.
     */
    @Override
    public RefundDetails clone() {
        RefundDetails c = new RefundDetails();
        c.orderId = orderId;
        c.productId = productId;
        c.currency = currency;
        c.amount = amount;
        c.refundStatus = refundStatus;
        c.platform = platform;
        c.paymentType = paymentType;
        c.price = price;

        return c;
    }
}
