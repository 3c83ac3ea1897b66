/*
 * Presents a menu of five rows that lead to web pages, the feedback form or a manual update check.
 * Each row uses this activity as its click listener, and onClick dispatches on the view id. Three
 * rows open one web view screen told apart by a type string, one opens feedback, and one runs the
 * inherited update check.
 */
package com.sytetec.werewolf.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytetec.werewolf.R;

public class MoreActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout wereWolfLayout;  //狼人杀
    private RelativeLayout contactLayout;   //联系我们
    private RelativeLayout suggestLayout;   //用户反馈
    private RelativeLayout updateLayout;    //版本更新
    private RelativeLayout appLayout;       //应用信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews(){
        appLayout = (RelativeLayout) findViewById(R.id.appintru_layout);
        wereWolfLayout = (RelativeLayout) findViewById(R.id.werewolf_layout);
        contactLayout = (RelativeLayout) findViewById(R.id.contect_layout);
        suggestLayout = (RelativeLayout) findViewById(R.id.suggest_layout);
        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);

        appLayout.setOnClickListener(this);
        wereWolfLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.appintru_layout:
                // The web view screen receives only the strings 1, 2 or 3 from here, one per row.
                openWebViewActivity("1");
                break;
            case R.id.werewolf_layout:
                openWebViewActivity("2");
                break;
            case R.id.contect_layout:
                openWebViewActivity("3");
                break;
            case R.id.suggest_layout:
                openFeedbackActivity();
                break;
            case R.id.update_layout:
                try {
                    // Passes false, unlike the automatic check at app start, which passes true; if
                    // the package lookup fails the error is only printed and nothing is shown.
                    sendCheckForUpdateRequest(false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void openWebViewActivity(String type){
        // Like the feedback intent below, this custom-scheme URI must match a declared intent
        // filter, or startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://webview"));
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void openFeedbackActivity(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://feedback"));
        startActivity(intent);
    }
}
