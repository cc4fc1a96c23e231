/*
 * Shows the downloads in progress by copying the labels from the GlobalClass list into an
 * adapter-backed ListView. onCreate sets up the view with a header line and fills it once.
 * onResume repeats the copy each time the tab comes back, so entries that download tasks added or
 * removed show up then. The list is a snapshot and does not change while the tab stays visible.
 */
package com.lorvodex.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DownloadsActivity extends Activity{

	ListView listView;
	ArrayList<String> listItems = new ArrayList<String>();
	ArrayAdapter<String> downAdapter;
	ArrayList<String> globalList;
	
public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);        
        setContentView(R.layout.downloads_layout);
        
        listView=(ListView)findViewById(R.id.downloadingList);
        listItems.add("List of files that are downloading right now:");
        downAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,listItems);
       
        listView.setAdapter(downAdapter);
        
        GlobalClass global = (GlobalClass) getApplicationContext();
        
        if(global.getList() != null)
        {
        	// A copy is taken so the adapter never holds the shared list that download tasks
        	// change.
        	globalList = new ArrayList<String>(global.getList());
        	
        	if(globalList != null)
        	{
        		listItems.clear();
        		for(int g=0; g<globalList.size(); g++)
        		{
        			String title = globalList.get(g);
    				listItems.add(title);
    				downAdapter.notifyDataSetChanged();
        		}        			       		
        	}
        }
	}

@Override
public void onResume() {
	
	GlobalClass global = (GlobalClass) getApplicationContext();
	if(global.getList() != null)
    {
    	globalList = new ArrayList<String>(global.getList());
    	
    	if(globalList != null)
    	{
    		listItems.clear();
    		for(int g=0; g<globalList.size(); g++)
    		{
    			String title = globalList.get(g);
				listItems.add(title);
    		}        			       		
    		// Told after the loop, so an emptied list is refreshed too and no finished download
    		// stays shown.
    		downAdapter.notifyDataSetChanged();
    	}
    }
	super.onResume();
	
}
}
