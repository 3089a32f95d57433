package app.lanvitec

import android.content.Context
import app.lanvitec.model.LanviTecProduct
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Holds the priority-weighted product list in memory; getProducts hands out that list itself, so
 * callers share one instance.
 */
object LanviTecRepository {

    private const val CACHE_FILE = "cross_data_cached.json"
    private const val LOCAL_FILE = "cross_data.json"

    private var cachedProducts: ArrayList<LanviTecProduct>? = null

    fun getProducts(context: Context): ArrayList<LanviTecProduct> {
        // An empty in-memory list counts as not loaded, so every call retries loading until some
        // product survives filtering.
        cachedProducts?.takeIf { it.isNotEmpty() }?.let { return it }

        // Try the cached JSON first
        readCachedJson(context)?.takeIf { it.isNotEmpty() }?.let {
            // This rewrites the cache file with the same JSON it was just read from.
            parseAndCache(context, it, fromCache = true)
            return cachedProducts ?: ArrayList()
        }

        // Fall back to cross_data.json
        val localJson = LanviTecHelper.readAssetText(context, LOCAL_FILE) ?: return ArrayList()
        parseAndCache(context, localJson, fromCache = false)
        return cachedProducts ?: ArrayList()
    }

    fun hasProducts(context: Context): Boolean {
        return getProducts(context).isNotEmpty()
    }

    fun clearCache() {
        cachedProducts?.clear()
        cachedProducts = null
    }

    /**
     * Null or empty JSON leaves the current state untouched. The JSON is written to the cache file
     * before parsing, and any exception ends the method quietly, keeping whatever was added so
     * far.
     */
    fun parseAndCache(context: Context, json: String?, fromCache: Boolean) {
        if (json.isNullOrEmpty()) return
        try {
            writeFile(context, CACHE_FILE, json)
            val gson = Gson()
            val listType = object : TypeToken<Collection<LanviTecProduct>>() {}.type
            val products: ArrayList<LanviTecProduct>? = gson.fromJson(json, listType)
            cachedProducts = ArrayList()
            // Each product is repeated by its priority to weight the random pick
            for (product in products!!) {
                if (context.packageName != product.pkg_name &&
                    !LanviTecHelper.isPackageInstalled(product.pkg_name, context.packageManager)
                ) {
                    // Priorities 3 and 1 give a four-entry list, so a uniform pick lands on the
                    // first product three times in four; a priority of zero or less adds nothing.
                    repeat(product.priority) { cachedProducts?.add(product) }
                }
            }
            // If every product is installed, show the installed ones anyway
            if (cachedProducts?.isEmpty() == true && products.isNotEmpty()) {
                for (product in products) {
                    if (context.packageName != product.pkg_name) {
                        repeat(product.priority) { cachedProducts?.add(product) }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun readCachedJson(context: Context): String? =
        readFileText(context, CACHE_FILE)

    /**
     * Lines are joined without separators. Any failure, including a missing file, yields null.
     */
    private fun readFileText(context: Context, fileName: String): String? {
        return try {
            context.openFileInput(fileName).bufferedReader().use { reader ->
                reader.lineSequence().fold("") { acc, line -> acc + line }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file contents rather than appending.
     */
    private fun writeFile(context: Context, fileName: String, content: String) {
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
            stream.write(content.toByteArray(Charsets.UTF_8))
        }
    }
}
