/*
 * Holds the order details passed to XDGPayment.initiatePayment, built through newBuilder() and
 * chained setters. Unlike PayDetailsParams, it has no product name or amount and is not
 * Serializable.
 */
package com.xd.intl.payment.api

/**
 * Values are copied from the builder during construction, so changing the builder afterwards
 * leaves an existing instance untouched.
 */
class PaymentParams private constructor(builder: Builder) {

    /**
     * 外部订单号
     */
    private val gameOrderId: String? = builder.gameOrderId

    /**
     *   商品ID
     */
    private val productId: String? = builder.productId

    /**
     * 角色id
     */
    private val roleId: String? = builder.roleId

    /**
     * 服务器id
     */
    private val serverId: String? = builder.serverId


    /**
     * 扩展字段
     */
    private val ext: String? = builder.ext

    fun getGameOrderId(): String? {
        return gameOrderId
    }

    fun getProductId(): String? {
        return productId
    }

    fun getRoleId(): String? {
        return roleId
    }

    fun getServerId(): String? {
        return serverId
    }

    fun getExt(): String? {
        return ext
    }

    /**
     * The internal constructor forces callers outside this module to use newBuilder().
     */
    class Builder internal constructor() {

        internal var gameOrderId: String? = null

        internal var productId: String? = null

        internal var roleId: String? = null

        internal var serverId: String? = null

        internal var ext: String? = null

        /**
         * 设置外部订单号
         */
        fun setGameOrderId(orderId: String?): Builder {
            this.gameOrderId = orderId
            return this
        }

        /**
         * 设置商品id
         */
        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        /**
         * 设置角色id
         */
        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        /**
         * 设置服务器id
         */
        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        /**
         * 设置扩展字段
         */
        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        /**
         * Each call returns a new instance. Any field whose setter was never called is null.
         */
        fun build(): PaymentParams {
            return PaymentParams(this)
        }

    }


    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

}
