/*
 * Runs a diagnostic screen that checks three URLs taken from string resources, one after another,
 * and shows a success or failure label for each; it also collects device details and a feedback
 * form for posting. The checks are chained through onPostExecute: TestIntenetNet starts
 * TestServerNet, which starts TestStorageServer, so each starts only after the previous one ends,
 * and a failed check does not stop the chain. The device fields (email, device, os, storage,
 * restStorage, version) are filled once in onCreate, while contact, category, content and phone
 * are set only by formValidation. FeedbackTask reads all of these fields, so it is started only
 * after formValidation returns true. Submitting checks connectivity first, then validates the
 * form, then posts through FeedbackDao on a background thread and closes the screen.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.dao.FeedbackDao;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.ClearableEditText;
import com.dorvarix.android.flip.ez.widget.ClearableSpinner;
import com.dorvarix.android.flip.util.AlertUtils;
import com.dorvarix.android.flip.util.LoadingLayer;
import com.dorvarix.android.flip.util.MsgTools;
import com.dorvarix.android.flip.util.StorageUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.SystemUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class DiagnosticTestActivity extends Activity {
	private ImageView dialogIcon;
	private ImageView dialogClose;// 关闭按钮
	private TextView dialogName;// 该显示的title
	
	/**
	 * Each check has a success and a failure label, and the matching task's onPostExecute shows
	 * one and hides the other.
	 */
	private TextView intenetStateSuccee;
	private TextView intenetStateFail;
	private TextView serverStateSuccee;
	private TextView serverStateFail;
	private TextView storageServerStateSuccee;
	private TextView storageServerStateFail;

	private ClearableEditText contactEt;
	private ClearableSpinner classifyTv;
	private EditText contentEt;
	private ClearableEditText phoneEt;

	private LinearLayout startTest;
	private LinearLayout testContent;
	/**
	 * Set only in onCreate from the shown device details and sent with every feedback post; they
	 * are not refreshed while the screen stays open.
	 */
	private String email;
	private String device;
	private String os;
	private String storage;
	private String restStorage;
	/**
	 * Set only by formValidation, trimmed, and null until the first validation that reaches each
	 * field.
	 */
	private String contact;
	private String phone;
	private String category;
	private String content;
	private String version;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostic_test);
		// 获取相应的控件
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_06));
		dialogIcon.setVisibility(View.VISIBLE);

		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_diagnostic_test));
		
		intenetStateSuccee=(TextView)findViewById(R.id.intenet_state_succee);
		intenetStateFail=(TextView) findViewById(R.id.intenet_state_fail);
		serverStateSuccee=(TextView)findViewById(R.id.server_network_state_succee);
		serverStateFail=(TextView) findViewById(R.id.server_network_state_fail);
		storageServerStateSuccee=(TextView)findViewById(R.id.sql_network_state_succee);
		storageServerStateFail=(TextView) findViewById(R.id.sql_network_state_fail);
		// Tapping the list background hides the soft keyboard for the tapped view's window.
		LinearLayout mianList=(LinearLayout) findViewById(R.id.mian_list);
		mianList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		startTest = (LinearLayout) findViewById(R.id.start);
		testContent = (LinearLayout) findViewById(R.id.test_content);
		startTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DiagnosticTestActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(DiagnosticTestActivity.this);
				// Logs the start of a diagnosis with the stored "identity" value as the event
				// label.
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting),
						getResources().getString(R.string.setting_diagnosis_view), "Start",
						preferencesUtils.getStringProperty("identity"));
				// The start button is hidden after its first tap, so this screen can start the
				// check chain only once.
				testContent.setVisibility(View.VISIBLE);
				startTest.setVisibility(View.GONE);
				// Starts the first check with the URL from the tset_network string; the other two
				// checks are started from the onPostExecute of the task before them.
				new TestIntenetNet().execute(getResources().getString(R.string.tset_network));
				
			}
			
		});
		TextView versionNameTv = (TextView) findViewById(R.id.version_name);
		// The app name comes from the com.dorvarix.android.flip resources, while the rest of this
		// screen uses com.dorvarix.android.ezone resources.
		versionNameTv.setText(getResources().getString(com.dorvarix.android.flip.R.string.app_name) + " "
				+ SystemUtils.getVersionName(DiagnosticTestActivity.this));
		
		// Kept separately because the version label above also carries the app name, and only the
		// bare version name is posted.
		version=SystemUtils.getVersionName(DiagnosticTestActivity.this);
		
		TextView deviceName = (TextView) findViewById(R.id.device_name);
		deviceName.setText(android.os.Build.MODEL);
		
		TextView OS = (TextView) findViewById(R.id.operating_system);
		OS.setText("Android " + android.os.Build.VERSION.RELEASE);

		TextView capacity = (TextView) findViewById(R.id.capacity);
		capacity.setText(StorageUtils.getSDTotalSize(DiagnosticTestActivity.this));

		TextView surplusCapacity = (TextView) findViewById(R.id.surplus_capacity);
		surplusCapacity.setText(StorageUtils.getSDAvailableSize(DiagnosticTestActivity.this));

		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DiagnosticTestActivity.this);
		String loginId = preferencesUtils.getStringProperty("login_id");
		TextView emailId = (TextView)findViewById(R.id.email);
		emailId.setText(loginId);
		// The stored login id is shown as the email and is posted as the email with feedback.
		email=loginId;
		
		TextView deviceNameTv = (TextView) findViewById(R.id.device_name);
		deviceNameTv.setText(android.os.Build.MODEL);
		// Each posted field is read back from its TextView, so it holds exactly the shown text,
		// for example "Android " followed by the release string.
		device=deviceNameTv.getText().toString();

		TextView OSTv = (TextView) findViewById(R.id.operating_system);
		OSTv.setText("Android " + android.os.Build.VERSION.RELEASE);
		os=OSTv.getText().toString();

		TextView capacityTv = (TextView) findViewById(R.id.capacity);
		capacityTv.setText(StorageUtils.getSDTotalSize(DiagnosticTestActivity.this));
		storage=capacityTv.getText().toString();
		
		TextView surplusCapacityTv = (TextView) findViewById(R.id.surplus_capacity);
		surplusCapacityTv.setText(StorageUtils.getSDAvailableSize(DiagnosticTestActivity.this));
		restStorage=surplusCapacityTv.getText().toString();

		contactEt = (ClearableEditText) findViewById(R.id.contact);
		
		phoneEt = (ClearableEditText) findViewById(R.id.phone);
		
		contentEt = (EditText) findViewById(R.id.content);

		classifyTv = (ClearableSpinner) findViewById(R.id.classify);
		// The spinner's label text, not its position, is what formValidation later stores as the
		// category.
		String[] items = {
				getResources().getString(R.string.layout_content),
				getResources().getString(R.string.browse_login),
				getResources().getString(R.string.speed),
				getResources().getString(R.string.account),
				getResources().getString(R.string.other),
				};
		//Your check box elements
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				items);
		// Sets the row layout used for the open drop-down list; the closed spinner uses
		// simple_spinner_item.
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Set the ArrayAdapter to the spinner
		classifyTv.setAdapter(categoryAdapter);

		TextView explainTv = (TextView) findViewById(R.id.explain);
		// The notice is HTML with an anchor, and the link colour is written into the font tag from
		// a colour resource.
		explainTv.setText(Html.fromHtml("個人私隱聲明︰<br><br>以上資料與內容，僅作是次客戶服務聯絡與跟進使用，並保證不會用作任何形式的推廣宣傳之用。" + "如欲了解本公司的個人資料政策，請按此 "
				+ "<font color=" + getResources().getColor(com.dorvarix.android.flip.R.color.blue) + ">"
				+ " <a href=\"http://www.newsapp.example/info/privacyPolicy\">(http://www.newsapp.example/info/privacyPolicy)</a>"
				+ "</font>。當閣下按下「送出」->提交後，代表接受本個人私隱政策聲明。"));
		// Without LinkMovementMethod the anchor would show but not respond to taps.
		explainTv.setMovementMethod(LinkMovementMethod.getInstance());

		LinearLayout clear = (LinearLayout) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the inputs; the contact, category, content and phone fields keep
				// their last validated values until the next validation.
				contactEt.setText("");
				classifyTv.setText("");
				contentEt.setText("");
				phoneEt.setText("");
				
			}
		});
		
		LinearLayout ok = (LinearLayout) findViewById(R.id.submit);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(DiagnosticTestActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
						.getInstance(DiagnosticTestActivity.this);
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting),
						getResources().getString(R.string.setting_feedback_view),
						getResources().getString(R.string.send), preferencesUtils
								.getStringProperty("identity"));
				
				// Connectivity is checked before validation, so with no network the user sees only
				// this dialog and the form is not checked or posted.
				if(!NetworkStateUtils.isInternetConnected(DiagnosticTestActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DiagnosticTestActivity.this);
					builder.setMessage(getResources().getString(R.string.no_network_title));
					// The OK button does nothing beyond the default dismissal of the dialog.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
					return;
				}
				if (formValidation()) {
					new FeedbackTask().execute();
				}
				
				
			}
		});
	}

	/**
	 * form validation
	 * 
	 * @return true if contact, category and content are filled in
	 */
	private boolean formValidation() {
		// Checks run in the order contact, category, content; the first empty one shows its alert
		// and returns false, so at most one alert appears per tap. Emptiness is tested on the raw
		// text, and the stored value is the trimmed text.
		if (StringUtils.isEmpty(contactEt.getText().toString())) {
			AlertUtils.showAlertBox(DiagnosticTestActivity.this, getResources().getString(R.string.fill_contact));
			return false;
		} else {
			contact = contactEt.getText().toString().trim();
		}

		if (StringUtils.isEmpty(classifyTv.getText().toString())) {
			AlertUtils.showAlertBox(DiagnosticTestActivity.this, getResources().getString(R.string.fill_category));
			return false;
		}else{
			category = classifyTv.getText().toString().trim();
		}
		if (StringUtils.isEmpty(contentEt.getText().toString())) {
			AlertUtils.showAlertBox(DiagnosticTestActivity.this, getResources().getString(R.string.fill_content));
			return false;
		}else{
			content = contentEt.getText().toString().trim();
		}
		// Phone is optional: it is stored without a check and may be an empty string.
		phone=phoneEt.getText().toString().trim();
		return true;
	}
	
	/**
	 * Shows a loading layer, posts the feedback on a background thread, then removes the layer.
	 * doInBackground returns null and onPostExecute does not look at its value: it shows the
	 * success toast and closes the screen.
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String> {
		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer = LoadingLayer.show(DiagnosticTestActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			FeedbackDao feedbackDao = FeedbackDao.getInstance(DiagnosticTestActivity.this);
			feedbackDao.postFeedback(email, device, os, storage, restStorage, contact, phone, category, content,version);
			return null;
		}

		@Override
		protected void onPostExecute(String value) {
			// The layer is cleared after it is hidden, so hide runs at most once.
			if (loadingLayer != null) {
				LoadingLayer.hide(DiagnosticTestActivity.this, loadingLayer);
				loadingLayer = null;
			}

			MsgTools.toast(DiagnosticTestActivity.this,
					getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT);
			finish();
		}
	}
	/**
	 * First check in the chain; the URL comes in as the single execute argument.
	 */
	private class TestIntenetNet extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... arg0) {
			// Returns "200" only when the GET answers HTTP_OK. Any other status, a bad URL or a
			// connection error leaves "0", which the UI shows as failure.
			String path = arg0[0].trim();
			String str="0";
			try{
				URL url=new URL(path);
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				// Connect timeout of 10 * 1000 = 10 000 ms.
				conn.setConnectTimeout(10*1000);
				conn.setRequestMethod("GET");
				int code=conn.getResponseCode();
				if(code==HttpURLConnection.HTTP_OK){
					str="200";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return str;
			
		}
		 
		@Override
		protected void onPostExecute(String str) {
			if("200".equalsIgnoreCase(str)){
				intenetStateSuccee.setVisibility(View.VISIBLE);
				intenetStateFail.setVisibility(View.GONE);
			}else{
				intenetStateSuccee.setVisibility(View.GONE);
				intenetStateFail.setVisibility(View.VISIBLE);
			}
			// Starts the server check whatever this result was, using the get_info URL from the
			// com.dorvarix.android.flip resources.
			new TestServerNet().execute(getResources().getString(com.dorvarix.android.flip.R.string.get_info));
			
		}
	}
	
	/**
	 * Second check; it works like TestIntenetNet and updates the server labels.
	 */
	private class TestServerNet extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... arg0) {
			// Gives "200" on HTTP_OK and "0" on any other status or any exception.
			String path = arg0[0].trim();
			String str="0";
			try{
				URL url=new URL(path);
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(10*1000);
				conn.setRequestMethod("GET");
				int code=conn.getResponseCode();
				if(code==HttpURLConnection.HTTP_OK){
					str="200";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return str;
			
		}
		 
		@Override
		protected void onPostExecute(String str) {
			if("200".equalsIgnoreCase(str)){
				serverStateSuccee.setVisibility(View.VISIBLE);
				serverStateFail.setVisibility(View.GONE);
			}else{
				serverStateSuccee.setVisibility(View.GONE);
				serverStateFail.setVisibility(View.VISIBLE);
			}
			// Starts the last check with the tset_storage_server URL, whatever this result was.
			new TestStorageServer().execute(getResources().getString(R.string.tset_storage_server));
			
		}
	}
	
	/**
	 * Last check in the chain; it works the same way and starts nothing after it.
	 */
	private class TestStorageServer extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... arg0) {
			// Gives "200" on HTTP_OK and "0" otherwise, with the same 10 000 ms connect timeout.
			String path = arg0[0].trim();
			String str="0";
			try{
				URL url=new URL(path);
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(10*1000);
				conn.setRequestMethod("GET");
				int code=conn.getResponseCode();
				if(code==HttpURLConnection.HTTP_OK){
					str="200";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return str;
			
		}
		 
		@Override
		protected void onPostExecute(String str) {
			// Ends the chain: once these labels are set, all three results are shown.
			if("200".equalsIgnoreCase(str)){
				storageServerStateSuccee.setVisibility(View.VISIBLE);
				storageServerStateFail.setVisibility(View.GONE);
			}else{
				storageServerStateSuccee.setVisibility(View.GONE);
				storageServerStateFail.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
