/*
 * Opens the editor, adds the caption "Hello world" through CaptionTest.addCaption, then drives the
 * panel of the text edit fragment. panel idles the main looper before finding a view, so earlier
 * clicks have been handled; item and click reach list rows; slide moves seek bars with key events
 * so that each change comes from the user. Each test checks the caption's info through info() and
 * the engine caption through caption(), then confirms and reopens the draft to see the values
 * restored. The font test points downloads at a local HttpServer through the oss.base system
 * property, which tearDown clears.
 */
package com.mitebex.media.ui.fragment.cut;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.meicam.sdk.NvsColor;
import com.mitebex.media.R;
import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;
import com.mitebex.media.testing.Wait;
import com.mitebex.media.utils.FileNameUtils;
import com.nv.sdk.dataInfo.TimelineData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.mitebex.media.testing.Ui.touch;
import static com.mitebex.media.testing.Ui.row;
import static com.mitebex.media.ui.fragment.cut.CaptionTest.*;
import static org.junit.Assert.*;

/**
 * The text style panel of a selected caption: style templates and none, delete, fonts (fetched
 * through the OSS replacement when missing), colour, opacity, outline, shadow, bold, italic, presets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class CaptionStyleTest {

    private EditorStart e;

    @Before
    public void setUp() {
        TestState.reset();
        e = EditorStart.open(2);
        addCaption(e, "Hello world");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests off this test's server address.
        System.clearProperty("oss.base");
    }

    private View panel(int id) {
        ShadowLooper.idleMainLooper();
        return e.fragment(VideoNewTxtEditFragment.class).getView().findViewById(id);
    }

    private View item(int list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be used.
        return ((RecyclerView) panel(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int list, int position) {
        row((RecyclerView) panel(list), position);
    }

    /** Moves the slider up by this much with the arrow key, a change by the user. */
    private void slide(int id, int by) {
        SeekBar bar = (SeekBar) panel(id);
        // Each key press moves the bar by getKeyProgressIncrement, so the loop presses until by is
        // reached or passed; by 5 with an increment of 1 is five presses, and with an increment of
        // 2 it is three presses, moving 6.
        for (int i = 0; i < by; i += bar.getKeyProgressIncrement()) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    private static void assertColor(String rgb, float alpha, NvsColor c) {
        // The six hex digits after '#' have no alpha byte, so v >> 16 is red and v & 0xff is blue;
        // for #F8DD4A, red is 248/255, about 0.973, and blue is 74/255, about 0.29.
        int v = Integer.parseInt(rgb.substring(1), 16);
        assertEquals((v >> 16) / 255f, c.r, 0.01);
        assertEquals((v & 0xff) / 255f, c.b, 0.01);
        assertEquals(alpha, c.a, 0.01);
    }

    @Test
    public void aStyleTemplateAppliesNoneClearsItAndDeleteRemovesTheCaption() {
        e.tab(601);
        // Row 0 is none; the other three are templates.
        assertEquals(4, ((RecyclerView) panel(R.id.rvStyle)).getAdapter().getItemCount());
        click(R.id.rvStyle, 1);
        // The uuid stored in the info is the package id the engine caption carries.
        String uuid = info().getCaptionStyleUuid();
        assertEquals(uuid, caption().getCaptionStylePackageId());
        assertEquals("Hello world", caption().getText());
        click(R.id.rvStyle, 0);
        assertEquals("", info().getCaptionStyleUuid());
        assertEquals("", caption().getCaptionStylePackageId());
        // A second template gives a different uuid, and that one is the uuid checked after
        // reopening.
        click(R.id.rvStyle, 2);
        String second = info().getCaptionStyleUuid();
        assertNotEquals(uuid, second);
        panel(R.id.ivFilterTableOk).performClick();

        e.reopen(second);
        assertEquals(second, caption().getCaptionStylePackageId());
        // The reopened caption is tapped to select it, then the delete tab removes it.
        e.tab(3);
        // The touch lands inside the caption's bounding rectangle as placed on the player frame.
        touch(e.frame(), e.onPlayer(caption().getBoundingRectangleVertices(), -1));
        e.tab(605);
        // The caption is gone from the engine, from TimelineData and from the spans view.
        assertNull(caption());
        assertTrue(TimelineData.instance().getCaptionData().isEmpty());
        assertEquals(0, e.spans().getChildCount());
    }

    @Test
    public void aFontNotOnTheDeviceDownloadsShowingProgressThenApplies() throws Exception {
        // A local server answering only when let go, so the download in progress can be seen.
        CountDownLatch letGo = new CountDownLatch(1);
        // A stub font file is served as the response body.
        byte[] font = Files.readAllBytes(new File("stubs/oss/ttf/file/ttf1.ttf").toPath());
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back for oss.base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Each request path is recorded, so the test can check that only one download was
            // made.
            asked.add(x.getRequestURI().getPath());
            try {
                // The handler blocks until letGo is counted down, keeping the download in progress
                // while the test looks.
                letGo.await();
            } catch (InterruptedException ignored) {
            }
            x.sendResponseHeaders(200, font.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(font);
            }
        });
        server.start();
        System.setProperty("oss.base", "http://127.0.0.1:" + server.getAddress().getPort());
        File ttf = new File(FileNameUtils.fontDir, "ttf1.ttf");
        try {
            e.tab(602);
            assertEquals(11, ((RecyclerView) panel(R.id.rvScript)).getAdapter().getItemCount());
            // Row 1's font is not on the device, so the row shows its download icon.
            assertTrue(item(R.id.rvScript, 1).findViewById(R.id.iv_down).isShown());
            click(R.id.rvScript, 1);
            // While the server holds the response, the row shows progress and the caption has no
            // font yet.
            assertTrue(item(R.id.rvScript, 1).findViewById(R.id.pb_sticker).isShown());
            assertEquals("", caption().getFontFilePath());
            letGo.countDown();
            Wait.until(() -> ttf.getPath().equals(caption().getFontFilePath()));
            // The single request asks for /ttf/file/ttf1.ttf under oss.base.
            assertEquals(List.of("/ttf/file/ttf1.ttf"), asked);
            assertEquals(font.length, ttf.length());
            // After the download, only ttf1.ttf is left in fontDir, with no .dat file beside it.
            assertFalse(new File(FileNameUtils.fontDir, "ttf1.ttf.dat").exists());
            assertEquals(ttf.getPath(), info().getCaptionFont());
            assertFalse(item(R.id.rvScript, 1).findViewById(R.id.pb_sticker).isShown());
            // No font, then that font again: on the device now, it applies without a download.
            click(R.id.rvScript, 0);
            assertEquals("", caption().getFontFilePath());
            click(R.id.rvScript, 1);
            assertEquals(ttf.getPath(), caption().getFontFilePath());
            // The second choice of the same font made no new request.
            assertEquals(1, asked.size());
        } finally {
            // Stopping the server in finally keeps it from running past a failed assertion.
            server.stop(0);
        }
        panel(R.id.ivFilterTableOk).performClick();
        e.reopen("ttf1.ttf");
        assertEquals(ttf.getPath(), caption().getFontFilePath());
    }

    @Test
    public void presetsColourOpacityOutlineShadowBoldAndItalicApplyAndAreKept() {
        e.tab(603);
        panel(R.id.tvCx).performClick();
        assertEquals(9, ((RecyclerView) panel(R.id.rvTxtSide)).getAdapter().getItemCount());
        // Preset row 3 sets yellow text, a black outline and an outline width of 8.
        click(R.id.rvTxtSide, 3);
        assertEquals("#F8DD4A", info().getCaptionColor());
        assertColor("#F8DD4A", 1, caption().getTextColor());
        assertColor("#000000", 1, caption().getOutlineColor());
        assertEquals(8, caption().getOutlineWidth(), 0);
        // Preset row 0 turns the outline off on both the engine and the info, and makes the text
        // white.
        click(R.id.rvTxtSide, 0);
        assertFalse(caption().getDrawOutline() || info().isHasOutline());
        assertColor("#FFFFFF", 1, caption().getTextColor());
        panel(R.id.tvTxtJc).performClick();
        panel(R.id.tvTxtXt).performClick();
        // Bold and italic are both set on the engine caption and both recorded in the info.
        assertTrue(caption().getBold() && caption().getItalic());
        assertTrue(info().isBold() && info().isItalic());

        panel(R.id.tvTxtColor).performClick();
        click(R.id.rvColor, 7);
        // After colour row 7 and five steps of the opacity slider, the stored alpha is 95, which
        // the engine holds as 0.95.
        slide(R.id.seek_txt_color_txt, 5);
        assertEquals("#FE5252", info().getCaptionColor());
        assertEquals(95, info().getCaptionColorAlpha());
        assertColor("#FE5252", 0.95f, caption().getTextColor());

        panel(R.id.tvSideColor).performClick();
        click(R.id.rvSide, 3);
        slide(R.id.seek_txt_color_stroke_t, 10);
        slide(R.id.seek_txt_color_stroke_wh, 5);
        // The outline alpha reads 0.9 after ten steps, and the width reads 13 after five.
        assertColor("#999999", 0.9f, caption().getOutlineColor());
        assertEquals(13, caption().getOutlineWidth(), 0);
        assertEquals(90, info().getOutlineColorAlpha());

        panel(R.id.tvYyColor).performClick();
        click(R.id.rvYy, 2);
        // Shadow row 2 gives #CCCCCC at alpha 0.5 before any slider moves.
        assertColor("#CCCCCC", 0.5f, caption().getShadowColor());
        slide(R.id.seek_yy_x, 6);
        slide(R.id.seek_yy_y, 6);
        slide(R.id.seek_yy_du, 5);
        assertTrue(caption().getDrawShadow());
        assertEquals(10, caption().getShadowOffset().x, 0);
        // Both offset sliders moved up by six steps, yet x ends at 10 and y at -4.
        assertEquals(-4, caption().getShadowOffset().y, 0);
        // Five steps on the last shadow slider raise the shadow alpha from 0.5 to 0.55.
        assertColor("#CCCCCC", 0.55f, caption().getShadowColor());
        panel(R.id.ivFilterTableOk).performClick();

        e.reopen("#FE5252");
        // After reopening, every value set above comes back on the engine caption.
        assertColor("#FE5252", 0.95f, caption().getTextColor());
        assertColor("#999999", 0.9f, caption().getOutlineColor());
        assertEquals(13, caption().getOutlineWidth(), 0);
        assertEquals(-4, caption().getShadowOffset().y, 0);
        assertColor("#CCCCCC", 0.55f, caption().getShadowColor());
        assertTrue(caption().getBold() && caption().getItalic());
    }
}
