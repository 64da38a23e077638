/*
 * Empty model class with no fields or behaviour.
 */
package com.dorrerio.quickturn.models;

public class EntityMessage {
}
