/*
 * Compresses one recorded video by re-encoding its video track to H.264 at a bit rate chosen from
 * the pending upload size, and copies the audio track as it is. convertVideo checks the input,
 * calls transcode into a work file, rejects results that are not smaller, then moves the file
 * beside its source. transcode wires one MediaExtractor, a decoder, an encoder and a Muxer
 * together, runs the video loop, then copies audio. The video loop is transcodeVideo, which uses
 * dequeueEncoderInput, drainEncoder and copyImage. The Muxer holds off starting until the encoder
 * reports its output format, so drainEncoder must see that format before any sample is written.
 * convertVideo is synchronized on the single shared instance, so only one transcode runs at a
 * time.
 */
package com.zenletix.videointerview.videoCompression;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.zenletix.videointerview.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Re-encodes recorded answer videos at a lower bit rate before upload.
 *
 * The video track is decoded to YUV images, copied into the H.264 encoder's input images and
 * muxed into a new MP4; the audio track is copied unchanged. The encoder writes into the
 * "Compressed Videos" working folder (Config); the finished file is then moved next to its source
 * as "Compressed_" + name, so the upload services find the source again by removing the prefix.
 *
 * Whenever the device cannot do this (no codec, no flexible YUV input, Android before 5.0, or a
 * result that is not smaller) convertVideo throws, and the callers upload the original file.
 */
public class MediaController {

    private static final String TAG = "MediaController";

    private static final String OUTPUT_MIME = "video/avc";
    /**
     * Each dequeue waits at most 10000 microseconds (10 ms), which bounds how long one step of the
     * codec loops can block.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Key-frame interval in seconds: at 30 frames per second the encoder is asked for a sync frame
     * about every 60 frames.
     */
    private static final int I_FRAME_INTERVAL = 2;

    /**
     * Bit rates of the compressed video: the lower one once the pending uploads exceed 20 MB.
     */
    private static final int BIT_RATE = 800000;
    private static final int BIT_RATE_LARGE_UPLOAD = 500000;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; convertVideo compares with a strict greater-than, so a
     * total of exactly this size still gets 800000.
     */
    private static final double LARGE_UPLOAD_BYTES = 20 * 1024 * 1024;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile MediaController instance;

    public static MediaController getInstance() {
        // The field is read once into a local so the common path, with the instance already set,
        // takes no lock.
        MediaController localInstance = instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    private MediaController() {
    }

    /**
     * Compresses one answer video.
     *
     * @param sourcePath path of the recorded video
     * @param destName   file name of the source; the result is named "Compressed_" + destName
     * @param questionID key of the returned map
     * @param totalSize  bytes of all pending uploads so far; large totals get a lower bit rate
     * @param frontCam   whether the front camera recorded it (orientation when the file has none)
     * @return questionID mapped to the "file://" URI of the compressed file
     * @throws RuntimeException when the video cannot be compressed
     */
    public synchronized HashMap<String, String> convertVideo(String sourcePath, String destName, String questionID,
                                                             double totalSize, boolean frontCam) {
        // Decoder output images and encoder input images (getOutputImage, getInputImage) exist
        // only from API 21, so older devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOperationException("Video compression needs Android 5.0 or later");
        }
        File source = new File(sourcePath);
        // A missing or empty source fails before any work file is touched, so the finally block
        // below never runs for it.
        if (!source.isFile() || source.length() == 0) {
            throw new IllegalArgumentException("No video at " + sourcePath);
        }
        // Work file and target share a name but not a folder; partial output exists only in the
        // working folder until moveFile succeeds.
        File workFile = new File(CommonUtil.getCompressedDirectory(), CommonUtil.COMPRESSED_PREFIX + destName);
        File target = new File(source.getParentFile(), CommonUtil.COMPRESSED_PREFIX + destName);

        boolean success = false;
        try {
            if (workFile.exists() && !workFile.delete()) {
                throw new IOException("Cannot replace " + workFile);
            }
            // Example: totalSize 25,000,000 exceeds 20,971,520, so the encoder gets 500000 bits
            // per second; 10,000,000 gets 800000.
            int bitRate = totalSize > LARGE_UPLOAD_BYTES ? BIT_RATE_LARGE_UPLOAD : BIT_RATE;
            transcode(source, workFile, bitRate, frontCam);
            // This IllegalStateException is not caught by the IOException handler below; it
            // propagates unchanged, and the finally block still deletes the work file.
            if (workFile.length() == 0 || workFile.length() >= source.length()) {
                throw new IllegalStateException("Compressed video is not smaller than " + source.getName());
            }
            moveFile(workFile, target);
            success = true;
        } catch (IOException e) {
            // Only IOException is wrapped here; runtime exceptions from MediaCodec or MediaMuxer
            // reach the caller as they are.
            throw new RuntimeException("Video compression failed for " + destName, e);
        } finally {
            // success turns true only after the move, so every failure before that removes the
            // partial work file.
            if (!success) {
                workFile.delete();
            }
        }

        if (CommonUtil.isPrintDebug()) {
            Log.d(TAG, "Compressed " + source.getName() + " from " + source.length() + " to " + target.length() + " bytes");
        }
        HashMap<String, String> result = new HashMap<String, String>();
        // The map holds exactly one entry, the question ID mapped to a file URI of the moved
        // target.
        result.put(questionID, "file://" + target.getAbsolutePath());
        return result;
    }

