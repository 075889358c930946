package com.evnelia.maker.SoundEditor;

import com.evnelia.maker.Models.SelectionPoint;
import com.evnelia.maker.UILapplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * A sound file read frame by frame: an MP3 file (decoded with JLayer) or a 16-bit PCM WAV file.
 * It keeps the loudest sample of each frame, from which it computes the waveform at each zoom
 * level, and writes a run of frames back out: as MP3 frames copied unchanged, or as a WAV file.
 */
public class CheapSoundFile {
    public interface ProgressListener {
        /** fractionComplete goes from 0 to 1 while the file is read. */
        void reportProgress(double fractionComplete);
    }

    /** Samples per channel in one frame of a WAV file. */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    /** Zoom level 0 has one waveform point per frame; each further level halves the points. */
    private static final int NUM_ZOOM_LEVELS = 4;
    /** FilterData keeps the waveform points at least this high (the loudest frame is 1). */
    private static final double PEAK_HEIGHT = 0.9;

    public int[] mLenByZoomLevel;
    public int mZoomLevel;
    public ArrayList<SelectionPoint> dataPointsArrayList = new ArrayList<>();

    private File mInputFile;
    private boolean mIsMp3;
    private int mSampleRate;
    private int mChannels;
    private int mSamplesPerFrame;
    private int mNumFrames;
    private int[] mFrameGains;
    private double[][] mHeightsByZoomLevel;
    // MP3: where each frame starts in the file, and its length
    private int[] mFrameOffsets;
    private int[] mFrameLens;
    // WAV: where the samples start, and their length in bytes
    private int mDataOffset;
    private int mDataLength;

