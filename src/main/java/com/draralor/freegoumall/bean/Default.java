/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.draralor.freegoumall.bean;

public class Default {
}
