/*
 * Converts the blocklist tables of a ContentFilterDatabase to and from a BlocklistBackup. Export
 * splits the keyword table by keywordType into regular and NLP lists and turns null URL fields
 * into empty strings. Import reverses this, turning empty strings back into null. Keywords are
 * checked against the stored pairs of text and type, while users and topics rely on their DAOs'
 * replacing inserts.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

/**
 * The blocklist of this database as a [BlocklistBackup]: keywords (exact and NLP), users, question
 * authors and topics.
 */
suspend fun ContentFilterDatabase.exportBlocklist(): BlocklistBackup {
    // One read serves both keyword lists, so both come from the same query result in newest-first
    // order.
    val keywords = blockedKeywordDao().getAllKeywords()
    return BlocklistBackup(
        keywords = keywords.filter { it.keywordType != KeywordType.NLP_SEMANTIC.name }
            .map { KeywordBackup(it.keyword, it.caseSensitive, it.isRegex) },
        nlpKeywords = keywords.filter { it.keywordType == KeywordType.NLP_SEMANTIC.name }
            .map { NlpKeywordBackup(it.keyword) },
        users = blockedUserDao().getAllUsers()
            .map { UserBackup(it.userId, it.userName, it.urlToken.orEmpty(), it.avatarUrl.orEmpty()) },
        questionAuthors = blockedQuestionAuthorDao().getAllUsers()
            .map { UserBackup(it.userId, it.userName, it.urlToken.orEmpty(), it.avatarUrl.orEmpty()) },
        topics = blockedTopicDao().getAllTopics().map { TopicBackup(it.topicId, it.topicName) },
    )
}

/**
 * Adds [backup]'s entries to this database's blocklist; a keyword already there is not added twice.
 */
suspend fun ContentFilterDatabase.importBlocklist(backup: BlocklistBackup) {
    val keywordDao = blockedKeywordDao()
    // A keyword counts as present only with the same text and type, so "foo" stored as
    // NLP_SEMANTIC does not stop "foo" being added as EXACT_MATCH.
    val existing = keywordDao.getAllKeywords().map { it.keyword to it.keywordType }.toSet()
    backup.keywords.filter { (it.keyword to KeywordType.EXACT_MATCH.name) !in existing }.forEach {
        keywordDao.insertKeyword(BlockedKeyword(keyword = it.keyword, caseSensitive = it.caseSensitive, isRegex = it.isRegex))
    }
    backup.nlpKeywords.filter { (it.keyword to KeywordType.NLP_SEMANTIC.name) !in existing }.forEach {
        keywordDao.insertKeyword(BlockedKeyword(keyword = it.keyword, keywordType = KeywordType.NLP_SEMANTIC.name))
    }
    backup.users.forEach {
        // createdTime is not in the backup, so it takes the default current time, and a userId
        // that is already blocked has its row replaced.
        blockedUserDao().insertUser(BlockedUser(it.userId, it.userName, it.urlToken.ifEmpty { null }, it.avatarUrl.ifEmpty { null }))
    }
    backup.questionAuthors.forEach {
        blockedQuestionAuthorDao().insertUser(
            BlockedQuestionAuthor(it.userId, it.userName, it.urlToken.ifEmpty { null }, it.avatarUrl.ifEmpty { null }),
        )
    }
    backup.topics.forEach { blockedTopicDao().insertTopic(BlockedTopic(it.topicId, it.topicName)) }
}
