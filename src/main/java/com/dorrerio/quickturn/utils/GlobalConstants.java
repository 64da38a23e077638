/*
 * Shared constants: two string keys, gender codes MALE 0 and FEMALE 1, and a page size of 20.
 */
package com.dorrerio.quickturn.utils;

public class GlobalConstants {

    public static final String PASS_OBJECT = "pass_object";
    
    public static final String PASS_STRING = "pass_string";
    
    public static final int MALE = 0x00;
    
    public static final int FEMALE = 0x01;
    
    public static final int PAGE_SIZE = 20;
    
	
}
