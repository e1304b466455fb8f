/*
 * Shows a loading screen that fetches the app's remote config on a background thread, then opens
 * MainActivity, asks the user to install a newer version, shows a message from the server, or
 * offers a retry. onCreate binds four views and calls loadData. loadData checks connectivity, then
 * a worker thread fetches and parses the config and stores its JSON. Every later view change is
 * posted back to the main looper. updateConnectionState switches between a loading look and an
 * offline look whose button calls loadData again, while setProgressVisible and setContentVisible
 * each toggle a fixed pair of views.
 */
package com.lannonex.stoptinnitus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonex.stoptinnitus.share.AppConfig;
import com.lannonex.stoptinnitus.share.UrlBuilder;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.ConnectivityChecker;
import com.lannonex.stoptinnitus.utils.StringUtil;

public class SplashScreen 
extends Activity

{
	/**
	 * The four view fields are assigned in onCreate before loadData runs, and the helper methods
	 * use them without null checks, so nothing here may be called before those lookups.
	 */
	private TextView infoText;
	private ProgressBar progressBar;
	private ImageView logoImage;
	private Button actionButton;

	@Override
	protected void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.splash_screen);
		
		infoText = (TextView) findViewById (R.id.splashScreenInfoText);
		progressBar = (ProgressBar) findViewById (R.id.splashScreenProgressBar);
		logoImage = (ImageView) findViewById (R.id.splashScreenLogo);
		actionButton = (Button) findViewById (R.id.splashScreenButton);
		
	    // An exception thrown while starting the load is only logged here; exceptions inside the
	    // worker thread are caught by that thread's own handler instead.
	    try
	    {
	    	loadData ();
	    }
	    catch (final Exception e)
	    {
	    	e.printStackTrace ();
	    }
}
	
	@Override
	protected void onPause ()
	{
		// Sets the animations for the transition that pauses this screen, such as the move to
		// MainActivity: the incoming screen holds while this one slides out to the left.
		this.overridePendingTransition (R.anim.hold, R.anim.slide_out_to_left);
		
		super.onPause ();
	}

	
