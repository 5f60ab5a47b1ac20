/*
 * Builds small but real media files on the test's external storage and tells Robolectric's
 * retriever and player shadows what they hold. Each factory picks a path with place, assembles the
 * bytes, writes them and wraps the known values in an immutable TestMedia. MP4 and M4A are nested
 * ISO-BMFF boxes, WAV is a RIFF header plus silence, MP3 is an ID3 tag plus frames, and photos go
 * through ImageIO. Video and audio are registered with ShadowMediaMetadataRetriever when they are
 * made; the player shadow learns the length only when playable() is called on the result.
 */
package com.mitebex.media.testing;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * A small real media file made for a test: an MP4 (video, optional audio track), an M4A or WAV
 * (audio) or a PNG/JPG (photo). The engine stand-in reads it from its header; videos and audio are
 * also registered with ShadowMediaMetadataRetriever, so the app's MediaMetadataRetriever reads see
 * the same duration, size, rotation and mime type. Names without a folder go to DCIM/Camera
 * (video, photo) or Music (audio) of the test's external storage; "a/b.mp4" is relative to it, an
 * absolute path is used as it is.
 */
public final class TestMedia {

    /** Kinds, the values of MediaData's type (2 video, 3 photo) and 4 for audio. */
    public static final int VIDEO = 2, PHOTO = 3, AUDIO = 4;

    public final File file;
    /**
     * Absolute path, the key under which the retriever and player shadows store this file's
     * metadata and frames.
     */
    public final String path;
    /**
     * One of VIDEO, PHOTO or AUDIO.
     */
    public final int kind;
    public final String mime;
    /** Milliseconds; 0 for a photo. */
    public final long durationMs;
    /** Stored (unrotated) frame size; 0 for audio. */
    public final int width, height;
    /** Degrees: 0, 90, 180 or 270. */
    public final int rotation;
    /**
     * Tags passed to audio(...); null for videos, photos and untagged audio.
     */
    public final String title, artist;

    private TestMedia(File file, int kind, String mime, long durationMs, int width, int height, int rotation,
                      String title, String artist) {
        this.file = file;
        this.path = file.getAbsolutePath();
        this.kind = kind;
        this.mime = mime;
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.title = title;
        this.artist = artist;
    }

    /** An MP4 with a video track of this size and length, and an audio track if asked. */
    public static TestMedia video(String name, long durationMs, int width, int height, boolean withAudio) {
        // Rotation 0 gives the identity matrix in the track header.
        return video(name, durationMs, width, height, withAudio, 0);
    }

    /** Same, with the rotation (0/90/180/270) in the track header as phones record it. */
    public static TestMedia video(String name, long durationMs, int width, int height, boolean withAudio, int rotation) {
        File file = place(name, Environment.DIRECTORY_DCIM + "/Camera");
        byte[] tracks = videoTrak(durationMs, width, height, rotation);
        if (withAudio) {
            // The audio track takes track ID 2 so it does not clash with the video track's ID 1.
            tracks = concat(tracks, audioTrak(2, durationMs));
        }
        // Layout is ftyp, then moov holding the movie header and tracks, then an mdat that is only
        // its 8-byte header, so nothing but headers can be read.
        write(file, concat(ftyp("isom"), moov(durationMs, tracks), box("mdat")));
        TestMedia m = new TestMedia(file, VIDEO, "video/mp4", durationMs, width, height, rotation, null, null);
        // Registration needs the constructed object because register reads path, mime and the size
        // fields.
        m.register(true, withAudio);
        // A blank bitmap of the stored size becomes the path's frame at time 0, so a frame read of
        // this file gets an image.
        ShadowMediaMetadataRetriever.addFrame(m.path, 0, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return m;
    }

    /** An M4A (AAC in MP4) or, for a ".wav" or ".mp3" name, a PCM WAV or an MP3 of this length. */
    public static TestMedia audio(String name, long durationMs) {
        return audio(name, durationMs, null, null);
    }

    /** Same, with the title and artist tags the retriever reports (null: none). */
    public static TestMedia audio(String name, long durationMs, String title, String artist) {
        File file = place(name, Environment.DIRECTORY_MUSIC);
        // The extension checks ignore case, so "Song.WAV" makes a WAV; any other name, with or
        // without ".m4a", gets the M4A layout.
        boolean wav = name.toLowerCase().endsWith(".wav");
        boolean mp3 = name.toLowerCase().endsWith(".mp3");
        if (wav) {
            write(file, wav(durationMs));
        } else if (mp3) {
            write(file, mp3(durationMs, title, artist));
        } else {
            // Audio on its own uses track ID 1 and the brand "M4A ".
            write(file, concat(ftyp("M4A "), moov(durationMs, audioTrak(1, durationMs)), box("mdat")));
        }
        TestMedia m = new TestMedia(file, AUDIO, wav ? "audio/x-wav" : mp3 ? "audio/mpeg" : "audio/mp4", durationMs, 0, 0, 0, title, artist);
        // No video keys are registered, only duration, mime, the audio flag and any tags.
        m.register(false, true);
        return m;
    }

    /** A PNG, or a JPEG for a ".jpg"/".jpeg" name, of this size (grey). */
    public static TestMedia photo(String name, int width, int height) {
        File file = place(name, Environment.DIRECTORY_DCIM + "/Camera");
        String lower = name.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same grey, so only the size and format tell two photos apart.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        try {
            ImageIO.write(image, jpeg ? "jpg" : "png", file);
        } catch (IOException e) {
            // A failed write surfaces as an unchecked exception, failing the test at once.
            throw new RuntimeException(e);
        }
        // Photos are not registered with the retriever; only the file is written.
        return new TestMedia(file, PHOTO, jpeg ? "image/jpeg" : "image/png", 0, width, height, 0, null, null);
    }

    /** The media player (ShadowMediaPlayer) knows the file's length too. */
    public TestMedia playable() {
        // The duration is cast to int milliseconds, and the 0 is the preparation delay; returning
        // this allows TestMedia.video("a.mp4", 3000, 640, 360, true).playable().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return this;
    }

    /** What ShadowMediaMetadataRetriever answers for this file's path. */
    private void register(boolean video, boolean audio) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        // Without an audio track this key is given null rather than "yes".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
        if (video) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            // Width and height stay the stored size and the rotation goes in its own key, so a
            // 1920x1080 video at 90 degrees still reports width 1920.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        }
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
    }

