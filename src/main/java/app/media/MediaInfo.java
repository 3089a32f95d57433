package app.media;

/** Base of the media format tables. */
public class MediaInfo {
}
