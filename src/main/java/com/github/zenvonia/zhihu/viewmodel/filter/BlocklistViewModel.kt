/*
 * Holds the blocklist screen's state as four Compose state lists and changes it only through the
 * database. Each mutating call writes through a DAO and then calls load, which reads all four
 * lists again. The keyword list shows only EXACT_MATCH rows, while import and export also carry
 * NLP phrases. importRules parses JSON with backupJson, checks that it looks like an export, then
 * adds entries much as importBlocklist does but drops keywords that validateKeyword refuses.
 * DatabaseBlocklistRuleExporter writes the same structure back out.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The blocklist screen's rules: exact/regex keywords, users, question authors and topics, each
 * list with add, delete and clear, and the rules as a [BlocklistBackup] file to export or import.
 * The lists are read again after each change.
 */
class BlocklistViewModel(private val database: ContentFilterDatabase) : ViewModel() {
    /**
     * The setter is private to the class; Compose readers recompose when load assigns a new list.
     */
    var keywords by mutableStateOf(emptyList<BlockedKeyword>())
        private set
    var users by mutableStateOf(emptyList<BlockedUser>())
        private set
    var questionAuthors by mutableStateOf(emptyList<BlockedQuestionAuthor>())
        private set
    var topics by mutableStateOf(emptyList<BlockedTopic>())
        private set

    /**
     * Reads the four tables one after another and replaces each list, so the lists stay empty
     * until this is first called. Keywords are limited to EXACT_MATCH, so NLP phrases never appear
     * here.
     */
    suspend fun load() {
        keywords = database.blockedKeywordDao().getKeywordsByType(KeywordType.EXACT_MATCH.name)
        users = database.blockedUserDao().getAllUsers()
        questionAuthors = database.blockedQuestionAuthorDao().getAllUsers()
        topics = database.blockedTopicDao().getAllTopics()
    }

    /** Null when added, else why the keyword was refused. */
    suspend fun addKeyword(keyword: String, caseSensitive: Boolean = false, isRegex: Boolean = false): String? {
        // A refusal returns before anything is written. Validation sees the raw input, while the
        // stored text is trimmed.
        validateKeyword(keyword, isRegex)?.let { return it }
        database.blockedKeywordDao().insertKeyword(
            BlockedKeyword(keyword = keyword.trim(), caseSensitive = caseSensitive, isRegex = isRegex),
        )
        load()
        return null
    }

    suspend fun deleteKeyword(keyword: BlockedKeyword) {
        database.blockedKeywordDao().deleteKeyword(keyword)
        load()
    }

    /** Clears the exact/regex keywords; NLP phrases stay. */
    suspend fun clearKeywords() {
        // Deletes only the rows in the loaded list, each in its own transaction, so the NLP
        // phrases that load leaves out stay in the table.
        keywords.forEach { database.blockedKeywordDao().deleteKeyword(it) }
        load()
    }

    /** Null when added, else why the user was refused. */
    suspend fun addUser(userId: String, userName: String): String? {
        // An empty name falls back to the trimmed id; for example, ("123 ", " ") stores userId
        // "123" with userName "123".
        if (userId.isBlank()) return "用户ID不能为空"
        database.blockedUserDao().insertUser(BlockedUser(userId.trim(), userName.trim().ifEmpty { userId.trim() }))
        load()
        return null
    }

    suspend fun deleteUser(userId: String) {
        database.blockedUserDao().deleteUserById(userId)
        load()
    }

    suspend fun clearUsers() {
        database.blockedUserDao().clearAllUsers()
        load()
    }

    suspend fun deleteQuestionAuthor(userId: String) {
        database.blockedQuestionAuthorDao().deleteUserById(userId)
        load()
    }

    suspend fun clearQuestionAuthors() {
        database.blockedQuestionAuthorDao().clearAllUsers()
        load()
    }

    /** Null when added, else why the topic was refused. */
    suspend fun addTopic(topicId: String, topicName: String): String? {
        // Both fields are checked for blankness before trimming and stored trimmed. A topicId that
        // is already blocked has its row replaced with the new name.
        if (topicId.isBlank() || topicName.isBlank()) return "主题ID和名称不能为空"
        database.blockedTopicDao().insertTopic(BlockedTopic(topicId.trim(), topicName.trim()))
        load()
        return null
    }

    suspend fun deleteTopic(topicId: String) {
        database.blockedTopicDao().deleteTopicById(topicId)
        load()
    }

    suspend fun clearTopics() {
        database.blockedTopicDao().clearAllTopics()
        load()
    }