    /** Reads an .mp3 or .wav file; returns null for any other kind. */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        String name = fileName.toLowerCase();
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.mInputFile = new File(fileName);
        if (name.endsWith(".mp3")) {
            soundFile.mIsMp3 = true;
            soundFile.decodeMp3(progressListener, 0, 0, null);
        } else if (name.endsWith(".wav")) {
            soundFile.readWav(progressListener);
        } else {
            return null;
        }
        return soundFile;
    }

    /**
     * Decodes the MP3 file. With no output it records each frame's place and loudest sample;
     * otherwise it puts the samples of frames first to end - 1 into output.
     */
    private void decodeMp3(ProgressListener progressListener, int first, int end, short[] output) throws IOException {
        ArrayList<int[]> frames = new ArrayList<>();
        long fileLength = mInputFile.length();
        InputStream in = new FileInputStream(mInputFile);
        try {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            int offset = bitstream.header_pos();
            Header header;
            for (int frame = 0; (header = bitstream.readFrame()) != null && (output == null || frame < end); frame++) {
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int length = samples.getBufferLength();
                if (output == null) {
                    mSampleRate = header.frequency();
                    mChannels = samples.getChannelCount();
                    mSamplesPerFrame = length / mChannels;
                    frames.add(new int[]{offset, header.framesize + 4, peak(samples.getBuffer(), 0, length)});
                    offset += header.framesize + 4;
                    if (progressListener != null) {
                        progressListener.reportProgress((double) offset / fileLength);
                    }
                } else if (frame >= first) {
                    int at = (frame - first) * mSamplesPerFrame * mChannels;
                    System.arraycopy(samples.getBuffer(), 0, output, at, Math.min(length, output.length - at));
                }
                bitstream.closeFrame();
            }
        } catch (JavaLayerException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        if (output == null) {
            mNumFrames = frames.size();
            mFrameOffsets = new int[mNumFrames];
            mFrameLens = new int[mNumFrames];
            mFrameGains = new int[mNumFrames];
            for (int i = 0; i < mNumFrames; i++) {
                mFrameOffsets[i] = frames.get(i)[0];
                mFrameLens[i] = frames.get(i)[1];
                mFrameGains[i] = frames.get(i)[2];
            }
        }
    }

    private void readWav(ProgressListener progressListener) throws IOException {
        ByteBuffer buffer = mapInput();
        if (!"RIFF".equals(chunkId(buffer, 0)) || !"WAVE".equals(chunkId(buffer, 8))) {
            throw new IOException("Not a WAV file: " + mInputFile);
        }
        int format = 0;
        int bits = 0;
        for (int pos = 12; pos + 8 <= buffer.limit() && mDataOffset == 0; ) {
            int size = buffer.getInt(pos + 4);
            if ("fmt ".equals(chunkId(buffer, pos))) {
                format = buffer.getShort(pos + 8);
                mChannels = buffer.getShort(pos + 10);
                mSampleRate = buffer.getInt(pos + 12);
                bits = buffer.getShort(pos + 22);
            } else if ("data".equals(chunkId(buffer, pos))) {
                mDataOffset = pos + 8;
                mDataLength = Math.min(size, buffer.limit() - mDataOffset);
            }
            pos += 8 + size + (size & 1);
        }
        if (format != 1 || bits != 16 || mDataOffset == 0) {
            throw new IOException("Not a 16-bit PCM WAV file: " + mInputFile);
        }
        mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
        int frameBytes = mSamplesPerFrame * mChannels * 2;
        mNumFrames = (mDataLength + frameBytes - 1) / frameBytes;
        mFrameGains = new int[mNumFrames];
        short[] samples = new short[mDataLength / 2];
        buffer.position(mDataOffset);
        buffer.asShortBuffer().get(samples);
        for (int i = 0; i < mNumFrames; i++) {
            int from = i * frameBytes / 2;
            mFrameGains[i] = peak(samples, from, Math.min(samples.length, from + frameBytes / 2));
            if (progressListener != null) {
                progressListener.reportProgress((double) (i + 1) / mNumFrames);
            }
        }
    }

    private ByteBuffer mapInput() throws IOException {
        RandomAccessFile file = new RandomAccessFile(mInputFile, "r");
        try {
            return file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()).order(ByteOrder.LITTLE_ENDIAN);
        } finally {
            file.close();
        }
    }

    private static String chunkId(ByteBuffer buffer, int pos) {
        char[] id = new char[4];
        for (int i = 0; i < 4; i++) {
            id[i] = (char) buffer.get(pos + i);
        }
        return new String(id);
    }

    private static int peak(short[] samples, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    /** The waveform: each frame's loudest sample against the file's loudest, at every zoom level. */
    public void computeDoublesForAllZoomLevels() {
        int maxGain = 1;
        for (int gain : mFrameGains) {
            maxGain = Math.max(maxGain, gain);
        }
        double[] heights = new double[mNumFrames];
        for (int i = 0; i < mNumFrames; i++) {
            heights[i] = (double) mFrameGains[i] / maxGain;
        }
        mLenByZoomLevel = new int[NUM_ZOOM_LEVELS];
        mHeightsByZoomLevel = new double[NUM_ZOOM_LEVELS][];
        for (int level = 0; level < NUM_ZOOM_LEVELS; level++) {
            mLenByZoomLevel[level] = heights.length;
            mHeightsByZoomLevel[level] = heights;
            double[] half = new double[(heights.length + 1) / 2];
            for (int i = 0; i < half.length; i++) {
                half[i] = 2 * i + 1 < heights.length ? (heights[2 * i] + heights[2 * i + 1]) / 2 : heights[2 * i];
            }
            heights = half;
        }
        mZoomLevel = 0;
    }

    /**
     * Puts the waveform points of the current zoom level that reach PEAK_HEIGHT into
     * dataPointsArrayList: x, height in percent, start and end in milliseconds.
     */
    public void FilterData() {
        dataPointsArrayList.clear();
        double[] heights = mHeightsByZoomLevel[mZoomLevel];
        for (int x = 0; x < heights.length; x++) {
            if (heights[x] >= PEAK_HEIGHT) {
                dataPointsArrayList.add(new SelectionPoint(x, (int) (heights[x] * 100), pixelsToMillisecs(x), pixelsToMillisecs(x + 1)));
            }
        }
    }

    /** Saves every zoom level's waveform to the cache file named after the song's path. */
    public void SaveCache(String path) throws IOException {
        File cacheFile = new File(UILapplication.getInstance().getCacheDir(), String.valueOf(path.hashCode()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
        try {
            out.writeInt(NUM_ZOOM_LEVELS);
            for (double[] heights : mHeightsByZoomLevel) {
                out.writeInt(heights.length);
                for (double height : heights) {
                    out.writeDouble(height);
                }
            }
        } finally {
            out.close();
        }
    }

    /** Reads the waveform that SaveCache saved for the song's path, at zoom level 0 (a height a frame). */
    public static double[] ReadCache(String path) throws IOException {
        File cacheFile = new File(UILapplication.getInstance().getCacheDir(), String.valueOf(path.hashCode()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
        try {
            in.readInt(); // the number of zoom levels
            double[] heights = new double[in.readInt()];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = in.readDouble();
            }
            return heights;
        } finally {
            in.close();
        }
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * (1L << mZoomLevel) * 1000.0 * mSamplesPerFrame / mSampleRate + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * Writes numFrames frames from startFrame as an MP3 file. The frames are copied as they are:
     * there is no MP3 encoder, so a WAV file, or a fade, can't be written this way.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames, boolean fadeIn, boolean fadeOut, int fadeLength) throws IOException {
        if (!mIsMp3 || fadeIn || fadeOut) {
            throw new IOException("Only MP3 frames can be written as MP3, without fades");
        }
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            byte[] frame = new byte[0];
            for (int i = Math.max(0, startFrame); i < Math.min(mNumFrames, startFrame + numFrames); i++) {
                if (frame.length < mFrameLens[i]) {
                    frame = new byte[mFrameLens[i]];
                }
                in.seek(mFrameOffsets[i]);
                in.readFully(frame, 0, mFrameLens[i]);
                out.write(frame, 0, mFrameLens[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Writes numFrames frames from startFrame as a 16-bit PCM WAV file, fading the first and/or
     * last fadeLength frames in or out.
     */
    public void writewavfile(File outputFile, int startFrame, int numFrames, boolean fadeIn, boolean fadeOut, int fadeLength) throws IOException {
        int first = Math.max(0, startFrame);
        int end = Math.min(mNumFrames, startFrame + numFrames);
        short[] samples = new short[Math.max(0, end - first) * mSamplesPerFrame * mChannels];
        if (mIsMp3) {
            decodeMp3(null, first, end, samples);
        } else {
            ByteBuffer buffer = mapInput();
            buffer.position(mDataOffset + first * mSamplesPerFrame * mChannels * 2);
            buffer.asShortBuffer().get(samples, 0, Math.min(samples.length, (mDataOffset + mDataLength - buffer.position()) / 2));
        }
        int total = samples.length / mChannels;
        int fadeSamples = Math.max(1, fadeLength * mSamplesPerFrame);
        ByteBuffer out = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) mChannels)
                .putInt(mSampleRate).putInt(mSampleRate * mChannels * 2).putShort((short) (mChannels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(samples.length * 2);
        for (int i = 0; i < samples.length; i++) {
            int n = i / mChannels;
            double gain = 1;
            if (fadeIn && n < fadeSamples) {
                gain = (double) n / fadeSamples;
            }
            if (fadeOut && total - n < fadeSamples) {
                gain = Math.min(gain, (double) (total - n) / fadeSamples);
            }
            out.putShort((short) (samples[i] * gain));
        }
        FileOutputStream file = new FileOutputStream(outputFile);
        try {
            file.write(out.array());
        } finally {
            file.close();
        }
    }
}
