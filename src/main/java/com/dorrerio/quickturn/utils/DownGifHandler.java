/*
 * Empty public class with no fields, methods or constructors.
 */
package com.dorrerio.quickturn.utils;

public  class DownGifHandler {
}
