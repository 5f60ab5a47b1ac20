// Stand-in for the native video engine's NvsTimelineCompoundCaption (com.meicam.sdk): a caption
// made from an installed compound-caption package, with its range on the timeline.
package com.meicam.sdk;

public class NvsTimelineCompoundCaption extends NvsTimelineObject {
    private final String packageId;

    NvsTimelineCompoundCaption(NvsTimeline timeline, long inPoint, long duration, String packageId) {
        super(timeline, inPoint, duration);
        this.packageId = packageId;
    }

    @Override
    String describe() {
        return describePlacement() + " package=" + packageId;
    }
}
