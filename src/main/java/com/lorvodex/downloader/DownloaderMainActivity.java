/*
 * Builds the app's main screen as three tabs, New, Downloads and Files, each hosting its own
 * activity through an Intent. Before any layout is set, it checks for an active network. With
 * none, it shows only an alert whose Ok button closes the activity, and no tabs are made.
 */
package com.lorvodex.downloader;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TabHost;

public class DownloaderMainActivity extends TabActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and that is the only
        // case treated as offline.
        NetworkInfo net = cm.getActiveNetworkInfo();
        if(net == null)
        {
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("No Internet Connection");
			alertDialog.setMessage("Internet Connection Required! Please check your net connectivity");
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// cancel closes the dialog and finish then ends the activity, so the app is
					// left without tabs.
					finish();
				}
			});
			alertDialog.show();
        }
        else
        {
        setContentView(R.layout.main);
        
        
        TabHost tabHost = getTabHost(); // The activity TabHost

	    TabHost.TabSpec browserSpec = tabHost.newTabSpec("New");
	    browserSpec.setIndicator("New",
	                          getResources().getDrawable(R.drawable.icon_new_tab));
	    browserSpec.setContent(new Intent(this, BrowserActivity.class));
	    
	    TabHost.TabSpec downloadSpec = tabHost.newTabSpec("Downloads");
	    downloadSpec.setIndicator("Downloads",
	                      getResources().getDrawable(R.drawable.icon_downloads_tab));
	    downloadSpec.setContent(new Intent(this, DownloadsActivity.class));

	    TabHost.TabSpec fileSpec = tabHost.newTabSpec("Files");
	    fileSpec.setIndicator("Files",
	                      getResources().getDrawable(R.drawable.icon_files_tab));
	    fileSpec.setContent(new Intent(this, FilesActivity.class));

	    // Tabs appear in the order they are added, so the browser tab comes first and is the one
	    // shown at start.
	    tabHost.addTab(browserSpec);
	    tabHost.addTab(downloadSpec);
	    tabHost.addTab(fileSpec);
    }
    }
}
