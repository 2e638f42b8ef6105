/*
 * Holds the one connection to AudioPlayerService and the ListeningPlayer that its binder is cast
 * to. bind() hands back an existing player immediately; otherwise it starts a single bind whose
 * connection stores the player, posts a DurationEvent and notifies the first callback. Both bind()
 * and unbind() must run on the main thread.
 */
package com.fentedex.news.listening.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fentedex.news.App;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.service.AudioPlayerService;
import com.fentedex.news.util2.RxBus;
import com.google.android.exoplayer2.util.Assertions;

public class PlayerServiceManager {
    private static volatile PlayerServiceManager instance = null;

    private PlayerServiceManager(){};

    public static PlayerServiceManager getInstance() {
        if (instance == null) {
            synchronized (PlayerServiceManager.class) {
                if (instance == null) {
                    instance = new PlayerServiceManager();
                }
            }
        }
        return instance;
    }

    private boolean bindRequested;
    private ServiceConnection connection;
    public volatile boolean connected;

    @Nullable
    public volatile ListeningPlayer player;

    @Nullable
    public final ListeningPlayer getPlayer() {
        return player;
    }

    /**
     * A call made while a bind is pending keeps no callback; only the callback given to the
     * connection is notified.
     */
    public final synchronized void bind(BindCallback callback) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        if (this.player != null) {
            callback.onPlayerReady(this.player);
        } else if (!this.bindRequested) {
            this.connection = new PlayerConnection(callback);
            // Flag 1 is BIND_AUTO_CREATE, which creates the service if needed. If binding fails,
            // bindRequested stays false, so a later call can retry.
            this.bindRequested = App.getInstance().bindService(new Intent(App.getInstance(), AudioPlayerService.class), this.connection, 1);
        }
    }

    public final synchronized void unbind() {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        // Does nothing until the service has connected. After an unbind, the next bind() starts
        // over.
        if (this.player  != null && this.bindRequested) {
            this.player.releasePlayer();
            App.getInstance().unbindService(this.connection);
            this.bindRequested = false;
            this.player = null;
        }
    }

    public interface BindCallback {
        void onPlayerReady(@NonNull ListeningPlayer player);
    }

    private final class PlayerConnection implements ServiceConnection {
        private BindCallback notifier;

        PlayerConnection(BindCallback callback) {
            this.notifier = callback;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder object itself is the player, so this cast depends on the service running
            // in the same process.
            player = (ListeningPlayer) service;
            RxBus.SingletonHolder.getInstance().post(new DurationEvent(2));
            if (notifier != null) {
                this.notifier.onPlayerReady(PlayerServiceManager.this.player);
                // Cleared so that a repeated connection does not notify again.
                this.notifier = null;
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {}
    }
}
