/*
 * An immutable, Serializable set of order details for the V2 pay call, created only through
 * newBuilder() and build(). The builder collects values through chained setters, and each build()
 * copies them into a new instance.
 */
package com.xd.intl.payment.api

import java.io.Serializable

/**
 * Each field is read from the builder once, during construction. Later setter calls on the same
 * builder therefore never change an instance that has already been built. The builder itself is
 * not stored, so serialization needs only these fields.
 */
class PayDetailsParams private constructor(builder: Builder) : Serializable {

    private val gameOrderId: String? = builder.gameOrderId

    private val productId: String? = builder.productId

    private val productName: String? = builder.productName

    /**
     * This is 0.0 when setPayAmount was never called, because the builder's default is used.
     */
    private val payAmount: Double = builder.payAmount

    private val roleId: String? = builder.roleId

    private val serverId: String? = builder.serverId

    private val ext: String? = builder.ext

    fun getGameOrderId(): String? {
        return gameOrderId
    }

    fun getProductId(): String? {
        return productId
    }


    fun getProductName(): String? {
        return productName
    }


    fun getPayAmount(): Double {
        return payAmount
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
     * The internal constructor means callers outside this module must obtain a builder through
     * newBuilder().
     */
    class Builder internal constructor() {

        internal var gameOrderId: String? = null


        internal var productId: String? = null


        internal var productName: String? = null


        internal var payAmount: Double = 0.toDouble()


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
         * 设置商品名称
         */
        fun setProductName(productName: String?): Builder {
            this.productName = productName
            return this
        }

        /**
         * 设置支付金额
         */
        fun setPayAmount(payAmount: Double): Builder {
            this.payAmount = payAmount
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
         * Every call creates a separate instance, so one builder can produce several params
         * objects. Fields that were never set stay null.
         */
        fun build(): PayDetailsParams {
            return PayDetailsParams(this)
        }
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
