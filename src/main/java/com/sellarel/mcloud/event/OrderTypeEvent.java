/*
 * Carries an order type; the setter returns this so that it chains after construction.
 */
package com.sellarel.mcloud.event;

import com.sellarel.mcloud.data.bean.java.Order;

public class OrderTypeEvent {
	public Order.OrderType orderType;

	public OrderTypeEvent setOrderType(Order.OrderType orderType) {
		this.orderType = orderType;
		return this;
	}
}
