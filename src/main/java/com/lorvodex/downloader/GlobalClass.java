/*
 * Keeps one app-wide list of in-progress download labels, added by download tasks and read by the
 * downloads tab. getList returns the list itself, and removeListItem drops every entry equal to
 * its argument.
 */
package com.lorvodex.downloader;

import android.app.Application;

import java.util.ArrayList;

public class GlobalClass extends Application 
{
	
	private ArrayList<String> downListItems = new ArrayList<String>();

	public ArrayList<String> getList()
	{
		return downListItems;
	}
	
	public void setListItem(String item)
	{
		downListItems.add(item);
	}

	public void removeListItem(String item)
	{
		int listSize = downListItems.size();
		if(listSize!=0){	
		// walk backwards so removals don't shift unvisited indices
		for (int i = listSize - 1; i >= 0; i--) {
	        
	        if(downListItems.get(i).equals(item))
	        {
	        	downListItems.remove(i);
	        }      
		   }
		}
	}

}