    private void transcode(File source, File output, int bitRate, boolean frontCam) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        Muxer muxer = null;
        try {
            extractor.setDataSource(source.getAbsolutePath());
            // Only the first video track and the first audio track are used; any further tracks
            // are left out of the output.
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = i;
                } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                throw new IOException("No video track in " + source.getName());
            }

            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Chroma planes are half size in each dimension and the queued size is width * height
            // * 3 / 2, so both sides must be even.
            if (width % 2 != 0 || height % 2 != 0) {
                throw new IOException("Odd video size " + width + "x" + height);
            }
            // Files without a frame-rate entry are encoded as if recorded at 30 frames per second.
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;
            // MediaRecorder's orientation hint; without it, a portrait recording is assumed.
            int rotation = inputFormat.containsKey("rotation-degrees")
                    ? inputFormat.getInteger("rotation-degrees") : (frontCam ? 270 : 90);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            // Flexible YUV input makes getInputImage return an Image; an encoder without it fails
            // here at configure.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            // Asking the decoder for flexible YUV and giving it no surface lets transcodeVideo
            // read each decoded frame through getOutputImage.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();

            // The audio format is handed over now because the Muxer must add every track before it
            // starts.
            muxer = new Muxer(output, rotation, audioTrack >= 0 ? extractor.getTrackFormat(audioTrack) : null);

            // Only the video track is selected, so readSampleData in transcodeVideo returns video
            // samples alone.
            extractor.selectTrack(videoTrack);
            transcodeVideo(extractor, decoder, encoder, muxer, width, height);

            if (audioTrack >= 0) {
                // After the video pass the extractor sits at the end of the file, so the audio
                // track is selected alone and read again from time 0.
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                copyAudio(extractor, extractor.getTrackFormat(audioTrack), muxer);
            }
            // finish stops the muxer and clears its started flag, so release below does not stop
            // it a second time.
            muxer.finish();
        } finally {
            // Each release tolerates an object that was never created, so a failure at any setup
            // step still frees what was created.
            releaseCodec(decoder);
            releaseCodec(encoder);
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /**
     * Decode, copy, encode loop for the selected video track.
     */
    private void transcodeVideo(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, Muxer muxer,
                                int width, int height) {
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        boolean extractorDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;

        // Each pass feeds at most one sample to the decoder, moves at most one decoded frame to
        // the encoder, then drains the encoder; the loop ends only when the encoder emits end of
        // stream.
        while (!encoderDone) {
            if (!extractorDone) {
                int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                    int size = extractor.readSampleData(inputBuffer, 0);
                    // A negative size means the track has no more samples; an empty buffer flagged
                    // end of stream tells the decoder to flush.
                    if (size < 0) {
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        extractorDone = true;
                    } else {
                        // The sample time becomes the presentation time that travels through the
                        // decoder and on into the encoder input.
                        decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            if (!decoderDone) {
                int outputIndex = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (outputIndex >= 0) {
                    boolean endOfStream = (decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Output buffers of size 0, such as a bare end-of-stream buffer, carry no
                    // frame and are only released.
                    if (decoderInfo.size > 0) {
                        Image frame = decoder.getOutputImage(outputIndex);
                        if (frame == null) {
                            throw new IllegalStateException("Decoder gives no YUV images");
                        }
                        // An encoder input is taken only when a decoded frame is ready to fill it.
                        int encoderInput = dequeueEncoderInput(encoder, muxer, encoderInfo);
                        Image encoderImage = encoder.getInputImage(encoderInput);
                        if (encoderImage == null) {
                            throw new IllegalStateException("Encoder takes no YUV images");
                        }
                        copyImage(frame, encoderImage, width, height);
                        // The Image is closed before its output buffer is released back to the
                        // decoder.
                        frame.close();
                        // Example: 1280x720 gives 921,600 luma bytes plus two 230,400-byte chroma
                        // planes, 1,382,400 in all.
                        encoder.queueInputBuffer(encoderInput, 0, width * height * 3 / 2,
                                decoderInfo.presentationTimeUs, 0);
                    }
                    decoder.releaseOutputBuffer(outputIndex, false);
                    if (endOfStream) {
                        // End of stream is passed on as an empty encoder buffer carrying the last
                        // decoded timestamp.
                        int encoderInput = dequeueEncoderInput(encoder, muxer, encoderInfo);
                        encoder.queueInputBuffer(encoderInput, 0, 0, decoderInfo.presentationTimeUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        decoderDone = true;
                    }
                }
            }

            encoderDone = drainEncoder(encoder, muxer, encoderInfo);
        }
    }

    /**
     * Waits for a free encoder input, draining its output meanwhile so it can never stall.
     */
    private int dequeueEncoderInput(MediaCodec encoder, Muxer muxer, MediaCodec.BufferInfo info) {
        while (true) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                return index;
            }
            // If the encoder reports end of stream while input is still needed, waiting would
            // never end, so the loop throws.
            if (drainEncoder(encoder, muxer, info)) {
                throw new IllegalStateException("Encoder ended early");
            }
        }
    }

    /**
     * Writes all encoded output that is ready. Returns true at the end of the stream.
     */
    private boolean drainEncoder(MediaCodec encoder, Muxer muxer, MediaCodec.BufferInfo info) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Returns false only when nothing is ready within the timeout; otherwise it keeps
            // writing every output that is available.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first encoded buffer; a second one makes
                // Muxer.start throw.
                muxer.start(encoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec-config buffers are not written as samples; their data is already part of
                // the output format given to the Muxer when it starts.
                boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (info.size > 0 && !codecConfig && data != null) {
                    // Position and limit narrow the buffer to the bytes this output actually holds
                    // before it is handed to the muxer.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeVideo(data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                // The end-of-stream flag is checked only after the buffer has been written and
                // released, so a final frame that carries the flag is kept.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * Copies the Y, U and V planes of a decoded frame into an encoder input image, honouring the
     * row and pixel strides and the crop of each side.
     */
    private void copyImage(Image source, Image target, int width, int height) {
        Image.Plane[] sourcePlanes = source.getPlanes();
        Image.Plane[] targetPlanes = target.getPlanes();
        Rect crop = source.getCropRect();
        // Without a crop rectangle the copy starts at the top-left corner of each source plane.
        int cropLeft = crop != null ? crop.left : 0;
        int cropTop = crop != null ? crop.top : 0;

        for (int plane = 0; plane < 3; plane++) {
            // Shift 0 for Y and 1 for U and V halves the chroma size; example: width 640 gives 640
            // luma and (640 + 1) >> 1 = 320 chroma samples per row.
            int shift = plane == 0 ? 0 : 1;
            int planeWidth = (width + shift) >> shift;
            int planeHeight = (height + shift) >> shift;

            ByteBuffer from = sourcePlanes[plane].getBuffer();
            ByteBuffer to = targetPlanes[plane].getBuffer();
            int fromRowStride = sourcePlanes[plane].getRowStride();
            int fromPixelStride = sourcePlanes[plane].getPixelStride();
            int toRowStride = targetPlanes[plane].getRowStride();
            int toPixelStride = targetPlanes[plane].getPixelStride();
            // Example: crop top 8, left 0, Y row stride 1280 gives a start offset of 10,240; the
            // chroma planes start at row 4.
            int fromStart = (cropTop >> shift) * fromRowStride + (cropLeft >> shift) * fromPixelStride;

            // When both sides are packed, whole rows are copied in bulk; otherwise absolute get
            // and put step through interleaved samples, for example with a pixel stride of 2.
            if (fromPixelStride == 1 && toPixelStride == 1) {
                byte[] row = new byte[planeWidth];
                for (int y = 0; y < planeHeight; y++) {
                    from.position(fromStart + y * fromRowStride);
                    from.get(row, 0, planeWidth);
                    // Target rows always start at offset 0, so the cropped picture lands at the
                    // top-left corner of the encoder image.
                    to.position(y * toRowStride);
                    to.put(row, 0, planeWidth);
                }
            } else {
                for (int y = 0; y < planeHeight; y++) {
                    int fromRow = fromStart + y * fromRowStride;
                    int toRow = y * toRowStride;
                    for (int x = 0; x < planeWidth; x++) {
                        to.put(toRow + x * toPixelStride, from.get(fromRow + x * fromPixelStride));
                    }
                }
            }
        }
        // The decoded frame's timestamp is also set on the encoder image.
        target.setTimestamp(source.getTimestamp());
    }

    /**
     * Copies the audio samples unchanged.
     */
    private void copyAudio(MediaExtractor extractor, MediaFormat format, Muxer muxer) {
        // Reads use at least 256 KB, raised to the track's maximum input size when that is larger,
        // so a single sample always fits.
        int bufferSize = 256 * 1024;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // clear resets position and limit, so each sample is written from offset 0, matching
            // the offset 0 in info.
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            // Extractor sync samples are marked as key frames for the muxer; all other samples get
            // no flags.
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, extractor.getSampleTime(), flags);
            muxer.writeAudio(buffer, info);
            extractor.advance();
        }
    }

    private static void releaseCodec(MediaCodec codec) {
        if (codec == null) {
            return;
        }
        try {
            // stop throws if the codec never started or is in an error state; release is still
            // called after it.
            codec.stop();
        } catch (Exception e) {
            // not started or already failed
        }
        codec.release();
    }

    private static void moveFile(File from, File to) throws IOException {
        // An existing target is deleted first, so the move replaces it.
        if (to.exists() && !to.delete()) {
            throw new IOException("Cannot replace " + to);
        }
        // When rename fails, for example across storage volumes, the file is copied and the work
        // file deleted afterwards.
        if (from.renameTo(to)) {
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        // The work file is removed only after both streams are closed.
        from.delete();
    }

    /**
     * MediaMuxer that starts once the encoder's format is known (the audio track, if any, is
     * added at the same time, since tracks cannot be added after the start).
     */
    private static class Muxer {
        private final MediaMuxer mediaMuxer;
        private final MediaFormat audioFormat;
        /**
         * Track indices stay at -1 until start adds the tracks.
         */
        private int videoTrack = -1;
        private int audioTrack = -1;
        private boolean started;
        /**
         * finish uses this flag to refuse an output that contains no encoded video sample.
         */
        private boolean wroteVideo;

        Muxer(File output, int rotation, MediaFormat audioFormat) throws IOException {
            this.mediaMuxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            this.audioFormat = audioFormat;
            // Only the four right angles are passed to the muxer; any other value leaves the
            // output's default orientation.
            if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270) {
                mediaMuxer.setOrientationHint(rotation);
            }
        }

        void start(MediaFormat videoFormat) {
            if (started) {
                throw new IllegalStateException("Encoder format changed twice");
            }
            // Video is added first, then audio, and both are added before mediaMuxer.start, since
            // tracks cannot be added after it.
            videoTrack = mediaMuxer.addTrack(videoFormat);
            if (audioFormat != null) {
                audioTrack = mediaMuxer.addTrack(audioFormat);
            }
            mediaMuxer.start();
            started = true;
        }

        void writeVideo(ByteBuffer data, MediaCodec.BufferInfo info) {
            if (!started) {
                throw new IllegalStateException("Encoder output before its format");
            }
            mediaMuxer.writeSampleData(videoTrack, data, info);
            wroteVideo = true;
        }

        void writeAudio(ByteBuffer data, MediaCodec.BufferInfo info) {
            // audioTrack is set only in start; copyAudio runs after the video loop, when start has
            // already been called.
            mediaMuxer.writeSampleData(audioTrack, data, info);
        }

        void finish() {
            if (!started || !wroteVideo) {
                throw new IllegalStateException("No video frames were encoded");
            }
            mediaMuxer.stop();
            // Clearing started keeps release from calling stop on an already stopped muxer.
            started = false;
        }

        void release() {
            try {
                if (started) {
                    mediaMuxer.stop();
                }
            } catch (Exception e) {
                // the output is discarded anyway
            }
            mediaMuxer.release();
        }
    }
}
