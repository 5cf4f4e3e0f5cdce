/*
 * Result of getUserOrders: the inherited OneResponse status fields plus the list of matching
 * orders.
 */
package com.dorvarel.turkpetrol.api;

import com.dorvarel.turkpetrol.model.OrderDetails;

import java.util.List;

/**
 * Pojo class of CheckUserOrderResponse(JSON) object
 */
public class CheckUserOrderResponse extends OneResponse {

    public List<OrderDetails> OrderList;

}
