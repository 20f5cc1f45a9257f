/*
 * Holds a single url string for a product detail image.
 */
package com.draralor.freegoumall.bean;

public class ProductDetailMainImage {
	public String url;
}
