/*
 * Polls the game server every three seconds for the room's state, and plays voice prompts and
 * background music as the night phases change. onBind builds one POST request from the userId and
 * roomId extras, and the MessageThread started in onCreate sends it only after that request
 * exists. Each new answer stores the state pair and plays the end prompt for the previous phase.
 * When that prompt finishes, the open prompt and looping music for the current phase start. The
 * end-of-game prompt stops the polling, notifies the ServiceOverListener and stops the service.
 */
package com.sytetec.werewolf.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.callback.GameStateCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.GameStateModel;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

/**
 * 获取游戏状态
 */
public class GameStateService extends Service {
    /**
     * POST endpoint that returns the game state for one user and room.
     */
    private static final String API = "http://www.game-server.example/lyingman/queryGameState";
    private String userId;
    private int roomId;
    private RequestCall requestCall;
    private MessageThread messageThread;
    /**
     * currentState and previousState keep the last answer, so repeated identical polls play
     * nothing; both start at 0.
     */
    private int currentState;
    private int previousState;
    private GameStateModel gameStateModel;
    /**
     * humanSound plays the voice prompts; bgSound plays music at 30% volume and is reset before
     * each new track.
     */
    private MediaPlayer humanSound;
    private MediaPlayer bgSound;
    private ServiceOverListener serviceOverListener;

