/*
 * Collects a four-digit room password and, depending on the "key" extra, asks the server to create
 * or enter a room. One EditText shows the first digit and three TextViews show the rest. The
 * TextWatcher moves each newly typed character into the next free slot of passwordArray, then
 * resets the EditText to the first digit, so the field never holds more than one character between
 * edits. When the fourth slot fills, requestCreateRoom or requestEnterRoom posts the password. A
 * successful response is written into static WereWolfConstants fields that TableActivity later
 * reads, and the matching next screen is opened by URI.
 */
package com.sytetec.werewolf.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.RoomCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.RoomModel;
import com.sytetec.werewolf.utils.KeyboardUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

public class RoomActivity extends BaseActivity {
	/**
	 * Entry i shows passwordArray[i]; slot 0 is the EditText itself, since it is a TextView.
	 */
	private TextView[] textViewArray;
	private EditText firstNumEditText;
	/**
	 * A null entry marks an empty slot; digits are filled from the front and removed from the
	 * back.
	 */
	private String[] passwordArray;
	private String key;

	private static final int ROOM_PASSWORD_LENGTH = 4;
	// 创建房间\加入房间
	private static final String CREATE_API = "http://game-server.example/lyingman/createRoom";
	private static final String ENTER_API = "http://game-server.example/lyingman/enterRoom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		// The stored key later picks which request is sent; any other value keeps the default
		// title and sends nothing when the digits are complete.
		if ((intent != null) && (!TextUtils.isEmpty(key))) {
			if ("create".equals(key)) {
				setTitle("创建房间");
			} else if ("enter".equals(intent.getStringExtra("key"))) {
				setTitle("加入房间");
			}
		}
		setContentView(R.layout.room_activity);
		initViews();
	}

	private void initViews() {
		passwordArray = new String[ROOM_PASSWORD_LENGTH];
		textViewArray = new TextView[ROOM_PASSWORD_LENGTH];
		firstNumEditText = (EditText) findViewById(R.id.room_first_number_edittext);
		firstNumEditText.addTextChangedListener(textWatcher);

		// Posting defers the keyboard request until the view's queued work runs, after it has been
		// laid out.
		firstNumEditText.post(new Runnable() {

			@Override
			public void run() {
				KeyboardUtils.popupKeyboard(firstNumEditText);
			}
		});
		textViewArray[0] = firstNumEditText;
		textViewArray[1] = (TextView) findViewById(R.id.room_second_number_textview);
		textViewArray[2] = (TextView) findViewById(R.id.room_third_number_textview);
		textViewArray[3] = (TextView) findViewById(R.id.room_forth_number_textview);

		// Only the EditText takes input, so tapping anywhere on the digit row reopens the keyboard
		// for it.
		findViewById(R.id.room_number_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.popupKeyboard(firstNumEditText);
			}
		});
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			if (s != null) {
				String newString = s.toString();
				int length = newString.length();
				// The field normally holds just the first digit, so deleting it gives length 0 and
				// typing one more gives length 2.
				if (length == 0) {
					updateViewWhenTextDeleted();
				} else if (length == 1) {
					passwordArray[0] = newString;
				} else if (length == 2) {
					// The cursor is kept after the first digit, so the new character sits at index
					// 1; "3" followed by typing 7 becomes "37", giving "7".
					String newNum = newString.substring(1);
					// A digit typed when all four are filled has no place and sends nothing again.
					boolean wasFull = getInputPassword().length() == ROOM_PASSWORD_LENGTH;
					updateViewWhenNewTextAdded(newNum);

					String password = getInputPassword();
					// Fires only on the step to four digits: with "1","2","3" filled and 4 typed,
					// wasFull is false and the password "1234" is sent; once full, a new request
					// needs a digit deleted and retyped.
					if (!wasFull && password.length() == ROOM_PASSWORD_LENGTH) {
						if ("create".equals(key)) {
							requestCreateRoom(password);
						} else if ("enter".equals(key)) {
							requestEnterRoom(password);
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		private void updateViewWhenNewTextAdded(String text) {
			for (int i = 0; i < passwordArray.length; i++) {
				if (passwordArray[i] == null) {
					passwordArray[i] = text;
					textViewArray[i].setText(text);
					break;
				}
			}

			// Detached while resetting the text so the reset does not re-enter onTextChanged.
			firstNumEditText.removeTextChangedListener(this);
			firstNumEditText.setText(passwordArray[0]);
			if (firstNumEditText.getText().length() >= 1) {
				// Puts the cursor after the first digit so the next keystroke lands at index 1,
				// where the substring(1) above expects it.
				firstNumEditText.setSelection(1);
			}
			firstNumEditText.addTextChangedListener(this);
		}

		// Joins the non-null slots in order, so its length equals the number of digits entered.
		private String getInputPassword() {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < passwordArray.length; i++) {
				if (passwordArray[i] != null) {
					stringBuilder.append(passwordArray[i]);
				}
			}

			return stringBuilder.toString();
		}
	};

	/**
	 * send the room password to the server to create a room, then open the config activity
	 */
	private void requestCreateRoom(String pwd) {
		// Stored before the request, so roomNum holds this password even when the call fails.
		WereWolfConstants.roomNum = pwd;
		showProgressDialog("请稍后...");
		RequestCall requestCall = OkHttpUtils.post().url(CREATE_API).addParams("userId", getImeiId()).addParams("pwd", pwd).build();

		requestCall.execute(new RoomCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dismissDialog();
				Toast.makeText(RoomActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(RoomModel response) {
				dismissDialog();
				if (response.getCode() != WereWolfConstants.SUCCESS) {
					Toast.makeText(RoomActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					WereWolfConstants.roomId = response.getRoomId();
					// A successful create marks this user as the room master.
					WereWolfConstants.owner = WereWolfConstants.OWNER_MASTER;
					openConfigActivity();
				}
			}
		});
	}

	/**
	 * send the room password to the server to enter a room, then open the table or role activity
	 */
	private void requestEnterRoom(String pwd) {
		WereWolfConstants.roomNum = pwd;
		showProgressDialog("请稍后...");
		RequestCall requestCall = OkHttpUtils.post().url(ENTER_API).addParams("userId", getImeiId()).addParams("pwd", pwd).build();

		requestCall.execute(new RoomCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dismissDialog();
				Toast.makeText(RoomActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(RoomModel response) {
				dismissDialog();
				if (response.getCode() != WereWolfConstants.SUCCESS) {
					Toast.makeText(RoomActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Seat status 0 leads to the table screen to pick a table; status 1 also
					// stores the role and table and goes straight to the role screen; any other
					// value only dismisses the dialog.
					if (response.getSeatStatus() == 0) {
						WereWolfConstants.owner = response.getOwner();
						WereWolfConstants.roomId = response.getRoomId();
						WereWolfConstants.roomInfo = response.getRoomInfo();

						openTableActivity();
					} else if (response.getSeatStatus() == 1) {
						WereWolfConstants.roleId = response.getRoleId();
						WereWolfConstants.owner = response.getOwner();
						WereWolfConstants.roomId = response.getRoomId();
						WereWolfConstants.roomInfo = response.getRoomInfo();
						WereWolfConstants.tableNum = response.getTableId();

						openRoleActivity(response.getTotalAmount());
					}
				}
			}
		});
	}

	/**
	 * remove the last entered password digit
	 */
	private void updateViewWhenTextDeleted() {
		// The listener is removed so restoring the first digit does not trigger the watcher again.
		firstNumEditText.removeTextChangedListener(textWatcher);
		firstNumEditText.setText(passwordArray[0]);
		if (firstNumEditText.getText().length() >= 1) {
			firstNumEditText.setSelection(1);
		}

		// Scans from the last slot, blanking empty trailing views and clearing the last filled
		// slot; with "1","2",null,null, slot 1 is cleared and the input becomes "1".
		for (int i = passwordArray.length - 1; i >= 0; i--) {
			if (passwordArray[i] != null) {
				passwordArray[i] = null;
				textViewArray[i].setText(null);
				break;
			} else {
				textViewArray[i].setText(null);
			}
		}

		firstNumEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * open role activity
	 */
	private void openRoleActivity(int totalAmount) {
		// Launched by URI rather than by class, so it resolves through an intent filter on the
		// "werewolf" scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://role"));
		intent.putExtra("totalAmount", totalAmount);
		startActivity(intent);
		// Finishing removes this screen, whereas the config and table screens leave it on the back
		// stack.
		finish();
	}

	/**
	 * open config activity
	 */
	private void openConfigActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://config"));
		startActivity(intent);
	}

	/**
	 * open table activity
	 */
	private void openTableActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://table"));
		startActivity(intent);
	}
}
