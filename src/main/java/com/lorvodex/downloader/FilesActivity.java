/*
 * Lists every file in the "Downloaded Files" folder on external storage with its size in
 * megabytes, and opens a tapped file in an app the user chooses. makeList fills filePath and
 * fileList in the same order, so a row position indexes both, and it sets the layout, adapter and
 * click handler. A missing folder shows a blank layout instead. onResume clears both lists and
 * calls makeList again, so files saved by downloads appear on return.
 */
package com.lorvodex.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesActivity extends Activity {
	
	FilesMenuAdapter fileAdapter;
	final ArrayList<String> filePath = new ArrayList<String>();
	final ArrayList<String> fileTitle = new ArrayList<String>();
	ArrayList<FilesItem> fileList = new ArrayList<FilesItem>();
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);        
        makeList();
	}

	@Override
	public void onResume() {		
		
		// On first start, onCreate and onResume both build the list, and clearing here keeps the
		// second pass from adding each file twice.
		fileList.clear();
		filePath.clear();
		makeList();
		
		super.onResume();
			
	}
	
	public void makeList() {
		
		File sd = Environment.getExternalStorageDirectory();
		File savedPath = new File(sd + "/Downloaded Files");
		if(savedPath.exists())
		{
			setContentView(R.layout.files_layout);
			File[] list = savedPath.listFiles();
			// listFiles gives null when the folder can't be read; the list is then left empty.
			for(int m=0; list != null && m<list.length; m++)
    		{
				String fileName = list[m].getName();				
				String file = list[m].getPath();
				Long fileSize = list[m].length();
				Double sizeInMB = 1.0 * fileSize/1048576;
				// Rounds to two decimals: 1234567 bytes is 1.1774 MB, which times 100 rounds to
				// 118, giving "1.18".
				Double size = (double) (Math.round(sizeInMB * 100))/100;
				String fileSizeInMB = String.valueOf(size);
				filePath.add(file);
				FilesItem item = new FilesItem(fileName, fileSizeInMB);
				fileList.add(item);
    		}
			    ListView listView = (ListView) findViewById(R.id.fileList);
				fileAdapter = new FilesMenuAdapter(this, R.layout.file_row, fileList);
				listView.setAdapter(fileAdapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, final View view,
				        int position, long id) {
				    	
				    	String fileContained = filePath.get(position);
				    	File file = new File(fileContained);		        
				        MimeTypeMap map = MimeTypeMap.getSingleton();
				        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				        String type = map.getMimeTypeFromExtension(ext);
				        
				        // Files whose extension has no known MIME type are offered to any app.
				        if (type == null)
				            type = "*/*";
				        
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        Uri data = Uri.fromFile(file);
				        
				        intent.setDataAndType(data, type);
				        Intent intentChooser = Intent.createChooser(intent, "Complete Action Using");
				        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
						// Asking the package manager first avoids starting an intent that no
						// activity can handle, which would throw; a toast is shown instead.
						boolean isIntentSafe = activities.size() > 0;
						
						if (isIntentSafe) {
							startActivity(intentChooser);
						}else{
							Toast.makeText(FilesActivity.this, "No application available to open this file", Toast.LENGTH_LONG).show();
						}
				        
				    }
				});
		}
		else
		{
			setContentView(R.layout.files_blank_layout);
		}
	}
}
