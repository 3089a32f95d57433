/*
 * Reads FAQ data and step images from the app's assets. loadFaqItems reads a whole asset as UTF-8
 * text and parses it with Gson into FaqItem objects. loadAssetDrawable decodes a named asset into
 * a Drawable. Failures are printed and become an empty list or a null drawable rather than being
 * thrown.
 */
package app.faq;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

public class FaqLoader {

    /**
     * Returns null when the asset cannot be opened or decoded, so the caller then sets a null
     * drawable.
     */
    public static Drawable loadAssetDrawable(Context context, String assetName) {
        Drawable d = null;
        InputStream istr;
        try {
            istr = openAsset(context, assetName);
            d = Drawable.createFromStream(istr, null);
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    private static InputStream openAsset(Context context, String fileName) throws IOException {
        final AssetManager assets = context.getAssets();
        return assets.open(fileName);
    }

    public static ArrayList<FaqItem> loadFaqItems(Context context, String jsonFileName) {
        String jsonString = readAssetText(context, jsonFileName);
        if (jsonString == null) {
            // no items loaded
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        // Gson builds a Collection type as an ArrayList, which the cast below relies on.
        Type listType = new TypeToken<Collection<FaqItem>>(){}.getType();
        return (ArrayList<FaqItem>) gson.fromJson(jsonString, listType);
    }

    private static String readAssetText(Context context, String fileName) {
        InputStream in;
        BufferedReader reader;
        try {
            in = openAsset(context, fileName);
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder buf = new StringBuilder();
            String str;
            // Line breaks are dropped as lines are joined; JSON parses the same without them.
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            String out = buf.toString();
            reader.close();
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null signals a read failure, which loadFaqItems turns into an empty list.
        return null;
    }
}
