/*
 * Keeps each model's files in a directory of its own, in step with their remote URLs, and stores
 * each file's ETag, size and SHA-256 in shared preferences. downloadModel makes two passes. The
 * first sends a HEAD request per file and uses the stored values to decide whether the local copy
 * can be reused. The second streams each remaining file into a .tmp file, checks its size, records
 * new metadata and renames it into place. Progress is a fraction of the remote sizes summed over
 * every file being fetched, and one Ktor client serves both passes.
 */
package com.github.zenvonia.zhihu.nlp

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.head
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.http.etag
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ModelManager {
    private const val TAG = "ModelManager"
    /**
     * Created once when the object is first used and shared by every call, for both the HEAD
     * requests and the downloads.
     */
    private val client = HttpClient(OkHttp)

    data class RemoteFile(
        val url: String,
        val localFileName: String,
    )

    /**
     * Example: modelId "m1", file "a.bin" and suffix "etag" give "m1_a.bin_etag", so the same file
     * name under two models keeps separate metadata.
     */
    private fun storedMetadataKey(modelId: String, fileName: String, suffix: String): String = "${modelId}_${fileName}_$suffix"

    /**
     * Reads the file in DEFAULT_BUFFER_SIZE chunks rather than loading it whole, and returns
     * lowercase hex with two characters per byte, 64 in all.
     */
    private fun calculateSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { inputStream ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Downloads a list of remote files to the app's files directory.
     * Returns a map of local file name to its downloaded File.
     */
    suspend fun downloadModel(
        context: Context,
        modelId: String,
        files: List<RemoteFile>,
        onProgress: (Float) -> Unit,
    ): Map<String, File> =
        withContext(Dispatchers.IO) {
            // Each model has its own subdirectory of filesDir, for example models/m1/a.bin.
            val modelDir = File(context.filesDir, "models/$modelId")
            if (!modelDir.exists()) {
                modelDir.mkdirs()
            }

            // Keys are local file names, so two entries with the same localFileName end up as one
            // map entry.
            val resultMap = mutableMapOf<String, File>()
            val filesToUpdate = mutableListOf<RemoteFile>()
            // Holds the HEAD size per URL, which the download pass reads back to check each
            // finished temp file.
            val downloadSizes = mutableMapOf<String, Long>()
            var totalBytes = 0L

            val sharedPrefs = context.getSharedPreferences("model_manager", Context.MODE_PRIVATE)

            // Fetch metadata and evaluate necessity of download
            for (remoteFile in files) {
                val destFile = File(modelDir, remoteFile.localFileName)
                try {
                    val headResponse: HttpResponse = client.head(remoteFile.url)
                    val remoteEtag = headResponse.etag()
                    val localEtag = sharedPrefs.getString(storedMetadataKey(modelId, remoteFile.localFileName, "etag"), null)
                    // A missing Content-Length becomes 0, which adds nothing to totalBytes and
                    // turns off the size check after download.
                    val sizeRemote = headResponse.contentLength() ?: 0L
                    // The -1 default means the size was never stored, so it can never equal a real
                    // file length.
                    val sizeLocal = sharedPrefs.getLong(storedMetadataKey(modelId, remoteFile.localFileName, "size"), -1L)
                    val cachedSha256 = sharedPrefs.getString(storedMetadataKey(modelId, remoteFile.localFileName, "sha256"), null)

                    var isUpToDate = false
                    if (destFile.exists()) {
                        val fileSize = destFile.length()
                        // Reuse needs the file length, the stored size and the remote length to
                        // agree; for example local 1000, stored 1000 and remote 1200 logs a
                        // mismatch and queues a download.
                        if (fileSize == sizeLocal && fileSize == sizeRemote) {
                            var actuallyVerified = true

                            // Verify SHA256 if cached
                            if (cachedSha256 != null) {
                                val actualSha256 = calculateSha256(destFile)
                                if (actualSha256 != cachedSha256) {
                                    actuallyVerified = false
                                    Log.w(TAG, "File ${remoteFile.localFileName} SHA256 mismatch")
                                }
                            }

                            // Verify ETag if available
                            if (actuallyVerified && remoteEtag != null && localEtag == remoteEtag) {
                                Log.d(TAG, "File ${remoteFile.localFileName} is up to date and verified.")
                                resultMap[remoteFile.localFileName] = destFile
                                isUpToDate = true
                            }
                        } else {
                            Log.w(
                                TAG,
                                "File ${remoteFile.localFileName} size mismatch " +
                                    "(local=$fileSize, stored=$sizeLocal, remote=$sizeRemote)",
                            )
                        }
                    }

                    // Every file not marked up to date is queued, and its remote size is added to
                    // the progress total.
                    if (!isUpToDate) {
                        Log.d(
                            TAG,
                            "File ${remoteFile.localFileName} needs download (local ETag=$localEtag, remote=$remoteEtag).",
                        )
                        filesToUpdate.add(remoteFile)
                        downloadSizes[remoteFile.url] = sizeRemote
                        totalBytes += sizeRemote
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to check update for ${remoteFile.url}", e)
                    // Fall back to the existing file only if its size matches the stored metadata.
                    if (destFile.exists()) {
                        val sizeLocal = sharedPrefs.getLong(storedMetadataKey(modelId, remoteFile.localFileName, "size"), -1L)
                        if (sizeLocal > 0L && destFile.length() == sizeLocal) {
                            Log.w(TAG, "Using existing file ${remoteFile.localFileName} (network check failed)")
                            resultMap[remoteFile.localFileName] = destFile
                        } else {
                            throw IllegalStateException(
                                "Local file ${remoteFile.localFileName} is corrupted and cannot verify remote version",
                            )
                        }
                    } else {
                        throw e
                    }
                }
            }

            // With nothing to fetch, progress jumps straight to 1 and the map holds only the
            // reused files.
            if (filesToUpdate.isEmpty()) {
                onProgress(1f)
                return@withContext resultMap
            }

            // Download missing or updated files
            var downloadedBytes = 0L

            for (remoteFile in filesToUpdate) {
                val destFile = File(modelDir, remoteFile.localFileName)
                // The download is written to a temp name first, so an interrupted transfer leaves
                // the previous destFile in place.
                val tempFile = File(modelDir, "${remoteFile.localFileName}.tmp")

                Log.d(TAG, "Downloading ${remoteFile.url}...")

                client
                    .prepareGet(remoteFile.url) {
                        onDownload { bytesSentTotal, contentLength ->
                        }
                    }.execute { response ->
                        // An error answer is no model file: it throws before the temp file is written.
                        check(response.status.isSuccess()) {
                            "Download of ${remoteFile.localFileName} failed: ${response.status}"
                        }
                        val channel: ByteReadChannel = response.bodyAsChannel()

                        // The finally block closes the stream even if a read throws, and
                        // FileOutputStream truncates any leftover .tmp from an earlier attempt.
                        val out = FileOutputStream(tempFile)
                        try {
                            val inputStream = channel.toInputStream()
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var bytesRead: Int
                            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                out.write(buffer, 0, bytesRead)
                                downloadedBytes += bytesRead

                                // When every Content-Length was unknown, totalBytes is 0 and no
                                // intermediate progress is sent, which avoids dividing by zero.
                                if (totalBytes > 0) {
                                    onProgress(downloadedBytes.toFloat() / totalBytes)
                                }
                            }
                        } finally {
                            out.close()
                        }

                        // Compares against the HEAD size, and only when that size was positive.
                        val expectedSize = downloadSizes[remoteFile.url] ?: 0L
                        if (expectedSize > 0L && tempFile.length() != expectedSize) {
                            tempFile.delete()
                            throw IllegalStateException(
                                "Downloaded file size mismatch for ${remoteFile.localFileName}: " +
                                    "expected=$expectedSize, actual=${tempFile.length()}",
                            )
                        }

                        // Compute hash and save metadata
                        val sha256 = calculateSha256(tempFile)
                        // The hash comes from the size-checked temp file and is saved with the
                        // size and the GET response's ETag, so a later call can reuse the file.
                        // apply() writes asynchronously, and when the response has no ETag the
                        // previously stored one is left as it was.
                        sharedPrefs.edit().apply {
                            putString(storedMetadataKey(modelId, remoteFile.localFileName, "sha256"), sha256)
                            val newEtag = response.etag()
                            if (newEtag != null) {
                                putString(storedMetadataKey(modelId, remoteFile.localFileName, "etag"), newEtag)
                            }
                            putLong(storedMetadataKey(modelId, remoteFile.localFileName, "size"), tempFile.length())
                            apply()
                        }
                    }

                // The old copy is removed only after the new temp file is complete and its
                // metadata is recorded.
                if (destFile.exists()) {
                    destFile.delete()
                }
                tempFile.renameTo(destFile)
                resultMap[remoteFile.localFileName] = destFile
            }

            // Include unmodified files that didn't need download
            for (remoteFile in files) {
                if (!resultMap.containsKey(remoteFile.localFileName)) {
                    resultMap[remoteFile.localFileName] = File(modelDir, remoteFile.localFileName)
                }
            }

            return@withContext resultMap
        }
}
