package com.lansator.diagnostix.model

/**
 * Represents a subscription element with an ID, type, and price.
 *
 * @property productType Type of the in-app product.
 * @property productId ID of the in-app product.
 * @property productPrice Price of the in-app product.
 */
class SubscriptionElement(
    var productType: String,
    var productId: String,
    var productPrice: String
)
