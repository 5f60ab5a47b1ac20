/*
 * Lets the user style a caption through four tabbed panels: text color with opacity, outline color
 * with alpha and width, shadow color with offset and strength, and bold/italic toggles, with a row
 * of preset text-and-outline pairs above them. Each picker, bar and toggle forwards its change
 * straight to the bound BuidNewTxtIml. initView wires every panel at construction, but txtEditor
 * stays null until bindEditor, so bindEditor must come before any user input. bindEditor also
 * copies the editor's current caption values back into the bars and toggles. Only the panel of the
 * last clicked tab is visible.
 */
package com.mitebex.media.ui.widget.cut.txt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtColorModel;
import com.mitebex.media.bean.TxtStBean;
import com.mitebex.media.ui.adapter.VideoColorSelectAdapter;
import com.mitebex.media.ui.adapter.VideoTxtColorSideAdapter;
import com.mitebex.media.ui.funs.built.BuidNewTxtIml;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.nv.sdk.dataInfo.CaptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕的颜色、描边、阴影、字体效果选择器
 */

public class TxtColorSelectView extends FrameLayout implements View.OnClickListener {
    /**
     * A toggle's selected state mirrors whether that style is on in the editor.
     */
    private TextView txtColorTab, sideColorTab, shadowTab, effectTab, boldToggle, italicToggle;
    /**
     * One panel per tab; updateTabSelection keeps at most one of them visible.
     */
    private View txtColorPanel, sideColorPanel, shadowPanel, effectPanel;
    private SeekBar txtOpacitySeekBar, outlineAlphaSeekBar, outlineWidthSeekBar;
    /**
     * Rows holding the outline bars, hidden while the empty outline choice is picked.
     */
    private View outlineAlphaRow, outlineWidthRow;
    private SeekBar shadowXSeekBar, shadowYSeekBar, shadowBlurSeekBar;
    /**
     * Rows holding the shadow bars, hidden while the empty shadow choice is picked.
     */
    private View shadowXRow, shadowYRow, shadowBlurRow;

    /**
     * Receives every style change. It is null until bindEditor, and each listener reads it only
     * when a tap or drag happens.
     */
    private BuidNewTxtIml txtEditor;

