/*
 * Describes one selectable item in a stream or option list, such as a track with its name, type,
 * codec, language and flags. Several constructors each fill a different subset of fields, and
 * every other field keeps its declared default. Setters return nothing, so they cannot be chained.
 * clone produces a field-for-field copy. Gson maps each field to the key in its SerializedName
 * annotation.
 */
package com.draranor.audio_video_manager.model;

import com.draranor.audio_video_manager._enum.Resolution2;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class StreamInfo implements Serializable {

    @SerializedName("name")
    String name;
    /**
     * Defaults to "" while name, extraText, codec, itemHint, title and language default to null,
     * so only type is non-null without a constructor argument.
     */
    @SerializedName("type")
    String type = "";
    @SerializedName("extratext")
    String extraText;
    @SerializedName("codec")
    String codec;
    @SerializedName("checked")
    boolean checked = false;
    @SerializedName("selectable")
    boolean selectable = true;
    @SerializedName("appendText")
    String appendText = "";
    /**
     * Only the two constructors taking videoCodecHint change this "" default.
     */
    @SerializedName("videoCodecHint")
    String videoCodecHint = "";
    @SerializedName("itemHint")
    String itemHint;
    /**
     * The JSON keys for pro, beta and external carry an "is" prefix that the field names lack.
     */
    @SerializedName("isPro")
    boolean pro = false;
    @SerializedName("isBeta")
    boolean beta = false;

    @SerializedName("isExternal")
    boolean external = false;
    @SerializedName("externalInputPath")
    String externalInputPath;

    @SerializedName("resolution")
    private Resolution2 resolution;

    @SerializedName("subCharEnc")
    private String subCharEnc = "";

    @SerializedName("imageIconId")
    int imageIconId;

    @SerializedName("haveImageIcon")
    boolean haveImageIcon = false;

    @SerializedName("title")
    String title;

    @SerializedName("language")
    String language;

    /**
     * Only the constructor that takes a selectionType changes this default, and clone copies it.
     */
    @SerializedName("selectionType")
    ProcessingInfo.StreamOperationType selectionType = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setExternalInputPath(String externalInputPath) {
        this.externalInputPath = externalInputPath;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setHaveImageIcon(boolean haveImageIcon) {
        this.haveImageIcon = haveImageIcon;
    }

    public void setImageIconId(int imageIconId) {
        this.imageIconId = imageIconId;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    /**
     * Declared here among the setters but serialized like the other fields, under the key canEdit.
     */
    @SerializedName("canEdit")
    boolean canEdit=false;

    public void setItemHint(String itemHint) {
        this.itemHint = itemHint;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSubCharEnc(String subCharEnc) {
        this.subCharEnc = subCharEnc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves videoCodecHint at "" and itemHint at null.
     */
    public StreamInfo(String name, String type, String extraText, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
    }

    public StreamInfo(String name, String type, String extraText, boolean checked, String videoCodecHint) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
        this.videoCodecHint = videoCodecHint;
    }

    /**
     * The only constructor that sets every text field it shares with the two above.
     */
    public StreamInfo(String name, String type, String extraText, boolean checked, String videoCodecHint, String itemHint) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.extraText = extraText;
        this.videoCodecHint = videoCodecHint;
        this.itemHint = itemHint;
    }

    public StreamInfo(String name, String type, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
    }

    /**
     * Leaves type at its "" default and checked at false.
     */
    public StreamInfo(String name, boolean pro) {
        this.name = name;
        this.pro = pro;
    }

    public StreamInfo(String name) {
        this.name = name;
    }

    public StreamInfo(String name, String type, boolean checked, ProcessingInfo.StreamOperationType selectionType) {
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.selectionType = selectionType;
    }

    /**
     * Name stays null here, so code that reads getName must allow for null on items built from a
     * Resolution2.
     */
    public StreamInfo(Resolution2 resolution, String type, boolean checked) {
        this.resolution = resolution;
        this.type = type;
        this.checked = checked;
    }
    /**
     * Used by clone. Gson can also call this private no-arg constructor, so declared defaults
     * apply to keys absent from the JSON.
     */
    private StreamInfo(){

    }

    /**
     * Copies fields one by one and shares the same string and Resolution2 references. Neither
     * super.clone nor Cloneable is involved, so no CloneNotSupportedException can arise.
     * selectionType is copied as well, so the copy keeps the same operation.
     */
    @Override
    public StreamInfo clone(){
        // Every field is overwritten below, so the defaults set by this constructor do not survive
        // into the copy.
        StreamInfo retVal = new StreamInfo();
        retVal.name = this.name;
        retVal.type = this.type;
        retVal.checked = this.checked;
        retVal.extraText = this.extraText;
        retVal.codec = this.codec;
        retVal.selectable = this.selectable;
        retVal.appendText = this.appendText;
        retVal.videoCodecHint = this.videoCodecHint;
        retVal.itemHint = this.itemHint;
        retVal.pro = this.pro;
        retVal.beta = this.beta;
        retVal.external = this.external;
        retVal.externalInputPath = this.externalInputPath;
        retVal.resolution = this.resolution;
        retVal.subCharEnc = this.subCharEnc;
        retVal.imageIconId = this.imageIconId;
        retVal.haveImageIcon = this.haveImageIcon;
        retVal.title = this.title;
        retVal.language = this.language;
        retVal.canEdit = this.canEdit;
        retVal.selectionType = this.selectionType;


        return retVal;
    }

    public String getAppendText() {
        return appendText;
    }

    public String getCodec() {
        return codec;
    }

    public String getExternalInputPath() {
        return externalInputPath;
    }

    public String getExtraText() {
        return extraText;
    }

    public int getImageIconId() {
        return imageIconId;
    }

    public boolean isPro() {
        return pro;
    }

    public String getItemHint() {
        return itemHint;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public Resolution2 getResolution() {
        return resolution;
    }

    public ProcessingInfo.StreamOperationType getSelectionType() {
        return selectionType;
    }

    public String getSubCharEnc() {
        return subCharEnc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideoCodecHint() {
        return videoCodecHint;
    }

    public boolean isBeta() {
        return beta;
    }

    /**
     * Reads canEdit, which only setCanEdit, Gson or clone change from false.
     */
    public boolean canEdit() {
        return canEdit;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isHaveImageIcon() {
        return haveImageIcon;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setAppendText(String appendText) {
        this.appendText = appendText;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }
}
