/*
 * Plain holder of feed-ad styling, which the MAIA card reads when setAppearance is called. Values
 * are stored as given; only the padding getters convert them, multiplying the stored dp by the
 * display density captured at construction and rounding. Every field starts at 0 or null, so
 * nothing is applied until its setter has been called.
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The publisher's look for feed ads. Ids are drawable resources, colours Color.parseColor strings,
 * sizes sp; paddings are set in dp and read in px. 0, null or empty means "leave as it is".
 */
public class CustomizationHelper {

	/**
	 * Display density of the constructor's context, e.g. 2.0 on an xhdpi screen; it is read once
	 * and used for every padding conversion.
	 */
	private final float density;

	/**
	 * Drawable resource ids; 0 when no id was set.
	 */
	private int cardBackgroundID;
	private int containerBackgroundID;
	private int cardButtonBackgroundID;
	private int cardFooterBackgroundID;
	/**
	 * Kept in dp, as passed to setPadding; the getters return pixels.
	 */
	private int paddingBottom, paddingTop, paddingLeft, paddingRight;
	/**
	 * Also kept in dp and converted to pixels when read.
	 */
	private int customAdFramePaddingBottom;
	private int customAdFramePaddingTop;

	/**
	 * Colour strings in a form parseColor accepts, e.g. "#FF0000"; null when unset.
	 */
	private String maiaAppNameColor;
	/**
	 * Typefaces are null until set.
	 */
	private Typeface maiaAppNameFont;
	/**
	 * Text sizes in sp; 0 until set.
	 */
	private float maiaAppNameSize;
	private String maiaContainerTitleColor;
	private Typeface maiaContainerTitleFont;
	private float maiaContainerTitleSize;
	private String maiaCTAColor;
	private Typeface maiaCTAFont;
	private float maiaCTASize;
	private String maiaSponsorColor;
	private Typeface maiaSponsorFont;
	private float maiaSponsorSize;
	private String maiaDescriptionColor;
	private Typeface maiaDescriptionFont;
	private float maiaDescriptionSize;
	private String maiaTaglineColor;
	private Typeface maiaTaglineFont;
	private float maiaTaglineSize;
	private String maiaDownloadInfoColor;
	private Typeface maiaDownloadInfoFont;
	private float maiaDownloadInfoSize;