    public GameStateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once for each service instance, so the thread starts once; it does nothing
        // until onBind sets requestCall.
        if (messageThread == null) {
            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
        }
        humanSound = new MediaPlayer();
        bgSound = new MediaPlayer();
        bgSound.setVolume(0.3f, 0.3f);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent still gets a binder but leaves requestCall unset, so polling never sends.
        if (intent == null) {
            return new MsgBinder();
        }
        userId = intent.getStringExtra("userId");
        // A missing roomId defaults to 0 and is sent as the string "0".
        roomId = intent.getIntExtra("roomId", 0);
        requestCall = OkHttpUtils.post()
                .url(API)
                .addParams("userId", userId)
                .addParams("roomId", String.valueOf(roomId))
                .build();
        return new MsgBinder();
    }

    @Override
    public void onDestroy() {
        // Clearing isRunning ends the loop, and interrupt wakes the thread from its three second
        // sleep so it exits soon.
        if (messageThread != null && messageThread.isAlive()) {
            messageThread.isRunning = false;
            messageThread.interrupt();
        }
        // The players are released and dropped, so a poll answered after this plays nothing.
        humanSound.release();
        humanSound = null;
        bgSound.release();
        bgSound = null;
        super.onDestroy();
    }

    private void playSound(final int resid, final boolean isOpen) {
        // Zero means no prompt was chosen for the state, so nothing plays.
        if (resid == 0) {
            return;
        }
        // Builds an android.resource URI from the package name and the name that
        // WereWolfConstants.convertRawStr gives for the raw id.
        Uri urlPath = Uri.parse("android.resource://" + getPackageName() + "/" + WereWolfConstants.convertRawStr(resid));
        if (humanSound != null) {
            humanSound.reset();
            try {
                humanSound.setDataSource(this, urlPath);
                humanSound.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The listener is replaced on every call and keeps resid and isOpen, which decide what
            // plays after this prompt.
            humanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (gameStateModel == null) {
                        return;
                    }
                    // After the end-of-game prompt, the poll thread stops, the listener hears
                    // isOver, the music stops through -1 and the service stops itself.
                    if (resid == R.raw.end_night) {
                        if (messageThread != null && messageThread.isAlive()) {
                            messageThread.isRunning = false;
                            messageThread.interrupt();
                        }
                        if (serviceOverListener != null) {
                            serviceOverListener.isOver();
                        }
                        playBgSound(-1);
                        stopSelf();
                    }

                    int cresid = 0;
                    int bgResid = 0;
                    // Maps the current state to its open prompt and music; STATE_DAY ends the game.
                    switch (gameStateModel.getCurrentState()) {
                        //游戏结束
                        case WereWolfConstants.STATE_DAY:
                            cresid = R.raw.end_night;
                            bgResid = R.raw.end_night_bg;
                            break;
                        case WereWolfConstants.STATE_WITCH:
                            cresid = R.raw.witch_open;
                            bgResid = R.raw.witch_bg;
                            break;
                        case WereWolfConstants.STATE_GUARD:
                            cresid = R.raw.guard_open;
                            bgResid = R.raw.guard_bg;
                            break;
                        case WereWolfConstants.STATE_WOLF:
                            cresid = R.raw.wolf_open;
                            bgResid = R.raw.wolf_bg;
                            break;
                        case WereWolfConstants.STATE_SEER:
                            cresid = R.raw.seer_open;
                            bgResid = R.raw.seer_bg;
                            break;
                        case WereWolfConstants.STATE_WILDCHILD:
                            cresid = R.raw.wildchild_open;
                            bgResid = R.raw.wildchild_bg;
                            break;
                        default:
                            break;
                    }
                    // Open prompts end the chain. enter_night waits instead for the completion
                    // listener of enter_night_bg. Only end prompts go on to play the open prompt
                    // and music of the current phase. Example: previous WOLF and current WITCH
                    // play wolf_end, then witch_open with a looping witch_bg.
                    if (isOpen || resid == R.raw.enter_night) {
                        return;
                    }
                    playSound(cresid, true);
                    playBgSound(bgResid);
                }
            });
            humanSound.start();

        }
    }

    /**
     * 背景音随语音停止与开始，-1 表示只停止
     */
    private void playBgSound(int resid) {
        // A zero is ignored before the reset, so the current music keeps playing. -1 passes this
        // check, resets the player and returns, which only stops the music.
        if (resid == 0) {
            return;
        }
        Uri urlPath = Uri.parse("android.resource://" + getPackageName() + "/" + WereWolfConstants.convertRawStr(resid));
        if (bgSound != null) {
            bgSound.reset();
            if (resid == -1) {
                return;
            }
            try {
                bgSound.setDataSource(this, urlPath);
                bgSound.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The end-night and enter-night music play once; every role track loops until the next
            // playBgSound resets it.
            if (resid != R.raw.end_night_bg && resid != R.raw.enter_night_bg) {
                bgSound.setLooping(true);
            } else {
                bgSound.setLooping(false);
            }
            // When the one-time enter-night music finishes, the open prompt and music of the
            // current role start, and the listener then removes itself from the player.
            if (resid == R.raw.enter_night_bg) {
                bgSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (gameStateModel.getCurrentState() == WereWolfConstants.STATE_WOLF) {
                            playSound(R.raw.wolf_open, true);
                            playBgSound(R.raw.wolf_bg);
                        } else if (gameStateModel.getCurrentState() == WereWolfConstants.STATE_WILDCHILD) {
                            playSound(R.raw.wildchild_open, true);
                            playBgSound(R.raw.wildchild_bg);
                        } else if (gameStateModel.getCurrentState() == WereWolfConstants.STATE_WITCH) {
                            playSound(R.raw.witch_open, true);
                            playBgSound(R.raw.witch_bg);
                        } else if (gameStateModel.getCurrentState() == WereWolfConstants.STATE_SEER) {
                            playSound(R.raw.seer_open, true);
                            playBgSound(R.raw.seer_bg);
                        } else if (gameStateModel.getCurrentState() == WereWolfConstants.STATE_GUARD) {
                            playSound(R.raw.guard_open, true);
                            playBgSound(R.raw.guard_bg);
                        }
                        mp.setOnCompletionListener(null);
                    }
                });
            }
            bgSound.start();
        }
    }

    class MessageThread extends Thread {
        public boolean isRunning = true;

        @Override
        public void run() {
            // Each pass sleeps three seconds and then sends one request if onBind has built it; an
            // interrupt is logged and the loop checks isRunning again.
            while (isRunning) {
                try {
                    Thread.sleep(3000);
                    if (requestCall != null) {
                        sendGameStateRequest();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendGameStateRequest() {
        // Results arrive through GameStateCallback; errors are ignored, and the next pass polls
        // again.
        requestCall.execute(new GameStateCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(GameStateModel response) {
                if (response == null) {
                    return;
                }
                // An answer equal to the last state pair is skipped, so each phase change plays
                // once.
                if (currentState == response.getCurrentState() && previousState == response.getPreviousState()) {
                    return;
                }
                // The pair is stored before the code check, so a failed answer still updates it
                // and stops that same pair from playing later.
                currentState = response.getCurrentState();
                previousState = response.getPreviousState();
                gameStateModel = response;
                if (response.getCode() != WereWolfConstants.SUCCESS) {
                    return;
                }
                //语音状态判断
                int resid = 0;
                // Chooses the end prompt for the previous state. STATE_NIGHT marks the start of
                // night and also starts the non-looping enter_night_bg.
                switch (gameStateModel.getPreviousState()) {
                    // The start of night plays enter_night over enter_night_bg; the prompt of the
                    // first role starts when enter_night_bg finishes.
                    case WereWolfConstants.STATE_NIGHT:
                        resid = R.raw.enter_night;
                        playBgSound(R.raw.enter_night_bg);
                        break;
                    case WereWolfConstants.STATE_WITCH:
                        resid = R.raw.witch_end;
                        break;
                    case WereWolfConstants.STATE_GUARD:
                        resid = R.raw.guard_end;
                        break;
                    case WereWolfConstants.STATE_WOLF:
                        resid = R.raw.wolf_end;
                        break;
                    case WereWolfConstants.STATE_SEER:
                        resid = R.raw.seer_end;
                        break;
                    case WereWolfConstants.STATE_WILDCHILD:
                        resid = R.raw.wildchild_end;
                        break;
                    default:
                        break;
                }
                // Any other previous state leaves resid at 0, which playSound ignores, so no chain
                // starts.
                playSound(resid, false);

            }
        });
    }


    public class MsgBinder extends Binder {
        public GameStateService getService() {
            return GameStateService.this;
        }
    }

    /**
     * 游戏结束监听
     */
    public interface ServiceOverListener {
        void isOver();
    }

    /**
     * The listener is called only after the end_night prompt finishes.
     */
    public void setServiceOverListener(ServiceOverListener serviceOverListener) {
        this.serviceOverListener = serviceOverListener;
    }

}
