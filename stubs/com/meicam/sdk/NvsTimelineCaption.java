// Stand-in for the native video engine's NvsTimelineCaption (com.meicam.sdk): a text on the
// timeline with its style, placement and range. Its box is one font size per character and line.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

/**
 * Holds the caption's text, style and placement only as values read back by the getters and listed
 * by describe, whereas the real engine also draws the caption into the rendered frames.
 */
public class NvsTimelineCaption extends NvsTimelineObject {
    public static final int USER_CATEGORY = 1;
    public static final int THEME_CATEGORY = 2;
    public static final int ROLE_IN_THEME_GENERAL = 0;
    public static final int ROLE_IN_THEME_TITLE = 1;
    public static final int ROLE_IN_THEME_TRAILER = 2;
    public static final int TEXT_ALIGNMENT_CENTER = 1;

    private final int category;
    private final int roleInTheme;
    private String text;
    private String captionStylePackageId;
    private int textAlignment = TEXT_ALIGNMENT_CENTER;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private float fontSize;
    private String fontFilePath = "";
    private boolean bold;
    private boolean italic;
    private boolean drawShadow;
    private NvsColor shadowColor = new NvsColor(0, 0, 0, 0.5f);
    private PointF shadowOffset = new PointF(0, 0);
    private boolean drawOutline;
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private float outlineWidth;
    private float scaleX = 1;
    private float scaleY = 1;
    private PointF anchorPoint = new PointF(0, 0);

    NvsTimelineCaption(NvsTimeline timeline, String text, long inPoint, long duration, String captionStylePackageId,
                       int category, int roleInTheme) {
        super(timeline, inPoint, duration);
        this.text = text;
        this.captionStylePackageId = captionStylePackageId == null ? "" : captionStylePackageId;
        this.category = category;
        this.roleInTheme = roleInTheme;
        fontSize = frameSide() / 10;
    }

    public int getCategory() {
        return category;
    }

    public int getRoleInTheme() {
        return roleInTheme;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** An empty id goes back to the default style; a package not installed as a caption style is refused. */
    public boolean applyCaptionStyle(String captionStylePackageId) {
        if (captionStylePackageId != null && !captionStylePackageId.isEmpty()
                && !NvsAssetPackageManager.isReady(captionStylePackageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_CAPTIONSTYLE)) {
            return false;
        }
        this.captionStylePackageId = captionStylePackageId == null ? "" : captionStylePackageId;
        return true;
    }

    public String getCaptionStylePackageId() {
        return captionStylePackageId;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public NvsColor getTextColor() {
        return textColor.copy();
    }

    public void setTextColor(NvsColor textColor) {
        this.textColor = textColor.copy();
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    public void setFontByFilePath(String fontFilePath) {
        this.fontFilePath = fontFilePath == null ? "" : fontFilePath;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean getDrawShadow() {
        return drawShadow;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public NvsColor getShadowColor() {
        return shadowColor.copy();
    }

    public void setShadowColor(NvsColor shadowColor) {
        this.shadowColor = shadowColor.copy();
    }

    public PointF getShadowOffset() {
        return new PointF(shadowOffset.x, shadowOffset.y);
    }

    public void setShadowOffset(PointF shadowOffset) {
        this.shadowOffset = new PointF(shadowOffset.x, shadowOffset.y);
    }

    public boolean getDrawOutline() {
        return drawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    public NvsColor getOutlineColor() {
        return outlineColor.copy();
    }

    public void setOutlineColor(NvsColor outlineColor) {
        this.outlineColor = outlineColor.copy();
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setCaptionTranslation(PointF translation) {
        this.translation.set(translation.x, translation.y);
    }

    public void translateCaption(PointF translationOffset) {
        translation.offset(translationOffset.x, translationOffset.y);
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** Scales the caption about anchor, which moves its centre too. */
    public void scaleCaption(float scaleFactor, PointF anchor) {
        scaleX *= scaleFactor;
        scaleY *= scaleFactor;
        scaleCentre(scaleFactor, anchor);
    }

    public void rotateCaption(float angle) {
        rotationZ += angle;
    }

    public PointF getAnchorPoint() {
        return new PointF(anchorPoint.x, anchorPoint.y);
    }

    public void setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
    }

    /**
     * The box here is a size worked out from character counts, whereas the real engine measures
     * the laid-out text. For example, "ab\ncde" at font size 10 and scale 1 gives 3 × 10 = 30 wide
     * and 2 × 10 = 20 high. Empty or null text still gets a one-character box, because the
     * longest-line count starts at 1.
     */
    public List<PointF> getBoundingRectangleVertices() {
        String[] lines = (text == null ? "" : text).split("\n", -1);
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        return vertices(fontSize * longest * scaleX, fontSize * lines.length * scaleY);
    }

    @Override
    String describe() {
        return describePlacement() + " \"" + text + "\" category=" + category + " role=" + roleInTheme
                + " style=" + captionStylePackageId + " font=" + fontFilePath + " size=" + fontSize + " color=" + textColor
                + " align=" + textAlignment + " bold=" + bold + " italic=" + italic
                + " shadow=" + (drawShadow ? shadowColor + "@" + shadowOffset.x + "," + shadowOffset.y : "none")
                + " outline=" + (drawOutline ? outlineColor + "x" + outlineWidth : "none")
                + " scale=" + scaleX + "," + scaleY + " anchor=" + anchorPoint.x + "," + anchorPoint.y;
    }
}
