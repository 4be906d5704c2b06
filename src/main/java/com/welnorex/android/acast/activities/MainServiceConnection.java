/*
 * Keeps the main menu's service reference in step with the service connection. start clears the
 * reference; attach stores the service and then refreshes the menu.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class MainServiceConnection implements ServiceComponent {
    private MainMenu menu;

    MainServiceConnection(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void start() {
        menu.mainService = null;
    }

    @Override
    public final void attach(MainService component) {
        menu.mainService = component;
        // The refresh runs after the service is stored, so the menu can use it.
        menu.refresh();
    }

}
