package com.mitebex.media.ui.fragment.cut;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

/**
 * Empty page the editor shows in its tool panel slot once a tool panel has closed. It lets touches
 * through and never holds back the back key.
 */
@BindLayout(R.layout.fragment_video_empty)
public class VideoEmptyFragment extends BaseFragment {
}
