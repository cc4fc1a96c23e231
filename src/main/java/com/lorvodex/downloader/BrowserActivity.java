/*
 * Runs a browser tab in a WebView and hands links that end in listed file extensions to background
 * download tasks. Pressing Enter in the address bar, reload, back and forward each set the shared
 * progrDialog field to null and install a new DownloadClient subclass. That subclass's page
 * callbacks show a spinner when the field is null and dismiss it when the page finishes. Each
 * DownloadFileAsync streams its file into a cache temp file and then copies it into the
 * "Downloaded Files" folder on external storage. While it runs, it keeps a "name --Downloading..."
 * entry in the GlobalClass list that the downloads tab reads.
 */
package com.lorvodex.downloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BrowserActivity extends Activity implements View.OnClickListener{

	/**
	 * Application object that holds the in-progress list; the download tasks add and remove their
	 * entries through it.
	 */
	public GlobalClass globalVariable;
	ArrayList<String> listItems;
	ArrayAdapter<String> adapter;
	private WebView browser;
	public DownloadManager manager;
	/**
	 * Null means the next load callback creates and shows a new spinner. onPageFinished only
	 * dismisses it and keeps the reference, so later resource loads show nothing until a
	 * navigation sets it back to null.
	 */
	public ProgressDialog progrDialog = null;
	
	private EditText url;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_layout);
		
		globalVariable = (GlobalClass) getApplicationContext();
		
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		browser=(WebView)findViewById(R.id.webView1);
	    browser.loadUrl("http://www.google.com");
		browser.getSettings().setJavaScriptEnabled(true);
		// This first client shows the spinner from onLoadResource only, so it appears once the
		// start page begins fetching resources.
		browser.setWebViewClient(new DownloadClient(){
		   public void onLoadResource(WebView view, String url)
		   {
			   if(progrDialog==null)
			   {
			   progrDialog = new ProgressDialog(BrowserActivity.this);
			   progrDialog.setCanceledOnTouchOutside(false);
			   progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			   progrDialog.show();
			   }
		   }
		   public void onPageFinished(WebView view, String url)
		   {
			   // The catch also covers a finish callback that arrives while progrDialog is still
			   // null.
			   try{
			   if (progrDialog.isShowing()) {
				   progrDialog.dismiss();                         
			  }
			   }
			   catch(Exception exception){
			       exception.printStackTrace();}
		   }
		});
		
		Button reload = (Button)findViewById(R.id.reload);
		Button back = (Button)findViewById(R.id.bBack);
		Button zoomIn = (Button)findViewById(R.id.bZoomIn);
		Button zoomOut = (Button)findViewById(R.id.bZoomOut);
		Button forward = (Button)findViewById(R.id.bForward);
		url = (EditText)findViewById(R.id.addressBar);
		url.setOnKeyListener(new View.OnKeyListener(){
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only key-down events are handled. Enter is consumed by returning true, and every
		        // other key returns false so the EditText still receives typing.
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		            switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_ENTER:
		                	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        			imm.hideSoftInputFromWindow(url.getWindowToken(), 0);
		        			String weburl = url.getText().toString();
		        			if(!weburl.startsWith("http://") && !weburl.startsWith("https://")){
		        				weburl = "http://"+weburl;
		        			}
		        			progrDialog = null;
		        			browser.loadUrl(weburl);
		        			browser.getSettings().setJavaScriptEnabled(true);
		        			// This client also overrides onPageStarted, so the spinner shows as
		        			// soon as the typed page starts rather than on its first resource.
		        			browser.setWebViewClient(new DownloadClient(){
		        			public void onPageStarted(WebView view, String url, Bitmap favicon)
		        			{
		        				if(progrDialog==null)
		        				{
		        				progrDialog = new ProgressDialog(BrowserActivity.this);
		        				progrDialog.setCanceledOnTouchOutside(false);
		        				progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        				progrDialog.show();
		        				}
		        			}
		        		   public void onLoadResource(WebView view, String url)
		        		   {
		        			   if(progrDialog==null)
		        			   {
		        			   progrDialog = new ProgressDialog(BrowserActivity.this);
		        			   progrDialog.setCanceledOnTouchOutside(false);
		        			   progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        			   progrDialog.show();
		        			   }
		        		   }
		        		   public void onPageFinished(WebView view, String url)
		        		   {
		        			   try{
		        			   if (progrDialog.isShowing()) {
		        				   progrDialog.dismiss();                         
		        			  }
		        			   }
		        			   catch(Exception exception){
		        			       exception.printStackTrace();}
		        		   }
		        		});
		        return true;
		            }
		        return false;
		    }
		});
		
		reload.setOnClickListener(this);
		back.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        forward.setOnClickListener(this);
	}
	
	/**
	 * Downloads links whose URL ends in one of the listed extensions and loads any other link in
	 * this WebView. Every client that this activity installs extends it.
	 */
	class DownloadClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is a case-sensitive suffix test on the whole URL, so "a.pdf" is downloaded
			// while "a.PDF" or "a.pdf?x=1" loads as a page.
			if(url.endsWith(".pdf") || url.endsWith(".jpg") || url.endsWith(".png")|| url.endsWith(".mp3")|| url.endsWith(".mp4") || url.endsWith(".zip") || url.endsWith(".doc") || url.endsWith(".wmv") || url.endsWith(".rar")){
				// On the thread pool several downloads run side by side; older platforms take the
				// plain execute path.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				    new DownloadFileAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				}else {
					new DownloadFileAsync().execute(url);
				}
				// Both branches return true, telling the WebView this method handled the URL,
				// either by starting a download or by loading it itself below.
				return true;
			}
			else {
				view.loadUrl(url);
			}
			return true;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.reload:
			// Cleared, as on Enter, so the callbacks show a fresh spinner for this load.
			progrDialog = null;
			browser.reload();
			// As on Enter, this client adds onPageStarted so the spinner shows when the reload
			// begins.
			browser.setWebViewClient(new DownloadClient(){
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					if(progrDialog==null)
					{
					progrDialog = new ProgressDialog(BrowserActivity.this);
					progrDialog.setCanceledOnTouchOutside(false);
					progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progrDialog.show();
					}
				}
			   public void onPageFinished(WebView view, String url)
			   {
				   try{
				   if (progrDialog.isShowing()) {
					   progrDialog.dismiss();                         
				  }
				   }
				   catch(Exception exception){
				       exception.printStackTrace();}
			   }
			});
			break;
		case R.id.bBack:
			// With no back history the button does nothing and the spinner state is left as it
			// was.
			if (browser.canGoBack()) {
				progrDialog = null;
				browser.goBack();
				browser.setWebViewClient(new DownloadClient(){
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						if(progrDialog==null)
						{
						progrDialog = new ProgressDialog(BrowserActivity.this);
						progrDialog.setCanceledOnTouchOutside(false);
						progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progrDialog.show();
						}
					}
				   public void onPageFinished(WebView view, String url)
				   {
					   try{
					   if (progrDialog.isShowing()) {
						   progrDialog.dismiss();                         
					  }
					   }
					   catch(Exception exception){
					       exception.printStackTrace();}
				   }
				});
			}
			break;
		case R.id.bForward:
			// Like back, this acts only when there is a forward entry.
			if(browser.canGoForward()){
				progrDialog = null;
				browser.goForward();
				browser.setWebViewClient(new DownloadClient(){
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						if(progrDialog==null)
						{
						progrDialog = new ProgressDialog(BrowserActivity.this);
						progrDialog.setCanceledOnTouchOutside(false);
						progrDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progrDialog.show();
						}
					}
				   public void onPageFinished(WebView view, String url)
				   {
					   try{
					   if (progrDialog.isShowing()) {
						   progrDialog.dismiss();                         
					  }
					   }
					   catch(Exception exception){
					       exception.printStackTrace();}
				   }
				});
			}
			break;
		case R.id.bZoomIn:
			browser.zoomIn();
			break;
		case R.id.bZoomOut:
			browser.zoomOut();
			break;
		}
	}
	
	// Last path segment without its extension
	public static String getBaseName(String fileName) {
        String name = fileName.replace('\\', '/');
        int index = name.lastIndexOf('/');
        if (index != -1) {
            name = name.substring(index + 1);
        }
        // Only the last dot is cut, so "b.tar.gz" gives "b.tar"; a name with no dot is returned
        // whole.
        index = name.lastIndexOf('.');
        if (index == -1) {
            return name;
        } else {
            return name.substring(0, index);
        }
    }
  
	 /**
	  * One task per URL, each with its own name, extension and temp file, so downloads running side
	  * by side don't overwrite each other.
	  */
	 class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Both are set in doInBackground and read again in onPostExecute to build the success
		 * toast and the list entry to remove.
		 */
		public String fileExtension;
		public String baseName;
		/**
		 * Temp file in the cache dir that this download writes into. doInBackground copies it out
		 * and then deletes it; after a failure onPostExecute deletes it.
		 */
		File fileCache;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts.
            Toast.makeText(getApplicationContext(), "Download will start shortly", Toast.LENGTH_SHORT).show();
        }
  
        @Override
        protected String doInBackground(String... aurl) {
            int count;
  
            try {
            	// Only the first URL passed to execute is downloaded.
            	String fileUrl = aurl[0];
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();                
                
                fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
                
                 // The dot is added here so that baseName + fileExtension rebuilds "report.pdf".
                 fileExtension = "." + fileExtension;
                 baseName = getBaseName(fileUrl);
                  // createTempFile appends generated characters to the prefix, so two downloads
                  // with the same name get different cache files. It throws for a prefix under
                  // three characters, and the catch below turns that into a failure result.
                  fileCache = File.createTempFile(baseName + fileExtension, null, getCacheDir());               
                
                // This label must match the one onPostExecute removes character for character,
                // since removeListItem compares with equals.
                globalVariable.setListItem(baseName + " --Downloading...");                
  
                connection.getContentLength();
                
                // The body is read through a second connection opened by url.openStream(), not
                // through connection.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(fileCache);
                
  
                byte data[] = new byte[1024];
  
                // read gives -1 at the end of the stream, and only count bytes are written because
                // the last chunk is usually shorter than the buffer.
                while ((count = input.read(data)) != -1) {
                   
                    output.write(data, 0, count);
                }
  
               
                output.flush();
  
                
                output.close();
                input.close();
            } catch (Exception e) {
            	// Failures are logged and the URL is returned, so onPostExecute reports the
            	// failure and nothing is copied.
            	e.printStackTrace();
            	return aurl[0];
            }
            
        	// Copied here, off the UI thread, so a large file doesn't freeze the app.
        	File filePath;
        	try{
        	// mkdir makes only this last folder. If it cannot, opening the copy below throws, and
        	// the task reports failure.
        	filePath = new File(Environment.getExternalStorageDirectory() + "/Downloaded Files/");
            if(!filePath.exists()){
                filePath.mkdir();
            }
        	// The copy keeps the plain name, so downloading a file with the same name again
        	// overwrites the earlier copy.
        	File copyFile = new File(filePath,baseName+fileExtension);
        	InputStream in = new FileInputStream(fileCache);
			OutputStream out = new FileOutputStream(copyFile);
			
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
			  out.write(buf, 0, len);
			}
			in.close();
			out.close();
			
			
			// Reached only after a full copy; if copying throws, onPostExecute deletes the temp file.
			fileCache.delete();
        	}catch(IOException e)
        	{
        		e.printStackTrace();
        		return aurl[0];
        	}
            // Null tells onPostExecute the download succeeded.
            return null;
  
        }
        protected void onProgressUpdate(String... progress) {
        }
  
        @Override
        protected void onPostExecute(String failedUrl) {
        	
        	// doInBackground returns the URL only when the download or the copy failed.
        	if(failedUrl != null){
        		Toast.makeText(getApplicationContext(), getBaseName(failedUrl) + " could not be downloaded", Toast.LENGTH_SHORT).show();
        		// Null when the connection failed before the temp file was made.
        		if(fileCache != null){
        			fileCache.delete();
        		}
        	}else{
        	Toast.makeText(getApplicationContext(), baseName + " is downloaded!" , Toast.LENGTH_SHORT).show();
        	}
        	
        	// Runs on success and failure alike. removeListItem deletes every equal entry, so two
        	// running downloads with the same base name both lose their entry here.
        	globalVariable.removeListItem(baseName + " --Downloading...");
        	
        	
        }
    }
}
