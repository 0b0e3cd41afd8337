package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedKeywordDao {
    /**
     * An existing id replaces its row, so an edited keyword is saved through this too; returns the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeyword(keyword: BlockedKeyword): Long

    @Delete
    suspend fun deleteKeyword(keyword: BlockedKeyword)

    /**
     * Deletes the keywords of one KeywordType name only, NLP phrases unless told.
     */
    @Query("DELETE FROM blocked_keywords WHERE keywordType = :keywordType")
    suspend fun clearAllKeywords(keywordType: String = KeywordType.NLP_SEMANTIC.name)

    /**
     * Newest first.
     */
    @Query("SELECT * FROM blocked_keywords ORDER BY createdTime DESC")
    suspend fun getAllKeywords(): List<BlockedKeyword>

    /**
     * keywordType is a KeywordType name, e.g. "NLP_SEMANTIC"; newest first.
     */
    @Query("SELECT * FROM blocked_keywords WHERE keywordType = :keywordType ORDER BY createdTime DESC")
    suspend fun getKeywordsByType(keywordType: String): List<BlockedKeyword>

    @Query("SELECT COUNT(*) FROM blocked_keywords")
    suspend fun getKeywordCount(): Int
}
