/*
 * Asks for a table number and sends it, together with the stored room id, the user id and the
 * LocationUtils coordinates, to join a table in the current room. The submit button is only
 * enabled while the field has text. Clicking it stores the parsed number in
 * WereWolfConstants.tableNum and starts the request. A success response with a nonzero role id
 * stores the role and opens the role screen, carrying the player total and additional
 * descriptions. Any other outcome shows a toast and leaves the user on this screen to try again.
 */
package com.sytetec.werewolf.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.QueryCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.QueryModel;
import com.sytetec.werewolf.utils.LocationUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;

public class TableActivity extends BaseActivity {

	private EditText inputNumET;
	private Button submitBtn;
	private static final String INPUT_TABLE_API = "http://game-server.example/lyingman/inputTableId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("输入桌牌号");
		initViews();
	}

	private void initViews() {
		inputNumET = (EditText) findViewById(R.id.query_num_edittext);
		submitBtn = (Button) findViewById(R.id.submit);
		setUpViews();
	}

	/**
	 * enable the submit button only while the input is not empty
	 */
	private void setUpViews() {
		// Starts disabled because the field is empty when the screen opens.
		submitBtn.setEnabled(false);
		inputNumET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checked after every edit, so clearing the field disables the button again.
				if (!TextUtils.isEmpty(inputNumET.getText())) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the request is sent, so tableNum keeps the typed value even if the
				// join fails.
				WereWolfConstants.tableNum = Integer.parseInt(inputNumET.getText().toString());
				sendJoinRequest();
			}
		});
	}

	/**
	 * send a request, after getting a good response, the app goes to the role activity
	 */
	private void sendJoinRequest() {
		showProgressDialog("请稍后...");
		// roomId is the value stored by RoomActivity after a successful create or enter.
		RequestCall requestCall = OkHttpUtils.post().url(INPUT_TABLE_API).addParams("userId", getImeiId()).addParams("roomId", String.valueOf(WereWolfConstants.roomId))
				.addParams("tableId", String.valueOf(WereWolfConstants.tableNum)).addParams("lat", String.valueOf(LocationUtils.latitude))
				.addParams("lng", String.valueOf(LocationUtils.longitude)).build();

		requestCall.execute(new QueryCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dismissDialog();
				Toast.makeText(TableActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(QueryModel response) {
				dismissDialog();
				if (response.getCode() != WereWolfConstants.SUCCESS) {
					Toast.makeText(TableActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// A role id of 0 is treated as no role assigned yet; the server message is
					// shown and the user stays on this screen.
					if (response.getRoleId() != 0) {
						openRoleActivity(response);
					} else {
						Toast.makeText(TableActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * open role activity
	 */
	private void openRoleActivity(QueryModel response) {
		WereWolfConstants.roleId = response.getRoleId();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://role"));
		intent.putExtra("totalAmount", response.getTotalAmount());
		// The raw ArrayList cast lets the list go out as a parcelable list extra; the returned
		// list must be an ArrayList and its elements Parcelable for this to work at runtime.
		intent.putParcelableArrayListExtra("additionalDesc", (ArrayList) response.getAdditionalDesc());

		startActivity(intent);
		// Finishing means Back from the role screen skips this table entry screen.
		finish();
	}
}
