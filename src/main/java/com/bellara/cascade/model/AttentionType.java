/*
 * Integer codes for the follow relationship between two users, numbered 1 to 4.
 */
package com.bellara.cascade.model;

public class AttentionType {

    public final static int SINGLE_FOCUS = 1; // 一方已经关注另一方

    public final static int BOTH_FOCUS = 2; // 双方均已关注
    public final static int NONE_FOCUS = 3; // 没有关注
    public final static int SINGLE_FOUCESED = 4;

}
