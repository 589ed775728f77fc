/*
 * Logs an object's field tree to the Android log under TAG, one line per field, indenting each
 * nesting level by indentUnit. The typed scan hands off to dumpField, which recurses through
 * declared fields and uses uniqueMap to stop at objects it has already visited.
 */
package jp.co.raldatia.auth0

import android.util.Log
import java.lang.reflect.Modifier

/**
 * 任意のオブジェクトのクラスとフィールドの静的な情報および状態を調べるクラス
 */
class AnyScanner {

    private val indentUnit = "  "   // インデントの1段階分の文字列
    /**
     * Keys compare by equals rather than identity, and the map is never cleared, so objects from
     * one scan show as circular references in later scans on the same instance.
     */
    private var uniqueMap: Map<Any, Any> = mapOf()    // スキャン済みのオブジェクトマップ


    // 何も出力しない
    fun scan(name: String, any: Any, indent: String = "") {
    }
    fun scan(name: String, any: Any?, type: Class<Any>, indent: String = "") {
        dumpField(name, any, type, indent)
    }

    // フィールド情報のログを出力する（再帰スキャンあり）
    private fun dumpField(fieldName: String, fieldObj: Any?, fieldType: Class<Any>, indent: String = "", modifier: Int? = null) {
        // Only recursive calls pass modifiers, so the top-level object is never skipped.
        if (modifier != null && Modifier.isStatic(modifier)) {
            // staticフィールドはスキップ
            return
        }
        if (fieldObj == null) {
            Log.i(TAG, "$indent$fieldName: ${fieldType.name} = null")
            return
        }

        // An equal String or boxed number met a second time is also logged as a circular
        // reference.
        if (uniqueMap.containsKey(fieldObj)) {
            Log.i(TAG, "$indent$fieldName = circular reference (${fieldObj.hashCode()})")
            return
        }
        uniqueMap = uniqueMap.plus(Pair(fieldObj, fieldObj))

        // Stringをダンプ
        if (fieldObj.javaClass === String::class.java) {
            Log.i(TAG, "$indent$fieldName: ${fieldObj.javaClass.name} = \"${fieldObj}\"")
            return
        }

        // プリミティブ型（java.lang.XXX系）をダンプ
        if (fieldObj.javaClass.name.indexOf("java.lang.") == 0) {
            Log.i(TAG, "$indent$fieldName: ${fieldObj.javaClass.name} = $fieldObj")
            return
        }

        // まずフィールド名をダンプ
        Log.i(TAG, "$indent$fieldName: ${fieldObj.javaClass.name} =")

        val clsObj = fieldObj.javaClass
        // declaredFields leaves out inherited fields, so superclass state is not logged.
        val fieldArray = clsObj.declaredFields

        // フィールドを再帰的にスキャン
        for (f in fieldArray) {
            val isAccessible = f.isAccessible
            f.isAccessible = true

            val name = f.name
            val value = f.get(fieldObj)
            @Suppress("UNCHECKED_CAST")
            val type = f.type as Class<Any>
            dumpField(name, value, type, indent + indentUnit, f.modifiers)

            f.isAccessible = isAccessible
        }
    }
    companion object {
        val TAG = "#Unity"
    }
}
