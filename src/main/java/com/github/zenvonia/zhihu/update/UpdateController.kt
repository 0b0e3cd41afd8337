package com.github.zenvonia.zhihu.update

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.util.HttpStatusException
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The mirror that GitHub URLs are prefixed with while acceleration is on. */
internal const val GITHUB_MIRROR_PREFIX = "https://hub.gitmirror.com/"

/**
 * The update check: reads the chosen channel's update.json (through the mirror when acceleration is
 * on) and compares it with the [installed] build. Channel and acceleration are kept in [settings].
 */
class UpdateController(
    private val settings: SettingsStore,
    private val installed: InstalledBuild,
    engine: HttpClientEngine,
) {
    private val client = HttpClient(engine)

    private val accelerationFlow = MutableStateFlow(
        enumValueOrNull<GitHubAcceleration>(settings.getString(ACCELERATION_KEY, ""))
            ?: GitHubAcceleration.UNDECIDED,
    )
    val acceleration: StateFlow<GitHubAcceleration> = accelerationFlow.asStateFlow()

    private val channelFlow = MutableStateFlow(
        enumValueOrNull<UpdateChannel>(settings.getString(CHANNEL_KEY, "")) ?: UpdateChannel.STABLE,
    )
    val channel: StateFlow<UpdateChannel> = channelFlow.asStateFlow()

    private val stateHolder = mutableStateOf<UpdateState>(UpdateState.Idle)
    val state: State<UpdateState> = stateHolder

    fun setAcceleration(value: GitHubAcceleration) {
        settings.putString(ACCELERATION_KEY, value.name)
        accelerationFlow.value = value
    }

    fun setChannel(value: UpdateChannel) {
        settings.putString(CHANNEL_KEY, value.name)
        channelFlow.value = value
    }

    /** [url] as fetched: behind the mirror while acceleration is on. */
    fun githubUrl(url: String): String =
        if (acceleration.value == GitHubAcceleration.ENABLED) GITHUB_MIRROR_PREFIX + url else url

    /** The check run at start; its result is in [state], where the home screen offers the update. */
    suspend fun checkOnLaunch() {
        check()
    }

    /**
     * Fetches the channel's update.json. A release is offered when its version code is above the
     * installed one and it has an asset for this build's target.
     */
    suspend fun check(): UpdateState {
        stateHolder.value = UpdateState.Checking
        val result = try {
            val url = githubUrl(channel.value.manifestUrl)
            val response = client.get(url)
            val text = response.bodyAsText()
            if (!response.status.isSuccess()) throw HttpStatusException(response.status, url, text)
            val manifest = updateJson.decodeFromString(UpdateManifest.serializer(), text)
            val fits = installed.target == null || installed.target in manifest.assets
            if (manifest.versionCode > installed.versionCode && fits) {
                UpdateState.Available(manifest)
            } else {
                UpdateState.UpToDate
            }
        } catch (e: CancellationException) {
            stateHolder.value = UpdateState.Idle
            throw e
        } catch (e: Exception) {
            UpdateState.Failed(e.message ?: e.toString())
        }
        stateHolder.value = result
        return result
    }

    /** The asset of [update] for this build, if any. */
    fun assetFor(update: UpdateManifest): UpdateAsset? =
        installed.target?.let { update.assets[it] } ?: update.assets.values.firstOrNull()

    private companion object {
        const val ACCELERATION_KEY = "githubAcceleration"
        const val CHANNEL_KEY = "updateChannel"
    }
}

private inline fun <reified T : Enum<T>> enumValueOrNull(name: String): T? =
    enumValues<T>().firstOrNull { it.name == name }
