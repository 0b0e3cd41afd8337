package com.github.zenvonia.zhihu.reading

import com.fleeksoft.ksoup.Ksoup
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.platform.SettingsStore

/** Settings key of the playback speed (1 = normal). */
const val READING_PLAYBACK_SPEED_KEY = "readingPlaybackSpeed"

/** Settings key of what is read, as chosen under 朗读设置 (the JSON of [ReadingPreferences]). */
const val READING_PREFERENCES_KEY = "readingPreferences"

/** Longest text handed to the engine at once; TextToSpeech refuses more than 4000 characters. */
private const val READING_CHUNK_LENGTH = 1000

fun loadReadingPlaybackSpeed(settings: SettingsStore): Float =
    settings.getFloat(READING_PLAYBACK_SPEED_KEY, 1f).coerceIn(0.5f, 3f)

fun loadReadingPreferences(settings: SettingsStore): ReadingPreferences =
    runCatching { ZhihuJson.json.decodeFromString(ReadingPreferences.serializer(), settings.getString(READING_PREFERENCES_KEY, "")) }
        .getOrDefault(ReadingPreferences())

fun saveReadingPreferences(
    settings: SettingsStore,
    preferences: ReadingPreferences,
) = settings.putString(READING_PREFERENCES_KEY, ZhihuJson.json.encodeToString(ReadingPreferences.serializer(), preferences))

/** The plain text of an HTML body, one line per block. */
fun readingPlainText(html: String): String {
    val body = Ksoup.parse(html).body()
    val blocks = body.children().map { it.text().trim() }.filter(String::isNotEmpty)
    return if (blocks.isEmpty()) body.text().trim() else blocks.joinToString("\n")
}

/** The title, then the article's text. */
fun articleSpeechText(
    title: String,
    content: String,
): String = listOf(title.trim(), readingPlainText(content)).filter(String::isNotEmpty).joinToString("\n")

/**
 * The text read for one item: the custom template with its fields filled in, or else the enabled
 * selected fields, one a line. Fields that are not enabled read as empty.
 */
fun buildReadingSpeechText(
    fields: Map<ReadingTemplateField, String>,
    preferences: ReadingPreferences,
): String {
    val enabled = fields.filterKeys { it in preferences.enabledFields }
    if (preferences.customTemplate.isNotBlank()) {
        return ReadingTemplateField.entries
            .fold(preferences.customTemplate) { text, field ->
                text.replace("{${field.name.lowercase()}}", enabled[field].orEmpty())
            }.trim()
    }
    return preferences.selectedFields
        .distinct()
        .mapNotNull { enabled[it]?.trim()?.takeIf(String::isNotEmpty) }
        .joinToString("\n")
}

/** The transition before item [index] of [total]: {index} (from 1), {total}, {title}, {author}. */
fun renderReadingTransition(
    template: String,
    item: ReadingQueueItem,
    index: Int,
    total: Int,
): String =
    template
        .replace("{index}", (index + 1).toString())
        .replace("{total}", total.toString())
        .replace("{title}", item.displayTitle)
        .replace("{author}", item.author)
        .trim()

/**
 * Splits the text into pieces the engine takes at once, cutting after a sentence's end where it
 * can and inside a sentence only when one is longer than a piece.
 */
fun splitReadingSpeechIntoChunks(
    text: String,
    maxLength: Int = READING_CHUNK_LENGTH,
): List<String> {
    val sentences = Regex("[^。！？!?；;\\n]*[。！？!?；;\\n]*").findAll(text).map { it.value }.filter(String::isNotEmpty)
    val chunks = mutableListOf<String>()
    val current = StringBuilder()
    for (sentence in sentences.flatMap { it.chunked(maxLength) }) {
        if (current.length + sentence.length > maxLength) {
            chunks += current.toString()
            current.clear()
        }
        current.append(sentence)
    }
    chunks += current.toString()
    return chunks.map(String::trim).filter(String::isNotEmpty)
}

fun readingQueueItemTag(index: Int): String = "reading_queue_item_$index"