    /**
     * boldToggle drives setBold and italicToggle drives setItalic.
     */
    private void initToggles(Context c) {
        // effectPanel is looked up here rather than with the other panels, so this must run before
        // updateTabSelection reads it.
        effectPanel = findViewById(R.id.llCx);
        boldToggle = findViewById(R.id.tvTxtJc);
        boldToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current selection. The editor gets it
                // first, then the view flips to match what was sent.
                txtEditor.setBold(!v.isSelected());
                v.setSelected(!v.isSelected());
            }
        });
        italicToggle = findViewById(R.id.tvTxtXt);
        italicToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as bold: work out the new state from the old selection, apply it,
                // then flip the view.
                txtEditor.setItalic(!v.isSelected());
                v.setSelected(!v.isSelected());
            }
        });
    }

    public TxtColorSelectView(@NonNull Context context) {
        this(context, null);
    }

    public TxtColorSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxtColorSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Wires every view and listener; the editor is attached later by bindEditor.
        initView(context);
    }

    /**
     * Builds a new mutable list of 79 colors on each call, so a caller can insert an empty entry
     * at the front without touching the other pickers' lists. The order here is the order shown.
     */
    public static List<TxtColorModel> getColorModel() {
        List<TxtColorModel> datas = new ArrayList<>();
        datas.add(new TxtColorModel("#FFFFFF"));
        datas.add(new TxtColorModel("#CCCCCC"));
        datas.add(new TxtColorModel("#999999"));
        datas.add(new TxtColorModel("#666666"));
        datas.add(new TxtColorModel("#000000"));
        datas.add(new TxtColorModel("#FFCDD1"));
        datas.add(new TxtColorModel("#FE8A80"));
        datas.add(new TxtColorModel("#FE5252"));
        datas.add(new TxtColorModel("#FF1937"));
        datas.add(new TxtColorModel("#B71C1C"));
        datas.add(new TxtColorModel("#FED9C6"));
        datas.add(new TxtColorModel("#FFB08C"));
        datas.add(new TxtColorModel("#F9864C"));
        datas.add(new TxtColorModel("#FE7102"));
        datas.add(new TxtColorModel("#AB4A37"));
        datas.add(new TxtColorModel("#F9F3C4"));
        datas.add(new TxtColorModel("#FFF588"));
        datas.add(new TxtColorModel("#FEDE01"));
        datas.add(new TxtColorModel("#FFBF17"));
        datas.add(new TxtColorModel("#AB7433"));
        datas.add(new TxtColorModel("#FFD9E8"));
        datas.add(new TxtColorModel("#FEAAC1"));
        datas.add(new TxtColorModel("#FF619D"));
        datas.add(new TxtColorModel("#FF297F"));
        datas.add(new TxtColorModel("#901E4B"));
        datas.add(new TxtColorModel("#E7E2FF"));
        datas.add(new TxtColorModel("#C4C4FE"));
        datas.add(new TxtColorModel("#8E80E5"));
        datas.add(new TxtColorModel("#9055FF"));
        datas.add(new TxtColorModel("#42369A"));
        datas.add(new TxtColorModel("#B7DBF6"));
        datas.add(new TxtColorModel("#8DC2F9"));
        datas.add(new TxtColorModel("#459DF3"));
        datas.add(new TxtColorModel("#037BFF"));
        datas.add(new TxtColorModel("#2D5094"));
        datas.add(new TxtColorModel("#C0F1F5"));
        datas.add(new TxtColorModel("#95E7ED"));
        datas.add(new TxtColorModel("#60DBE4"));
        datas.add(new TxtColorModel("#00CCE4"));
        datas.add(new TxtColorModel("#006F87"));
        datas.add(new TxtColorModel("#D4F1E9"));
        datas.add(new TxtColorModel("#B9F4CA"));
        datas.add(new TxtColorModel("#68F0AE"));
        datas.add(new TxtColorModel("#00E676"));
        datas.add(new TxtColorModel("#17893D"));
        datas.add(new TxtColorModel("#E9EAC8"));
        datas.add(new TxtColorModel("#C2CF47"));
        datas.add(new TxtColorModel("#899F24"));
        datas.add(new TxtColorModel("#517933"));
        datas.add(new TxtColorModel("#3C5C37"));
        datas.add(new TxtColorModel("#DAD1CF"));
        datas.add(new TxtColorModel("#B3A6A1"));
        datas.add(new TxtColorModel("#87776D"));
        datas.add(new TxtColorModel("#6A5A4F"));
        datas.add(new TxtColorModel("#4A4238"));
        datas.add(new TxtColorModel("#EFD2CD"));
        datas.add(new TxtColorModel("#D47971"));
        datas.add(new TxtColorModel("#A74F59"));
        datas.add(new TxtColorModel("#F1C196"));
        datas.add(new TxtColorModel("#DD9775"));
        datas.add(new TxtColorModel("#BB7D55"));
        datas.add(new TxtColorModel("#E9D7A4"));
        datas.add(new TxtColorModel("#EDC65D"));
        datas.add(new TxtColorModel("#C9AF62"));
        datas.add(new TxtColorModel("#BFC37E"));
        datas.add(new TxtColorModel("#889B73"));
        datas.add(new TxtColorModel("#4F6F59"));
        datas.add(new TxtColorModel("#70A09C"));
        datas.add(new TxtColorModel("#009388"));
        datas.add(new TxtColorModel("#277E73"));
        datas.add(new TxtColorModel("#90C2CD"));
        datas.add(new TxtColorModel("#6FBDC2"));
        datas.add(new TxtColorModel("#167E9E"));
        datas.add(new TxtColorModel("#A4BDD2"));
        datas.add(new TxtColorModel("#6B8FC0"));
        datas.add(new TxtColorModel("#465773"));
        datas.add(new TxtColorModel("#CDB7C8"));
        datas.add(new TxtColorModel("#A993A8"));
        datas.add(new TxtColorModel("#7E526C"));
        return datas;
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children are added to this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.item_txt_color_select, this, true);
        RecyclerView rvTxtSide = findViewById(R.id.rvTxtSide);
        rvTxtSide.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RvBaseAdapter adapter = new VideoTxtColorSideAdapter(context, new OnItemClickListener<TxtStBean>() {

            @Override
            public void itemClick(TxtStBean data, int position, View view, RvBaseAdapter adapter) {
                // The preset with an empty color means no style: outline off, white text at alpha
                // 100, and the bars reset to match.
                if (TextUtils.isEmpty(data.mColor)) {
                    txtEditor.setOutlineEnabled(false, "");
                    txtEditor.setCaptionColor("#ffffff");
                    txtEditor.setColorAlpha(100);
                    // Progress 0 stands for alpha 100 because the bars use 100 minus progress.
                    // Calls from code reach the listeners with fromUser false, so nothing is sent
                    // to the editor, and the width value 8 only moves the bar.
                    txtOpacitySeekBar.setProgress(0);
                    outlineAlphaSeekBar.setProgress(0);
                    outlineWidthSeekBar.setProgress(8);
                } else {
                    txtEditor.setCaptionColor(data.mColor);
                    txtEditor.setColorAlpha(100);
                    txtOpacitySeekBar.setProgress(0);

                    // Each preset pairs a text color with an outline color, so choosing one also
                    // turns the outline on with its sideColor.
                    txtEditor.setOutlineEnabled(true, data.sideColor);
                    outlineAlphaSeekBar.setProgress(0);
                    outlineWidthSeekBar.setProgress(8);
                }
            }
        });
        rvTxtSide.setAdapter(adapter);
        adapter.setData(getStyleList());

        txtColorTab = findViewById(R.id.tvTxtColor);
        sideColorTab = findViewById(R.id.tvSideColor);
        shadowTab = findViewById(R.id.tvYyColor);
        effectTab = findViewById(R.id.tvCx);

        txtColorTab.setOnClickListener(this);
        sideColorTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);
        effectTab.setOnClickListener(this);

        // Order matters: each init method assigns the panel it owns, and updateTabSelection below
        // reads all four panels.
        initColorControls(context);
        initOutlineControls(context);
        initToggles(context);
        initShadowControls(context);

        // Show the text color tab by default
        updateTabSelection(R.id.tvTxtColor);
    }

    /**
     * Index 0, with empty colors, is the no-style entry that the preset click handler treats
     * specially. Every other entry gives a text color, an outline color and an icon.
     */
    private List<TxtStBean> getStyleList() {
        List<TxtStBean> list = new ArrayList<>();
        list.add(new TxtStBean("", "", R.mipmap.ic_clip_filter_no));
        list.add(new TxtStBean("#FFFFFF", "#000000", R.mipmap.ic_clip_font1));
        list.add(new TxtStBean("#000000", "#FFFFFF", R.mipmap.ic_clip_font2));
        list.add(new TxtStBean("#F8DD4A", "#000000", R.mipmap.ic_clip_font3));
        list.add(new TxtStBean("#FFFFFF", "#ED7667", R.mipmap.ic_clip_font4));
        list.add(new TxtStBean("#C1DCF8", "#000000", R.mipmap.ic_clip_font5));
        list.add(new TxtStBean("#AC5125", "#FFFFFF", R.mipmap.ic_clip_font6));
        list.add(new TxtStBean("#F0E0AC", "#4A4238", R.mipmap.ic_clip_font7));
        list.add(new TxtStBean("#EDC5BC", "#510B06", R.mipmap.ic_clip_font8));
        return list;
    }

    /**
     * 文字轮廓控制
     */
    private void initOutlineControls(Context context) {
        sideColorPanel = findViewById(R.id.llSide);
        RecyclerView rvSideColor = findViewById(R.id.rvSide);
        rvSideColor.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RvBaseAdapter sideColorAdapter = new VideoColorSelectAdapter(context,
                new OnItemClickListener<TxtColorModel>() {
                    @Override
                    public void itemClick(TxtColorModel data, int position, View view, RvBaseAdapter adapter) {
                        // The empty entry inserted at index 0 below means no outline: its rows
                        // hide and the outline is switched off.
                        if (TextUtils.isEmpty(data.txtColor)) {
                            outlineAlphaRow.setVisibility(GONE);
                            outlineWidthRow.setVisibility(GONE);
                            txtEditor.setOutlineEnabled(false, data.txtColor);
                        } else {
                            outlineAlphaRow.setVisibility(VISIBLE);
                            outlineWidthRow.setVisibility(VISIBLE);
                            txtEditor.setOutlineEnabled(true, data.txtColor);
                            // A newly chosen outline color resets the bars to alpha 100 and width
                            // position 8. Because these moves come from code, they are not sent to
                            // the editor.
                            outlineAlphaSeekBar.setProgress(0);
                            outlineWidthSeekBar.setProgress(8);
                        }
                    }
                });
        rvSideColor.setAdapter(sideColorAdapter);
        List<TxtColorModel> sideColors = getColorModel();
        // Index 0 is an empty color that acts as the no-outline choice; the text color list has no
        // such entry.
        sideColors.add(0, new TxtColorModel(""));
        sideColorAdapter.setData(sideColors);

        outlineAlphaSeekBar = findViewById(R.id.seek_txt_color_stroke_t);
        outlineAlphaSeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar is inverted: progress 30 sends an outline alpha of 70.
                    txtEditor.setOutlineAlpha(100 - progress);
                }
            }
        });

        outlineWidthSeekBar = findViewById(R.id.seek_txt_color_stroke_wh);
        outlineWidthSeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    txtEditor.setOutlineWidth(progress);
                }
            }
        });

        // The rows are looked up after the adapter is set. The click handler only uses them when
        // an item is tapped, and by then they are assigned.
        outlineAlphaRow = findViewById(R.id.rlColorStrokeT);
        outlineWidthRow = findViewById(R.id.rlColorStrokeWh);
    }

    /**
     * 文字颜色控制
     */
    private void initColorControls(Context context) {
        txtColorPanel = findViewById(R.id.llColor);
        RecyclerView rvColor = findViewById(R.id.rvColor);
        rvColor.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RvBaseAdapter colorAdapter = new VideoColorSelectAdapter(context,
                new OnItemClickListener<TxtColorModel>() {

                    @Override
                    public void itemClick(TxtColorModel data, int position, View view, RvBaseAdapter adapter) {
                        // Any new text color restores alpha 100 and puts the opacity bar back to 0
                        // to match.
                        txtEditor.setCaptionColor(data.txtColor);
                        txtEditor.setColorAlpha(100);
                        txtOpacitySeekBar.setProgress(0);
                    }
                });
        rvColor.setAdapter(colorAdapter);
        List<TxtColorModel> mainColors = getColorModel();
        colorAdapter.setData(mainColors);

        txtOpacitySeekBar = findViewById(R.id.seek_txt_color_txt);
        txtOpacitySeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 25 sends alpha 75; Math.abs keeps the value non-negative if
                    // progress is ever above 100.
                    txtEditor.setColorAlpha(Math.abs(100 - progress));
                }
            }
        });
    }

    /**
     * 文字阴影控制
     */
    private void initShadowControls(Context context) {
        shadowPanel = findViewById(R.id.llYy);
        RecyclerView rvShadow = findViewById(R.id.rvYy);
        rvShadow.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RvBaseAdapter shadowAdapter = new VideoColorSelectAdapter(context,
                new OnItemClickListener<TxtColorModel>() {

                    @Override
                    public void itemClick(TxtColorModel data, int position, View view, RvBaseAdapter adapter) {
                        // An empty color means no shadow: its three rows hide and the shadow is
                        // switched off.
                        if (TextUtils.isEmpty(data.txtColor)) {
                            shadowXRow.setVisibility(GONE);
                            shadowYRow.setVisibility(GONE);
                            shadowBlurRow.setVisibility(GONE);
                            txtEditor.setShadowEnabledWithColor(false, data.txtColor);
                        } else {
                            shadowXRow.setVisibility(VISIBLE);
                            shadowYRow.setVisibility(VISIBLE);
                            shadowBlurRow.setVisibility(VISIBLE);
                            txtEditor.setShadowEnabledWithColor(true, data.txtColor);
                            // Starting bar positions for a newly chosen color. Through the
                            // mappings below, 64 stands for an offset of 7, 36 for -7 and 50 for
                            // 0.5, but moves made from code are not sent to the editor.
                            shadowXSeekBar.setProgress(64);
                            shadowYSeekBar.setProgress(36);
                            shadowBlurSeekBar.setProgress(50);
                        }
                    }
                });
        rvShadow.setAdapter(shadowAdapter);
        List<TxtColorModel> shadowColors = getColorModel();
        shadowColors.add(0, new TxtColorModel(""));
        shadowAdapter.setData(shadowColors);

        shadowXSeekBar = findViewById(R.id.seek_yy_x);
        shadowXSeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Position 50 is offset 0. Integer division halves the distance and truncates
                    // toward zero, so 64 gives 7, 36 gives -7, and both 49 and 51 give 0.
                    txtEditor.setShadowX((progress - 50) / 2);
                }
            }
        });

        shadowYSeekBar = findViewById(R.id.seek_yy_y);
        shadowYSeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Uses the same centered mapping as the X bar.
                    txtEditor.setShadowY((progress - 50) / 2);
                }
            }
        });

        shadowBlurSeekBar = findViewById(R.id.seek_yy_du);
        shadowBlurSeekBar.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Feeds setShadowAlpha a fraction of 100: progress 50 sends 0.5.
                    txtEditor.setShadowAlpha(progress * 1.0f / 100);
                }
            }
        });

        shadowXRow = findViewById(R.id.rlShadowX);
        shadowYRow = findViewById(R.id.rlShadowY);
        shadowBlurRow = findViewById(R.id.rlShadowDu);

    }

    /**
     * Selects the tab with a matching id and shows its panel, deselecting and hiding the rest. An
     * id that matches none of the four hides every panel.
     */
    private void updateTabSelection(int tabId) {
        txtColorTab.setSelected(tabId == R.id.tvTxtColor);
        sideColorTab.setSelected(tabId == R.id.tvSideColor);
        shadowTab.setSelected(tabId == R.id.tvYyColor);
        effectTab.setSelected(tabId == R.id.tvCx);

        txtColorPanel.setVisibility(tabId == R.id.tvTxtColor ? VISIBLE : GONE);
        sideColorPanel.setVisibility(tabId == R.id.tvSideColor ? VISIBLE : GONE);
        shadowPanel.setVisibility(tabId == R.id.tvYyColor ? VISIBLE : GONE);
        effectPanel.setVisibility(tabId == R.id.tvCx ? VISIBLE : GONE);
    }

    /**
     * Attaches the editor and copies its current caption state into the toggles and bars. Bar
     * updates are queued with post, so they run on a later pass of the main thread's message queue
     * rather than during this call.
     */
    public void bindEditor(BuidNewTxtIml editor) {
        this.txtEditor = editor;
        boldToggle.setSelected(editor.isBold());
        italicToggle.setSelected(txtEditor.isItalic());

        txtOpacitySeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Reverses the opacity bar's mapping: alpha 75 gives progress 25.
                int alpha = Math.abs(100 - txtEditor.getCaptionColorAlpha());
                txtOpacitySeekBar.setProgress(alpha);
            }
        });

        // Declared final so the posted runnables can capture it.
        final CaptionInfo captionInfo = txtEditor.getCaptionInfo();
        // When there is no caption info, the outline and shadow rows keep whatever visibility they
        // already had.
        if (captionInfo != null) {
            if (captionInfo.isHasOutline()) {
                outlineAlphaRow.setVisibility(VISIBLE);
                outlineAlphaSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reverses the outline alpha mapping: alpha 70 restores progress 30.
                        outlineAlphaSeekBar.setProgress(100 - captionInfo.getOutlineColorAlpha());
                    }
                });

                outlineWidthRow.setVisibility(VISIBLE);
                outlineWidthSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates the float width: 8.7 becomes 8.
                        outlineWidthSeekBar.setProgress((int) captionInfo.getOutlineWidth());
                    }
                });
            } else {
                outlineAlphaRow.setVisibility(GONE);
                outlineWidthRow.setVisibility(GONE);
            }

            if (captionInfo.isShadow()) {
                shadowXRow.setVisibility(VISIBLE);
                shadowXSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reverses (progress - 50) / 2, so offset 7 gives 64. An odd position does
                        // not survive the round trip: 65 sends 7 and comes back as 64.
                        shadowXSeekBar.setProgress(captionInfo.getShadowX() * 2 + 50);
                    }
                });

                shadowYRow.setVisibility(VISIBLE);
                shadowYSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        shadowYSeekBar.setProgress(captionInfo.getShadowY() * 2 + 50);
                    }
                });

                shadowBlurRow.setVisibility(VISIBLE);
                shadowBlurSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // A value of 0.5 comes back as 50. The cast truncates rather than rounds,
                        // so a product just under a whole number drops by one.
                        shadowBlurSeekBar.setProgress((int) (captionInfo.getShadowTrans() * 100));
                    }
                });

            } else {
                shadowXRow.setVisibility(GONE);
                shadowYRow.setVisibility(GONE);
                shadowBlurRow.setVisibility(GONE);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Only the four tab ids switch panels; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.tvTxtColor:
            case R.id.tvSideColor:
            case R.id.tvYyColor:
            case R.id.tvCx:
                updateTabSelection(v.getId());
                break;
        }
    }
}
