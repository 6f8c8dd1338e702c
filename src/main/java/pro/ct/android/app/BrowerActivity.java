/*
 * Hosts one WebView that shows a web app, reopening the last visited page from shared preferences
 * on start and saving the current page again on pause. Navigation from onCreate, a tapped link,
 * the refresh menu item or the floating home button all passes through navigateUrl. It checks
 * connectivity first, then either loads the page or switches the SlashScreenFrame overlay to its
 * network-error view. Load progress from the chrome client feeds either the overlay percentage or
 * a small text label, and page completion hides both. The overlay calls back into
 * refreshWebContent, so onCreate sets its mainActivity right after finding it.
 */
package pro.ct.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class BrowerActivity extends AppCompatActivity {



    private static final boolean AUTO_HIDE = true;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final int UI_ANIMATION_DELAY = 300;

    private View mControlsView;
    private WebView webView;
    private FloatingActionButton fab;
    /**
     * Overwritten in onCreate from the home_url string resource before anything reads it.
     */
    private String homeUrl = "http://learning-site.example/math/cat";
    /**
     * Key under which the last URL is stored in the package-named preferences; onCreate rebuilds
     * it from the pref_key resource with "4" appended, so this initial text is not the key in use
     * once onCreate has run.
     */
    private String prefKey = "criticalthinking302_22lastUrl";
    /**
     * URL that refreshWebContent reloads; it is set to each intercepted link and to each URL read
     * back from preferences.
     */
    private String lasturl="";
    boolean isFirstTime = true;
    private boolean mVisible;
    /**
     * Time of the last back press that showed the exit hint; it starts at construction time, so a
     * back press on the home page within doublePressDuration of the activity being created already
     * exits.
     */
    Date lastBackPress = new Date();


    private SlashScreenFrame slashScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower);

        slashScreen = findViewById(R.id.slashscreen);
        // The overlay's refresh button calls refreshWebContent through this reference, so it must
        // be set before the user can tap it.
        slashScreen.mainActivity = this;
        fab= findViewById(R.id.fab);

        // use strings.xml to store hardcoded string text.
        homeUrl = getResources().getString(R.string.home_url);
        prefKey = getResources().getString(R.string.pref_key)+"4";
        // Refresh falls back to the home page until a saved or clicked URL replaces this.
        lasturl=homeUrl;
        mVisible = true;

        webView = findViewById(R.id.webView);
        initWebView(webView);
        // Loads the saved URL, or homeUrl when nothing has been stored yet.
        navigateUrl(savedInstanceState);
        // Stays hidden until checkAndShowFab decides from the loaded URL; tapping it goes to
        // homeUrl through the same connectivity check as every other navigation.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                navigateUrl(homeUrl, null);
            }
        });
    }
    private void initWebView(WebView webView){
        // some configuration for webview.
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Serves any cached copy even if stale, and uses the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSaveFormData(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; navigateUrl loads
                // it instead, so each link gets the connectivity check, a reset progress display
                // and a FAB update.
                lasturl=url;
                navigateUrl(url, null);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows the WebView's error description briefly, then covers the page with the
                // overlay's retry view.
                Toast.makeText(webView.getContext(), "Oh no! "+description, Toast.LENGTH_SHORT).show();
                BrowerActivity.this.ShowNetworkError();
                BrowerActivity.this.checkAndShowFab();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception while hiding the loading views or updating the FAB is printed and
                // not rethrown.
                try {
                    BrowerActivity.this.HideLoading();
                    BrowerActivity.this.checkAndShowFab();

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }




        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // check if internet is connected
    private boolean isNetworkAvailable() {
        // Stays false when the connectivity service is missing, when there is no active network,
        // or when the active one is not connected.
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager!=null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Loads url only while a network is connected; progress starts at 0% and then comes from
     * onProgressChanged. With no network the current page stays and the overlay shows the error
     * view instead.
     */
    private void navigateUrl(String url, Bundle savedInstance){
        if(isNetworkAvailable()){
            Log.d("navigateUrl", "Load url"+url);
            webView.loadUrl(url);
            ShowLoading(0);
            // loadUrl is asynchronous, so getUrl here can still be the previous page;
            // onPageFinished calls checkAndShowFab again once the new URL is in place.
            checkAndShowFab();
        }
        else
        {
            Log.d("navigateUrl", "No internet");
            ShowNetworkError();
        }
    }

    private void navigateUrl(Bundle savedInstance){
        SharedPreferences preferences=getApplicationContext().getSharedPreferences(getPackageName(),MODE_PRIVATE);
        // Reads the URL stored by onPause, with homeUrl as the default when the key is absent.
        String localUrl = preferences.getString(prefKey, homeUrl);
        lasturl = localUrl;
        navigateUrl(localUrl,savedInstance);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward state into the bundle.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            // Reloads from the stored preference URL, not from the WebView state saved in
            // onSaveInstanceState.
            navigateUrl(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case  R.id.action_refresh:
                // Refresh reloads the URL stored at the last pause, or homeUrl, which is not
                // necessarily the page on screen.
                navigateUrl(null);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    protected void onPause(){
        super.onPause();
        SharedPreferences preferences=getApplicationContext().getSharedPreferences(getPackageName(),MODE_PRIVATE);
        SharedPreferences.Editor edit=preferences.edit();
        // Persists the current page so the next onCreate or refresh can reopen it.
        edit.putString(prefKey, webView.getUrl());
        edit.commit();
    }
    protected void onResume(){
        super.onResume();

        if(webView!=null){

            SharedPreferences preferences=getApplicationContext().getSharedPreferences(getPackageName(),MODE_PRIVATE);
            preferences.getString(prefKey,"");

        }

    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("Web console", consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the percentage is shown; at 100 both loading views are hidden, even before
            // onPageFinished runs.
            if(newProgress<100)
                BrowerActivity.this.ShowLoading(newProgress);
            else
                BrowerActivity.this.HideLoading();
        }

    }
    private void ShowLoading(int percent){
        // While the overlay is hidden, progress goes to the small txtLoading label, for example 42
        // gives "Loading...42%."; while the overlay is up, its own percent text is updated
        // instead.
        if(slashScreen.getVisibility()==View.INVISIBLE ){
            TextView txt= findViewById(R.id.txtLoading);
            txt.setText("Loading..."+ percent+"%.");
            txt.setVisibility(View.VISIBLE);
        }else
            slashScreen.setProcessPercent(percent);


    }
    private void HideLoading(){
        if(slashScreen.getVisibility()==View.VISIBLE){
            // Once hidden, the overlay stays hidden until ShowNetworkError makes it visible again.
            findViewById(R.id.slashscreen).setVisibility(View.INVISIBLE);
        }
        TextView txt= findViewById(R.id.txtLoading);
        txt.setVisibility(View.INVISIBLE);
        isFirstTime=false;
    }
    private  void ShowNetworkError(){
        // Brings the overlay back over the page before switching it to the refresh-button view.
        if(slashScreen.getVisibility()==View.INVISIBLE)
            slashScreen.setVisibility(View.VISIBLE);
        slashScreen.showNetworkError();
    }
    @Override
    public void onBackPressed() {
        // Back goes through WebView history first, then to homeUrl, and starts the double-press
        // exit only on the home page with no history.
        if(webView.canGoBack()){
            webView.goBack();
        } else if(!homeUrl.equals(webView.getUrl())){
            webView.loadUrl(homeUrl);
        }
        else
        {
            // double tab to exit.
            Date curDate = new Date();
            // Exits when this press comes within doublePressDuration of the last hint: a hint at
            // 10000 ms and a press at 10500 ms gives 500 <= 700 and finishes, while a press at
            // 10800 ms gives 800, so the hint shows again and the timer restarts.
            if(curDate.getTime()-lastBackPress.getTime()<=doublePressDuration)
                finish();
            else{
                lastBackPress = new Date();
                Toast.makeText(this, "Tap once more to exit.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Milliseconds allowed between two back presses for the second one to exit.
     */
    int doublePressDuration = 700;
    /**
     * Called from the overlay's refresh button; it retries lasturl, or shows the error view again
     * if still offline.
     */
    public void refreshWebContent(){
        if(isNetworkAvailable())
            webView.loadUrl(lasturl);
        else
            ShowNetworkError();
    }

    private void checkAndShowFab(){

        String url = webView.getUrl();
        // The FAB, which returns home, is hidden on URLs containing either of these two substrings
        // and shown on every other URL.
        if(url.contains("learning-site.example/math/exam")||url.contains("learning-site.example/math/cat"))
            fab.setVisibility(View.INVISIBLE);
        else
            fab.setVisibility(View.VISIBLE);

    }


}
