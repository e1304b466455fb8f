/*
 * An in-app browser screen that loads the URL from the "BROWSE2URL" extra into a WebView and
 * returns the last shown URL to its caller. It offers back, share, stop or reload, and opening the
 * page in an external app. onCreate wires the buttons and WebView callbacks, then after 100 ms
 * either hands the URL to IntentLauncher.launchUrl or loads it itself. Every exit through
 * finishBrowser hides the view and finishes after at least 100 ms, returning the last URL as the
 * result. recordBrowse counts navigations and resumes and, like a two-minute timer, calls
 * showAdDelayed, whose adShown flag lets one banner appear per screen instance.
 */
package com.lannonex.stoptinnitus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import com.lannonex.stoptinnitus.ads.AdManager;
import com.lannonex.stoptinnitus.share.ShareHelper;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.IntentLauncher;
import com.lannonex.stoptinnitus.utils.StringUtil;

public class WebBrowser 
extends Activity
{
	private String browseUrl;
	private ImageButton backButton, shareButton, externalButton;
	ImageButton cancelButton;
	ProgressBar progressBar;
	WebView webView;
	/**
	 * browseCount grows on each link navigation and each onResume. adShown becomes true once a
	 * banner is created and is never reset.
	 */
	private int browseCount = 0;
	private boolean adShown = false;
	
// Override methods
	
	@Override
	protected void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		this.overridePendingTransition (R.anim.slide_in_from_right, R.anim.hold);
		
		requestWindowFeature (Window.FEATURE_NO_TITLE); 
		setContentView (R.layout.web_browser);
		
		final Intent intent = getIntent ();
		browseUrl = intent.getStringExtra ("BROWSE2URL");
		// Without a URL the screen closes at once: webView is still null, so finishBrowser calls
		// finish directly with no result.
		if (StringUtil.isNotEmpty (browseUrl))
		{
			final String url = browseUrl;
			
			progressBar = (ProgressBar) findViewById (R.id.loadingProgress);
			
			//Back button
			backButton = (ImageButton) findViewById (R.id.webBrowserButtonBack);
			backButton.setOnClickListener (new View.OnClickListener () 
		    {
		        public final void onClick (final View arg) 
		        {
		        	finishBrowser (0);
		        }
		    });
			
			//Share button
			shareButton = (ImageButton) findViewById (R.id.webBrowserButtonShare);
			shareButton.setOnClickListener (new View.OnClickListener () 
		    {
		        public final void onClick (final View arg) 
		        {
		            shareUrl ();
		        }
		    });
			
			//External browser button
			externalButton = (ImageButton) findViewById (R.id.webBrowserJumpExternal);
			externalButton.setOnClickListener (new View.OnClickListener () 
		    {
		        public final void onClick (final View arg) 
		        {
		            // Passing null makes openExternal use the page currently shown in the WebView.
		            openExternal (null);
		            finishBrowser (100);
		        }
		    });
			
			//Cancel button
			cancelButton = (ImageButton) findViewById (R.id.webBrowserCancel);
			cancelButton.setOnClickListener (new View.OnClickListener () 
			{
				public final void onClick (final View arg) 
				{
					// The tag works as a state flag. "REFRESH", set after a page finishes, means
					// the button reloads; a null tag, set while loading, means it stops the load.
					if (StringUtil.isNotEmpty ((String) cancelButton.getTag ()))
					{
						webView.reload ();
						updateCancelButton (true);
					}
					else
					{
						webView.stopLoading ();
						updateCancelButton (false);
					}
				}
			});
			
			//Web view
			webView = (WebView) findViewById (R.id.webBrowserMain);
			final WebView browserView = webView;
			browserView.getSettings ().setJavaScriptEnabled (true);
			browserView.setWebViewClient (new WebViewClient () 
			{
				@Override
				public final boolean shouldOverrideUrlLoading (final WebView view, final String url)
				{
					boolean handled;
					
					// Each navigation counts toward the banner threshold before the URL is routed.
					recordBrowse ();
					
					// For http and https URLs, a true result from launchUrl closes this screen,
					// and the 50 ms delay is raised to 100 by finishBrowser. A false result
					// returns false, so the WebView loads the URL itself.
					if (url.startsWith ("http"))
					{
						if (IntentLauncher.launchUrl (url))
						{
							finishBrowser (50);
							handled = true;
						}
						else
						{
							handled = false;
						}
					}
					else
					{
						// Any other scheme, such as mailto: or tel:, is passed to an external
						// activity and never loaded in the WebView.
						openExternal (url);
						handled = true;
					}
					return handled;
				}
				
				@Override
			    public final void onPageStarted (final WebView view, final String url, final Bitmap favicon)
			    {		
					updateCancelButton (true);
					// Progress is reset at each page start. onProgressChanged then advances it,
					// and onPageFinished sets it to 100.
					progressBar.setProgress (0);
			    }
				
				@Override
				public final void onPageFinished (final WebView view, final String url)
				{
					updateCancelButton (false);
					
					progressBar.setProgress (100);
					
					//Without a loaded URL, open it in an external browser
					if (!StringUtil.isNotEmpty (browserView.getUrl ()))
					{
						openExternal (url);
						finishBrowser (500);
					}
				}
			});
			browserView.setWebChromeClient (new WebChromeClient () 
			{
				public final void onProgressChanged (final WebView view, final int progress)
				{
					progressBar.setProgress (progress);
				}
			});
			browserView.setScrollBarStyle (View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// From API 16, these settings stop JavaScript in file: pages from reading other file
			// URLs or any other origin; earlier versions lack these setters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				browserView.getSettings ().setAllowUniversalAccessFromFileURLs (false);
				browserView.getSettings ().setAllowFileAccessFromFileURLs (false);
			}
			
			//Attempt to load URL
			final Handler handler = new Handler ();
			// The first load is deferred by 100 ms. If launchUrl returns true, the window is
			// hidden and the screen finishes without loading anything.
			handler.postDelayed (new Runnable () 
			{
				@Override
				public void run ()
				{
					if (IntentLauncher.launchUrl (url))
					{
						setVisible (false);
						finishBrowser (100);
					}
					else
					{
						webView.loadUrl (url);
					}
				}
			}, 100);
			
			//Show ad after two minutes
			final int adDelay = 120000;
			showAdDelayed (adDelay);
		}
		else
		{
			finishBrowser (100);
		}
	}
	
	@Override
	protected void onPause ()
	{
		this.overridePendingTransition (R.anim.hold, R.anim.slide_out_to_left);
		
		super.onPause ();
		
		//Stop the web view
	    try
	    {
	        //Stops content and javascript
	        final Class<?> c = Class.forName ("android.webkit.WebView");
	        // WebView.onPause is called through reflection. Any exception here also skips the
	        // banner removal below, since both share the outer try.
	        final Method m = c.getMethod ("onPause", (Class[]) null);
	        m.invoke (webView, (Object[]) null);
	        
	        //Attempt to disable and hide any loaded ad...
	        try
	        {
	        	// Only the container's first child is disabled, hidden and removed; an empty
	        	// container is left unchanged.
	        	final ViewGroup viewGroup = (ViewGroup) findViewById (R.id.adBannerContainer);
	            final int count = viewGroup.getChildCount ();
	            if (count > 0)
	            {
	        		final View view = viewGroup.getChildAt (0);
	        		if (view != null)
	        		{
	        			view.setEnabled (false);
	        			view.setVisibility (View.GONE);
	        			
	        			viewGroup.removeView (view);
	        		}
	            }
	        }
	        catch (final Exception e)
	        {
	        	e.printStackTrace ();
	        }
	    }
	    catch (final Exception e)
	    {
	    }
	    // This direct call pauses the WebView even when the reflective path threw.
	    webView.onPause ();
	}
	
	@Override
	protected void onResume ()
	{
		// Each return to this screen, for example from an external app, also counts as a browse
		// toward the banner threshold.
		recordBrowse ();
		
		super.onResume ();
	}
	
	@Override
	public void onDestroy ()
	{
		//Terminate the web view
		if (webView != null)
		{
			// Loading stops, the page is blanked and both callbacks are detached before destroy,
			// so no late page event reaches this finishing activity. Setting webView to null makes
			// finishBrowser, onBackPressed and pending banner runs skip it.
			webView.stopLoading ();
			webView.loadUrl ("about:blank");
			webView.setWebChromeClient (null);
			webView.setWebViewClient (null);
			
			final ViewGroup layoutParent = (ViewGroup) findViewById (android.R.id.content);
			// Removes every child of the content view's root layout before the WebView is
			// destroyed.
			final ViewGroup layoutMain = (ViewGroup) layoutParent.getChildAt (0);
			layoutMain.removeAllViews ();
			webView.destroy ();
			webView = null;
		}
		
		super.onDestroy ();
	}
	
	@Override
	public boolean onCreateOptionsMenu (final Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu (menu);
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate (R.menu.webbrowser_menu, menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected (final MenuItem item)
	{
		// Handle item selection
	    switch (item.getItemId ())
	    {
	    case R.id.webbrowser_load_external:
	    	openExternal (null);
            finishBrowser (100);
            break;
            
	    case R.id.webbrowser_back:
	    	finishBrowser (0);
            break;
            
        case R.id.webbrowser_share:
            shareUrl ();
            break;
            
        default:
	    }
	    // Handled items still fall through to super.onOptionsItemSelected, and its result is
	    // returned for every item.
	    return super.onOptionsItemSelected (item);
	}
	
	@Override
	public void onBackPressed ()
	{
		// With a null webView the back press is ignored. super.onBackPressed is never called, so
		// leaving always goes through finishBrowser.
		if (webView != null)
		{
			if (webView.canGoBack ())
			{
				webView.goBack ();
			}
			else
			{
				finishBrowser (0);
			}
	    }
	}
	
// Helper Methods
	
	private void finishBrowser (final int delay)
	{
		if (webView != null)
		{
			// The URL is read before the delay, so the result holds the page shown when the exit
			// was requested.
			final String lastUrl = webView.getUrl ();
			
			webView.setVisibility (View.INVISIBLE);
			
			// Delays below 100 ms are raised to 100. For example, finishBrowser(0) and
			// finishBrowser(50) both finish after 100 ms, while 500 stays 500.
			final int _delay = (delay < 100) ? 100 : delay;
			final Handler handler = new Handler ();
			handler.postDelayed (new Runnable () 
			{
				@Override
				public void run ()
				{
					//Return browsed URL
					final Intent intent = new Intent ();
					intent.putExtra ("WEB_BROWSER_LAST_URL", lastUrl);
					setResult (RESULT_OK, intent);
					
					finish ();
				}
			}, _delay);
		}
		else
		{
			finish ();
		}
	}
	
	private void updateCancelButton (final boolean canCancel)
	{
		if (cancelButton != null)
		{
			if (canCancel)
			{
				cancelButton.setTag (null);
				cancelButton.setImageResource (R.drawable.ic_action_cancel);
			}
			else
			{
				cancelButton.setTag ("REFRESH");
				cancelButton.setImageResource (R.drawable.ic_action_refresh);
			}
		}
	}
	
	final void shareUrl ()
	{
		String title = webView.getTitle ();
		if (title == null)
		{
			title = "";
		}
		ShareHelper.share (this, (title + " " + webView.getUrl ()).trim (), title);
	}
	
	private void openExternal (final String _url)
	{
		String url;
		// An empty argument falls back to the WebView's current URL. A failed launch is only
		// logged, and the screen stays open unless the caller finishes it.
		if (StringUtil.isNotEmpty (_url))
		{
			url = _url;
		}
		else
		{
			url = webView.getUrl ();
		}
		
		try 
		{
			final Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
			startActivity (intent);
		}
		catch (final Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	final void recordBrowse ()
	{
		browseCount++;
		// The threshold is the ad_banner_browses integer resource. If it is 3, the fourth call
		// schedules a banner 2.5 s later; every later call schedules another, but adShown stops
		// any repeats.
		if (browseCount > AppWrapper.getAppContext ().getResources ().getInteger (R.integer.ad_banner_browses))
		{
			showAdDelayed (2500);
		}
	}
	
	private void showAdDelayed (final int _delay)
	{
		final int delay = (_delay < 100) ? 100 : _delay;
		final Handler mainHandler = new Handler ();
		mainHandler.postDelayed (new Runnable () 
		{
			@Override
			public final void run ()
			{
				try
				{
					// The conditions are checked when the timer fires, not when it is scheduled. A
					// banner timed before onDestroy does nothing once webView is null, and only
					// the first of several pending runs shows one.
					if (webView != null && adShown == false)
					{
						adShown = true;
						
						RelativeLayout adContainer = (RelativeLayout) findViewById (R.id.adBannerContainer);                     
						AdManager adManager = new AdManager (WebBrowser.this);
						adManager.showBanner (adContainer);
					}
				}
				catch (final Exception e)
				{
					e.printStackTrace ();
				}
			}
		}, delay);
	}
}
