/*
 * Declares a component that attaches to MainService and can start.
 */
package com.welnorex.android.acast.services.main;

public interface ServiceComponent {
	
	public void start();
	
	public void attach(MainService service);
	
}
