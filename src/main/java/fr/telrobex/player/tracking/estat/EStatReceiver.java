package fr.telrobex.player.tracking.estat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import fr.evdevio.mesure.library.android.Estat;
import fr.evdevio.mesure.library.android.EstatStreamingTagger;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.runtime.RuntimeEStatSerialException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.new_gio.Content;

/**
 * Measures the player's content with an eStat streaming tagger: one per started media, told of
 * play, pause and stop, and polling the last position the player broadcast.
 */
public class EStatReceiver extends FtvPlayerBroadcastReceiver {

    private static final String ACTION = "fr.telrobex.player.ACTION_";
    private static final int UPDATE_PERIOD_SEC = 60;

    private final Context mContext;
    private final FtvPlayerAttrs mAttributes;
    private InfoOeuvre mInfo;
    private EstatStreamingTagger mTagger;
    private int mPositionSec;

    public EStatReceiver(Context context, FtvPlayerAttrs attrs) {
        super(context, attrs.playerUUID);
        mContext = context;
        mAttributes = attrs;
        Estat.init(context);
    }

    @Override
    public String[] getActionFilter() {
        return new String[]{ACTION + "MEDIA_STARTED", ACTION + "MEDIA_PLAYING_STARTED", ACTION + "MEDIA_IS_PAUSED",
                ACTION + "MEDIA_IS_RESUMED", ACTION + "MEDIA_IS_STOP", ACTION + "MEDIA_PLAYING_COMPLETED",
                ACTION + "MEDIA_POSITION_UPDATED"};
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        String action = intent.getAction().substring(ACTION.length());
        if (intent.hasExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC")) {
            mPositionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
        }
        if ("MEDIA_STARTED".equals(action)) {
            // A new media: its levels come with it, and it gets its own tagger when it plays.
            FtvVideo video = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
            mInfo = video.getInfoOeuvre();
            mTagger = null;
        } else if ("MEDIA_PLAYING_STARTED".equals(action)) {
            if (mTagger == null && mInfo != null) {
                mTagger = createTagger(intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false));
            }
            if (intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", true)) {
                notifyEvent(EstatStreamingTagger.StreamingEvent.PLAY);
            }
        } else if ("MEDIA_IS_RESUMED".equals(action)) {
            notifyEvent(EstatStreamingTagger.StreamingEvent.PLAY);
        } else if ("MEDIA_IS_PAUSED".equals(action)) {
            notifyEvent(EstatStreamingTagger.StreamingEvent.PAUSE);
        } else if ("MEDIA_IS_STOP".equals(action) || "MEDIA_PLAYING_COMPLETED".equals(action)) {
            notifyEvent(EstatStreamingTagger.StreamingEvent.STOP);
        }
    }

    private EstatStreamingTagger createTagger(boolean live) {
        FtvPlayerConfiguration configuration = FtvPlayerConfiguration.getInstance();
        InfoOeuvre info = mInfo;
        String serial = info.getSerial();
        if (TextUtils.isEmpty(serial)) {
            serial = live ? configuration.getEstatSerialLive() : configuration.getEstatSerialVod();
        }
        if (TextUtils.isEmpty(serial) && configuration.getEnvironment() == FtvPlayerConfiguration.Environment.PROD) {
            throw new RuntimeEStatSerialException();
        }
        EstatStreamingTagger.StreamingConfig config = new EstatStreamingTagger.StreamingConfig()
                .setLevel1(info.getLevel1())
                .setLevel2(info.getLevel2())
                .setLevel3(info.getLevel3())
                .setLevel4(info.getLevel4())
                .setLevel5(!TextUtils.isEmpty(mAttributes.eStatLevel5) ? mAttributes.eStatLevel5 : info.getLevel5())
                .setMediaGenre(!TextUtils.isEmpty(info.getStreamGenre()) ? info.getStreamGenre() : configuration.getEstatGender())
                .setMediaProvider(info.getMediaChannel());
        String customData = !TextUtils.isEmpty(configuration.getUserId()) ? configuration.getUserId() : info.getCrmID();
        String mediaName = !TextUtils.isEmpty(info.getStreamName()) ? info.getStreamName() : info.getTitle();
        EstatStreamingTagger tagger = Estat.getStreaming(serial, mediaName, volume(), customData, UPDATE_PERIOD_SEC,
                live ? EstatStreamingTagger.StreamingType.LIVE : EstatStreamingTagger.StreamingType.REPLAY,
                new EstatStreamingTagger.PositionCallback() {
                    @Override
                    public int getPosition() {
                        return mPositionSec;
                    }
                }, config);
        tagger.setNewLevel1(info.getNewLevel1());
        tagger.setNewLevel2(info.getNewLevel2());
        tagger.setNewLevel3(info.getNewLevel3());
        tagger.setNewLevel4(info.getNewLevel4());
        tagger.setNewLevel5(info.getNewLevel5());
        tagger.setNewLevel6(info.getNewLevel6());
        tagger.setNewLevel7(info.getNewLevel7());
        tagger.setNewLevel8(info.getNewLevel8());
        tagger.setNewLevel10(info.getNewLevel10());
        tagger.setNewLevel11(info.getNewLevel11());
        tagger.setMediaContentId(info.getMediaContentId());
        tagger.setMediaDiffMode(info.getMediaDiffMode());
        tagger.setMediaChannel(info.getMediaChannel());
        return tagger;
    }

    private int volume() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max : 0;
    }

    private void notifyEvent(EstatStreamingTagger.StreamingEvent event) {
        if (mTagger == null) {
            return;
        }
        mTagger.notifyEvent(event);
        if (FtvPlayerConfiguration.getInstance().isLogEStatEnabled()) {
            FtvPlayerBroadcaster.getInstance(mContext, mAttributes.playerUUID).sendPlayerEStatEventTracked(
                    mInfo instanceof Content && ((Content) mInfo).mMarkers != null ? ((Content) mInfo).mMarkers.getEstat() : null, event.name());
        }
    }
}
