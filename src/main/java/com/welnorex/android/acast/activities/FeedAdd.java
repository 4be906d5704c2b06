/*
 * Provides the screen for adding podcast feeds: users type a URL or search term, then pick actions
 * from button-anchored context menus that run searches, add feeds, import or export backups, or
 * load genre lists. Each menu choice is routed through onContextItemSelected, which mostly hands
 * work to a FeedAddTasks instance or to the main service. Search results live in the shared
 * searches list, which the list adapter shows and which is flattened into the saved instance
 * state. onCreate must run its full setup before the other callbacks. A service listener is
 * attached between onResume and onPause, and a service callback between onCreate and onDestroy.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.ImageLoader;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdd extends ListActivity implements KeyHandler {

    /**
     * Set in onCreate; when it is null the screen finishes at once and the rest of the setup is
     * skipped.
     */
    private StartupActivity startupActivity;

    static final String TAG = FeedAdd.class.getSimpleName();
    /**
     * Holds the FeedEntry results shown by the list; addAllSearchResults and onSaveInstanceState
     * cast each element to FeedEntry.
     */
    List searches = new ArrayList();
    int searchCount = 0;
    /**
     * Row index from the last list click, used when a context menu item arrives without adapter
     * menu info; -1 means no row has been clicked yet.
     */
    private int selectedPosition = -1;
    MainService mainService;
    FeedStore feedStore;
    FeedAddAdapter feedAdapter;
    FeedAddTasks searchActions;
    AutoCompleteTextView searchInput;
    ImageLoader imageLoader = new ImageLoader();
    ProgressDialog progressDialog;
    /**
     * Created in onCreate as a screen-dim lock and released in onPause, so the screen is not held
     * on after the user leaves.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Tracks which way the options-menu keyboard toggle acts next; it flips on each press of item
     * 81.
     */
    private boolean keyboardVisible = false;

    /**
     * Registered in onResume and removed in onPause, so service events only reach this screen
     * while it is in the foreground.
     */
    private final ServiceListener startupListener = new FeedAddServiceEventListener( this );

    /** Added in onCreate and removed in onDestroy, so a destroyed screen is not kept or called. */
    private final ServiceComponent serviceCallback = new FeedAddServiceConnection( this );
    
    /**
     * Fills the input field from a VIEW intent's data string, or else from a "url" extra; with
     * neither, the field keeps its text. It reads searchInput, so it must only run after onCreate
     * has assigned that field.
     */
    private void handleIntent( Intent intent ) {
        if ( Intent.ACTION_VIEW.equalsIgnoreCase( intent.getAction() ) ) {
        	String uri = intent.getDataString();
        	searchInput.setText( uri );
        } else if ( intent.hasExtra( "url" ) ) {
        	String url = intent.getStringExtra( "url" );
        	searchInput.setText( url );
        }
    }

    /**
     * Routes a feed URL either to a login dialog, whose FeedUrlCallback receives the URL, or
     * straight to the service. mainService must already be set before this runs.
     */
    void addFeed( String url ) {
        if ( HttpUtils.requiresAuthorization( url ) ) {
            AppUtils.showLoginDialog( this, R.string.authorize, R.string.authorizationrequired, "", new FeedUrlCallback( this, url ) );
        } else {
            Logger.debug( TAG, "addFeed: " + url );
            mainService.addFeed( url, null, null );
        }
    }

    /**
     * Stores the given input as the newest autocomplete entry and refreshes the drop down.
     * With a null input only the stored entries are shown.
     */
    private void updateAutocomplete( String current ) {
        try {
            ArrayAdapter adapter;
            // The history is stored as one comma-joined setting, with the newest entry first
            // because each new input is prepended below.
            String[] history = HttpUtils.splitString( feedStore.getSetting( "AUTOCOMPLETE", "" ), ',', 0, true );
            if ( current != null ) {
                StringBuilder autocomplete = new StringBuilder();
                //if history has more than 10 elements, the latest replaces the oldest
                String[] updatedHistory = new String[ history.length > 10 ? history.length : history.length + 1 ];
                autocomplete.append( current );
                updatedHistory[ 0 ] = current;
                for ( int i = 0, count = (updatedHistory.length - 1); i < count; i++ ) {
                    // A case-insensitive match of the new input is skipped, so it is not listed
                    // twice. For example, with [a, B, c] and input "b", the setting becomes
                    // "b,a,c" and the array is [b, a, null, c], which goes through
                    // toNonEmptyStrings before it reaches the adapter.
                    if ( !history[ i ].equalsIgnoreCase( current ) ) { 
                        autocomplete.append( ',' ).append( history[ i ] );
                        updatedHistory[ i + 1 ] = history[ i ]; 
                    }
                }
                // The joined string is handed to the task worker to be stored under the same key
                // it was read from.
                searchActions.worker.postSetting( "AUTOCOMPLETE", autocomplete.toString(), feedStore );
                adapter = new ArrayAdapter( this, android.R.layout.simple_dropdown_item_1line, HttpUtils.toNonEmptyStrings( updatedHistory ) );
            } else {
                adapter = new ArrayAdapter( this, android.R.layout.simple_dropdown_item_1line, history );
            }
            searchInput.setAdapter( adapter );
        } catch ( Exception e ) {
            Logger.errorWithThrowable( TAG, e.getMessage(), e );
        }
    }
    
    /**
     * Nulling the field makes repeated calls harmless. onPause relies on this, since it may run
     * when no dialog is open.
     */
    final void dismissProgressDialog() {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }   
    }

    /**
     * Part of the KeyHandler contract; this screen reports itself as not selectable.
     */
    @Override
    public final boolean isSelectable() {
        return false;
    }

    /**
     * Part of the KeyHandler contract; supplies the title resource for this screen.
     */
    @Override
    public final int getTitleResId() {
        return R.string.add;
    }

    /**
     * The isHeld check keeps the lock acquired at most once, so the single release in
     * releaseWakeLock frees it.
     */
    final void acquireWakeLock() {
        if ( !wakeLock.isHeld() ) {
            wakeLock.acquire();
        }
    }

    /**
     * Guarded so that onPause can call this even when the lock was never acquired.
     */
    final void releaseWakeLock() {
        if ( wakeLock.isHeld() ) {
            wakeLock.release();
        }
    }

    /**
     * Hands the urls of all current search results to the service.
     */
    final void addAllSearchResults() {
        // URLs keep the order of the result list, and all of them go to the service in one call.
        List urls = new ArrayList( searches.size() );
        for ( FeedEntry entry : (List<FeedEntry>) searches ) {
            urls.add( entry.url );
        }
        mainService.addFeeds( urls );
    }

    /**
     * Part of the KeyHandler contract; no extra key listener is supplied.
     */
    @Override
    public final View.OnKeyListener getKeyListener() {
        return null;
    }

    @Override
    public final boolean hidesPlayerBar() {
        return false;
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        boolean result = true;
        boolean handled = true;
        int id = item.getItemId();
        // search menu
        if ( 16 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchFeeds( val );
                updateAutocomplete( val );
            }
        } else if ( 17 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchPodcasts( val );
                updateAutocomplete( val );
            }
        } else if ( 18 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchPodgrove( val );
                updateAutocomplete( val );
            }
        } else if ( 19 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchDigitalPodcast( val );
                updateAutocomplete( val );
            }
        } else if ( 20 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchPodcastService( val );
                updateAutocomplete( val );
            }
        } else if ( 22 == id ) {
            String val = searchInput.getText().toString();
            if ( HttpUtils.isNullOrEmpty( val ) ) {
                AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
            } else {
                searchActions.searchTwitter( val );
                updateAutocomplete( val );
            }
        } else {
            handled = false;
        }
        // add menu
        if ( !handled ) {
            handled = true;
            // An empty field here does not show a toast. Instead it opens dialog 39, which
            // onCreateDialog builds as a file chooser over the storage root.
            if ( 39 == id ) {
                String val = searchInput.getText().toString();
                if ( HttpUtils.isNullOrEmpty( val ) ) {
                    showDialog( 39 );
                } else {
                    searchActions.importDirectory( val );
                    updateAutocomplete( val );
                }
            } else if ( 34 == id ) {
                String val = searchInput.getText().toString();
                if ( HttpUtils.isNullOrEmpty( val ) ) {
                    AppUtils.showShortToast( this, R.string.norssfeedorradioenteredintheinputfield );
                } else {
                    // The missing-scheme toast is only a hint; the URL is still processed as
                    // typed.
                    if ( !val.startsWith( "http://" ) ) {
                        AppUtils.showShortToast( this, R.string.youmightwanttoaddhttptourl );
                    }
                    // Radio stream URLs are only logged and not added, but the input is still
                    // saved to the autocomplete history below.
                    if ( HttpUtils.isRadioStream( val, null ) ) {
                        Logger.error( TAG, "radio file not supported" );
                    } else {
                        addFeed( val );
                    }
                    updateAutocomplete( val );
                }
            } else if ( 36 == id ) {
                String val = searchInput.getText().toString();
                if ( HttpUtils.isNullOrEmpty( val ) ) {
                    AppUtils.showShortToast( this, R.string.nourlenteredintheinputfield );
                } else {
                    if ( !val.startsWith( "http://" ) ) {
                        AppUtils.showShortToast( this, R.string.youmightwanttoaddhttptourl );
                    }
                    if ( HttpUtils.requiresAuthorization( val ) ) {
                        AppUtils.showLoginDialog( this, R.string.authorize, R.string.authorizationrequired, "", new RawFeedCallback( this, val ) );
                    } else {
                        Logger.debug( TAG, "addRaw: " + val );
                        // Unlike item 34, this path calls addPodcast rather than addFeed, and it
                        // skips the radio stream check.
                        mainService.addPodcast( val, null, null );
                    }
                    updateAutocomplete( val );
                }
            } else if ( 35 == id ) {
                // This item does not read the input field; the callback gets only the activity,
                // and the login dialog collects what it needs.
                AppUtils.showLoginDialog( this, R.string.googlereaderfeed, R.string.authorizationrequired, "", new GoogleReaderFeedCallback( this ) );
            } else if ( 40 == id ) {
                String val = searchInput.getText().toString();
                if ( HttpUtils.isNullOrEmpty( val ) ) {
                    AppUtils.showShortToast( this, R.string.nosearchtermenteredintheinputfield );
                } else {
                    StringBuilder searchUrl = new StringBuilder( HttpUtils.serviceUrl( "http://huffduffer.com/search/rss?q=" ) );
                    // The term is URL-encoded. For example, "tech news" becomes "...?q=tech%20news".
                    searchUrl.append( Uri.encode( val ) );
                    addFeed( searchUrl.toString() );
                    updateAutocomplete( val );
                }
            } else {
                handled = false;
            }
        } 
        // genre menu
        if ( !handled ) {
            handled = true;
            // Genre ids load a fixed category name through the task object and do not read the
            // input field.
            if ( 63 == id ) {
                searchActions.loadUri( "entertainment" );
            } else if ( 64 == id ) {
                searchActions.loadUri( "finance" );
            } else if ( 61 == id ) {
                searchActions.loadUri( "cars" );
            } else if ( 62 == id ) {
                searchActions.loadUri( "comedy" );
            } else if ( 66 == id ) {
                searchActions.loadUri( "music" );
            } else if ( 67 == id ) {
                searchActions.loadUri( "news" );
            } else if ( 68 == id ) {
                searchActions.loadUri( "relationships" );
            } else if ( 69 == id ) {
                searchActions.loadUri( "science" );
            } else if ( 70 == id ) {
                searchActions.loadUri( "sports" );
            } else if ( 71 == id ) {
                searchActions.loadUri( "technology" );
            } else if ( 65 == id ) {
                searchActions.loadUri( "gaming" );
            } else {
                handled = false;
            }
        }
        // import / export menu
        if ( !handled ) {
            handled = true;
            // The import/export actions use the task object's activity as the dialog owner, and
            // each backup action waits for the user to confirm.
            if ( 1 == id ) {
                AppUtils.showConfirmDialog( searchActions.activity, new RestoreBackupClickListener( searchActions ) );
            } else if ( 2 == id ) {
                AppUtils.showConfirmDialog( searchActions.activity, new StoreBackupClickListener( searchActions ) );
            } else if ( 3 == id ) {
                AppUtils.showLoginDialog( searchActions.activity, R.string.googlereaderimport, R.string.authorizationrequired, "", new GoogleReaderImportCallback( searchActions ) );
            } else if ( 4 == id ) {
                AppUtils.showLoginDialog( searchActions.activity, R.string.googlereaderexport, R.string.authorizationrequired, "", new GoogleReaderExportCallback( searchActions ) );
            } else if ( 5 == id ) {
                searchActions.startLocalImport();
            } else if ( 6 == id ) {
                searchActions.exportLocalOpml();
            } else if ( 38 == id ) {
                String val = searchInput.getText().toString();
                if ( HttpUtils.isNullOrEmpty( val ) ) {
                    AppUtils.showShortToast( this, R.string.noopmlurlenteredintheinputfield );
                } else {
                    searchActions.importOpmlFile( val );
                    updateAutocomplete( val );
                }
            } else {
                handled = false;
            }
        }
        // context menu of the result list
        if ( !handled ) {
            // This is reached for ids no earlier group claimed, including the list menu items 50,
            // 51 and 52 added in onCreateContextMenu.
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // without menu info use the position of the last list click
            int position = selectedPosition;
            if ( menuInfo != null ) {
                position = menuInfo.position;
            }
            // Neither menu info nor a recorded click gives a row, so no entry action runs; the
            // framework is still consulted below.
            if ( position != -1 ) {
                if ( 51 == id ) {
                    // Asks the user to confirm before adding. The prompt joins the "do you want to
                    // add" text with the entry title parsed from HTML.
                    FeedEntry entry = feedAdapter.getItem( position );
                    if ( entry != null ) {
                        AppUtils.showOkCancelDialog(
                            this, 
                            HttpUtils.concat( new Object[]{ getString( R.string.doyouwanttoadd ), AppUtils.parseHtml( entry.title ) } ), 
                            new FeedAddRadioConfirmListener( this, entry )
                        );
                    }
                } else if ( 50 == id ) {
                    FeedEntry entry = feedAdapter.getItem( position );
                    if ( entry != null ) {
                        // Shows the description and the URL joined by a space, with a null part
                        // replaced by an empty string before HTML parsing.
                        AppUtils.showTitledDialog( 
                            this, 
                            AppUtils.parseHtml( entry.title ), AppUtils.parseHtml( 
                                new StringBuilder()
                                    .append( entry.description != null ? entry.description : "" ).append( " " )
                                    .append( entry.url != null ? entry.url : "" ).toString()
                            ) 
                        );
                    }
                } else if ( 52 == id ) {
                    FeedEntry entry = feedAdapter.getItem( position );
                    if ( entry != null ) {
                        // Previews the entry by loading its feed URL with its title through the
                        // task object.
                        searchActions.loadFeedUrl( entry.url, entry.title );
                    }    
                }
            }
            // Runs for list items too, so the method's return value comes from the framework
            // whenever this last group is reached.
            result = super.onContextItemSelected( item );
        }
        return result;
    }

    @Override    
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        startupActivity =  AcastUtils.getStartupActivity( this );
        // The shortcut branch leaves searchActions null, and onDestroy checks that field before
        // touching the service callback.
        if ( startupActivity == null ) {
        	AcastUtils.showShortcutAddedAndFinish(this);
        } else {
        	ACastApplication application = AcastUtils.getAcastApplication( this );
            feedStore = application.database;
            setContentView( R.layout.feedadd );
    		// The wake lock must exist before acquireWakeLock or releaseWakeLock is called, and
    		// onPause calls the latter.
    		wakeLock = ( (PowerManager) getSystemService( Context.POWER_SERVICE ) ).newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "ACast Screen Dim Wake Lock" );
    		feedAdapter = new FeedAddAdapter( this, getLayoutInflater() );
    		// The adapter is attached before any restore, since onRestoreInstanceState calls
    		// notifyDataSetChanged on it.
    		setListAdapter( feedAdapter );
            searchActions = new FeedAddTasks( this );
            searchInput = ( (AutoCompleteTextView) findViewById( R.id.text ) );
            searchInput.setOnClickListener( new DropDownClickListener( this ) );
            searchInput.setOnEditorActionListener( 
                new FeedAddEditorActionListener( this )
            );
            // Must come after feedStore and searchInput are assigned. A null argument only loads the
            // stored history.
            updateAutocomplete( null );
            // Placed after searchInput is assigned, because handleIntent writes the intent's URL
            // into that field.
            handleIntent( getIntent() );
            ImageButton add = ( (ImageButton) findViewById( R.id.add ) );
            // Each image button gets its own context menu builder, and a click listener that opens
            // that menu anchored on the button.
            registerForContextMenu( add );
            add.setOnCreateContextMenuListener( 
                new FeedAddPodcastMenuListener( this ));
            add.setOnClickListener( new FeedAddMenuButtonListener( this, add ) );
            ImageButton search = ( (ImageButton) findViewById( R.id.search ) );
            search.setOnCreateContextMenuListener(
                new FeedAddDirectoryMenuListener( this ) );
            search.setOnClickListener( new FeedAddSecondMenuButtonListener( this, search ) );
            ImageButton importExport = ( (ImageButton) findViewById( R.id.importexport ) );
            importExport.setOnCreateContextMenuListener(
                new FeedAddBackupMenuListener( this ));
            importExport.setOnClickListener( new FeedAddThirdMenuButtonListener( this, importExport ) );
            ImageButton popular = ( (ImageButton) findViewById( R.id.popular ) );
            popular.setOnCreateContextMenuListener(
                new FeedAddCategoryMenuListener( this ));
            popular.setOnClickListener( new ContextMenuOpener( this, popular ) );
            ImageButton findinsearchresult = ( (ImageButton) findViewById( R.id.findinresults ) );
            findinsearchresult.setOnClickListener( new SearchNextClickListener( this ) );
            // Long-presses on result rows use this activity's onCreateContextMenu.
            getListView().setOnCreateContextMenuListener( this );
            
            Class defaultFeedsViewClass = AcastUtils.getDefaultFeedsViewClass( this, application.prefs );
            AcastUtils.attachTouchListener( getListView(), this, defaultFeedsViewClass );
            // Registered last, once every field the callback might use has been set.
            startupActivity.addServiceCallback( serviceCallback );
        }
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
        // These ids are matched in the last group of onContextItemSelected against the row given
        // by the menu info or by selectedPosition.
        menu.add( 0, 51, 0, R.string.add );
        menu.add( 0, 50, 0, R.string.info );
        menu.add( 0, 52, 0, R.string.preview );
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        // Any id other than 39 returns null, so no dialog is created for it.
        AlertDialog dialog = null;
        if ( 39 == id ) {
            String root = AcastUtils.getAcastApplication( this ).storage.getRoot();
            FileListAdapter adapter = new FileListAdapter( getLayoutInflater(), root );
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle( root );
            // The chooser lists entries under the storage root through FileListAdapter, and
            // FileChoiceListener receives the pick together with the same root.
            builder.setAdapter( adapter, new FileChoiceListener( this, adapter, root ) );
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The keyboard toggle is added before the shared menus. Its id 81 is handled in
        // onOptionsItemSelected only after the shared handler declines it.
        menu.add( 0, 81, 0, R.string.togglekeyboard ).setIcon( R.drawable.keyboard );
        AcastUtils.addMenus( menu, false );
        return true;
    }

    @Override
    protected void onDestroy() {
        // searchActions is only non-null when onCreate completed its setup, so this guard skips
        // cleanup for a screen that finished early.
        if (searchActions != null) {
            AcastUtils.releaseResources( searchActions.worker );
            startupActivity.removeServiceCallback( serviceCallback );
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean result;
        // The shared key handler gets the first chance at the key, and the framework sees it only
        // when that handler returns false.
        if ( AcastUtils.handleKeyDown( this, keyCode ) ) {
            result = true;
        } else {
            result = super.onKeyDown( keyCode, event );
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override    
    protected void onListItemClick( ListView l, View v, int position, long id ) {
        // The row is recorded before the menu opens, because a context menu opened this way may
        // carry no adapter info, and the handler then falls back to this position.
        selectedPosition = position;
        openContextMenu( v );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // Lets a new URL sent to a running screen replace the input text, just as on creation.
        handleIntent( intent );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int menuId = item.getItemId();
        boolean result = true;
        // Shared menu ids are tried first. When that handler claims the id, result stays true.
        if ( !AcastUtils.handleMenuSelection( startupActivity, menuId ) ) {
            if ( 81 == menuId ) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                // When the flag says the keyboard is showing, it is hidden from the input's
                // window; otherwise the input takes focus and the keyboard is forced open.
                if (keyboardVisible) {
                    inputMethodManager.hideSoftInputFromWindow( searchInput.getWindowToken(), 0 );
                } else {
                    searchInput.requestFocus();
                    inputMethodManager.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
                }
                keyboardVisible = !keyboardVisible;
                result = true;
            } else {
                result = super.onOptionsItemSelected( item );
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The wake lock and progress dialog are also let
        // go, so neither outlives the visible screen.
        startupActivity.removeServiceListener( startupListener );
        releaseWakeLock();
        dismissProgressDialog();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        String[] restoredSearches = savedInstanceState.getStringArray( "searches" );
        if ( restoredSearches != null ) {
            // Entries are read back in groups of four, in the order onSaveInstanceState wrote
            // them: title, description, url, extra. For example, 8 strings give 2 entries, the
            // second built from slots 4 to 7.
            for ( int i = 0, count = restoredSearches.length; i < count; i += 4 ) {
                FeedEntry entry = new FeedEntry( restoredSearches[ i ], restoredSearches[ i + 1 ], restoredSearches[ i + 2 ] );
                entry.extra = restoredSearches[ i + 3 ];
                searches.add( entry );
            }
            // The restored entries are added to the existing list, and the adapter is then told to
            // redraw.
            feedAdapter.notifyDataSetChanged();
        }
        super.onRestoreInstanceState( savedInstanceState );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        startupActivity.addServiceListener( startupListener );
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override    
    protected void onSaveInstanceState( Bundle outState ) {
        if ( searches != null ) {
            // Each result takes four slots, so 3 results give an array of 12, and j advances one
            // entry for each step of four in i.
            String[] tempSearches = new String[ searches.size() * 4 ];
            for ( int i = 0, j = 0, count = tempSearches.length; i < count; i += 4 ) {
                FeedEntry entry = (FeedEntry) searches.get( j++ );
                tempSearches[ i ] = entry.title;
                tempSearches[ i + 1 ] = entry.description;
                tempSearches[ i + 2 ] = entry.url;
                tempSearches[ i + 3 ] = entry.extra;
            }
            // Stored under the same "searches" key that onRestoreInstanceState reads.
            outState.putStringArray( "searches", tempSearches );
        }
        super.onSaveInstanceState( outState );
    }

    /**
     * Opens the given button's context menu on a click, so that a plain tap shows the same menu as
     * a long press.
     */
    static final class ContextMenuOpener implements View.OnClickListener {
        private final Activity activity;
        private final ImageButton button;

        ContextMenuOpener( Activity activity, ImageButton button ) {
            this.activity = activity;
            this.button = button;
        }
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick( View v ) {
            activity.openContextMenu( button );
        }
    }

    /**
     * Opens the autocomplete drop-down when the input is tapped, so the stored history shows
     * without typing.
     */
    static final class DropDownClickListener implements View.OnClickListener {
        private final FeedAdd feedAdd;

        DropDownClickListener( FeedAdd feedAdd ) {
            this.feedAdd = feedAdd;
        }
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick( View view ) {
            feedAdd.searchInput.showDropDown();
        }
    }

    /**
     * Opens the add button's context menu on a click.
     */
    static final class FeedAddMenuButtonListener implements View.OnClickListener {
        private final FeedAdd feedAdd;
        private final ImageButton add;

        FeedAddMenuButtonListener( FeedAdd feedAdd, ImageButton add ) {
            this.feedAdd = feedAdd;
            this.add = add;
        }
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick( View view ) {
            feedAdd.openContextMenu( add );
        }
    }

    /**
     * Opens the search button's context menu on a click.
     */
    static final class FeedAddSecondMenuButtonListener implements View.OnClickListener {
        private final FeedAdd feedAdd;
        private final ImageButton search;

        FeedAddSecondMenuButtonListener( FeedAdd feedAdd, ImageButton search ) {
            this.feedAdd = feedAdd;
            this.search = search;
        }
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick( View view ) {
            feedAdd.openContextMenu( search );
        }
    }

    /**
     * Opens the import/export button's context menu on a click.
     */
    static final class FeedAddThirdMenuButtonListener implements View.OnClickListener {
        private final FeedAdd feedAdd;
        private final ImageButton importExport;

        FeedAddThirdMenuButtonListener( FeedAdd feedAdd, ImageButton importExport ) {
            this.feedAdd = feedAdd;
            this.importExport = importExport;
        }
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick( View view ) {
            feedAdd.openContextMenu( importExport );
        }
    }

}
