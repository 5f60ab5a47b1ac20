/*
 * Shows a three-column grid of fonts read from a JSON config and applies the chosen one to the
 * text being edited through the bound BuidNewTxtIml. Each entry's isDown state starts from whether
 * a file named by its id exists under FileNameUtils.fontDir, and a "no font" entry with an empty
 * id is put first. Clicking a downloaded font sets its absolute path at once, while clicking a
 * missing one starts TxtTtfHelper.downloadTtf. The OkDownCallback2 methods then update isDown for
 * the matching id and post a grid refresh through HanderUtils. bindTxtImpl must run before any
 * click, since the click handler uses txtImpl without a null check.
 */
package com.mitebex.media.ui.widget.cut.txt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mitebex.media.R;
import com.mitebex.media.bean.TxtTtf;
import com.mitebex.media.helper.TxtTtfHelper;
import com.mitebex.media.ui.adapter.VideoTxtTtfAdapter;
import com.mitebex.media.ui.funs.built.BuidNewTxtIml;
import com.mitebex.media.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TxtScriptSelectView extends FrameLayout implements OkDownLoad.OkDownCallback2 {

    /**
     * Holds the grid entries and the selected id; the download callbacks search its data by id.
     */
    private VideoTxtTtfAdapter adapter;
    /**
     * Receives the chosen font path; stays null until bindTxtImpl.
     */
    private BuidNewTxtIml txtImpl;

    public TxtScriptSelectView(@NonNull Context context) {
        this(context, null);
    }

    public TxtScriptSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxtScriptSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_txt_script_select, this, true);

        RecyclerView recyclerView = findViewById(R.id.rvScript);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // If the font config does not parse, the grid holds only the "no font" entry, so the
        // adapter still exists for bindTxtImpl and the download callbacks.
        List<TxtTtf> list = GsonUtils.jsonToList(TxtTtfHelper.fontConfigJson, TxtTtf.class);

        if (list == null) {
            list = new ArrayList<>();
        }

        // isDown: 1 = not downloaded, 2 = downloading, 3 = downloaded
        for (TxtTtf item : list) {
            // A font counts as downloaded only if a file named exactly by its id exists in the
            // font directory.
            File file = new File(FileNameUtils.fontDir, item.id);
            if (file.exists()) {
                item.isDown = 3;
            } else {
                item.isDown = 1;
            }
        }

        // The empty-id entry at index 0 stands for no font; the click handler and bindTxtImpl both
        // map an empty id to an empty font path.
        TxtTtf item = new TxtTtf();
        item.icon = R.mipmap.ic_clip_filter_no;
        item.id = "";
        list.add(0, item);

        adapter = new VideoTxtTtfAdapter(context, new OnItemClickListener<TxtTtf>() {
            @Override
            public void itemClick(TxtTtf entity, int position, View holder, RvBaseAdapter adapter) {
                // The "no font" entry clears the font by passing an empty path.
                if (TextUtils.isEmpty(entity.id)) {
                    txtImpl.setFontPath("");
                    return;
                }

                if (entity.isDown == 3) {
                    txtImpl.setFontPath(new File(FileNameUtils.fontDir, entity.id).getAbsolutePath());
                } else if (new File(FileNameUtils.fontDir, entity.id).exists()) {
                    entity.isDown = 3;
                    adapter.refresh();

                    txtImpl.setFontPath(new File(FileNameUtils.fontDir, entity.id).getAbsolutePath());
                } else {
                    // Without a network the click does nothing and the entry stays at isDown 1.
                    if (!NetWorkUtils.isNetworkAvailable()) {
                        return;
                    }

                    String name = entity.id;
                    // The URL is packageUrl with every underscore removed, then "/" and the id;
                    // for example packageUrl "a_b" and id "f.ttf" give "ab/f.ttf".
                    String path = entity.packageUrl.replaceAll("_","") + "/" + entity.id;

                    // The id is passed as both name and id, and the callbacks below match entries
                    // by that id. The font is not applied here: onDownloadComplete applies it if
                    // the entry is still selected.
                    TxtTtfHelper.downloadTtf(path, name, name);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.setData(list);

    }

    @Override
    public void onDownloadProgress(int progress, String id) {

    }

    @Override
    public void onDownloadComplete(String packageUrl, final String id) {
        // Every entry with a matching id is marked on the calling thread; only the refresh and the
        // font change are posted through HanderUtils.
        for (TxtTtf e : adapter.getData()) {
            if (TextUtils.equals(e.id, id)) {
                e.isDown = 3;
            }
        }

        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();

                // Applies the font only if this id is still the selected one, so a download that
                // finishes after the user picks another font does not override that choice.
                if (TextUtils.equals(adapter.getSelectedId(), id)) {

                    txtImpl.setFontPath(new File(FileNameUtils.fontDir, id).getAbsolutePath());

                }
            }
        });
    }

    @Override
    public void onDownloadCanceled(final String id) {
        for (TxtTtf e : adapter.getData()) {
            if (TextUtils.equals(e.id, id)) {
                // A canceled download returns the entry to not-downloaded, so a later click tries
                // again.
                e.isDown = 1;
            }
        }

        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
            }
        });
    }

    @Override
    public void onDownloadStart(final String id) {
        for (TxtTtf e : adapter.getData()) {
            if (TextUtils.equals(e.id, id)) {
                // Marks the entry as downloading so the grid can show it while the file arrives.
                e.isDown = 2;
            }
        }

        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
            }
        });
    }

    public void bindTxtImpl(BuidNewTxtIml txtImpl) {
        this.txtImpl = txtImpl;

        // Registers this view with TxtTtfHelper as the receiver of download callbacks.
        TxtTtfHelper.setDownCallback(this);

        // The selection comes from the file name of the current font path, which matches an entry
        // id because fonts are stored under fontDir by id; for example "/x/fonts/f.ttf" selects
        // "f.ttf". An empty path selects the no-font entry.
        String path = this.txtImpl.getFontPath();
        if (TextUtils.isEmpty(path)) {
            adapter.setSelectedId("");
        } else {
            File file = new File(path);
            adapter.setSelectedId(file.getName());
        }
    }
}
