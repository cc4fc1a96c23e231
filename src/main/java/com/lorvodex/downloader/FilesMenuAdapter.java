/*
 * Draws each FilesItem as a row with its name, a "Size: ... MB" line and an icon chosen from the
 * file name's suffix. Rows are reused: a new row is inflated only when the list passes none, and
 * its three views are kept in a ViewHolder stored as the view's tag.
 */
package com.lorvodex.downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FilesMenuAdapter extends ArrayAdapter<FilesItem> {
	Context context;

	public FilesMenuAdapter(Context context, int resourceId,
			List<FilesItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		TextView txtFileName;
		TextView txtFileSize;
		ImageView fileImage;
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FilesItem fileItem = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reused rows skip inflating and findViewById and take the saved holder from the tag
		// instead.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_row, null);
			holder = new ViewHolder();
			holder.txtFileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.txtFileSize = (TextView) convertView.findViewById(R.id.fileSize);
			holder.fileImage =(ImageView) convertView.findViewById(R.id.fileImage);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.txtFileName.setText(fileItem.getFileName());
		holder.txtFileSize.setText("Size: " + fileItem.getFileSize() + " MB");
		// The icon is set on every call, so a reused row never keeps the icon of an earlier file.
		// Suffix tests are case-sensitive, and names such as "a.png" or "a.rar" get the generic
		// file icon.
		if(fileItem.getFileName().endsWith(".pdf")){
			holder.fileImage.setImageResource(R.drawable.pdf);
		}
		else if(fileItem.getFileName().endsWith(".doc")){
			holder.fileImage.setImageResource(R.drawable.doc);
		}
		else if(fileItem.getFileName().endsWith(".jpg")){
			holder.fileImage.setImageResource(R.drawable.photo);
		}
		else if(fileItem.getFileName().endsWith(".mp3")){
			holder.fileImage.setImageResource(R.drawable.audio);
		}
		else if(fileItem.getFileName().endsWith(".mp4") || fileItem.getFileName().endsWith(".wmv")){
			holder.fileImage.setImageResource(R.drawable.video);
		}
		else if(fileItem.getFileName().endsWith(".zip")){
			holder.fileImage.setImageResource(R.drawable.zip);
		}
		else 
		{
			holder.fileImage.setImageResource(R.drawable.file);
		}
		return convertView;
	}
}