    /**
     * Adds the rules of an exported file to the present ones; returns the message to show. A file
     * that is not a blocklist export changes nothing.
     */
    suspend fun importRules(text: String): String {
        // Only an object that names its format version is taken for an export.
        val backup = try {
            val root = backupJson.parseToJsonElement(text)
            // require throws IllegalArgumentException, which is caught below like a decode
            // failure, so a JSON array or an object without "version" gets the same invalid-format
            // message.
            require(root is JsonObject && "version" in root)
            backupJson.decodeFromJsonElement(BlocklistBackup.serializer(), root)
        } catch (e: SerializationException) {
            return "导入失败: 文件格式无效"
        } catch (e: IllegalArgumentException) {
            return "导入失败: 文件格式无效"
        }
        val keywordDao = database.blockedKeywordDao()
        // Pairs of text and type are read once, before any insert.
        val present = keywordDao.getAllKeywords().map { it.keyword to it.keywordType }.toSet()
        // Keywords that validateKeyword refuses are skipped without failing the rest of the
        // import.
        backup.keywords.filter { validateKeyword(it.keyword, it.isRegex) == null }
            .filter { (it.keyword to KeywordType.EXACT_MATCH.name) !in present }
            .forEach { keywordDao.insertKeyword(BlockedKeyword(keyword = it.keyword, caseSensitive = it.caseSensitive, isRegex = it.isRegex)) }
        // NLP phrases only need to be non-blank and not already stored as NLP_SEMANTIC.
        backup.nlpKeywords.filter { it.keyword.isNotBlank() && (it.keyword to KeywordType.NLP_SEMANTIC.name) !in present }
            .forEach { keywordDao.insertKeyword(BlockedKeyword(keyword = it.keyword, keywordType = KeywordType.NLP_SEMANTIC.name)) }
        backup.users.forEach {
            database.blockedUserDao().insertUser(BlockedUser(it.userId, it.userName, it.urlToken.ifEmpty { null }, it.avatarUrl.ifEmpty { null }))
        }
        backup.questionAuthors.forEach {
            database.blockedQuestionAuthorDao().insertUser(
                BlockedQuestionAuthor(it.userId, it.userName, it.urlToken.ifEmpty { null }, it.avatarUrl.ifEmpty { null }),
            )
        }
        backup.topics.forEach { database.blockedTopicDao().insertTopic(BlockedTopic(it.topicId, it.topicName)) }
        // One load after all inserts refreshes the four lists.
        load()
        // Adds up the entries of every list in the file; for example, 3 keywords, 1 NLP phrase, 2
        // users and no authors or topics report 6.
        val count = backup.keywords.size + backup.nlpKeywords.size + backup.users.size + backup.questionAuthors.size + backup.topics.size
        return "已导入 $count 条规则"
    }
}

/**
 * ignoreUnknownKeys lets files with extra fields still decode. encodeDefaults writes properties
 * left at their defaults too, so every field appears in an export.
 */
private val backupJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * All rules of [database] as the JSON of a [BlocklistBackup].
 */
class DatabaseBlocklistRuleExporter(private val database: ContentFilterDatabase) : com.github.zenvonia.zhihu.ui.BlocklistRuleExporter {
    /**
     * Reads the keyword table once and splits it by keywordType, then reads users, question
     * authors and topics. Null URL fields become empty strings, which importRules turns back into
     * null.
     */
    override suspend fun invoke(): String {
        val keywords = database.blockedKeywordDao().getAllKeywords()
        val backup = BlocklistBackup(
            keywords = keywords.filter { it.keywordType != KeywordType.NLP_SEMANTIC.name }
                .map { KeywordBackup(it.keyword, it.caseSensitive, it.isRegex) },
            nlpKeywords = keywords.filter { it.keywordType == KeywordType.NLP_SEMANTIC.name }.map { NlpKeywordBackup(it.keyword) },
            users = database.blockedUserDao().getAllUsers()
                .map { UserBackup(it.userId, it.userName, it.urlToken.orEmpty(), it.avatarUrl.orEmpty()) },
            questionAuthors = database.blockedQuestionAuthorDao().getAllUsers()
                .map { UserBackup(it.userId, it.userName, it.urlToken.orEmpty(), it.avatarUrl.orEmpty()) },
            topics = database.blockedTopicDao().getAllTopics().map { TopicBackup(it.topicId, it.topicName) },
        )
        return backupJson.encodeToString(BlocklistBackup.serializer(), backup)
    }
}
