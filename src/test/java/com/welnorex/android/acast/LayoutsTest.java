/*
 * Robolectric test that walks every field of the generated R.layout class, inflates each layout
 * and checks it against the VIEWS row with the same first word. Each later id=Class word of the
 * row is resolved to an R.id or android.R.id constant, found with findViewById in the inflated
 * tree and checked with Class.isInstance against the class that type resolves. The row count must
 * equal the layout count, so adding or removing a layout needs a matching change to VIEWS.
 */
package com.welnorex.android.acast;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Every layout in R.layout inflates, and each view id the code looks up in it (findViewById, or RemoteViews
 * for notifications and widgets) is there with the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** layout, then id=class for each view the code looks up in it ("list" is @android:id/list). */
	private static final String[] VIEWS = {
		"alarm alarm=TextView alarmbtn=RelativeLayout author=TextView clock=TextView dismiss=Button feedlayout=LinearLayout icon=ImageView snooze=Button title=TextView",
		"border banner_ad=FrameLayout content=FrameLayout duration=TextView forward=ImageButton hide=ImageView next=ImageButton playerbottomlayout=RelativeLayout playertitle=TextView playertoplayout=LinearLayout playpause=ImageButton rewind=ImageButton seekbar=SeekBar tabadd=Button tabfeeds=Button tabfilter=Button tabplaylist=Button tabs=LinearLayout",
		"category_list android:list=ExpandableListView",
		"detailfeeditem_row author=TextView pubdate=TextView statusicon=ImageView title=TextView",
		"detailfeeditemfeedicon_row author=TextView feedicon=ImageView pubdate=TextView statusicon=ImageView title=TextView",
		"dirbrowse_dialog browse=Button storageedit=EditText",
		"downloadqueue_list android:list=ListView",
		"feed_cell feedicon=ImageView title=TextView",
		"feed_header ascendingicon=ImageView nextupdatedate=TextView sorttext=TextView updatedate=TextView",
		"feed_row attribs=TextView author=TextView feed_row=RelativeLayout feedicon=ImageView lastdate=TextView lasttitle=TextView title=TextView",
		"feedadd android:list=ListView add=ImageButton findinresults=ImageButton importexport=ImageButton popular=ImageButton search=ImageButton text=AutoCompleteTextView",
		"feedadd_row description=TextView feedicon=ImageView title=TextView uri=TextView",
		"feeditem_header author=TextView feedrowicon=ImageView title=TextView updatedate=TextView",
		"feeditem_list android:list=ListView",
		"feeds_grid gridview=GridView",
		"feeds_list android:list=ListView",
		"info allinfo=TextView author=TextView counter=TextView description=WebView feedicon=ImageView infobrowse=Button infonext=Button infoprev=Button ratingbar=RatingBar scroll=ScrollView statusicon=ImageView title=TextView",
		"infodialog icon=ImageView text=TextView title=TextView",
		"inputdialog input=TextView",
		"logindialog password=TextView username=TextView",
		"mainmenu menuadd=View menudownloads=View menufeeds=View menufilter=View menuplayer=View menuplaylist=View",
		"mediacontroller_appwidget control_forward=View control_next=View control_play=ImageView control_prev=View control_rewind=View title=TextView",
		"not_info icon=ImageView text=TextView title=TextView",
		"not_progress icon=ImageView percent=TextView progress=ProgressBar text=TextView",
		"play_list android:list=ListView p1=Button p2=Button p3=Button p4=Button p5=Button p6=Button",
		"player author=TextView duration=TextView forward=ImageButton icon=ImageView next=ImageButton playpause=ImageButton prev=ImageButton rewind=ImageButton seekbar=SeekBar stop=ImageButton title=TextView",
		"resume_appwidget button=ImageView title=TextView",
		"searchdialog search_edit=TextView searchall=CheckBox",
		"settingswizarddialog downloadicon=ToggleButton examplepodcastsicon=ToggleButton scheduleicon=ToggleButton wifionlyicon=ToggleButton",
		"simple_list_item text1=TextView",
		"sleepalarmdialog timePicker=TimePicker",
		"sorted_list ascending=ImageView filtericon0=ImageView filtericon1=ImageView filtericon2=ImageView filtericon3=ImageView filtericon4=ImageView filtericon5=ImageView limit=TextView list=ListView m1=ToggleButton m2=ToggleButton m3=ToggleButton m4=ToggleButton m5=ToggleButton m6=ToggleButton sort=TextView",
		"text_appwidget next=View open=View text=TextView textwidget=View",
		"threestatedialog bookmarked=ThreeStateImageButton category=Spinner completed=ThreeStateImageButton downloaded=ThreeStateImageButton favorite=ThreeStateImageButton feed=Spinner limit=Spinner partial=ThreeStateImageButton type=Spinner",
		"timepicker_dialog timepicker=TimePicker",
		"trackinfo_appwidget album_appwidget=View author=TextView control_play=ImageView title=TextView",
		"videoplayer surface=VideoView",
	};

	/**
	 * type tries these in order and the first package holding the simple name wins: View is not in
	 * android.widget, so android.view.View is used, and WebView resolves in android.webkit.
	 */
	private static final String[] PACKAGES = { "android.widget.", "android.view.", "android.webkit.", "com.welnorex.android.acast.common." };

	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
		// Keyed by layout name; a name repeated in VIEWS keeps only the later row, which leaves
		// some layout without a row and fails the null check below.
		Map<String, String> table = new HashMap<String, String>();
		for (String row : VIEWS) {
			table.put(row.split(" ")[0], row);
		}
		// A fully set-up Activity supplies the context, with its theme, used for every inflation.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Field[] layouts = R.layout.class.getFields();
		// With the null check below, this ties VIEWS to R.layout one to one: a layout without a
		// row fails there, and an extra row fails here.
		assertEquals(VIEWS.length, layouts.length);
		for (Field layout : layouts) {
			String row = table.get(layout.getName());
			assertNotNull("no row for " + layout.getName(), row);
			// Inflated with no parent, so the root's layout params are not applied; only the view
			// tree and its classes are checked.
			View root = LayoutInflater.from(activity).inflate(layout.getInt(null), null);
			String[] entries = row.split(" ");
			for (int i = 1; i < entries.length; i++) {
				String[] idClass = entries[i].split("=");
				// "android:" is 8 characters, so "android:list" looks up android.R.id.list. Any
				// other id, such as the plain list in sorted_list, comes from the app's R.id, and
				// a missing field throws NoSuchFieldException and fails the test.
				int id = idClass[0].startsWith("android:")
						? android.R.id.class.getField(idClass[0].substring(8)).getInt(null)
						: R.id.class.getField(idClass[0]).getInt(null);
				View view = root.findViewById(id);
				assertNotNull(layout.getName() + ": no " + idClass[0], view);
				// isInstance accepts subclasses, so a View entry only proves the id exists, and a
				// TextView entry also passes for an EditText or a Button.
				assertTrue(layout.getName() + ": " + idClass[0] + " is " + view.getClass().getName(), type(idClass[1]).isInstance(view));
			}
		}
	}

	/**
	 * Returns the Class for a simple name by trying each PACKAGES prefix in turn; an unknown name
	 * fails the test with an AssertionError instead of being skipped.
	 */
	private static Class<?> type(String name) {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new AssertionError("unknown class " + name);
	}
}
