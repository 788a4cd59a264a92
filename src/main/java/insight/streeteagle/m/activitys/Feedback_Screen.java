/*
 * Shows one of two screens, chosen by the "FeedBack" intent extra: a feedback form that builds an
 * email intent from the username, the typed text and the device model, or an about screen with the
 * version, an email link and a dialog listing a debug log file. Only the feedback layout has the
 * platform, firmware and device views, so the block after the branch fills them only for that
 * screen. sendInfo puts a payload on WebService and starts a thread running run(), which calls
 * "sendFeedback", stores the outcome in the static success flag and signals the static handler to
 * toast and finish the activity held in me.
 */
package insight.streeteagle.m.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.global.MarshmallowPermissions;
import insight.streeteagle.m.utlity.EmailFileListAdapter;
import insight.streeteagle.m.webservice.WebService;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Feedback_Screen extends Activity implements Runnable {
	EditText feedback;
	Button send, cancelHelp, cancelFeedBack;
	/**
	 * Holds the most recently created instance; the static handler and finishScreen() act on it.
	 */
	static Activity me;
	TextView platform;
	TextView firmware;
	TextView device;
	/**
	 * Feedback payload built up by sendInfo and handed to WebService.setExtra before and after the
	 * contact address is added.
	 */
	String infoStr;
	String userName = "";
	String appVersionName = "";
	String deviceVersion = "";
	String deviceModel = "";
	String dataInfo = "";
	/**
	 * Static and reassigned on each onCreate; when the extra is missing it becomes false and the
	 * about layout is shown.
	 */
	static boolean isFeedback;
	private TextView sendEmail, sendLogs;
	private Button versionNumber;
	private Dialog fileDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		me = this;
		if (getIntent() != null) {
			isFeedback = getIntent().getBooleanExtra("FeedBack", false);
		}
		// Empty when no version was stored, so the feedback subject then ends in "()".
		appVersionName = Global.mApplication.myPrefs().getString("VERSION_NUMBER", "");
		if (isFeedback) {
			setContentView(R.layout.feedback_screen);
			send = findViewById(R.id.send_feed);
			platform = findViewById(R.id.platform);
			firmware = findViewById(R.id.firmware);
			device = findViewById(R.id.device);
			feedback = findViewById(R.id.feedback);
			cancelFeedBack = findViewById(R.id.cancel_feed);
			cancelFeedBack.setOnClickListener(onClickListener);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
					// Only the length is checked, so whitespace-only text is still sent.
					if (feedback.getText().toString().length() > 0) {
						// userName and deviceModel are set at the end of onCreate, which finishes
						// before any click can reach this listener.
						dataInfo = "Username :" + userName + "\n Feedback :"
								+ feedback.getText().toString() + "\nFrom Device :" + deviceModel;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("mailto:" + getString(R.string.About3)));

						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject)
								+ "(" + appVersionName + ")");
						intent.putExtra(Intent.EXTRA_TEXT, dataInfo);
						startActivity(Intent.createChooser(intent, "Send email..."));
					} else {
						Toast.makeText(me, "Please enter some feedback first", Toast.LENGTH_LONG)
								.show();
					}

				}
			});

		} else {
			setContentView(R.layout.about);
			versionNumber = findViewById(R.id.version_number);
			sendEmail = findViewById(R.id.btn_mail);
			sendLogs = findViewById(R.id.sent_logs);
			sendEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			versionNumber.setText("Version " + appVersionName);

			cancelHelp = findViewById(R.id.cancel_help);
			cancelHelp.setOnClickListener(onClickListener);
			// The slide animation style is applied on API 14 and above; older versions get a plain
			// dialog.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				fileDialog = new Dialog(me, R.style.DialogSlideAnim);
			} else {
				fileDialog = new Dialog(me);
			}

			fileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			try {
				fileDialog.setContentView(R.layout.list_dialog_layout);
				fileDialog.setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			fileDialog.findViewById(R.id.txt_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fileDialog.dismiss();

				}
			});

			// The file list is built once here, so a log file written later appears only after the
			// activity is created again.
			prepareListForEmailFiles(fileDialog);

			sendLogs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MarshmallowPermissions marshmallowPermissions = new MarshmallowPermissions(Feedback_Screen.this);
					// The dialog opens only when the permission check returns true; otherwise this
					// click does nothing more.
					if (marshmallowPermissions.checkPermissionForExternalStorage()) {
						fileDialog.show();
					}
				}
			});

			sendEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mailto:" + getString(R.string.About3)));

					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
					startActivity(Intent.createChooser(intent, "Send email..."));
				}
			});
		}
		// platform is non-null only when the feedback layout was inflated.
		if (platform != null) {
			platform.setText("Android");
			deviceVersion = Build.VERSION.RELEASE;
			firmware.setText(deviceVersion);
			deviceModel = Build.MODEL;
			device.setText(deviceModel);
			userName = Global.userInfo.getUsername();
		}
	}


	private void prepareListForEmailFiles(Dialog dialog) {
		File directory = new File(Environment.getExternalStorageDirectory() + "/InsightDebug/");
		String[] fileList = {"StreetEagle_DebugFile.txt"};
		ArrayList<File> fileArrayList = new ArrayList<>();
		for (int i = 0; i < fileList.length; i++) {
			File file = new File(directory, fileList[i]);
			if (file.exists()) {
				fileArrayList.add(file);
			}
		}
		// When no listed file exists, no adapter is set and the dialog opens with an empty list.
		if (!fileArrayList.isEmpty()) {
			EmailFileListAdapter fileListAdapter = new EmailFileListAdapter(me, fileArrayList);
			RecyclerView fileRecyclerView = dialog.findViewById(R.id.email_file_list);
			fileRecyclerView.setLayoutManager(new LinearLayoutManager(me));
			fileRecyclerView.setAdapter(fileListAdapter);
		}
	}

	private void sendInfo() {
		infoStr += feedback.getText().toString();
		WebService.setExtra(infoStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Preferred Contact");
		builder.setMessage("If you would like a response back, please enter an email contact.");
		final EditText input = new EditText(this);
		// One thread serves both buttons; choosing either button closes the dialog, so the thread
		// is started at most once per call.
		final Thread thread = new Thread(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		// Prefills the field with the address kept under "feedbackEmail", if any.
		input.setText(Global.mApplication.myPrefs().getString("feedbackEmail", ""));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				SharedPreferences settings = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// commit() writes synchronously, so the address is stored before the send begins.
				editor.putString("feedbackEmail", value).commit();
				// Append the contact address to the feedback payload
				infoStr += "¿Contact±" + value;
				WebService.setExtra(infoStr);
				thread.start();
			}
		});

		// Cancel still sends the feedback, only without a contact address.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				thread.start();
			}
		});

		builder.show();
	}

	@Override
	public void run() {
		// Runs on the worker thread, so the network call stays off the UI thread.
		SoapObject object = WebService.InvokeMethod("sendFeedback");
		if (object != null) {
			// Success requires the result to match this exact text; a null response or any other
			// text counts as failure.
			success = object.getProperty("sendFeedbackResult").toString()
					.equals("Feedback sent successfully");
		} else {
			success = false;
		}
		// The outcome reaches the UI through the handler, since the toasts and finish are not done
		// from this worker thread.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Shared by both cancel buttons; each one just closes the screen.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishScreen();
		}
	};

	/**
	 * Static, so it reads the static success flag and acts on whichever instance me last referred
	 * to.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (success) {
				Toast.makeText(me, "Feedback sent successfully", Toast.LENGTH_SHORT).show();
				finishScreen();
			} else {
				Toast.makeText(me, "Failed to send feedback", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Written by run() before the message is sent and read by the handler when the message
	 * arrives.
	 */
	static boolean success;

	/**
	 * Finishes the instance held in me, which is not always the one whose button was pressed.
	 */
	public static void finishScreen() {
		me.finish();
	}
}
