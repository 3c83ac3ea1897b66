package com.sytetec.werewolf.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.activity.RoleActivity;
import com.sytetec.werewolf.constant.WereWolfConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameStateServiceTest extends ServerTestCase {

    private static final String[] SOUNDS = {"end_night", "end_night_bg", "enter_night", "enter_night_bg",
            "wolf_open", "wolf_bg", "wolf_end", "seer_open", "seer_bg", "seer_end"};

    /** The raw sounds in the order the service sets them as data sources. */
    private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The host's part: every raw sound plays for half a second, and each one set is noted. */
    private void registerSounds() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            for (String sound : SOUNDS) {
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                if (DataSource.toDataSource(context, uri).equals(dataSource)) {
                    played.add(sound);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @Test
    public void startGamePollsStateAndPlaysEachPrompt() throws Exception {
        registerSounds();
        call("createRoom", "userId", DEVICE, "pwd", "2468");
        call("initialRoom", "userId", DEVICE, "roomId", "1", "tableId", "0", "roleInfo", "{\"1\":1,\"3\":1}", "configInfo", "{}");
        call("inputTableId", "userId", DEVICE, "roomId", "1", "tableId", "1", "lat", "0", "lng", "0");
        WereWolfConstants.roomId = 1;
        WereWolfConstants.owner = 1;
        RoleActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://role")));

        // Robolectric does not create a bound service: the host hands the created service's binder on.
        Intent bound = new Intent(activity, GameStateService.class).putExtra("userId", DEVICE).putExtra("roomId", 1);
        ServiceController<GameStateService> service = Robolectric.buildService(GameStateService.class, bound).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, GameStateService.class), service.get().onBind(bound));

        shadowOf(activity).clickMenuItem(R.id.action_begin);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        awaitRequest("startGame");
        waitFor(() -> played.size() == 4);
        assertEquals("[enter_night_bg, enter_night, wolf_open, wolf_bg]", played.toString());
        assertEquals("/lyingman/queryGameState userId=" + DEVICE + " roomId=1", requests("queryGameState").get(0));

        call("endAct", "userId", DEVICE, "roomId", "1");
        waitFor(() -> played.size() == 7);
        assertEquals("[wolf_end, seer_open, seer_bg]", played.subList(4, 7).toString());
        call("endAct", "userId", DEVICE, "roomId", "1");
        waitFor(() -> played.size() == 10);
        assertEquals("[seer_end, end_night, end_night_bg]", played.subList(7, 10).toString());
        int polls = requests("queryGameState").size();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        Thread.sleep(3500);
        assertEquals(polls, requests("queryGameState").size());

        // The night's end lets the service go; with no client left the system destroys it, and the
        // next night's 开始游戏 binds a fresh one that polls and plays again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        service.destroy();
        ServiceController<GameStateService> next = Robolectric.buildService(GameStateService.class, bound).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, GameStateService.class), next.get().onBind(bound));
        played.clear();
        shadowOf(activity).clickMenuItem(R.id.action_begin);
        waitFor(() -> requests("startGame").size() == 2 && played.size() == 4);
        assertEquals("[enter_night_bg, enter_night, wolf_open, wolf_bg]", played.toString());

        // Starting again in the night lets the earlier connection go; the destroyed services leave
        // no player holding or playing a sound.
        shadowOf(activity).clickMenuItem(R.id.action_begin);
        waitFor(() -> requests("startGame").size() == 3);
        awaitAnswer();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        next.destroy();
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }
}
