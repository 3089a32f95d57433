/*
 * Builds ordered lists of feature entries from string-array resources, with one public getter per
 * resource array. Each getter reads title/description pairs in order. Most pairs become plain
 * entries, and chosen pairs go through private builders that return PremiumToolWithFormats
 * subtypes carrying fixed format labels. The builders' boolean pro argument sets the flag passed
 * to part of those labels. The mutable expanded field is the only state that ProFeatureAdapter
 * changes later, flipping it when a row is tapped.
 */
package app.purchase;

import android.content.Context;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * A titled entry in the premium feature list; the SerializedName names are its serialized keys. expanded
 * starts false, so every row is collapsed until tapped.
 */
public class ProFeature {
    @SerializedName("title")
    public String title;
    /**
     * No shown constructor or builder assigns this, so it keeps the int default of 0.
     */
    @SerializedName("image")
    public int imageRes;
    /**
     * May be null or empty; the adapter then adds no description view for the row.
     */
    @SerializedName("descriptions")
    public String descriptions;
    @SerializedName("expanded")
    public boolean expanded = false;

    /**
     * Leaves imageRes at 0 and expanded at false.
     */
    public ProFeature(String title, String descriptions) {
        this.title = title;
        this.descriptions = descriptions;
    }

    /**
     * Adds MP3 and AAC with the one-argument FormatOption, then five labels flagged with pro. For
     * example, pro=true gives 7 labels with those five flagged true, and pro=false gives 8 labels
     * with those five flagged false plus M4B flagged true.
     */
    private static ProFeature createAudioFeature(boolean pro, String name, String descriptions) {
        PremiumToolWithFormats feature = new PremiumToolWithFormats(name, descriptions);
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MP3"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("AAC\n(.M4A)"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("AC3", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("FLAC", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("OGG", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("WAV", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MP4", pro));
        // M4B is added only in the non-pro variant and is always flagged true.
        if (!pro) {
            feature.addFormat(new PremiumToolWithFormats.FormatOption("M4B", true));
        }
        return feature;
    }

    /**
     * Ten labels in fixed order; only the last, X265 (HEVC), is built with the flag set to true,
     * and the other nine use the one-argument constructor.
     */
    private static ProFeature createVideoCodecFeature(String name, String descriptions) {
        PremiumToolWithFormats feature = new PremiumToolWithFormats(name, descriptions);
        feature.addFormat(new PremiumToolWithFormats.FormatOption("H264"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MPEG4"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MPEG1"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MPEG2"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("FLV1"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("VP8"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("VP9"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("WMV1"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("WMV2"));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("X265\n(HEVC)", true));
        return feature;
    }

    /**
     * Always yields 22 labels: 12 whose flag follows pro, then 10 always flagged true. With
     * pro=false, the list goes MP4 through VOB flagged false, then F4V through H264 flagged true.
     */
    private static ProFeature createVideoContainerFeature(boolean pro, String name, String descriptions) {
        PremiumToolWithFormats feature = new PremiumToolWithFormats(name, descriptions);

        feature.addFormat(new PremiumToolWithFormats.FormatOption("MP4", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("AVI", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("FLV", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("M4V", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MKV", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MOV", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("3GP", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MPEG", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MPG", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MTS", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("TS", pro));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("VOB", pro));

        // This second group ignores pro, so these ten labels are flagged true in both variants.
        feature.addFormat(new PremiumToolWithFormats.FormatOption("F4V", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("WEBM", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("WMV", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("DAV", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("DAT", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MOD", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MOVIE", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("LVF", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("MXF", true));
        feature.addFormat(new PremiumToolWithFormats.FormatOption("H264", true));
        return feature;

    }


    // The string arrays hold consecutive title/description pairs.
    public static ArrayList<ProFeature> getCutProFeatures(Context context) {
        // Needs at least 14 array entries for 7 pairs; a shorter array throws
        // ArrayIndexOutOfBoundsException, and entries past index 13 are ignored.
        ArrayList<ProFeature> proFeatures = new ArrayList<>();
        String[] proFeatureStrings = context.getResources().getStringArray(R.array.aCut_pro_features);
        if (proFeatureStrings != null) {
            // The first two pairs both get the audio label set, the first with pro=true and the
            // second with pro=false, so the two rows show different flag patterns.
            proFeatures.add(createAudioFeature(true, proFeatureStrings[0], proFeatureStrings[1]));
            proFeatures.add(createAudioFeature(false, proFeatureStrings[2], proFeatureStrings[3]));
            // Pairs 2 to 6 carry no format labels and show only a title and description.
            proFeatures.add(new ProFeature(proFeatureStrings[4], proFeatureStrings[5]));
            proFeatures.add(new ProFeature(proFeatureStrings[6], proFeatureStrings[7]));

            proFeatures.add(new ProFeature(proFeatureStrings[8], proFeatureStrings[9]));
            proFeatures.add(new ProFeature(proFeatureStrings[10], proFeatureStrings[11]));
            proFeatures.add(new ProFeature(proFeatureStrings[12], proFeatureStrings[13]));
        }
        return proFeatures;
    }


    /**
     * Reads 18 entries into 9 features: the container labels with pro=true, the two audio
     * variants, then six plain entries.
     */
    public static ArrayList<ProFeature> getAvmProFeatures(Context context) {
        ArrayList<ProFeature> proFeatures = new ArrayList<>();
        String[] proFeatureStrings = context.getResources().getStringArray(R.array.avm_pro_features);
        if (proFeatureStrings != null) {
            proFeatures.add(createVideoContainerFeature(true, proFeatureStrings[0], proFeatureStrings[1]));
            proFeatures.add(createAudioFeature(true, proFeatureStrings[2], proFeatureStrings[3]));
            proFeatures.add(createAudioFeature(false, proFeatureStrings[4], proFeatureStrings[5]));
            proFeatures.add(new ProFeature(proFeatureStrings[6], proFeatureStrings[7]));

            proFeatures.add(new ProFeature(proFeatureStrings[8], proFeatureStrings[9]));
            proFeatures.add(new ProFeature(proFeatureStrings[10], proFeatureStrings[11]));
            proFeatures.add(new ProFeature(proFeatureStrings[12], proFeatureStrings[13]));
            proFeatures.add(new ProFeature(proFeatureStrings[14], proFeatureStrings[15]));
            proFeatures.add(new ProFeature(proFeatureStrings[16], proFeatureStrings[17]));
        }
        return proFeatures;
    }

    /**
     * Reads 22 entries into 11 features: container labels with pro=false first, four plain
     * entries, then the codec labels as the sixth feature.
     */
    public static ArrayList<ProFeature> getVconProFeatures(Context context) {
        ArrayList<ProFeature> proFeatures = new ArrayList<>();
        String[] proFeatureStrings = context.getResources().getStringArray(R.array.vCon_pro_features);
        if (proFeatureStrings != null) {
            proFeatures.add(createVideoContainerFeature(false, proFeatureStrings[0], proFeatureStrings[1]));
            proFeatures.add(new ProFeature(proFeatureStrings[2], proFeatureStrings[3]));
            proFeatures.add(new ProFeature(proFeatureStrings[4], proFeatureStrings[5]));
            proFeatures.add(new ProFeature(proFeatureStrings[6], proFeatureStrings[7]));

            proFeatures.add(new ProFeature(proFeatureStrings[8], proFeatureStrings[9]));
            // Pair 10/11 is the only one given codec labels; moving this line changes which row
            // shows the codec grid.
            proFeatures.add(createVideoCodecFeature(proFeatureStrings[10], proFeatureStrings[11]));
            proFeatures.add(new ProFeature(proFeatureStrings[12], proFeatureStrings[13]));
            proFeatures.add(new ProFeature(proFeatureStrings[14], proFeatureStrings[15]));
            proFeatures.add(new ProFeature(proFeatureStrings[16], proFeatureStrings[17]));
            proFeatures.add(new ProFeature(proFeatureStrings[18], proFeatureStrings[19]));
            proFeatures.add(new ProFeature(proFeatureStrings[20], proFeatureStrings[21]));
        }
        return proFeatures;
    }
}
