/*
 * Holds the order-request values for an inline web payment in public string fields. The
 * constructor copies its nine arguments into them without any checks, so any of them may be null.
 */
package com.tds.xdg.pay.entities;

/**
 * 内嵌网页支付的下单参数
 */
public class InlineWebPayOrderParams {

    public String product_key;

    public String character_id;
    public String server_id;

    public String client_id;
    public String country;
    public String channel;
    public String payment_type;
    public String game_order_id;
    public String game_ext;


    /**
     * The parameters are all strings, in the same order as the fields, so two swapped arguments
     * would still compile.
     */
    public InlineWebPayOrderParams(String product_key,String character_id,String server_id,String client_id,String country,String channel,String payment_type,String game_order_id,String game_ext){
        this.product_key = product_key;
        this.character_id = character_id;
        this.server_id = server_id;
        this.client_id = client_id;
        this.country = country;
        this.channel = channel;
        this.payment_type = payment_type;
        this.game_order_id = game_order_id;
        this.game_ext = game_ext;
    }
}
