package fr.evdevio.mesure.library.android.request;

import fr.evdevio.mesure.library.android.EstatStreamingTagger;

/**
 * One hit of a stream: the event (or the position while playing) with the stream's parameters on
 * top of those of BaseRequest. The levels go out as c, p, l3, l4 and l5, like AudienceRequest's.
 */
public class StreamingRequest extends BaseRequest {

    public StreamingRequest(EstatStreamingTagger tagger, boolean live, String session, EstatStreamingTagger.StreamingEvent event, Integer position) {
        super(tagger, false, live);
        putParam("msEv", String.valueOf(event.getCode()), params);
        putParam("msPos", position == null ? null : String.valueOf(position), params);
        putParam("msSid", session, params);
        putParam("msName", tagger.getMediaName(), 256, params);
        putParam("msVol", String.valueOf(tagger.getMediaVolume()), params);
        putParam("msGenre", tagger.getMediaGenre(), 256, params);
        putParam("msProv", tagger.getMediaProvider(), 256, params);
        putParam("c", tagger.getLevel1(), 256, params);
        putParam("p", tagger.getLevel2(), 256, params);
        putParam("l3", tagger.getLevel3(), 256, params);
        putParam("l4", tagger.getLevel4(), 256, params);
        putParam("l5", tagger.getLevel5(), 256, params);
    }

    @Override
    public boolean isSendable() {
        return true;
    }
}
