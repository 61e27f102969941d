/*
 * Wraps ExoPlayer's MediaCodecAudioRenderer so that, while decoded audio output buffers are being
 * handled, a message with what code 53 is passed to PlayerService.handleMessageS at most once per
 * 30 seconds. Every constructor forwards its arguments unchanged to the matching superclass
 * constructor, so decoding, DRM and output behave exactly as in the parent. The only added state
 * is the timeTreshold field, which processOutputBuffer reads and rewrites on each call to throttle
 * the messages.
 */
package ru.talsaro.likefm.core.Utils;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.nio.ByteBuffer;

import ru.talsaro.likefm.features.player.PlayerService;

public class CustomMediaCodecAudioTrackRenderer extends MediaCodecAudioRenderer {

    /**
     * Wall-clock milliseconds of the last message sent. It starts at 0, so the first output buffer
     * processed always triggers a message because the current time minus 0 is far above 30000.
     */
    Long timeTreshold = 0L; //в этой переменной храним время, по которому можно будет не чаще чем раз в сколько то секунд запускать таймер ожидания

    /**
     * The constructors add no state of their own; timeTreshold is always initialised to 0
     * regardless of which one is used.
     */
    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector){
        super(context, mediaCodecSelector);
    }

    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler eventHandler, AudioRendererEventListener eventListener){
        super(context, mediaCodecSelector, eventHandler, eventListener);
    }
    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys){
        super(context, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys);
    }
    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, AudioRendererEventListener eventListener){
        super(context, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener);
    }
    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities, AudioProcessor... audioProcessors){
        super(context, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, audioCapabilities, audioProcessors);
    }
    public CustomMediaCodecAudioTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink){
        super(context, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, audioSink);
    }

    /**
     * Called by the parent renderer for output buffers; the throttled side effect runs first and
     * then the call is delegated, so the returned flag and buffer release are entirely the
     * superclass's.
     */
    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, int bufferIndex,
                                          int bufferFlags, long bufferPresentationTimeUs, boolean shouldSkip, Format format) throws ExoPlaybackException {

        // Strictly greater than 30000 ms: with the last send at 1,000,000, a buffer at 1,020,000
        // gives 20,000 and sends nothing, while one at 1,031,000 gives 31,000 and sends. A gap of
        // exactly 30000 does not send.
        if((System.currentTimeMillis() - timeTreshold)>30000){ //как только это время пришло, мы обнуляем таймер в пинг сервисе и сохраняем текущее время в переменную для следующей проверки.
            // The timestamp is stored before the message goes out, so the next 30-second window is
            // measured from this buffer.
            timeTreshold = System.currentTimeMillis();
            // The message has no target handler, what is 53 and both args are 0; it is handed
            // straight to the static PlayerService method on whatever thread is rendering, not
            // posted through a Handler.
            PlayerService.handleMessageS(Message.obtain(null, 53, 0, 0));
        }
        return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, bufferPresentationTimeUs, shouldSkip, format);
    }
}
