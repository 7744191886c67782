package com.ixlevio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ixlevio.sdk.Localization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RNSoundModule extends ReactContextBaseJavaModule implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Long-media players by JS key; static, so every instance of the module sees the same players.
     */
    static Map<Integer, MediaPlayer> playerPool = new HashMap<>();
    /**
     * Players that pauseAllSounds paused, kept so that resumeAllSounds restarts only those and not
     * players that were already stopped.
     */
    static ArrayList<MediaPlayer> resumedPlayers = new ArrayList<>();
    /**
     * Passed as the first callback argument on success, since errors are reported in that first
     * slot.
     */
    static final Object NULL = null;
    /**
     * Key of the long player that play last started; onAudioFocusChange acts on this player alone.
     */
    Integer focusedPlayerKey;

    /**
     * Set when focus is lost and read when focus returns, to decide whether to resume.
     */
    Boolean wasPlayingBeforeFocusChange;
    /**
     * While true, focus changes are ignored; setCategory changes it.
     */
    Boolean mixWithOthers = true;

    public RNSoundModule(ReactApplicationContext context) {
        super(context);
        // Raw resources and assets are looked up through this wrapped context; reloadContext wraps
        // it again.
        this.context = Localization.Companion.instance(context).wrap(context, false);
    }

    /**
     * Acts only on pooled long players; SoundPool streams keep playing.
     */
    public static void pauseAllSounds() {
        for (MediaPlayer player : playerPool.values()) {
            if (player.isPlaying()) {
                player.pause();
                resumedPlayers.add(player);
            }
        }
    }

    /**
     * The list is cleared after restarting, so a second call without a new pause does nothing.
     */
    public static void resumeAllSounds() {
        for (MediaPlayer player : resumedPlayers) {
            player.start();
        }
        resumedPlayers.clear();
    }

    @Override
    public String getName() {
        return "RNSound";
    }

    @ReactMethod
    public void prepare(String fileName, final Integer key, final ReadableMap options, final Callback callback) {
        boolean isLongMedia = false;
        if (options.hasKey("isLongMedia")) {
            isLongMedia = options.getBoolean("isLongMedia");
        }
        // Only short clips enter mSounds, so an already loaded short key is answered at once
        // without a reload, while a long key is rebuilt on each prepare.
        if (!mSounds.containsKey(key)) {
            // A long media player prepared before under this key is released, not orphaned.
            if (playerPool.containsKey(key)) {
                playerPool.remove(key).release();
            }
            createMediaPlayer(fileName, key, isLongMedia, callback);
        } else {
            callback.invoke(NULL, Arguments.createMap());
        }
        Log.d("RNSound", "registerSoundKey:  " + fileName + "::" + key);
    }

    protected void createMediaPlayer(String fileName, final int key, boolean isLongMedia, final Callback callback) {
        // getIdentifier returns 0 when no raw resource has that name, and 0 sends the call down
        // the asset path.
        int soundIdInRaw = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        Log.d("RNSound", "createMediaPlayer:  " + fileName + "::" + key + " :: " + soundIdInRaw);
        if (isLongMedia && soundIdInRaw != 0) {
            MediaPlayer player = MediaPlayer.create(context, soundIdInRaw);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Long media always start out looping; setLooping can turn this off per key.
            player.setLooping(true);
            // MediaPlayer.create returns the player already prepared, so no prepared event follows.
            callback.invoke(NULL, Arguments.createMap());

            playerPool.put(key, player);
        } else {
            // The pool is built on the first short prepare and then reused by all clips, with at
            // most 4 streams sounding at once.
            if (mShortPlayer == null) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();
                mShortPlayer = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
            }
            // The listener is replaced on every short prepare, but each version looks up the same
            // callback map, so all pending loads are still answered.
            this.mShortPlayer.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                Callback loaded = mLoadCallbacks.remove(sampleId);
                if (loaded == null) {
                    return;
                }
                Log.d("RNSound", "audio " + sampleId + " is loaded");
                WritableMap p = Arguments.createMap();
                // A fixed 0.005 seconds is reported instead of the clip's real length.
                p.putDouble("duration", 0.005);// seconds
                // An exception thrown by the JS callback is logged so that it does not escape the
                // load listener.
                try {
                    loaded.invoke(NULL, p);
                } catch (RuntimeException e) {
                    Log.e("RNSound", "Exception", e);

                }
                // The SoundPool has a single load listener, so each sample's callback is kept by
                // its sample id and removed when it is answered, as a React callback may be
                // invoked only once.
            });

            if (soundIdInRaw != 0) {
                try {
                    AssetFileDescriptor res = context.getResources().openRawResourceFd(soundIdInRaw);
                    // load returns before decoding is done, so the callback is stored under the
                    // sample id and answered later by the listener.
                    int soundId = this.mShortPlayer.load(res, 1);
                    this.mLoadCallbacks.put(soundId, callback);
                    this.mSounds.put(key, soundId);
                    res.close();
                } catch (IOException ex) {
                    Log.e("RNSound", "Exception", ex);
                }
                return;
            }
            // Check if it is asset or not
            if (!fileName.startsWith("asset://") && !fileName.startsWith("bundle://")) {
                WritableMap error = Arguments.createMap();
                error.putInt("code", -1);
                error.putString("message", "resource not found");
                callback.invoke(error);
                return;
            }
            MediaPlayer player = null;
            try (AssetFileDescriptor descriptor = context.getAssets().openFd(fileName.replace("asset://", "").replace("bundle://", ""))) {
                if (isLongMedia) {
                    player = new MediaPlayer();
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    // prepare is synchronous, so the player is ready before success is reported.
                    player.prepare();
                    player.setLooping(true);
                    callback.invoke(NULL, Arguments.createMap());

                    playerPool.put(key, player);
                } else {
                    int soundId = this.mShortPlayer.load(descriptor, 1);
                    Log.d("RNSound", "descriptor: " + fileName + " " + soundId);
                    this.mLoadCallbacks.put(soundId, callback);
                    this.mSounds.put(key, soundId);
                    descriptor.close();
                }
            } catch (IOException ex) {
                // A player whose setup failed was never put into the pool, so it is released here.
                if (player != null) {
                    player.release();
                }
                Log.e("RNSound", "Exception", ex);
                WritableMap error = Arguments.createMap();
                error.putInt("code", -1);
                error.putString("message", ex.getMessage());
                callback.invoke(error);
            }
        }
    }

    @ReactMethod
    public void play(final Integer key) {
        // Short clips are checked first; a clip plays at 0.99 volume on both sides, priority 0,
        // with no loop, at normal rate.
        if (mSounds.containsKey(key)) {
            int soundId = mSounds.get(key);
            Log.d("RNSound", "play soundKey ::" + key + " : " + soundId);
            int streamId = mShortPlayer.play(soundId, 0.99f, 0.99f, 0, 0, 1.0f);
            // Only the latest stream per key is kept, so pause and stop reach only the most recent
            // play of a clip.
            this.mStreams.put(key, streamId);
        } else if (playerPool.containsKey(key)) {
            // Every playing long player is paused first, so at most one plays after this call.
            for (MediaPlayer player : playerPool.values()) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
            playerPool.get(key).start();
            focusedPlayerKey = key;
        } else {
            Log.w("RNSound", "play soundKey ::" + key + " : not found");
        }
    }

    @ReactMethod
    public void release(final Integer key) {
    }

    @ReactMethod
    public void reset(final Integer key) {
    }

    @ReactMethod
    public void enable(Boolean enabled) {
    }

    @ReactMethod
    public void pause(final Integer key) {
        // mStreams gains a key only when a short clip is played, so a short key prepared but not
        // yet played falls through to the pool lookup.
        if (this.mStreams.containsKey(key)) {
            int streamId = this.mStreams.get(key);
            Log.d("RNSound", "pause ::" + key + " : " + streamId);
            mShortPlayer.pause(streamId);
        } else {
            MediaPlayer player = playerPool.get(key);
            if (player != null) {
                player.pause();
            }
        }
    }

    @ReactMethod
    public void stop(final Integer key) {
        if (this.mStreams.containsKey(key)) {
            int streamId = this.mStreams.get(key);
            Log.d("RNSound", "stop ::" + key + " " + streamId);
            mShortPlayer.stop(streamId);
        } else {
            Log.d("RNSound", "stopMedia ::" + key);
            if (playerPool.containsKey(key)) {
                MediaPlayer player = playerPool.get(key);
                player.stop();
                // After stop a MediaPlayer must be prepared again before it can restart, which
                // lets a later play start this key again.
                player.prepareAsync();
            }
        }
    }

    @ReactMethod
    public void setVolume(final Integer key, Float left, Float right) {
        // Volume applies only to long players; SoundPool streams keep the volume set in play.
        MediaPlayer player = playerPool.get(key);
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @ReactMethod
    public void getSystemVolume(final Callback callback) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Returns a fraction of the maximum, e.g. level 7 with a maximum of 15 gives about
            // 0.467.
            callback.invoke(NULL, (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            WritableMap error = Arguments.createMap();
            error.putInt("code", -1);
            error.putString("message", e.getMessage());
            callback.invoke(error);
        }
    }

    @ReactMethod
    public void setSystemVolume(Float value) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Reverses getSystemVolume, e.g. 0.5 with a maximum of 15 gives 7.5, which rounds to 8;
        // flag 0 asks for no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(value * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    }

    @ReactMethod
    public void setLooping(final Integer key, Boolean loop) {
        // Only long players loop; short clips always play once.
        MediaPlayer player = playerPool.get(key);
        if (player != null) {
            player.setLooping(loop);
        }
    }

    @ReactMethod
    public void setCurrentTime(final Integer key, Float sec) {
    }

    @ReactMethod
    public void getCurrentTime(final Integer key, final Callback callback) {
    }

    @ReactMethod
    public void setSpeakerphoneOn(final Integer key, final Boolean speaker) {
    }

    @ReactMethod
    public void setSpeed(final Integer key, final Float speed) {
    }

    @ReactMethod
    public void setCategory(String name, Boolean mixWithOthers) {
        this.category = name;
        // Passing false turns on pause and resume in onAudioFocusChange.
        this.mixWithOthers = mixWithOthers;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        if (!mixWithOthers) {
            MediaPlayer player = playerPool.get(focusedPlayerKey);
            if (player != null) {
                // Non-positive values signal a focus loss, positive ones a gain
                if (focusChange <= 0) {
                    wasPlayingBeforeFocusChange = player.isPlaying();
                    if (wasPlayingBeforeFocusChange) {
                        // pause finds no stream for this long key and falls through to the pool
                        // player.
                        pause(focusedPlayerKey);
                    }
                } else if (wasPlayingBeforeFocusChange) {
                    // Resuming goes through play, which pauses any other playing long player
                    // first.
                    play(focusedPlayerKey);
                    wasPlayingBeforeFocusChange = false;
                }
            }
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Lets JS tell that it is running on the Android module.
        constants.put("IsAndroid", true);
        return constants;
    }

    @ReactMethod
    public void reloadContext(Boolean animatable) {
        // The current context is wrapped again with the given animatable flag.
        context = Localization.Companion.instance(getReactApplicationContext()).wrap(context, animatable);
    }

    Context context;
    private SoundPool mShortPlayer = null;
    String category;
    /**
     * JS key to SoundPool sample id for prepared short clips.
     */
    private final HashMap<Integer, Integer> mSounds = new HashMap<>();
    /**
     * JS key to the stream id of the latest short play.
     */
    private final HashMap<Integer, Integer> mStreams = new HashMap<>();
    /**
     * Sample id to the callback still waiting for its load to finish; each entry is removed once
     * answered.
     */
    private final Map<Integer, Callback> mLoadCallbacks = new HashMap<>();

}
