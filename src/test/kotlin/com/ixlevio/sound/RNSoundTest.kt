/*
 * Tests RNSoundModule's two playback paths. Short sounds go into a SoundPool and are answered when
 * its load listener reports a sample. Long media, flagged with "isLongMedia", go into a looping
 * MediaPlayer kept in playerPool under the caller's key. NumberingSoundPool replaces the SoundPool
 * shadow so each load returns a distinct sample id: 1, 2 and so on. That lets a test match load
 * reports to pending prepares. Every callback invocation is recorded in calls, with the error or
 * null first and then a result map. A last test checks how system volume converts between steps
 * and fractions.
 */
package com.ixlevio.sound

import android.media.AudioManager
import android.media.SoundPool
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowSoundPool
import java.io.FileDescriptor

/** The platform gives each loaded sample its own id; Robolectric's native stand-in answers 0 for all. */
@Implements(SoundPool::class)
class NumberingSoundPool : ShadowSoundPool() {
    /**
     * Starts at 0, and the pre-increment below makes the first sample id 1.
     */
    private var ids = 0
    /**
     * Replaces the native load method, so each load in this test's pool gets the next number.
     */
    @Implementation protected fun _load(fd: FileDescriptor, offset: Long, length: Long, priority: Int) = ++ids
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NumberingSoundPool::class])
class RNSoundTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val calls = mutableListOf<List<Any?>>()
    /**
     * Appends each invocation's arguments as one list, so the tests can count answers and inspect
     * their arguments.
     */
    private val callback = Callback { args -> calls += args.toList() }
    private lateinit var sound: RNSoundModule

    @Before fun start() {
        RnHost.start(app)
        sound = RnHost.module("RNSound")
    }

    @Test
    fun aShortSoundIsLoadedIntoTheSoundPoolAnsweredOnceAndPlayed() {
        // "others" resolves to a raw resource and is prepared under key 1.
        sound.prepare("others", 1, JavaOnlyMap(), callback)
        // the platform reports the decoded sample to the pool's load listener
        val pool = RNSoundModule::class.java.getDeclaredField("mShortPlayer").apply { isAccessible = true }.get(sound) as SoundPool
        val listener = ShadowSoundPool::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (listener.get(Shadow.extract(pool)) as SoundPool.OnLoadCompleteListener).onLoadComplete(pool, 1, 0)
        // The load report answers the callback exactly once.
        assertEquals(1, calls.size)
        // A null first argument means no error. The second is a map holding the duration.
        assertNull(calls[0][0])
        assertEquals(0.005, (calls[0][1] as ReadableMap).getDouble("duration"), 0.0)
        // a repeated report, if a listener is still set, does not answer the callback again
        (listener.get(Shadow.extract(pool)) as SoundPool.OnLoadCompleteListener?)?.onLoadComplete(pool, 1, 0)
        assertEquals(1, calls.size)

        // Play, pause and stop by key must go through the pool path without throwing.
        sound.play(1)
        sound.pause(1)
        sound.stop(1)
    }

    @Test
    fun twoShortSoundsPreparedBeforeEitherLoadsAreEachAnswered() {
        val answered = mutableListOf<String>()
        // Both sounds are prepared before either load is reported. NumberingSoundPool gives them
        // sample ids 1 and 2.
        sound.prepare("others", 3, JavaOnlyMap(), Callback { answered += "first" })
        sound.prepare("others", 4, JavaOnlyMap(), Callback { answered += "second" })
        val pool = RNSoundModule::class.java.getDeclaredField("mShortPlayer").apply { isAccessible = true }.get(sound) as SoundPool
        val listener = ShadowSoundPool::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (listener.get(Shadow.extract(pool)) as SoundPool.OnLoadCompleteListener).onLoadComplete(pool, 1, 0)
        (listener.get(Shadow.extract(pool)) as SoundPool.OnLoadCompleteListener).onLoadComplete(pool, 2, 0)
        // Each report must reach the callback of its own prepare, in load order.
        assertEquals(listOf("first", "second"), answered)
    }

    @Test
    fun aSoundThatCannotBeFoundOrOpenedIsAnsweredWithAnErrorAndAnUnknownKeyPausesNothing() {
        // Pausing a key that was never prepared must not throw.
        sound.pause(7)
        sound.prepare("nothing", 5, JavaOnlyMap(), callback) // neither a raw resource nor an asset
        // A failed prepare answers with an error map whose code is -1.
        assertEquals(-1, (calls.single()[0] as ReadableMap).getInt("code"))
        sound.prepare("asset://missing.wav", 6, JavaOnlyMap.of("isLongMedia", true), callback)
        assertEquals(-1, (calls[1][0] as ReadableMap).getInt("code"))
        // A failed long-media prepare leaves no player under its key.
        assertNull(RNSoundModule.playerPool[6])
    }

    @Test
    fun longMediaGoesThroughALoopingMediaPlayer() {
        // Every media source reports a 60 s duration and a preparation delay of 0, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(60_000, 0) }
        sound.prepare("others", 2, JavaOnlyMap.of("isLongMedia", true), callback)
        assertEquals(1, calls.size) // answered once prepared
        assertNull(calls[0][0])
        // Long media is kept in the static playerPool under key 2.
        val player = RNSoundModule.playerPool[2]!!
        val shadow = shadowOf(player)
        // The player is set to loop by default. setLooping below turns that off.
        assertTrue(player.isLooping)

        sound.play(2)
        assertEquals(State.STARTED, shadow.state)
        sound.setVolume(2, 0.3f, 0.4f)
        assertEquals(0.3f, shadow.leftVolume, 0f)
        assertEquals(0.4f, shadow.rightVolume, 0f)
        sound.setLooping(2, false)
        assertFalse(player.isLooping)
        sound.pause(2)
        assertEquals(State.PAUSED, shadow.state)
        sound.stop(2)
        // After stop, the re-preparation is queued on the main looper. Idling runs it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.PREPARED, shadow.state) // stopped and prepared again, ready to play
        assertEquals(1, calls.size) // and not answered again

        // an asset (the framework's own, as the app ships none) goes through a prepared player too
        sound.prepare("asset://images/android-logo-mask.png", 8, JavaOnlyMap.of("isLongMedia", true), callback)
        // The asset prepare is answered with no error, like the raw resource.
        assertEquals(2, calls.size)
        assertNull(calls[1][0])
        assertEquals(State.PREPARED, shadowOf(RNSoundModule.playerPool[8]!!).state)
    }

    @Test
    fun systemVolumeIsReadAsAFractionAndSetToTheRoundedStep() {
        val audio = app.getSystemService(AudioManager::class.java)!!
        // 15 is the number of music volume steps in this environment. The fractions below depend
        // on it.
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        sound.getSystemVolume(callback)
        // 3 of 15 steps is read back as 3 / 15 = 0.2.
        assertEquals(listOf(null, 0.2f), calls.single())

        sound.setSystemVolume(0.5f)
        // 0.5 × 15 = 7.5, which is rounded to step 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
