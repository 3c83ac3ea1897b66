/*
 * Serves as the home screen. On start it may trigger an update check, then wires three buttons
 * that open other screens through custom-scheme implicit intents, and starts location setup. The
 * update decision reads a stored force flag and the time of the last prompt from shared
 * preferences.
 */
package com.sytetec.werewolf.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.utils.LocationUtils;
import com.sytetec.werewolf.utils.SharedPreferencesUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private Button createBtn;
    private Button addBtn;
    private Button moreBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getSupportActionBar().hide();
        // A missing isForce defaults to false, so then only the elapsed time can trigger the
        // check.
        Boolean isForce = (Boolean) SharedPreferencesUtils.get(this, "isForce", false);
        // Both casts assume these keys hold a Boolean and a Long. With no stored showDate, the
        // default 0 makes the elapsed time exceed a day, so the first launch always checks.
        Long time = (Long) SharedPreferencesUtils.get(this, "showDate", 0L);
        // check for updates when forced or more than a day after the last prompt
        if(isForce || (System.currentTimeMillis() - time) > WereWolfConstants.FORCE_TIME){
            try {
                // Passes true here, while the manual check on the More screen passes false; a
                // NameNotFoundException is only printed, so startup continues.
                sendCheckForUpdateRequest(true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        initViews();
        LocationUtils.initLocation(this);
    }

    private void initViews(){
        createBtn = (Button) findViewById(R.id.create_btn);
        addBtn = (Button) findViewById(R.id.add_btn);
        moreBtn = (Button) findViewById(R.id.more_btn);

        createBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_btn:
                // Both room buttons open the same screen and differ only in the key extra, create
                // or enter.
                openRoomActivity("create");
                break;
            case R.id.add_btn:
                openRoomActivity("enter");
                break;
            case R.id.more_btn:
                openMoreActivity();
                break;
            default:
                break;
        }
    }

    private void openMoreActivity(){
        // These URIs resolve only through an intent filter declaring them; if none matches,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://more"));
        startActivity(intent);
    }

    private void openRoomActivity(String title){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://room"));
        intent.putExtra("key", title);
        startActivity(intent);
    }

}
