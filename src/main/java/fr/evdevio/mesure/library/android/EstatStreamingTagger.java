/*
 * Declares the streaming tagger contract on top of Tagger, along with the value types it relies
 * on. These are a callback for the playback position, the stream kind, a sending mode, the player
 * events with their numeric codes and allowed transitions, and a chainable holder for optional
 * media metadata. Only REPLAY streams report positions. STOP is the only event that renews the
 * session and bypasses throttling.
 */
package fr.evdevio.mesure.library.android;

public interface EstatStreamingTagger extends Tagger {

    String getMediaGenre();

    String getMediaProvider();

    void notifyEvent(StreamingEvent event);

    void setMediaVolume(int volume);

    String getMediaName();

    int getMediaVolume();

    String getLevel1();

    String getLevel2();

    String getLevel3();

    String getLevel4();

    String getLevel5();

    /**
     * Implemented by the caller to return the current playback position as an int, read on demand.
     */
    interface PositionCallback {
        int getPosition();
    }

    /**
     * Only REPLAY returns true from shouldReportPositions, while both live variants return false,
     * so position reporting is limited to replayed content.
     */
    enum StreamingType {
        REPLAY {
            @Override
            public boolean shouldReportPositions() {
                return true;
            }
        },
        LIVE_TIME_SHIFTING {
            @Override
            public boolean shouldReportPositions() {
                return false;
            }
        },
        LIVE {
            @Override
            public boolean shouldReportPositions() {
                return false;
            }
        };

        public abstract boolean shouldReportPositions();
    }

    enum SendingMode {
        FULL,
        COMPACT;
    }

    /**
     * The events form a small state machine: PLAY may be followed by PAUSE or STOP, PAUSE by PLAY
     * or STOP, and STOP only by PLAY. So PLAY after PLAY, PAUSE after PAUSE, STOP after STOP and
     * PAUSE after STOP are all rejected by isNextEventValid.
     */
    enum StreamingEvent {
        PLAY(5) {
            @Override
            public boolean isNextEventValid(StreamingEvent next) {
                return next == PAUSE || next == STOP;
            }
        },
        PAUSE(7) {
            @Override
            public boolean isNextEventValid(StreamingEvent next) {
                return next == PLAY || next == STOP;
            }
        },
        STOP(12) {
            @Override
            public boolean isNextEventValid(StreamingEvent next) {
                return next == PLAY;
            }

            @Override
            public boolean shouldRenewSession() {
                return true;
            }

            @Override
            public boolean shouldBypassThrottling() {
                return true;
            }
        };

        /**
         * Numeric code of each event (PLAY 5, PAUSE 7, STOP 12), which fromCode maps back to the
         * constant.
         */
        private int code;

        StreamingEvent(int code) {
            this.code = code;
        }

        /**
         * Linear scan over values(). A code that belongs to no event, such as fromCode(6), returns
         * null, so callers must handle a null result.
         */
        public static StreamingEvent fromCode(int eventCode) {
            for (StreamingEvent event : StreamingEvent.values()) {
                if (event.getCode() == eventCode) {
                    return event;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }

        /**
         * Tells whether next is an allowed successor of this event. Each constant compares with
         * ==, so a null next gives false for all three.
         */
        public abstract boolean isNextEventValid(StreamingEvent next);

        /**
         * Defaults to false and only STOP overrides it to true, so stopping is the only event that
         * starts a new session.
         */
        public boolean shouldRenewSession() {
            return false;
        }

        /**
         * Defaults to false; only STOP overrides it to true, so a stop event is never held back by
         * throttling.
         */
        public boolean shouldBypassThrottling() {
            return false;
        }
    }

    /**
     * Mutable holder for optional metadata; fields left unset stay null. Every setter returns
     * this, so calls can be chained, e.g. new StreamingConfig().setMediaGenre(g).setLevel1(l). It
     * is declared inside an interface, so it is implicitly public and static and needs no
     * enclosing instance.
     */
    class StreamingConfig {
        private String mediaProvider;
        private String mediaGenre;
        private String level1;
        private String level2;
        private String level3;
        private String level4;
        private String level5;
        private String customData;

        public String getCustomData() {
            return customData;
        }

        public String getLevel1() {
            return level1;
        }

        public String getLevel2() {
            return level2;
        }

        public String getLevel3() {
            return level3;
        }

        public String getLevel4() {
            return level4;
        }

        public String getLevel5() {
            return level5;
        }

        public String getMediaGenre() {
            return mediaGenre;
        }

        public String getMediaProvider() {
            return mediaProvider;
        }

        public StreamingConfig setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public StreamingConfig setLevel1(String level1) {
            this.level1 = level1;
            return this;
        }

        public StreamingConfig setLevel2(String level2) {
            this.level2 = level2;
            return this;
        }

        public StreamingConfig setLevel3(String level3) {
            this.level3 = level3;
            return this;
        }

        public StreamingConfig setLevel4(String level4) {
            this.level4 = level4;
            return this;
        }

        public StreamingConfig setLevel5(String level5) {
            this.level5 = level5;
            return this;
        }

        public StreamingConfig setMediaGenre(String mediaGenre) {
            this.mediaGenre = mediaGenre;
            return this;
        }

        public StreamingConfig setMediaProvider(String mediaProvider) {
            this.mediaProvider = mediaProvider;
            return this;
        }
    }
}
