/*
 * Fetches a text page chosen by the "type" extra and shows it in a TextView. Types "1", "2" and
 * "3" also set a matching title. The type is sent unchanged, with the user id, in a GET request.
 */
package com.sytetec.werewolf.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.RoleOperationsCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.RoleOperationsModel;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

/**
 * 规则\APP介绍\其他
 */
public class WebViewActivity extends BaseActivity {

	private TextView webViewText;
	private static final String WEBVIEW_API = "http://game-server.example/lyingman/commonDesc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Values other than "1", "2" or "3" keep the default title but are still forwarded to the
		// request.
		String type = getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			setTitle("app介绍");
		} else if ("2".equals(type)) {
			setTitle("狼人杀规则");
		} else if ("3".equals(type)) {
			setTitle("联系我们");
		}

		webViewText = (TextView) findViewById(R.id.web_text);
		sendTextReq(type);
	}

	/**
	 * after sending one request, get the webText and set it to TextView
	 */
	private void sendTextReq(String type) {
		showProgressDialog("请稍后...");
		RequestCall requestCall = OkHttpUtils.get().url(WEBVIEW_API).addParams("userId", getImeiId()).addParams("type", type).build();

		requestCall.execute(new RoleOperationsCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dismissDialog();
				Toast.makeText(WebViewActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(RoleOperationsModel response) {
				dismissDialog();
				// The text is replaced only for a non-null success response with a non-empty
				// result; otherwise the view keeps its layout content and no message appears,
				// since the toast covers only network errors.
				if (response != null && response.getCode() == WereWolfConstants.SUCCESS && (!TextUtils.isEmpty(response.getResult()))) {
					webViewText.setText(response.getResult());
				}
			}
		});
	}

}
