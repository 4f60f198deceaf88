/*
 * Extracts compressed samples with MediaExtractor, decodes them with MediaCodec into a ring
 * buffer, and lets renderChannelData hand the mixer blocks from it while advancing the played
 * position. setDecoder must run before anything renders; setPosition seeks and empties the buffer,
 * and release closes the decoder. Rendering, seeking, opening and closing all lock the channel, so
 * they never overlap.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A mixer channel playing a music file: the platform codecs decode it to interleaved stereo 16-bit
 * PCM, rendered block by block while the channel plays. Positions are in milliseconds.
 */
public class MusicChannel implements AudioController.ChannelAction {
    private static final int SAMPLE_RATE = 44100;

    public interface MusicListener {
        void onMusicUpdataPosition(long position);

        void onMusicPlayFinished();
    }

    private MusicListener musicListener;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private int channelCount = 2;
    private boolean inputDone = false;
    private boolean outputDone = false;
    private boolean playing = false;
    private long duration = 0;
    private long position = 0;
    private long positionRemainder = 0;
    /**
     * SAMPLE_RATE * 2 = 88200 samples, one second of stereo at this rate.
     */
    private AudioRingBuffer pcm = new AudioRingBuffer(SAMPLE_RATE * 2);

    public void setMusicListener(MusicListener listener) {
        musicListener = listener;
    }

    /**
     * Opens the file at path for decoding; key names the key of an encrypted file, null for a
     * plain one.
     */
    public synchronized void setDecoder(String path, String key) {
        // Closing first also resets position and duration, so each opened file starts at 0;
        // playing keeps its value.
        closeDecoder();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is used; with none, codec stays null and the channel
                // neither plays nor renders.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    // Durations come in microseconds: 180000000 becomes 180000 ms.
                    duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    codec.start();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeDecoder();
        }
    }

    @Override
    public synchronized boolean getChannelPlaying() {
        return playing && codec != null;
    }

    @Override
    public synchronized boolean renderChannelData(int length, short[] data) {
        if (codec == null) {
            return false;
        }
        try {
            // Decodes until a block is buffered or output ends; a step may add nothing while the
            // codec has no output ready.
            while (pcm.available() < length && !outputDone) {
                decode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A decode error counts as end of output, so what is buffered still plays out before
            // the channel finishes.
            outputDone = true;
        }
        // When fewer samples are buffered, only the first read entries of data are filled.
        int read = pcm.read(data, length);
        // Example: 2048 samples are 1024 frames, 1024000 / 44100 adds 23 ms and 9700 stays as
        // remainder for the next block, so fractions of a millisecond are not lost.
        long scaled = read / 2 * 1000L + positionRemainder;
        position += scaled / SAMPLE_RATE;
        positionRemainder = scaled % SAMPLE_RATE;
        if (musicListener != null) {
            musicListener.onMusicUpdataPosition(position);
        }
        // Finishing needs both the end flag and an empty buffer; clearing playing makes
        // getChannelPlaying false.
        if (outputDone && pcm.available() == 0) {
            playing = false;
            if (musicListener != null) {
                musicListener.onMusicPlayFinished();
            }
        }
        return read > 0;
    }

    private void decode() {
        if (!inputDone) {
            // Waits up to 10000 µs for a free input buffer; without one, only output is tried this
            // round.
            int inIndex = codec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                if (size < 0) {
                    // An empty buffer flagged end of stream closes the input; none is read again
                    // until a seek or a new file.
                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex = codec.dequeueOutputBuffer(info, 10000);
        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            channelCount = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } else if (outIndex >= 0) {
            ByteBuffer buffer = codec.getOutputBuffer(outIndex);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            ShortBuffer shorts = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
            // mono is doubled into both stereo channels
            short[] samples = new short[channelCount == 1 ? shorts.remaining() * 2 : shorts.remaining()];
            // Example: 512 mono samples become 1024, each value written twice.
            for (int i = 0; shorts.hasRemaining(); ) {
                short sample = shorts.get();
                samples[i++] = sample;
                if (channelCount == 1) {
                    samples[i++] = sample;
                }
            }
            pcm.write(samples, samples.length);
            codec.releaseOutputBuffer(outIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
        }
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public synchronized void setPosition(long position) {
        if (codec == null) {
            return;
        }
        // Milliseconds become microseconds; the extractor lands on a nearby sync sample, so
        // decoding may resume a little away from the position reported.
        extractor.seekTo(position * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec.flush();
        // Empties the ring buffer by reading everything into a throwaway array.
        pcm.read(new short[pcm.available()], pcm.available());
        // Clearing both flags lets a finished channel decode again after seeking back.
        inputDone = false;
        outputDone = false;
        this.position = position;
        positionRemainder = 0;
    }

    public synchronized void release() {
        closeDecoder();
    }

    private void closeDecoder() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        pcm.read(new short[pcm.available()], pcm.available());
        inputDone = false;
        outputDone = false;
        position = 0;
        positionRemainder = 0;
        duration = 0;
    }
}
