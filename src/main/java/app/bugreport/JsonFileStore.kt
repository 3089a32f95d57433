/*
 * Keeps JSON files in the app's private files directory and reads and writes them off the main
 * thread. Writing turns an object into JSON with Gson, leaving out transient fields, and replaces
 * the file's contents. Reading loads the file as text, walks it with a Jackson mapper and converts
 * each element to the requested class. Both operations run in an IO coroutine and send either the
 * result or the caught exception to the callback on the main dispatcher.
 */
package app.bugreport

import android.content.Context
import callback.Callback
import com.google.gson.GsonBuilder
import json.ObjectMapperFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.lang.reflect.Modifier
import java.util.Locale
import kotlin.reflect.KClass

class JsonFileStore {
    /**
     * Each call replaces this reference, so it holds only the most recently launched job.
     */
    private var job: Job? = null

    private fun getJsonFile(context: Context, jsonFileName: String): File {
        val dir = context.filesDir
        val absDir = dir.absolutePath
        return File(absDir, jsonFileName)
    }

    private fun readText(context: Context, jsonFileName: String): String {

        val file = getJsonFile(context, jsonFileName)

        // 파일이 없는 경우 읽을 수 없다.
        if (!file.exists()) {
            // readJsonList catches this exception and passes it to onFailure.
            throw FileNotFoundException("$jsonFileName, File does not exist")
        }

        // readText
        val fr = FileReader(file.absoluteFile)
        val br = BufferedReader(fr)
        val txt = StringBuffer()
        var line: String? = null
        try {
            while (true) {
                line = br.readLine()
                if (line == null) {
                    break
                }
                // Each line gets a trailing newline, so lines "a" and "b" become "a\nb\n" whether
                // or not the file ended with a newline.
                txt.append(String.format(Locale.US, "%s\n", line))
            }
        } finally {
            br.close()
            fr.close()
        }

        return txt.toString()
    }

    fun <T: Any> readJsonList(context: Context, jsonFileName: String, className: KClass<T>, callback: Callback<ArrayList<T>>) {
        job = CoroutineScope(Dispatchers.IO).launch {
            try {

                val jsonText = readText(context, jsonFileName)

                // Jackson
                val objectMapper = ObjectMapperFactory.create()

                // JSON 배열 형태의 jsonText를 순환하면서 하나씩 읽어낸다.
                val jsonNode = objectMapper.readTree(jsonText)
                val list = ArrayList<T>()
                // For a JSON array this visits each element in order. An object node yields its
                // field values, and a scalar yields nothing, which gives an empty list.
                for (node in jsonNode) {
                    // JsonNode 를 className.java type으로 변환 하여 list 에 적재
                    val classVal = objectMapper.treeToValue(node, className.java)
                    list += classVal
                }

                // Results are posted to the main dispatcher so that callbacks can safely touch the
                // UI.
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onSuccess(list)
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onFailure(e, e.message)
                }
            }
        }
    }

    fun <T: Any> writeJson(context: Context, data:T, jsonFileName: String, callback: Callback<T>) {
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // writeJson
                val gson = GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.TRANSIENT)
                    .create()
                val jsonText = gson.toJson(data)

                val file = getJsonFile(context, jsonFileName)
                // 파일이 없다면 생성
                if (!file.exists()) {
                    file.createNewFile()
                }

                // writeText
                val fw = FileWriter(file.absoluteFile)
                val bw = BufferedWriter(fw)
                try {
                    bw.write(jsonText)
                } finally {
                    bw.close()
                    fw.close()
                }

                CoroutineScope(Dispatchers.Main).launch {
                    // The callback receives the same object that was passed in, not a fresh read
                    // of the file.
                    callback.onSuccess(data)
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onFailure(e, e.message)
                }
            }
        }
    }

    companion object
}
