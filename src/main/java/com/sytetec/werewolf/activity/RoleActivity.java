/*
 * Shows the player's dealt role card for a werewolf game room and drives the game through the
 * server from it. The card image flips with a Y-axis rotation between a back face, shown with a
 * pager of extra description pages, and the role's face, shown with a custom layout; night roles
 * also get an action button. Menu items and that button each POST to a server endpoint with the
 * device id from getImeiId() and the room id, and react to the reply with toasts, dialogs or a new
 * screen. Room, seat, owner and role live in static fields of WereWolfConstants, which this
 * activity saves and restores across recreation. A night's flow runs from the role-ready request,
 * through the operations screen opened by URI, to the endAct request sent when that screen returns
 * RESULT_OK; starting a game binds GameStateService until it reports it is over or the activity is
 * destroyed.
 */
package com.sytetec.werewolf.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.CommonCallback;
import com.sytetec.werewolf.callback.RoleOperationsCallback;
import com.sytetec.werewolf.callback.RoleQueryCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.BannerModel;
import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RoleOperationsModel;
import com.sytetec.werewolf.model.RoleReadyModel;
import com.sytetec.werewolf.service.GameStateService;
import com.sytetec.werewolf.utils.ViewUtils;
import com.sytetec.werewolf.widget.pullviewpager.PullViewPager;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult for the operations screen and checked in onActivityResult,
     * so only that screen's result triggers the endAct request.
     */
    private static final int REQUEST_CODE = 100;

    private PullViewPager roleViewPager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Pages shown by MyPagerAdapter; the adapter reads this list directly, so it must exist before
     * the adapter is attached to the pager.
     */
    private ArrayList<View> listViews;
    private ImageView roleImage;
    private Button enterRoleBtn;
    /**
     * Both flip animators are built lazily on first use and then reused; each holds the view it
     * was first given and a listener that updates roleImage.
     */
    private ObjectAnimator turnRoleAnim;
    private ObjectAnimator turnBackAnim;
    /**
     * Title/content pages passed in by the launching intent; they are never restored from saved
     * state, so they are null if the intent lacks them.
     */
    private ArrayList<BannerModel> additionalDesc;
    /**
     * Player count, forwarded to the roll and operations screens.
     */
    private int totalAmount;
    /**
     * True while the role face is showing; it is set and cleared inside the animation listeners at
     * the halfway point, not when a flip starts.
     */
    private boolean isRoleSide;
    private Intent startIntent;
    /**
     * Non-null only while GameStateService is bound from here; onDestroy and the service's over
     * callback both unbind through it.
     */
    private ServiceConnection conn;
    /**
     * Retry counter for sendOverRequest; reset to 0 in onStart.
     */
    private int sendOverActionTime;
    /**
     * Guards the face swap so it runs once per flip; each start method clears it just before
     * starting its animator.
     */
    private boolean isUpdate;
    /**
     * Time of the last back press that showed the host's warning; 0 at first, so the first press
     * always warns.
     */
    private long mExitTime = 0;
    private LinearLayout customLinLayout;

    /**
     * Game server endpoints; every request posts userId and roomId, and some add round or tableId.
     */
    private static final String ROLEREADY_API = "http://werewolf.example/lyingman/roleReady";
    private static final String ENDGAME_API = "http://werewolf.example/lyingman/endGame";
    private static final String STARTGAME_API = "http://werewolf.example/lyingman/startGame";
    private static final String NIGHTMESSAGE_API = "http://werewolf.example/lyingman/dawn";
    private static final String ASSIGNGOD_API = "http://werewolf.example/lyingman/assignGod";
    private static final String END_API = "http://werewolf.example/lyingman/endAct";
    private static final String OPENEYE_API = "http://werewolf.example/lyingman/takeOverGod";


    @Override
    protected void onStart() {
        // Resetting the retry counter here gives each return to this screen, such as coming back
        // from the operations screen, a fresh set of endAct attempts; a face-up card is also
        // turned back so the role is hidden again.
        super.onStart();
        sendOverActionTime = 0;
        if (isRoleSide) turnBackSide(roleImage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The game state lives in static fields, which are lost if the process is recreated, so
        // they are stored in the bundle and put back in onCreate.
        outState.putInt("roleId", WereWolfConstants.roleId);
        outState.putInt("totalAmount", totalAmount);
        outState.putInt("roomId", WereWolfConstants.roomId);
        outState.putInt("owner", WereWolfConstants.owner);
        outState.putString("roomNum", WereWolfConstants.roomNum);
        outState.putInt("tableNum", WereWolfConstants.tableNum);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_activity);
        // Intent extras are read first; a saved bundle then overrides totalAmount and refills the
        // static state, with -1 as the default for roleId and owner and 0 for the numeric ids.
        if (getIntent() != null) {
            totalAmount = getIntent().getIntExtra("totalAmount", 0);
            additionalDesc = getIntent().getParcelableArrayListExtra("additionalDesc");
        }
        if (savedInstanceState != null) {
            WereWolfConstants.roleId = savedInstanceState.getInt("roleId", -1);
            totalAmount = savedInstanceState.getInt("totalAmount", 0);
            WereWolfConstants.roomId = savedInstanceState.getInt("roomId", 0);
            WereWolfConstants.owner = savedInstanceState.getInt("owner", -1);
            WereWolfConstants.roomNum = savedInstanceState.getString("roomNum");
            WereWolfConstants.tableNum = savedInstanceState.getInt("tableNum", 0);
        }
        // initViews must come after the restore above, because updateViews picks the button text
        // from WereWolfConstants.roleId.
        initViews();
        // This relies on roomNum and tableNum having been restored above, or the title shows "null".
        setTitle("房间号:"+WereWolfConstants.roomNum+" 号码牌:"+WereWolfConstants.tableNum);
    }

    private void initViews() {
        roleImage = (ImageView) findViewById(R.id.role_image);
        enterRoleBtn = (Button) findViewById(R.id.enter_btn);
        customLinLayout = (LinearLayout)findViewById(R.id.custom_linlyout);
        listViews = new ArrayList<>();
        pagerAdapter = new MyPagerAdapter();
        roleViewPager = (PullViewPager) findViewById(R.id.role_viewpager);
        // The adapter is attached while listViews is still empty; updateViewPager then fills the
        // list and notifies the adapter.
        roleViewPager.getViewPager().setAdapter(pagerAdapter);
        roleViewPager.setPullImageView(R.drawable.load_arrow_left);
        updateViews();
        // With no description list, the pager keeps zero pages and no dot indicator is set up.
        if (additionalDesc != null) updateViewPager(additionalDesc);
    }

    private void updateViewPager(List<BannerModel> lists) {
        // Rebuilds every page from scratch; old views are dropped from the list and the notify
        // call below tells the pager to refresh.
        listViews.clear();
        for (int i = 0; i < lists.size(); i++) {
            // Inflated with the pager as parent only to get layout params; attachToRoot is false
            // because instantiateItem adds each view to the container itself.
            LinearLayout bannerItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.role_banner_item, roleViewPager, false);
            TextView title = (TextView) bannerItem.findViewById(R.id.title_text);
            TextView body = (TextView) bannerItem.findViewById(R.id.body_text);
            title.setText(lists.get(i).getTitle());
            body.setText(lists.get(i).getContent());
            listViews.add(bannerItem);
        }
        // Dots are set up only when there is at least one page, so an empty list shows no
        // indicator.
        if (lists != null && lists.size() > 0)
            roleViewPager.initDotView(R.drawable.white_dot, R.drawable.lightgray_dot);
        pagerAdapter.notifyDataSetChanged();
    }


    private void updateViews() {
        roleImage.setOnClickListener(this);
        // Returning true consumes the long press, so it does nothing and is not followed by a
        // click.
        roleImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        enterRoleBtn.setOnClickListener(this);
        // Only these role ids get the action button. Every other role hides it, so
        // sendRoleReadyRequest can only be reached for these six roles.
        switch (WereWolfConstants.roleId) {
            case WereWolfConstants.ROLE_WOLF:
                enterRoleBtn.setText("开始猎杀");
                break;
            case WereWolfConstants.ROLE_WITCH:
                enterRoleBtn.setText("救人毒人");
                break;
            case WereWolfConstants.ROLE_PROPHET:
                enterRoleBtn.setText("开始验人");
                break;
            case WereWolfConstants.ROLE_GUARD:
                enterRoleBtn.setText("开始守护");
                break;
            case WereWolfConstants.ROLE_WHITEWOLF:
                enterRoleBtn.setText("开始猎杀");
                break;
            case WereWolfConstants.ROLE_WILDCHILD:
                enterRoleBtn.setText("选择榜样");
                break;
            default:
                enterRoleBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void turnRoleSide(final View view) {
        if (view != null) {
            if (turnRoleAnim == null) {
                // Rotates from 0° to 180° in 600 ms; after a back flip ends at 360°, starting
                // again from 0° looks the same, so the two animators alternate cleanly.
                turnRoleAnim = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f).setDuration(600);
                turnRoleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // isUpdate makes the face swap happen once per run. It waits until the
                        // card passes 90°, when it is edge-on, so the image change is hidden. If
                        // the role has no image (id 0), nothing changes and isRoleSide stays
                        // false, so the next tap flips again.
                        if (!isUpdate && value > 90f && value < 180f) {
                            if (WereWolfConstants.getImageByRoleId(WereWolfConstants.roleId) == 0) return;
                            isRoleSide = true;
                            isUpdate = true;
                            roleImage.setImageResource(WereWolfConstants.getImageByRoleId(WereWolfConstants.roleId));
                            // At rotationY 180° the view is seen from behind and would look
                            // mirrored; scaleX -1 mirrors it once more so the role image reads the
                            // right way round.
                            roleImage.setScaleX(-1);
                            // While face up, the title shows the role name instead of the room and
                            // seat line.
                            setTitle(WereWolfConstants.getNameByRoleId(WereWolfConstants.roleId));
                            roleViewPager.setVisibility(View.GONE);
                            customLinLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Neither flip starts while the other is running. Otherwise both would drive rotationY
            // at once and isUpdate/isRoleSide would end up out of step with what is shown.
            if (!turnRoleAnim.isStarted() && (turnBackAnim == null || !turnBackAnim.isStarted())) {
                isUpdate = false;
                turnRoleAnim.start();
            }
        }
    }

    private void turnBackSide(final View view) {
        if (view != null) {
            if (turnBackAnim == null) {
                // Rotates the card on from 180° to 360°; the swap waits until past 270°, when the
                // card is edge-on again, so the change back to the default image is hidden.
                turnBackAnim = ObjectAnimator.ofFloat(view, "rotationY", 180f, 360f).setDuration(600);
                turnBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (!isUpdate && value > 270f && value < 360f) {
                            isRoleSide = false;
                            isUpdate = true;
                            roleImage.setImageResource(R.drawable.defaultbg);
                            // Undoes the mirroring applied on the role side, since at 360° the
                            // view faces forward again.
                            roleImage.setScaleX(1);
                            // If there is no room number, the title is left blank rather than
                            // showing a room line with "null" in it.
                            if (!TextUtils.isEmpty(WereWolfConstants.roomNum)) {
                                setTitle("房间号:" + WereWolfConstants.roomNum+" 号码牌:"+WereWolfConstants.tableNum);
                            } else {
                                setTitle("");
                            }
                            roleViewPager.setVisibility(View.VISIBLE);
                            customLinLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            if (!turnBackAnim.isStarted() && (turnRoleAnim == null || !turnRoleAnim.isStarted())) {
                isUpdate = false;
                turnBackAnim.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The card tap picks the flip direction from isRoleSide; the action button starts the
        // night's role-ready request.
        switch (v.getId()) {
            case R.id.role_image:
                if (isRoleSide) {
                    turnBackSide(v);
                } else {
                    turnRoleSide(v);
                }
                break;
            case R.id.enter_btn:
                sendRoleReadyRequest();
                break;
        }
    }

    private void sendStartGameRequest() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // fails or gets a reply.
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post()
                .url(STARTGAME_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .build();
        requestCall.execute(new CommonCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseModel response) {
                // A null reply only closes the dialog and shows nothing; a non-success code shows
                // the server's message.
                dismissDialog();
                if (response != null) {
                    if (response.getCode() == WereWolfConstants.SUCCESS) {
                        // The connection is kept in a field so the night's end or onDestroy can unbind it. The
                        // service gets the user and room ids through the intent extras. A connection
                        // from an earlier start that is still bound is let go first.
                        if (conn != null) {
                            unbindService(conn);
                        }
                        conn = new ServiceConnection() {
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                GameStateService msgService = ((GameStateService.MsgBinder) service).getService();
                                msgService.setServiceOverListener(new GameStateService.ServiceOverListener() {
                                    @Override
                                    public void isOver() {
                                        // Lets the finished service go, so the next night binds a fresh one.
                                        unbindService(conn);
                                        conn = null;
                                    }
                                });
                            }

                            public void onServiceDisconnected(ComponentName name) {
                            }
                        };

                        startIntent = new Intent(RoleActivity.this, GameStateService.class);
                        startIntent.putExtra("userId", getImeiId());
                        startIntent.putExtra("roomId", WereWolfConstants.roomId);
                        bindService(startIntent, conn, Context.BIND_AUTO_CREATE);
                    } else {
                        Toast.makeText(RoleActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The screen is closed on both error and reply, so quitting never waits on or depends on the
     * server's answer.
     */
    private void sendEndGameRequest() {
        RequestCall requestCall = OkHttpUtils.post()
                .url(ENDGAME_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .build();
        requestCall.execute(new CommonCallback() {
            @Override
            public void onError(Request request, Exception e) {
                finish();
            }

            @Override
            public void onResponse(BaseModel response) {
                finish();
            }
        });
    }

    private void sendRoleReadyRequest() {
        // Round is always sent as "1" here and in the night-message request.
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post()
                .url(ROLEREADY_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .build();
        requestCall.execute(new RoleQueryCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleReadyModel response) {
                dismissDialog();
                if (response != null) {
                    if (response.getCode() == WereWolfConstants.SUCCESS) {
                        // On success only a result of "1" opens the operations screen; any other
                        // result closes the progress dialog without showing anything.
                        if ("1".equals(response.getResult()))
                            openOperationsActivity(response.getTarget(), response.getWitchConfig());
                    } else {
                        Toast.makeText(RoleActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the previous night's summary and offers a dialog in which a seat number can be
     * entered to assign the god role.
     */
    private void sendNightMessageRequest() {
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post()
                .url(NIGHTMESSAGE_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .build();
        requestCall.execute(new RoleQueryCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleReadyModel response) {
                dismissDialog();
                if (response != null) {
                    if (response.getCode() == WereWolfConstants.SUCCESS) {
                        // The input field is wrapped in a padded container: 10 dp on every side,
                        // converted to pixels for the device density.
                        LinearLayout parentLinearLayout = new LinearLayout(RoleActivity.this);
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        parentLinearLayout.setPadding(ViewUtils.dip2px(RoleActivity.this, 10), ViewUtils.dip2px(RoleActivity.this, 10), ViewUtils.dip2px(RoleActivity.this, 10), ViewUtils.dip2px(RoleActivity.this, 10));
                        parentLinearLayout.setLayoutParams(lp);
                        final EditText inputEditText = new EditText(RoleActivity.this);
                        LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        // Entry is limited to at most 3 characters and a numeric keyboard, so the
                        // input is up to three digits.
                        inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
                        inputEditText.setHint("请输入要指定为上帝玩家的座位号");
                        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputEditText.setLayoutParams(textLp);
                        parentLinearLayout.addView(inputEditText);
                        // The dialog message is the server's result text followed by a blank line
                        // and the fixed string resource; the button handler reads the input when
                        // pressed.
                        AlertDialog alertDialog = createCommonDialog("昨夜信息", response.getResult()+"\n\n"+getString(R.string.last_message_content), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String inputNum = inputEditText.getText().toString().trim();
                                // An empty entry only marks the field with an error and sends
                                // nothing; otherwise the trimmed text goes to sendAssignGod as the
                                // tableId.
                                if (TextUtils.isEmpty(inputNum)) {
                                    inputEditText.setError(Html.fromHtml("<font color='#666664'>标签不能为空</font>"));
                                    return;
                                }
                                sendAssignGod(inputNum);
                            }
                        });
                        alertDialog.setView(parentLinearLayout);
                        alertDialog.show();
                    } else {
                        Toast.makeText(RoleActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts the chosen seat as tableId; a success reply is silent and only failures are shown as a
     * toast.
     */
    private void sendAssignGod(String tableId) {
        RequestCall requestCall = OkHttpUtils.post()
                .url(ASSIGNGOD_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("tableId", tableId)
                .build();
        requestCall.execute(new CommonCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseModel response) {
                if (response.getCode() != WereWolfConstants.SUCCESS) {
                    Toast.makeText(RoleActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server to make this player the god, sending the player's own seat number as
     * tableId, and shows the server's result text in a dialog with a single OK button.
     */
    private void sendOpenEye() {
        RequestCall requestCall = OkHttpUtils.post()
                .url(OPENEYE_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("tableId", ""+WereWolfConstants.tableNum)
                .build();
        requestCall.execute(new RoleQueryCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleReadyModel response) {
                if (response.getCode() == WereWolfConstants.SUCCESS) {
                    AlertDialog alertDialog = new AlertDialog.Builder(RoleActivity.this).setMessage(response.getResult())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    Toast.makeText(RoleActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tells the server this player's night action is over. Each error or non-success reply raises
     * the counter and calls this method again, so with the counter starting at 0, attempts run at
     * counts 0 through 10, eleven in all; once the eleventh fails the counter reaches 11 and only
     * a network error toast is shown.
     */
    private void sendOverRequest() {
        if (sendOverActionTime <= 10) {
            RequestCall requestCall = OkHttpUtils.post()
                    .url(END_API)
                    .addParams("userId", getImeiId())
                    .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                    .build();
            requestCall.execute(new RoleOperationsCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    sendOverActionTime++;
                    sendOverRequest();
                }

                @Override
                public void onResponse(RoleOperationsModel response) {
                    // A success reply ends the retry chain without any message.
                    if (response.getCode() != WereWolfConstants.SUCCESS) {
                        sendOverActionTime++;
                        sendOverRequest();
                    }
                }
            });
        } else {
            Toast.makeText(RoleActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (WereWolfConstants.isMaster(WereWolfConstants.owner)) {
            getMenuInflater().inflate(R.menu.master_role, menu);
        } else {
            getMenuInflater().inflate(R.menu.guest_role, menu);
        }
        return true;
    }


    @Override
    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every item is handled here and the call still falls through to the superclass below.
            case R.id.action_becomegod:
                sendOpenEye();
                break;
            case R.id.action_roll:
                // The roll screen is opened by URI and gets the player count so it can use it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://roll"));
                intent.putExtra("totalAmount", totalAmount);
                startActivity(intent);
                break;
            case R.id.action_quit:
                sendEndGameRequest();
                break;
            case R.id.action_begin:
                // Before asking the server to start, the music stream is set to its maximum
                // volume; flags 0 means the system volume panel is not shown.
                AudioManager mAudioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                sendStartGameRequest();
                break;
            case R.id.action_query:
                sendNightMessageRequest();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the operations screen by URI with the reply's target, the room and the role, and waits
     * for its result under REQUEST_CODE.
     */
    private void openOperationsActivity(int target, Map<String, Integer> witchConfig) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://operation"));
        intent.putExtra("totalAmount", totalAmount);
        intent.putExtra("target", target);
        // The witch settings under keys "1" and "2" are copied only when present; a missing key
        // leaves its extra out, so the operations screen falls back to its own default.
        if (witchConfig != null && witchConfig.get("1") != null) intent.putExtra("witchConfig1", witchConfig.get("1").intValue());
        if (witchConfig != null && witchConfig.get("2") != null) intent.putExtra("witchConfig2", witchConfig.get("2").intValue());
        intent.putExtra("roomId", WereWolfConstants.roomId);
        intent.putExtra("roleId", WereWolfConstants.roleId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the operations screen sends endAct; cancelling or backing out of
        // it sends nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            sendOverRequest();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the room owner's back key is intercepted. The first press, or any press more than
        // 1000 ms after the last warning, shows the warning and records the time; a second press
        // within 1000 ms, say 600 ms later, ends the game, which then closes the screen. Returning
        // true keeps the back key from closing the activity directly.
        if (WereWolfConstants.isMaster(WereWolfConstants.owner) && keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 1000) {
                Toast.makeText(this, "主机退出将导致其他人游戏中断.", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                sendEndGameRequest();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The service is bound only after a successful start request and unbound when its night
        // ends, so conn is null, and nothing is unbound, when no night is running from here.
        if (conn != null) {
            unbindService(conn);
        }
        super.onDestroy();
    }

    /**
     * Serves the description pages from listViews, using each page view itself as the key object,
     * which is why isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions outside the current list are skipped, so a destroy call after the list has
            // shrunk removes nothing instead of throwing.
            if (listViews != null && position < listViews.size())
                container.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored page view to the pager and returns it as the key; a position outside
            // the list yields null and adds nothing.
            if (listViews != null && position < listViews.size()) {
                container.addView(listViews.get(position));
                return listViews.get(position);
            }
            return null;
        }
    }
}
