/*
 * Shows the last recorded error. It reads a title and a description from the feed store settings
 * and shows them in an info dialog layout with a warning icon, substituting string resources when
 * either value is missing. The white-background preference switches the activity to the light
 * theme. On destroy, icon cache callbacks and status drawables are released.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.common.cache.StatusIconFactory;
import com.welnorex.android.acast.db.FeedStore;

import java.util.Map;

/**
 * Exception information activity. This activity displays information about
 * the last error that occurred during program execution.
 */
public class ExceptionInfo extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACastApplication application = 
        	com.welnorex.android.acast.common.AcastUtils.getAcastApplication(this);
        FeedStore feedStore = application.database;
        SharedPreferences prefs = application.prefs;
        setTitle(R.string.exception);
        
        // setTheme is called before setContentView, so the chosen theme applies when the layout is
        // inflated. A missing preference keeps the default theme.
        if (prefs.getBoolean(getString(R.string.WHITEBACKGROUND_key), false)) {
            setTheme(android.R.style.Theme_Light);
        }
        
        setContentView(R.layout.infodialog);
        // This replaces the title set a few lines above.
        setTitle(R.string.errorinformation);
        final ImageView icon = (ImageView) findViewById(R.id.icon);        
        icon.setImageResource(android.R.drawable.stat_sys_warning);
        
        // A key absent from the returned map reads as null, which selects the fallback string.
        Map<String, String> settings =
            feedStore.getSettings(new String[] {
                "LASTEXCEPTIONTITLE",
                "LASTEXCEPTIONDESCRIPTION"
        });
        
        final TextView title = (TextView)findViewById(R.id.title);
        String value = settings.get("LASTEXCEPTIONTITLE");
        title.setText((value == null)
                ? getString(R.string.errorinformation) : value);
        final TextView text = (TextView)findViewById(R.id.text);
        value = settings.get("LASTEXCEPTIONDESCRIPTION");
        text.setText((value == null)
                ? getString(R.string.noinformationaboutthelastproblem)
                : value);
    }
    
    @Override
    protected void onDestroy() {
        // Releases the icon cache callbacks and status drawables before the activity is destroyed.
        IconCache.INSTANCE.releaseCallbacks();
        StatusIconFactory.instance.releaseDrawables();
        super.onDestroy();
    }
}
