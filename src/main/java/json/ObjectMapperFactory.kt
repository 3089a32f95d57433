package json

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/** Reads a JSON list element by element into objects, naming fields as the app's Gson writes them. */
object ObjectMapperFactory {
    fun create(): ObjectMapper = ObjectMapper()

    class ObjectMapper {
        private val gson = GsonBuilder().create()

        /** The list in the text; text that holds no list throws. */
        fun readTree(text: String): JsonArray = JsonParser.parseString(text).asJsonArray

        fun <T> treeToValue(node: JsonElement, type: Class<T>): T = gson.fromJson(node.toString(), type)
    }
}
