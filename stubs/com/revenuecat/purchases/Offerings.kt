// Stand-in for RevenueCat's catalogue types: offerings by name, each with its packages, each package
// with the store product behind it (product id, price text, price in micros and currency code).
package com.revenuecat.purchases

class Offerings(val all: Map<String, Offering>)

class Offering(val monthly: Package?, val sixMonth: Package?, val annual: Package?)

class Package(val product: Product)

class Product(val sku: String, val price: String, val priceAmountMicros: Long, val priceCurrencyCode: String)
