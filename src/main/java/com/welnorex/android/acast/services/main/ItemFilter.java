/*
 * Tests a ServiceListener; apply returns whether it matches.
 */
package com.welnorex.android.acast.services.main;

interface ItemFilter {
	boolean apply(ServiceListener s);
}
