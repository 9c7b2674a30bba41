/*
 * Lists stored messages, showing each title in fake bold with its content below. Binding a row
 * marks its email as read by setting its status to "Yes" and writing it through MessageDao, so
 * every email that is displayed gets saved as read. The delete icon removes the email from the
 * shown list at once and deletes it through MessageDao on a background AsyncTask.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.model.Email;

import java.util.List;

public class MessageListAdpter extends BaseAdapter {

	private Context context;
	private List<Email> data;
	LayoutInflater layoutInflater;

	public MessageListAdpter(Context context, List<Email> emailList) {
		this.context = context;
		this.data = emailList;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	
	public int getCount() {

		return data.size();
	}
	
	public Object getItem(int position) {

		return data.get(position);
	}

	
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Replaces the shown list without redrawing; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setItem(List<Email> emailList){
		this.data = emailList;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.items_message_listview,null);
			holder.emailTitle = (TextView) convertView.findViewById(R.id.email_title);
			
			holder.emailContent = (TextView) convertView.findViewById(R.id.email_content);
			holder.emailDelete = (ImageView) convertView.findViewById(R.id.email_delete);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Email email = data.get(position);

		if (email != null) {
			
			holder.emailTitle.setText(email.getTitle());
			// Fake bold draws the title bold without needing a bold typeface.
			holder.emailTitle.getPaint().setFakeBoldText(true);
			holder.emailContent.setText(email.getContent());

			MessageDao emailDao = MessageDao.getInstance(context);
			
			// Runs every time the row is bound, on the thread that calls getView, including when
			// the row scrolls back into view.
			email.setStatus("Yes");
			
			emailDao.updateEmail(email);
		}

		holder.emailDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The row leaves the list before the database delete finishes, because
				// notifyDataSetChanged runs right after the task starts.
				data.remove(email);
				new DeleteEmailAsynctask().execute(email);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		public TextView emailTitle;
		public TextView emailContent;
		public ImageView emailDelete;

	}
	
	/**
	 * Runs deleteEmail off the main thread; it always returns null, and onPostExecute does
	 * nothing.
	 */
	private class DeleteEmailAsynctask extends
	AsyncTask<Email, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Email... params) {
			MessageDao emailDao = MessageDao.getInstance(context);
			emailDao.deleteEmail(params[0]);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
		
	}
}
