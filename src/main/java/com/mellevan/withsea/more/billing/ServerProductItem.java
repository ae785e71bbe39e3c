/*
 * Plain record of a product as the server describes it: ids, name, type, subscription term and
 * unit, description HTML, free-offer fields and an integer order.
 */
package com.mellevan.withsea.more.billing;

class ServerProductItem{
    public String productDiv;
    public String productId;
    public String itemName;
    public ItemType itemType;
    public String subscriptDiv;
    public String paidTerm;     //구독기간
    public String paidTermUnit; //구독기간단위
    public String descHtml;     //구독설명html
    public String itemDesc;
    public String freeYN;
    public String freeHtml;
    public int itemOrder;

    public enum ItemType { P, K, C }
}
