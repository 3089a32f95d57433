package repository

import result.Result
import files.AudioModel
import files.DocumentFilter
import files.MediaModel
import files.VideoModel

/**
 * The device's media as the output screens read it (MediaStoreSource): lists of one kind of media
 * in the filters' folders, and one file found by folder and name.
 */
interface MediaSource {
    fun loadImages(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>>

    fun findAudio(params: DocumentFilter): Result<AudioModel>

    fun findVideo(params: DocumentFilter): Result<VideoModel>

    fun loadVideos(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>>

    fun loadAudios(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>>
}
