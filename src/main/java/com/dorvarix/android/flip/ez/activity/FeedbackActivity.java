/*
 * Collects a feedback form, together with device, OS, storage, version and stored login details,
 * and posts it through FeedbackDao. onCreate fills the read-only device fields and wires the dial
 * and mail prompts and the clear and submit buttons. Submit logs an analytics event and checks the
 * network. formValidation then copies the trimmed inputs into fields, and FeedbackTask reads all
 * of them on a background thread. A successful post closes the screen; a failure leaves the form
 * filled so it can be sent again.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

/**
 * 功能菜单(意见反馈)
 * 
 */
public class FeedbackActivity extends Activity {
	private ClearableEditText contactEt; // 您的联系方式
	private ClearableSpinner classifyTv; // 主旨
	private EditText contentEt; // 内容
	private ClearableEditText phoneEt; // 手机号码
	// 参数
	private String os; // 操作系统
	private String storage; // 总容量
	private String restStorage; // 剩余容量
	private String email; // 电邮地址
	/**
	 * contact, category, content and phone stay null until formValidation succeeds, which is why
	 * submit validates before starting FeedbackTask.
	 */
	private String contact; // 您的联系方式
	private String category;// 主旨
	private String content; // 内容
	private String phone; // 手机号码
	private String device; //机型
	private String version;// 版本
	private ImageView dialogIcon; //功能菜单图标
	private ImageView dialogClose; //关闭按钮
	private TextView dialogName; // 功能菜单标题

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 意见反馈
		setContentView(R.layout.activity_feedback);
		//功能图标
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setVisibility(View.VISIBLE);
		//退出按钮
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 功能标题
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_feedback));
		
		//软键盘收回
		LinearLayout mianList = (LinearLayout) findViewById(R.id.mian_list);
		// Tapping the form background hides the soft keyboard. The clicked view's window token
		// identifies the window whose keyboard to dismiss.
		mianList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0 );
			}
		});
		// 版本号
		TextView versionNameTv = (TextView) findViewById(R.id.version_name);
		versionNameTv.setText(getResources().getString(com.dorvarix.android.flip.R.string.app_name) + " " + SystemUtils.getVersionName(this));
		version = SystemUtils.getVersionName(this);
		// 获取用户登陆的邮箱
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(FeedbackActivity.this);
		// The stored login id is both displayed and sent as the email parameter.
		String mEmailEt = preferencesUtils.getStringProperty("login_id");
		TextView userNameTv = (TextView) findViewById(R.id.email);
		userNameTv.setText(mEmailEt);
		email = mEmailEt;
		// 机型
		TextView deviceNameTv = (TextView) findViewById(R.id.device_name);
		deviceNameTv.setText(Build.MODEL);
		// Each device value is read back from its TextView, so the sent string is exactly what the
		// user sees, for example "Android " followed by the release number for the OS.
		device = deviceNameTv.getText().toString();
		// 操作系统
		TextView operatingSystemTv = (TextView) findViewById(R.id.operating_system);
		operatingSystemTv.setText("Android " + Build.VERSION.RELEASE);
		os = operatingSystemTv.getText().toString();
		// 总容量
		TextView capacityTv = (TextView) findViewById(R.id.capacity);
		capacityTv.setText(StorageUtils.getSDTotalSize(this));
		storage = capacityTv.getText().toString();
		// 剩余容量
		TextView surplusCapacityTv = (TextView) findViewById(R.id.surplus_capacity);
		surplusCapacityTv.setText(StorageUtils.getSDAvailableSize(this));
		restStorage = surplusCapacityTv.getText().toString();
		// 您的联系方式
		contactEt = (ClearableEditText) findViewById(R.id.contact);
		// 手机号码
		phoneEt = (ClearableEditText) findViewById(R.id.phone);
		// 内容
		contentEt = (EditText) findViewById(R.id.content);
		// 主旨
		classifyTv = (ClearableSpinner) findViewById(R.id.classify);
		// These five labels are the subject choices. formValidation takes the subject from
		// classifyTv's text, not from a position index.
		String[] items = { getResources().getString(R.string.layout_content),
				getResources().getString(R.string.browse_login), getResources().getString(R.string.speed),
				getResources().getString(R.string.account), getResources().getString(R.string.other) };
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classifyTv.setAdapter(categoryAdapter);
		TextView explainTv = (TextView) findViewById(R.id.explain);
		// The privacy notice is built as HTML here but only rendered further down, after the phone
		// and email handlers are wired.
		String contentText = "個人私隱聲明︰<br>" + "<br>" + "以上資料與內容，僅作是次客戶服務聯絡與跟進使用，並保證不會用作任何形式的推廣宣傳之用。"
							+ "如欲了解本公司的個人資料政策，請按此" 
							+ " <font color=" + getResources().getColor(com.dorvarix.android.flip.R.color.blue) + ">" 
							+ " <a href=\"http://www.newsapp.example/info/privacyPolicy\""
							+ ">" + "(http://www.newsapp.example/info/privacyPolicy)</a>" 
							+ "</font>。"
							+ "當閣下按下「送出」->提交後，代表接受本個人私隱政策聲明。" 
						    + "<br><br>"
						    + "客戶服務部：";
		TextView usPhone = (TextView) findViewById(R.id.us_phone);
		usPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation before acting, because the positive button places the call
				// straight away.
				AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
				builder.setTitle(getResources().getString(R.string.phone_alert));
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials the number immediately instead of opening the dialer,
						// and it needs the CALL_PHONE permission. The number is the view's own
						// trimmed text.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + usPhone.getText().toString().trim()));  
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		TextView usEmail = (TextView) findViewById(R.id.us_email);
		usEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
				builder.setTitle(getResources().getString(R.string.email_alert));
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_SENDTO with a mailto: URI limits the chooser to email apps,
						// addressed to the view's trimmed text.
						Intent data = new Intent(Intent.ACTION_SENDTO);  
				        data.setData(Uri.parse("mailto:" + usEmail.getText().toString().trim()));
				        startActivity(data); 
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		explainTv.setText(Html.fromHtml(contentText));
		// Without LinkMovementMethod the anchor would be styled but would not respond to taps.
		explainTv.setMovementMethod(LinkMovementMethod.getInstance());

		// 清除按钮
		LinearLayout clear = (LinearLayout) findViewById(R.id.clear);
		// This resets only the four input widgets. The captured String fields keep their old
		// values until the next successful validation overwrites them.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactEt.setText("");
				classifyTv.setText("");
				contentEt.setText("");
				phoneEt.setText("");
			}
		});
		// 送出按钮
		LinearLayout ok = (LinearLayout) findViewById(R.id.submit);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(FeedbackActivity.this);
				GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(FeedbackActivity.this);
				// The event is tracked on every submit tap, before the network check and
				// validation, so it counts attempts that never reach the server.
				googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), // 类别
						getResources().getString(R.string.setting_feedback_view), // 操作类型
						getResources().getString(R.string.sendwithoutblank), // 标签
						preferencesUtils.getStringProperty("identity")); // 用户身份（ID）
				// When offline, the dialog's OK button just closes it and no request is made.
				if (!NetworkStateUtils.isInternetConnected(FeedbackActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
					builder.setMessage(getResources().getString(R.string.no_network_title));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();

				} else {
					if (formValidation()) {
						new FeedbackTask().execute();
					}
				}
			}
		});
	}

	/**
	 * The checks are nested, so they stop at the first empty field in the order contact, subject,
	 * content, and show one alert. For example, with contact "a@b" and no subject, contact is
	 * stored, the fill_category alert appears, and false is returned. Phone is optional and may be
	 * stored as "".
	 */
	private boolean formValidation() {
		boolean result = false;
		if (StringUtils.isEmpty(contactEt.getText().toString())) {
			AlertUtils.showAlertBox(this, getResources().getString(R.string.fill_contact));
		} else {
			contact = contactEt.getText().toString().trim();
			if (StringUtils.isEmpty(classifyTv.getText().toString())) {
				AlertUtils.showAlertBox(this, getResources().getString(R.string.fill_category));
			} else {
				category = classifyTv.getText().toString().trim();
				if (StringUtils.isEmpty(contentEt.getText().toString())) {
					AlertUtils.showAlertBox(this, getResources().getString(R.string.fill_content));
				} else {
					content = contentEt.getText().toString().trim();
					phone = phoneEt.getText().toString().trim();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 提交意见反馈
	 * 
	 *
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the overlay from onPreExecute until onPostExecute hides it.
		 */
		View loadingLayer = null;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the overlay covers the form while
			// the post is in flight.
			loadingLayer = LoadingLayer.show(FeedbackActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			FeedbackDao feedbackDao = FeedbackDao.getInstance(FeedbackActivity.this);
			// Runs off the UI thread. The argument order must match postFeedback's parameters; all
			// are plain Strings, so a swap still compiles.
			// null tells onPostExecute that the post failed.
			return feedbackDao.postFeedback(email, device, os, storage, restStorage, contact, phone, category, content, version)
					? "" : null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clearing the reference after hiding ensures the overlay is removed only once.
			if (null != loadingLayer) {
				LoadingLayer.hide(FeedbackActivity.this, loadingLayer);
				loadingLayer = null;
			}
			if (result == null) {
				// the form stays, so the user can send it again
				MsgTools.toast(FeedbackActivity.this, getResources().getString(R.string.fail_submit), Toast.LENGTH_SHORT);
				return;
			}
			// Only a successful post closes the screen, after the success toast is queued.
			MsgTools.toast(FeedbackActivity.this, getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT);
			finish();
		}

	}
}
