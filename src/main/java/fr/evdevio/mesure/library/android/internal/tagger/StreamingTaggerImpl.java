/*
 * Tracks one media stream. notifyEvent checks each event against the current state, records it,
 * sends a StreamingRequest through Core.send and then cancels or rearms the periodic position hit.
 * notifyEvent and the timer's Runnable both lock this object, so a hit never interleaves with a
 * state or session change. StreamingRequest reads the name, volume, genre, provider and the five
 * configured levels back from this tagger when it builds each hit. The genre, provider and levels
 * come from the StreamingConfig, while the volume, new levels, content id, diffusion mode and
 * channel can be changed after construction.
 */
package fr.evdevio.mesure.library.android.internal.tagger;

import android.os.Handler;
import android.os.Looper;

import fr.evdevio.mesure.library.android.EstatStreamingTagger;
import fr.evdevio.mesure.library.android.internal.Core;
import fr.evdevio.mesure.library.android.internal.util.Logger;
import fr.evdevio.mesure.library.android.request.StreamingRequest;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stream starts stopped, so its first event is PLAY. Each accepted event is sent; STOP then
 * starts a new session. While a replay plays, its position is sent every updatePeriod seconds.
 */
public class StreamingTaggerImpl implements EstatStreamingTagger {

    /**
     * Shared by every tagger in the process, so ids run 1, 2, 3 and so on in creation order.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final String serial;
    private final String mediaName;
    private int mediaVolume;
    private final String customData;
    private final int updatePeriod;
    private final StreamingType streamingType;
    private final PositionCallback positionCallback;
    private final StreamingConfig config;
    /**
     * Bound to the main looper: position updates run on the main thread whatever thread called
     * notifyEvent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The first event accepted is whatever STOP's isNextEventValid allows.
     */
    private StreamingEvent state = StreamingEvent.STOP;
    /**
     * Replaced by a new random UUID after each accepted event whose shouldRenewSession is true.
     */
    private String session = UUID.randomUUID().toString();
    private String newLevel1, newLevel2, newLevel3, newLevel4, newLevel5, newLevel6, newLevel7, newLevel8, newLevel9, newLevel10, newLevel11;
    private String mediaContentId, mediaDiffMode, mediaChannel;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            synchronized (StreamingTaggerImpl.this) {
                send();
                // The Runnable re-posts itself, so hits repeat until notifyEvent removes it. For
                // example, updatePeriod 5 gives one hit every 5000 ms, and a period of 0 re-posts
                // with no delay.
                handler.postDelayed(this, updatePeriod * 1000L);
            }
        }
    };

    public StreamingTaggerImpl(String serial, String mediaName, int mediaVolume, String customData, int updatePeriod, StreamingType streamingType, PositionCallback positionCallback, StreamingConfig config) {
        this.serial = serial;
        this.mediaName = mediaName;
        this.mediaVolume = mediaVolume;
        // A null customData falls back to the config's value. config is dereferenced here, so it
        // must not be null.
        this.customData = customData != null ? customData : config.getCustomData();
        this.updatePeriod = updatePeriod;
        this.streamingType = streamingType;
        this.positionCallback = positionCallback;
        this.config = config;
    }

    @Override
    public synchronized void notifyEvent(StreamingEvent event) {
        // A rejected event is only logged: state, session and timer are all left as they were.
        if (!state.isNextEventValid(event)) {
            Logger.log("Ignored " + event + " after " + state);
            return;
        }
        state = event;
        // The hit goes out before the session is renewed, so the event that closes a session
        // carries the old id and the next event carries the new one.
        send();
        if (event.shouldRenewSession()) {
            session = UUID.randomUUID().toString();
        }
        // Every accepted event cancels the pending update, so at most one is ever queued. Only
        // PLAY on a position-reporting type rearms it, and the first position hit then comes one
        // full period later.
        handler.removeCallbacks(positionUpdate);
        if (event == StreamingEvent.PLAY && streamingType.shouldReportPositions()) {
            handler.postDelayed(positionUpdate, updatePeriod * 1000L);
        }
    }

    private void send() {
        // The callback is only asked for a position when the type reports positions; otherwise
        // null is passed on.
        Integer position = streamingType.shouldReportPositions() ? positionCallback.getPosition() : null;
        // The live flag is true for every type except REPLAY.
        Core.send(new StreamingRequest(this, streamingType != StreamingType.REPLAY, session, state, position));
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getCustomData() {
        return customData;
    }

    @Override
    public String getMediaName() {
        return mediaName;
    }

    @Override
    public int getMediaVolume() {
        return mediaVolume;
    }

    @Override
    public void setMediaVolume(int volume) {
        // Not sent on its own: the new volume goes out with the next event or position hit.
        mediaVolume = volume;
    }

    @Override
    public String getMediaGenre() {
        // The genre, provider and levels are read from the config on each call, not copied at
        // construction.
        return config.getMediaGenre();
    }

    @Override
    public String getMediaProvider() {
        return config.getMediaProvider();
    }

    @Override
    public String getLevel1() {
        return config.getLevel1();
    }

    @Override
    public String getLevel2() {
        return config.getLevel2();
    }

    @Override
    public String getLevel3() {
        return config.getLevel3();
    }

    @Override
    public String getLevel4() {
        return config.getLevel4();
    }

    @Override
    public String getLevel5() {
        return config.getLevel5();
    }

    @Override
    public String getNewLevel1() {
        // The new levels, content id, diffusion mode and channel stay null until their setters are
        // called.
        return newLevel1;
    }

    @Override
    public String getNewLevel2() {
        return newLevel2;
    }

    @Override
    public String getNewLevel3() {
        return newLevel3;
    }

    @Override
    public String getNewLevel4() {
        return newLevel4;
    }

    @Override
    public String getNewLevel5() {
        return newLevel5;
    }

    @Override
    public String getNewLevel6() {
        return newLevel6;
    }

    @Override
    public String getNewLevel7() {
        return newLevel7;
    }

    @Override
    public String getNewLevel8() {
        return newLevel8;
    }

    @Override
    public String getNewLevel9() {
        return newLevel9;
    }

    @Override
    public String getNewLevel10() {
        return newLevel10;
    }

    @Override
    public String getNewLevel11() {
        return newLevel11;
    }

    @Override
    public void setNewLevel1(String newLevel1) {
        this.newLevel1 = newLevel1;
    }

    @Override
    public void setNewLevel2(String newLevel2) {
        this.newLevel2 = newLevel2;
    }

    @Override
    public void setNewLevel3(String newLevel3) {
        this.newLevel3 = newLevel3;
    }

    @Override
    public void setNewLevel4(String newLevel4) {
        this.newLevel4 = newLevel4;
    }

    @Override
    public void setNewLevel5(String newLevel5) {
        this.newLevel5 = newLevel5;
    }

    @Override
    public void setNewLevel6(String newLevel6) {
        this.newLevel6 = newLevel6;
    }

    @Override
    public void setNewLevel7(String newLevel7) {
        this.newLevel7 = newLevel7;
    }

    @Override
    public void setNewLevel8(String newLevel8) {
        this.newLevel8 = newLevel8;
    }

    @Override
    public void setNewLevel9(String newLevel9) {
        this.newLevel9 = newLevel9;
    }

    @Override
    public void setNewLevel10(String newLevel10) {
        this.newLevel10 = newLevel10;
    }

    @Override
    public void setNewLevel11(String newLevel11) {
        this.newLevel11 = newLevel11;
    }

    @Override
    public String getMediaContentId() {
        return mediaContentId;
    }

    @Override
    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    @Override
    public String getMediaDiffMode() {
        return mediaDiffMode;
    }

    @Override
    public void setMediaDiffMode(String mediaDiffMode) {
        this.mediaDiffMode = mediaDiffMode;
    }

    @Override
    public String getMediaChannel() {
        return mediaChannel;
    }

    @Override
    public void setMediaChannel(String mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    /**
     * Nothing sets a net measurement, so miCh is left out.
     */
    @Override
    public String getNetMeasurement() {
        return null;
    }
}
