package com.mitebex.media.ui.activity.cut;

import com.mitebex.media.testing.EditorStart;
import com.mitebex.media.testing.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void opens() {
        EditorStart e = EditorStart.open(2);
        assertFalse(e.editor().isFinishing());
    }
}