// Helper methods
    
    private void loadData ()
    {
        // The loading look is shown first, so a retry tap also hides the previous message and
        // button before the new attempt.
        updateConnectionState (true);
        
        // When offline, no thread is started, and the retry button shown by
        // updateConnectionState(false) is the only way to try again.
        if (ConnectivityChecker.isNetworkAvailable (this) == false)
        {
            updateConnectionState (false);
            
            Toast.makeText (getApplicationContext (), "No internet connection", Toast.LENGTH_LONG).show ();
        }
        else 
        {
            // The fetch runs off the main thread because Android forbids network calls there. For
            // the same reason, views may only be touched on the main thread, which is why every
            // view change below is posted to the main looper.
            final Thread thread = new Thread ()
            {
                @Override
                public final void run ()
                {
                    try 
                    {
                    	final String configJson = UrlBuilder.fetchConfig (SplashScreen.this);
                        final AppConfig config = new AppConfig (configJson);
                        
                        // The config JSON is kept before the config is checked, so it is kept
                        // even when the checks below fail.
                        AppWrapper.setConfigJson (configJson);
                        
                        	// Both checks must pass: an error code of 0 and an app id equal to
                        	// R.string.app_id. A config for another app, or one with a nonzero
                        	// code, falls to the message branch below.
                        	if (config.getErrorCode () == 0 && config.getApp ().equals (SplashScreen.this.getResources ().getString (R.string.app_id)))
                        	{
                        		//Get an instance of the handler for the app's main thread
                        		final Handler handler = new Handler (Looper.getMainLooper ());
	                        	handler.post (new Runnable () 
	                        	{	                        		
	                        	    @Override
	                        	    public final void run ()
	                        	    {
	                        	    	// proceed becomes true only when the installed version
	                        	    	// meets the config's minimum; every other path leaves the
	                        	    	// user on this screen.
	                        	    	boolean proceed = false;
	                        	    	
	                        	    	if (config != null)
	                        	    	{
		                        	        // Example: with an installed version code of 12 and a
		                        	        // minimum platform version of 15, the update prompt is
		                        	        // shown; with 15 or higher, MainActivity opens.
		                        	        if (AppWrapper.getVersionCode () >= config.getMinPlatformVersion ())
		                        	        {
		                        	            proceed = true;
		                        	    	}
		                        	        else
		                        	        {
		                        	        	// Replaces the loading look with an update prompt:
		                        	        	// the logo and progress bar are hidden, the info
		                        	        	// text is cleared, and the button is relabelled for
		                        	        	// download.
		                        	        	setProgressVisible (false);
		                        	        	infoText.setText ("");
		                        	        	actionButton.setText (getString (R.string.button_latest_version_dl));
		                        	        	setContentVisible (true);
		                        	        	
		                        	        	final String marketUrl = config.getMarketUrl ();
		                        	        	
		                        	        	// An empty market URL leaves nothing to open, so the
		                        	        	// button is hidden and the screen stays as a dead
		                        	        	// end.
		                        	        	if (marketUrl.length () > 0)
		                        	        	{
		                        	        		actionButton.setOnClickListener (new View.OnClickListener ()
			                        	        	{
			                        	    	        @Override
			                        	    	        public final void onClick (final View arg)
			                        	    	        {
			                        	    	        	try 
			                        	    	        	{
			                        	    	        		Intent marketIntent = null;
			                        	    	        		
			                        	    	        		// Play Store web links are rewritten to the market:
			                        	    	        		// scheme so that a store app can handle them
			                        	    	        		// directly.
			                        	    	        		if (marketUrl.contains ("play.google.com/store/"))
			                        	    	        		{
			                        	    	        			final String httpsScheme = "https://";
			                        	    	        			final String httpScheme = "http://";
			                        	    	        			final String webDetails = "play.google.com/store/apps/details?";
			                        	    	        			final String webSearch = "play.google.com/store/search?";
			                        	    	        			final String webCollection = "play.google.com/store/apps/collection/";
			                        	    	        			final String noScheme = "";
			                        	    	        			final String marketDetails = "market://details?";
			                        	    	        			final String marketSearch = "market://search?";
			                        	    	        			final String marketCollection = "market://apps/collection/";
			                        	    	        			
			                        	    	        			final String marketUri = marketUrl.replace (httpsScheme, noScheme).replace (httpScheme, noScheme).replace (webDetails, marketDetails).replace (webSearch, marketSearch).replace (webCollection, marketCollection);
			                        	    	        			marketIntent = new Intent (Intent.ACTION_VIEW).setData (Uri.parse (marketUri));
			                        	    	        		}
			                        	    	        		else
			                        	    	        		{
			                        	    	        			// URLs that are not Play Store links are opened
			                        	    	        			// exactly as configured.
			                        	    	        			marketIntent = new Intent (Intent.ACTION_VIEW).setData (Uri.parse (marketUrl));
			                        	    	        		}
			                        	    	        		
			                        	    	        		startActivity (marketIntent);
			                        	    	            }
			                        	    	        	catch (final ActivityNotFoundException e)
			                        	    	        	{
			                        	    	        		// If no activity accepts the rewritten market: URI,
			                        	    	        		// the unmodified URL is tried instead, so a browser
			                        	    	        		// can show the web page.
			                        	    	        		final Intent intent = new Intent (Intent.ACTION_VIEW).setData (Uri.parse (marketUrl));
			                        	    	        		startActivity (intent);
			                        	    	        	}
			                        	    	        }
			                        	    	    });
		                        	        	}
		                        	        	else
		                        	        	{
		                        	        		actionButton.setVisibility (View.INVISIBLE);
		                        	        	}
		                        	    	}
	                        	    	}
	                        	        
	                        	        // MainActivity is started and finish() removes the splash,
	                        	        // so Back from MainActivity does not return here.
	                        	        if (proceed == true)
	                        	        {
		                        	        Intent intent = new Intent (SplashScreen.this, MainActivity.class);
		                        	        startActivity (intent);
		                        	        
		                        	        finish ();
	                        	        }
	                        	    }
	                        	});
                        	}
                        else 
                        {
                        	// When the message is empty there is nothing to show, so it is handled as a
                        	// failure below.
                        	if (StringUtil.isNotEmpty (config.getErrorMessage ()))
                        	{
                        		//Get an instance of the handler for the app's main thread
                        		final Handler handler = new Handler (Looper.getMainLooper ());
	                        	handler.post (new Runnable () 
	                        	{
	                        	    @Override
	                        	    public final void run ()
	                        	    {
	                        	        // This branch shows only the info text; the action button
	                        	        // stays invisible from the loading state, so no retry is
	                        	        // offered for a server message.
	                        	        setProgressVisible (false);
	                        	        
	                        	        if (infoText != null)
	                        	        {
		                        	        infoText.setVisibility (View.VISIBLE);
		                        	        infoText.setClickable (true);
		                        	        // A clickable TextView with LinkMovementMethod makes
		                        	        // links inside the HTML message tappable, and
		                        	        // Html.fromHtml turns the server's markup into styled
		                        	        // text.
		                        	        infoText.setMovementMethod (LinkMovementMethod.getInstance ());
		                        	        infoText.setText (Html.fromHtml (config.getErrorMessage ()));
	                        	        }
	                        	    }
	                        	});
                        	}
                        	else
                        	{
                        		// Throwing sends this case to the catch below, so it ends on the
                        		// same retry screen as a network or parse failure.
                        		throw new IllegalStateException ("The server sent no usable config and no message");
                        	}
                        }
                    }
                    catch (Exception e)
                    {
                        // Failures are logged, and the screen offers a retry.
                        e.printStackTrace ();
                        // The retry state is posted to the main looper because
                        // updateConnectionState touches views, and this catch runs on the worker
                        // thread.
                        new Handler (Looper.getMainLooper ()).post (new Runnable ()
                        {
                            @Override
                            public final void run ()
                            {
                                updateConnectionState (false);
                            }
                        });
                    }
                }
            };
            // loadData returns as soon as the thread starts; the result arrives later through the
            // posted runnables.
            thread.start ();
        }
    }

	/**
	 * true means loading: progress is shown and content hidden. false means offline or no usable answer:
	 * the info text and a retry button are shown.
	 */
	private void updateConnectionState (final boolean loading)
	{
	    if (loading)
	    {
	        setProgressVisible (true);
	        setContentVisible (false);
	    }
	    else
	    {
	        setProgressVisible (false);
	        infoText.setText (getString (R.string.no_net_blurb));
	        actionButton.setText (getString (R.string.button_retry));
	        setContentVisible (true);
	        
	        // Setting the listener replaces any earlier one, so the same button serves as retry
	        // here and as download in the update prompt.
	        actionButton.setOnClickListener (new View.OnClickListener ()
	        {
	            @Override
	            public final void onClick (final View arg)
	            {
	                loadData ();
	            }
	        });
	    }
	}

	/**
	 * The logo and progress bar always change together. INVISIBLE keeps their space in the layout,
	 * so the other views do not shift.
	 */
	private void setProgressVisible (final boolean visible)
	{
	    if (visible)
	    {
	        logoImage.setVisibility (View.VISIBLE);
	        progressBar.setVisibility (View.VISIBLE);
	    }
	    else
	    {
	        logoImage.setVisibility (View.INVISIBLE);
	        progressBar.setVisibility (View.INVISIBLE);
	    }
	}

	/**
	 * The info text and action button are always shown or hidden as a pair, also with INVISIBLE so
	 * the layout keeps its space.
	 */
	private void setContentVisible (final boolean visible)
	{
	    if (visible)
	    {
	        infoText.setVisibility (View.VISIBLE);
	        actionButton.setVisibility (View.VISIBLE);
	    }
	    else
	    {
	        infoText.setVisibility (View.INVISIBLE);
	        actionButton.setVisibility (View.INVISIBLE);
	    }
	}
}