    private static File place(String name, String defaultDir) {
        // "clip.mp4" with DCIM/Camera becomes <external>/DCIM/Camera/clip.mp4, "a/b.mp4" becomes
        // <external>/a/b.mp4, and "/tmp/x.mp4" is used as given.
        File file = name.startsWith("/") ? new File(name)
                : new File(Environment.getExternalStorageDirectory(), name.contains("/") ? name : defaultDir + "/" + name);
        // Creates any missing folders; an existing folder is fine.
        file.getParentFile().mkdirs();
        return file;
    }

    private static void write(File file, byte[] bytes) {
        // Replaces whatever file is already at this path.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- ISO-BMFF boxes (all times in a 1000 Hz timescale) ----

    private static byte[] ftyp(String brand) {
        // The body is the major brand, minor version 0, then "isommp42" as two compatible brands;
        // the brand must be four characters, as "isom" and "M4A " are.
        return box("ftyp", brand.getBytes(StandardCharsets.ISO_8859_1), ints(0), "isommp42".getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] moov(long durationMs, byte[] tracks) {
        // Version 0 mvhd: times 0, timescale 1000 so durationMs is the duration in ticks, rate
        // 0x00010000 (1.0 in 16.16), volume 0x0100 (1.0 in 8.8), reserved words, the matrix, six
        // zeros and next track ID 3.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, (int) durationMs, 0x00010000), shorts(0x0100, 0), ints(0, 0),
                matrix(0), ints(0, 0, 0, 0, 0, 0, 3));
        return box("moov", mvhd, tracks);
    }

    private static byte[] videoTrak(long durationMs, int width, int height, int rotation) {
        // Flags 3 mark the track enabled and in the movie, track ID 1 and volume 0; width and
        // height are 16.16 fixed point, so 640 is stored as 640 << 16 = 0x02800000.
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, (int) durationMs, 0, 0), shorts(0, 0, 0, 0), matrix(rotation),
                ints(width << 16, height << 16));
        // Sample entry: six reserved bytes, data reference index 1, pre-defined zeros, then the
        // frame size, which is the only size a parser finds outside tkhd.
        byte[] entry = box("avc1", new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(width, height),
                ints(0x00480000, 0x00480000, 0), shorts(1), new byte[32], shorts(0x18, -1));
        return trak(tkhd, durationMs, "vide", box("vmhd", ints(1), shorts(0, 0, 0, 0)), entry);
    }

    private static byte[] audioTrak(int trackId, long durationMs) {
        // Differs from the video tkhd only by its track ID, volume 0x0100 (1.0) and a 0 by 0 size.
        byte[] tkhd = box("tkhd", ints(3, 0, 0, trackId, 0, (int) durationMs, 0, 0), shorts(0, 0, 0x0100, 0), matrix(0),
                ints(0, 0));
        // Sample entry with 2 channels, 16-bit samples and a rate of 44100 in 16.16 fixed point.
        byte[] entry = box("mp4a", new byte[6], shorts(1), ints(0, 0), shorts(2, 16, 0, 0), ints(44100 << 16));
        return trak(tkhd, durationMs, "soun", box("smhd", ints(0, 0)), entry);
    }

    private static byte[] trak(byte[] tkhd, long durationMs, String handler, byte[] mediaHeader, byte[] sampleEntry) {
        // The media header uses the same 1000 Hz timescale, so the track's media duration equals
        // the movie's.
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, (int) durationMs), shorts(0x55c4, 0));
        // The handler type, "vide" or "soun", is what marks the track as video or audio; the name
        // is a single zero byte.
        byte[] hdlr = box("hdlr", ints(0, 0), handler.getBytes(StandardCharsets.ISO_8859_1), ints(0, 0, 0), new byte[1]);
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        // The sample description holds the one entry; the time, chunk, size and offset tables are
        // present with zero entries.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), sampleEntry), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        return box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", mediaHeader, dinf, stbl)));
    }

    /** The track matrix of a clockwise rotation, as recorders write it. */
    private static byte[] matrix(int rotation) {
        int one = 0x00010000;
        // Rotation 90 gives a=0, b=0x00010000, so the matrix starts 0, 1, 0, -1, 0 in 16.16; 180
        // gives a=-1, b=0. A value other than the four leaves a and b both 0.
        int a = rotation == 0 ? one : rotation == 180 ? -one : 0;
        int b = rotation == 90 ? one : rotation == 270 ? -one : 0;
        return ints(a, b, 0, -b, a, 0, 0, 0, 0x40000000);
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        ByteBuffer b = ByteBuffer.allocate(8 + body.length);
        // The size counts the 8-byte header too: box("mdat") is exactly {0,0,0,8,'m','d','a','t'}.
        // The type must be four characters, as every call passes.
        b.putInt(8 + body.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body);
        return b.array();
    }

    private static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default, the byte order these headers use.
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int v : values) {
            // Only the low 16 bits are kept, so shorts(-1) writes 0xFFFF.
            b.putShort((short) v);
        }
        return b.array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            // Parts are joined in order; no parts give an empty array.
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * An ID3v2.3 tag with the title and artist, then MPEG-1 layer III frames (48 kHz mono, 128 kbit/s:
     * 384 bytes and 24 ms each, silent), the first an Info frame with the count of the others, as
     * encoders write them. A length that is not a multiple of 24 ms is cut to one.
     */
    private static byte[] mp3(long durationMs, String title, String artist) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"TIT2", title}, {"TPE1", artist}}) {
            if (f[1] != null) {
                // A text frame body is the encoding byte 0 (ISO-8859-1) followed by the text, with
                // no terminator.
                byte[] text = concat(new byte[1], f[1].getBytes(StandardCharsets.ISO_8859_1));
                // Frame header: four-character ID, body size as a plain big-endian int, then two
                // zero flag bytes.
                byte[] frame = concat(f[0].getBytes(StandardCharsets.ISO_8859_1), ints(text.length), shorts(0), text);
                frames.write(frame, 0, frame.length);
            }
        }
        int size = frames.size();
        // Version 3.0, no flags, and the size of the frames alone spread over 7 bits per byte: 200
        // bytes are written 0, 0, 1, 72.
        byte[] tag = concat("ID3".getBytes(StandardCharsets.ISO_8859_1), new byte[]{3, 0, 0,
                (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)}, frames.toByteArray());
        // 1000 ms gives 41 silent frames plus the Info frame, 42 × 384 = 16128 bytes after the
        // tag, so the file plays 984 ms.
        int count = (int) (durationMs / 24);
        ByteBuffer b = ByteBuffer.allocate(tag.length + 384 * (count + 1));
        b.put(tag);
        for (int i = 0; i <= count; i++) {
            int start = b.position();
            // Every frame begins with the same 4-byte header; the rest of its 384 bytes stays
            // zero.
            b.putInt(0xfffb94c0);
            if (i == 0) {
                // The Info marker goes 21 bytes into the first frame, past the header and 17 zero
                // bytes, followed by a word of 1 and the count of silent frames.
                b.position(start + 4 + 17);
                b.put("Info".getBytes(StandardCharsets.ISO_8859_1)).putInt(1).putInt(count);
            }
            // Moves to the next 384-byte slot whatever was written, so the buffer ends exactly
            // full.
            b.position(start + 384);
        }
        return b.array();
    }

    /** 8 kHz, mono, 8-bit PCM silence. */
    private static byte[] wav(long durationMs) {
        // 8000 one-byte samples a second make 8 bytes per ms: 1000 ms gives 8000 data bytes, a
        // file of 8044 bytes and a RIFF size of 8036.
        int dataSize = (int) (8 * durationMs);
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Format chunk: size 16, PCM (1), one channel, 8000 Hz, 8000 bytes a second, 1-byte
        // blocks, 8 bits per sample.
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(dataSize);
        // 8-bit PCM is unsigned, so 0x80 is the middle level, that is silence.
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
