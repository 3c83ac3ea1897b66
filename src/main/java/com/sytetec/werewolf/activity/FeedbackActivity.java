/*
 * Lets the user type feedback and a contact, posts both with the device id, and closes on reply.
 * initViews finds the views and hands off to updateViews, which adds a text watcher and a click
 * handler. The watcher enables the submit button only while the feedback is non-empty, and the
 * click handler sends the request. The network callback dismisses the progress dialog in every
 * branch before reacting.
 */
package com.sytetec.werewolf.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.RoleOperationsCallback;
import com.sytetec.werewolf.model.RoleOperationsModel;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

public class FeedbackActivity extends BaseActivity{

    private static final String  FEEDBACK_API = "http://www.werewolf-api.example/lyingman/feedBack";
    private EditText feedbackEdit;
    private EditText mobileEdit;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews(){
        submitBtn = (Button) findViewById(R.id.feedback_btn);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        updateViews();
    }

    private void updateViews(){
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as non-empty and enables the button, and clearing
                // the field disables it again; until the first edit the button keeps whatever
                // enabled state the layout gives it.
                if(!TextUtils.isEmpty(s.toString())){
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackReq();
            }
        });
    }

    private void sendFeedbackReq(){
        showProgressDialog("请稍后...");
        // The contact is sent as typed, so it may be an empty string.
        RequestCall requestCall = OkHttpUtils.post()
                .url(FEEDBACK_API)
                .addParams("userId",getImeiId())
                .addParams("content",feedbackEdit.getText().toString())
                .addParams("contact",mobileEdit.getText().toString())
                .build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                // On failure the screen stays open with the text intact, so the user can submit
                // again.
                Toast.makeText(FeedbackActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                // A null response only closes the dialog and keeps the screen open, while any
                // non-null reply, whatever its status, shows the server message and finishes.
                if(response != null){
                    Toast.makeText(FeedbackActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