	public CustomizationHelper(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	private int toPx(int dp) {
		// Example: 8 dp at density 1.5 gives 12 px, and 5 dp at density 1.5 gives 7.5, which
		// rounds to 8.
		return Math.round(dp * density);
	}

	public int getCardBackgroundID() {
		return cardBackgroundID;
	}

	public void setCardBackgroundID(int cardBackgroundID) {
		this.cardBackgroundID = cardBackgroundID;
	}

	public int getContainerBackgroundID() {
		return containerBackgroundID;
	}

	public void setContainerBackgroundID(int containerBackgroundID) {
		this.containerBackgroundID = containerBackgroundID;
	}

	public int getCardButtonBackgroundID() {
		return cardButtonBackgroundID;
	}

	public void setCardButtonBackgroundID(int cardButtonBackgroundID) {
		this.cardButtonBackgroundID = cardButtonBackgroundID;
	}

	public int getCardFooterBackgroundID() {
		return cardFooterBackgroundID;
	}

	public void setCardFooterBackgroundID(int cardFooterBackgroundID) {
		this.cardFooterBackgroundID = cardFooterBackgroundID;
	}

	/**
	 * Argument order is bottom, top, left, right, as in FeedManager.setMargins.
	 */
	public void setPadding(int paddingBottom, int paddingTop, int paddingLeft, int paddingRight) {
		// One call sets all four sides, so a side left out of a later call is reset to the value
		// passed for it.
		this.paddingBottom = paddingBottom;
		this.paddingTop = paddingTop;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
	}

	public int getPaddingBottom() {
		// Converted on every read rather than stored in pixels, so the dp value passed to the
		// setter is what is kept.
		return toPx(paddingBottom);
	}

	public int getPaddingTop() {
		return toPx(paddingTop);
	}

	public int getPaddingLeft() {
		return toPx(paddingLeft);
	}

	public int getPaddingRight() {
		return toPx(paddingRight);
	}

	public int getCustomAdFramePaddingBottom() {
		// Same dp-to-pixel conversion as the card paddings.
		return toPx(customAdFramePaddingBottom);
	}

	public void setCustomAdFramePaddingBottom(int customAdFramePaddingBottom) {
		this.customAdFramePaddingBottom = customAdFramePaddingBottom;
	}

	public int getCustomAdFramePaddingTop() {
		return toPx(customAdFramePaddingTop);
	}

	public void setCustomAdFramePaddingTop(int customAdFramePaddingTop) {
		this.customAdFramePaddingTop = customAdFramePaddingTop;
	}

	// The MAIA row title ("container title")

	public Typeface getTextFontTypeFace() {
		// The generic getText getters return the container title fields, which only the
		// setMaiaContainerTitle setters fill.
		return maiaContainerTitleFont;
	}

	public String getTextColor() {
		return maiaContainerTitleColor;
	}

	public float getTextSize() {
		return maiaContainerTitleSize;
	}

	/**
	 * Fills the field that getTextColor returns.
	 */
	public void setMaiaContainerTitleColor(String maiaContainerTitleColor) {
		this.maiaContainerTitleColor = maiaContainerTitleColor;
	}

	public void setMaiaContainerTitleFont(Typeface maiaContainerTitleFont) {
		this.maiaContainerTitleFont = maiaContainerTitleFont;
	}

	public void setMaiaContainerTitleSize(float maiaContainerTitleSize) {
		this.maiaContainerTitleSize = maiaContainerTitleSize;
	}

	/**
	 * App-name style: its colour, font and size are independent, so setting one leaves the others
	 * unset.
	 */
	public String getMaiaAppNameColor() {
		return maiaAppNameColor;
	}

	public void setMaiaAppNameColor(String maiaAppNameColor) {
		this.maiaAppNameColor = maiaAppNameColor;
	}

	public Typeface getMaiaAppNameFont() {
		return maiaAppNameFont;
	}

	public void setMaiaAppNameFont(Typeface maiaAppNameFont) {
		this.maiaAppNameFont = maiaAppNameFont;
	}

	public float getMaiaAppNameSize() {
		return maiaAppNameSize;
	}

	public void setMaiaAppNameSize(float maiaAppNameSize) {
		this.maiaAppNameSize = maiaAppNameSize;
	}

	/**
	 * Call-to-action style, kept apart from the card button background id set above.
	 */
	public String getMaiaCTAColor() {
		return maiaCTAColor;
	}

	public void setMaiaCTAColor(String maiaCTAColor) {
		this.maiaCTAColor = maiaCTAColor;
	}

	public Typeface getMaiaCTAFont() {
		return maiaCTAFont;
	}

	public void setMaiaCTAFont(Typeface maiaCTAFont) {
		this.maiaCTAFont = maiaCTAFont;
	}

	public float getMaiaCTASize() {
		return maiaCTASize;
	}

	public void setMaiaCTASize(float maiaCTASize) {
		this.maiaCTASize = maiaCTASize;
	}

	/**
	 * Sponsor label style; like the others, its size stays 0 until set.
	 */
	public String getMaiaSponsorColor() {
		return maiaSponsorColor;
	}

	public void setMaiaSponsorColor(String maiaSponsorColor) {
		this.maiaSponsorColor = maiaSponsorColor;
	}

	public Typeface getMaiaSponsorFont() {
		return maiaSponsorFont;
	}

	public void setMaiaSponsorFont(Typeface maiaSponsorFont) {
		this.maiaSponsorFont = maiaSponsorFont;
	}

	public float getMaiaSponsorSize() {
		return maiaSponsorSize;
	}

	public void setMaiaSponsorSize(float maiaSponsorSize) {
		this.maiaSponsorSize = maiaSponsorSize;
	}

	/**
	 * Description text style, in the same three parts: colour string, typeface and size in sp.
	 */
	public String getMaiaDescriptionColor() {
		return maiaDescriptionColor;
	}

	public void setMaiaDescriptionColor(String maiaDescriptionColor) {
		this.maiaDescriptionColor = maiaDescriptionColor;
	}

	public Typeface getMaiaDescriptionFont() {
		return maiaDescriptionFont;
	}

	public void setMaiaDescriptionFont(Typeface maiaDescriptionFont) {
		this.maiaDescriptionFont = maiaDescriptionFont;
	}

	public float getMaiaDescriptionSize() {
		return maiaDescriptionSize;
	}

	public void setMaiaDescriptionSize(float maiaDescriptionSize) {
		this.maiaDescriptionSize = maiaDescriptionSize;
	}

	/**
	 * Tagline style; a null colour or typeface passed to a setter clears an earlier value.
	 */
	public String getMaiaTaglineColor() {
		return maiaTaglineColor;
	}

	public void setMaiaTaglineColor(String maiaTaglineColor) {
		this.maiaTaglineColor = maiaTaglineColor;
	}

	public Typeface getMaiaTaglineFont() {
		return maiaTaglineFont;
	}

	public void setMaiaTaglineFont(Typeface maiaTaglineFont) {
		this.maiaTaglineFont = maiaTaglineFont;
	}

	public float getMaiaTaglineSize() {
		return maiaTaglineSize;
	}

	public void setMaiaTaglineSize(float maiaTaglineSize) {
		this.maiaTaglineSize = maiaTaglineSize;
	}

	/**
	 * Download-info style, the last of the text groups, read the same way as the others.
	 */
	public String getMaiaDownloadInfoColor() {
		return maiaDownloadInfoColor;
	}

	public void setMaiaDownloadInfoColor(String maiaDownloadInfoColor) {
		this.maiaDownloadInfoColor = maiaDownloadInfoColor;
	}

	public Typeface getMaiaDownloadInfoFont() {
		return maiaDownloadInfoFont;
	}

	public void setMaiaDownloadInfoFont(Typeface maiaDownloadInfoFont) {
		this.maiaDownloadInfoFont = maiaDownloadInfoFont;
	}

	public float getMaiaDownloadInfoSize() {
		return maiaDownloadInfoSize;
	}

	public void setMaiaDownloadInfoSize(float maiaDownloadInfoSize) {
		this.maiaDownloadInfoSize = maiaDownloadInfoSize;
	}
}
