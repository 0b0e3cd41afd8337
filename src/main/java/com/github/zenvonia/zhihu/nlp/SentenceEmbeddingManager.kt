package com.github.zenvonia.zhihu.nlp

import android.content.Context
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Sentence embeddings for NLP phrase blocking and the similarity test. No served package ships a
 * Chinese sentence-embedding model with a runtime for this app, so the embedding is computed from
 * the text alone: hashed character unigrams and bigrams (ASCII words count as one unit), L2
 * normalised. Similar wording scores high; similar meaning in different words does not.
 * [ensureModel] and [unload] only switch [state], as there are no weights to load.
 */
object SentenceEmbeddingManager {
    private const val DIMENSIONS = 512

    private val mutableState = MutableStateFlow<ModelState>(ModelState.Uninitialized)
    val state: StateFlow<ModelState> = mutableState.asStateFlow()

    suspend fun ensureModel(context: Context) {
        mutableState.value = ModelState.Ready
    }

    fun unload() {
        mutableState.value = ModelState.Uninitialized
    }

    fun embed(text: String): FloatArray {
        val vector = FloatArray(DIMENSIONS)
        val units = textUnits(text)
        units.forEach { vector[bucket(it)] += 1f }
        units.zipWithNext { a, b -> vector[bucket("$a\u0000$b")] += 1f }
        val norm = sqrt(vector.sumOf { (it * it).toDouble() }).toFloat()
        if (norm > 0f) vector.indices.forEach { vector[it] /= norm }
        return vector
    }

    /** Cosine similarity of the two texts' embeddings, 0 when either has no letters. */
    fun similarity(first: String, second: String): Double = cosine(embed(first), embed(second))

    fun cosine(a: FloatArray, b: FloatArray): Double = a.indices.sumOf { (a[it] * b[it]).toDouble() }

    private fun bucket(unit: String): Int = Math.floorMod(unit.hashCode(), DIMENSIONS)
}

/**
 * The text's letters and digits as units: each CJK or other non-ASCII character alone, each run of
 * ASCII letters or digits as one lower-case word.
 */
internal fun textUnits(text: String): List<String> {
    val units = mutableListOf<String>()
    val word = StringBuilder()
    fun endWord() {
        if (word.isNotEmpty()) units += word.toString().lowercase()
        word.clear()
    }
    for (c in text) {
        when {
            c.code < 128 && c.isLetterOrDigit() -> word.append(c)
            c.isLetterOrDigit() -> {
                endWord()
                units += c.toString()
            }
            else -> endWord()
        }
    }
    endWord()
    return units
}
