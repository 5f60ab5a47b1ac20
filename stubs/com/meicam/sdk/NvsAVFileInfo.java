// Stand-in for the native video engine's NvsAVFileInfo (com.meicam.sdk): what a media file holds,
// read from the file itself. MP4/M4A/MOV (ISO-BMFF) from its header boxes, WAV from its header,
// MP3 (MPEG audio) from its frame headers or its Xing/Info frame count, images (JPEG, PNG, GIF,
// BMP, WebP) from their bounds; an image is one video stream lasting a still duration. Frames are
// never decoded.
package com.meicam.sdk;

import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;
    /** Duration of an image file and default length of an image clip. */
    private static final long STILL_DURATION = 4000000;

    private int type;
    private long duration;
    /** Per video stream: width, height, rotation (quarter turns). */
    private final List<long[]> videoStreams = new ArrayList<>();
    /** Per audio stream: duration. */
    private final List<long[]> audioStreams = new ArrayList<>();

    public int getAVFileType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoStreamCount() {
        return videoStreams.size();
    }

    public int getAudioStreamCount() {
        return audioStreams.size();
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        long[] s = stream(videoStreams, streamIndex);
        return s == null ? null : new NvsSize((int) s[0], (int) s[1]);
    }

    /** 0, 1, 2 or 3 quarter turns clockwise. */
    public int getVideoStreamRotation(int streamIndex) {
        long[] s = stream(videoStreams, streamIndex);
        return s == null ? 0 : (int) s[2];
    }

    public long getAudioStreamDuration(int streamIndex) {
        long[] s = stream(audioStreams, streamIndex);
        return s == null ? 0 : s[0];
    }

    private static long[] stream(List<long[]> streams, int index) {
        return index >= 0 && index < streams.size() ? streams.get(index) : null;
    }

    /** Reads a file or an "assets:/" path; null when it is missing or not a known media file. */
    static NvsAVFileInfo read(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        byte[] head = new byte[12];
        try (InputStream in = NvsStreamingContext.openMedia(path)) {
            if (new DataInputStream(in).read(head) < head.length) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String tag = new String(head, 4, 4, StandardCharsets.ISO_8859_1);
        NvsAVFileInfo info = new NvsAVFileInfo();
        try (DataInputStream in = new DataInputStream(NvsStreamingContext.openMedia(path))) {
            boolean ok;
            if (tag.equals("ftyp") || tag.equals("moov") || tag.equals("mdat") || tag.equals("wide") || tag.equals("free")) {
                ok = info.readIsoBmff(in);
            } else if (ascii(head, 0, "RIFF") && ascii(head, 8, "WAVE")) {
                ok = info.readWav(in);
            } else if (isImage(head)) {
                ok = info.readImage(in);
            } else if (ascii(head, 0, "ID3") || isMpegAudio(head)) {
                ok = info.readMp3(in);
            } else {
                // Any other format, such as Matroska or FLAC, gives null in this stub, while the
                // engine probes a file through its own demuxers and can read these.
                ok = false;
            }
            if (!ok) {
                return null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (info.videoStreams.isEmpty() && info.audioStreams.isEmpty()) {
            return null;
        }
        if (info.type != AV_FILE_TYPE_IMAGE) {
            info.type = info.videoStreams.isEmpty() ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO;
        }
        return info;
    }

    private static boolean ascii(byte[] b, int offset, String s) {
        return new String(b, offset, s.length(), StandardCharsets.ISO_8859_1).equals(s);
    }

    /** JPEG, PNG, GIF, BMP or WebP by their signatures. */
    private static boolean isImage(byte[] h) {
        return (h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8
                || (h[0] & 0xff) == 0x89 && ascii(h, 1, "PNG")
                || ascii(h, 0, "GIF8") || ascii(h, 0, "BM")
                || ascii(h, 0, "RIFF") && ascii(h, 8, "WEBP");
    }

    private boolean readImage(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        type = AV_FILE_TYPE_IMAGE;
        duration = STILL_DURATION;
        videoStreams.add(new long[]{options.outWidth, options.outHeight, 0});
        return true;
    }

    private boolean readWav(DataInputStream in) throws IOException {
        in.skipBytes(12);
        long byteRate = 0;
        byte[] header = new byte[8];
        while (in.read(header) == 8) {
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            long size = h.getInt(4) & 0xffffffffL;
            if (ascii(header, 0, "fmt ")) {
                byte[] fmt = new byte[(int) size];
                in.readFully(fmt);
                ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                byteRate = f.getInt(8) & 0xffffffffL;
                if (size % 2 == 1) {
                    in.skipBytes(1);
                }
            } else if (ascii(header, 0, "data")) {
                if (byteRate == 0) {
                    return false;
                }
                duration = size * 1000000 / byteRate;
                audioStreams.add(new long[]{duration});
                return true;
            } else {
                skip(in, size + size % 2);
            }
        }
        return false;
    }

    /** kbit/s by bitrate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I and layers II/III. */
    private static final int[][] MPEG_BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    /** An MPEG audio frame header: sync, a known version, layer, bitrate and sample rate. */
    private static boolean isMpegAudio(byte[] h) {
        return (h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0 && (h[1] & 0x18) != 0x08 && (h[1] & 0x06) != 0
                && (h[2] & 0xf0) != 0 && (h[2] & 0xf0) != 0xf0 && (h[2] & 0x0c) != 0x0c;
    }

    /** Skips an ID3v2 tag, then counts the frames, or takes their count from a Xing/Info frame. */
    private boolean readMp3(DataInputStream in) throws IOException {
        byte[] h = new byte[10];
        in.readFully(h, 0, 4);
        if (ascii(h, 0, "ID3")) {
            in.readFully(h, 4, 6);
            int size = (h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | h[9] & 0x7f;
            skip(in, size + ((h[5] & 0x10) != 0 ? 10 : 0));
            in.readFully(h, 0, 4);
        }
        long samples = 0;
        int sampleRate = 0;
        try {
            for (boolean first = true; isMpegAudio(h); first = false) {
                int version = h[1] >> 3 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
                int layer = 4 - (h[1] >> 1 & 3);
                boolean mpeg1 = version == 3;
                int bitrate = MPEG_BITRATES[mpeg1 ? layer - 1 : layer == 1 ? 3 : 4][(h[2] & 0xff) >> 4] * 1000;
                sampleRate = MPEG1_SAMPLE_RATES[h[2] >> 2 & 3] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                int padding = h[2] >> 1 & 1;
                int frameSamples = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
                int length = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4
                        : frameSamples / 8 * bitrate / sampleRate + padding;
                samples += frameSamples;
                if (first && layer == 3) {
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    boolean mono = (h[3] & 0xc0) == 0xc0;
                    int xing = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
                    if (body.length >= xing + 12 && (ascii(body, xing, "Xing") || ascii(body, xing, "Info"))
                            && (body[xing + 7] & 1) != 0) {
                        samples = (ByteBuffer.wrap(body).getInt(xing + 8) & 0xffffffffL) * frameSamples;
                        break;
                    }
                } else {
                    skip(in, length - 4);
                }
                in.readFully(h, 0, 4);
            }
        } catch (EOFException e) {
            // the last frame ends the file
        }
        if (samples == 0) {
            return false;
        }
        duration = samples * 1000000 / sampleRate;
        audioStreams.add(new long[]{duration});
        return true;
    }

    private boolean readIsoBmff(DataInputStream in) throws IOException {
        while (true) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return false;
            }
            int boxType = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (boxType == fourcc("moov")) {
                byte[] body = new byte[(int) (size - header)];
                in.readFully(body);
                readMoov(ByteBuffer.wrap(body));
                return true;
            }
            if (size < header) {
                return false;
            }
            skip(in, size - header);
        }
    }

    private void readMoov(ByteBuffer moov) {
        ByteBuffer mvhd = find(moov, "mvhd");
        if (mvhd != null) {
            duration = timeOf(mvhd);
        }
        for (ByteBuffer trak : children(moov, fourcc("trak"))) {
            ByteBuffer hdlr = find(trak, "mdia", "hdlr");
            ByteBuffer mdhd = find(trak, "mdia", "mdhd");
            ByteBuffer stsd = find(trak, "mdia", "minf", "stbl", "stsd");
            if (hdlr == null || mdhd == null || stsd == null) {
                continue;
            }
            long trackDuration = timeOf(mdhd);
            duration = Math.max(duration, trackDuration);
            int handler = hdlr.getInt(8);
            if (handler == fourcc("vide")) {
                int width = stsd.getShort(40) & 0xffff;
                int height = stsd.getShort(42) & 0xffff;
                ByteBuffer tkhd = find(trak, "tkhd");
                int rotation = 0;
                if (tkhd != null) {
                    int matrix = tkhd.get(0) == 1 ? 52 : 40;
                    int a = tkhd.getInt(matrix);
                    int b = tkhd.getInt(matrix + 4);
                    rotation = a == 0 && b > 0 ? 1 : a < 0 && b == 0 ? 2 : a == 0 && b < 0 ? 3 : 0;
                }
                videoStreams.add(new long[]{width, height, rotation});
            } else if (handler == fourcc("soun")) {
                audioStreams.add(new long[]{trackDuration});
            }
        }
    }

    /** Duration in µs from an mvhd or mdhd box, which share this layout. */
    private static long timeOf(ByteBuffer box) {
        boolean v1 = box.get(0) == 1;
        long timescale = box.getInt(v1 ? 20 : 12) & 0xffffffffL;
        long units = v1 ? box.getLong(24) : box.getInt(16) & 0xffffffffL;
        return timescale == 0 ? 0 : units * 1000000 / timescale;
    }

    /** The body of the first box along the path of child box types, or null. */
    private static ByteBuffer find(ByteBuffer parent, String... path) {
        ByteBuffer box = parent;
        for (String type : path) {
            List<ByteBuffer> found = children(box, fourcc(type));
            if (found.isEmpty()) {
                return null;
            }
            box = found.get(0);
        }
        return box;
    }

    private static List<ByteBuffer> children(ByteBuffer parent, int type) {
        List<ByteBuffer> found = new ArrayList<>();
        int pos = 0;
        while (pos + 8 <= parent.limit()) {
            long size = parent.getInt(pos) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = parent.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = parent.limit() - pos;
            }
            if (size < header || pos + size > parent.limit()) {
                break;
            }
            if (parent.getInt(pos + 4) == type) {
                ByteBuffer body = parent.duplicate();
                body.limit((int) (pos + size));
                body.position(pos + header);
                found.add(body.slice());
            }
            pos += size;
        }
        return found;
    }

    private static int fourcc(String type) {
        return ByteBuffer.wrap(type.getBytes(StandardCharsets.ISO_8859_1)).getInt();
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
