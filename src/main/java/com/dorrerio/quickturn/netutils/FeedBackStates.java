/*
 * Holds the state code 200, which MyResponseHandler treats as a successful server reply.
 */
package com.dorrerio.quickturn.netutils;

public class FeedBackStates {
	public final static int SUCCESS = 200;
}
