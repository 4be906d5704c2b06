package com.welnorex.constants;

/**
 * Constants for media files.
 */
public interface MediaConstants
{
	/** Contact e-mail addresses. */
	String[] SUPPORT_EMAILS = new String[] { "support@mail.example" };

	/** Audio file extensions. */
	String[] AUDIO_EXTENSIONS = new String[]
	{
		".mp3",
		".m4a",
		".amr",
		".wma",
		".wav",
		".ogg"
	};

	/** Video file extensions. */
	String[] VIDEO_EXTENSIONS = new String[]
	{
		".mp4",
		".3gp",
		".wmv",
		".m4v"
	};

	/** Audio and video file extensions. */
	String[] MEDIA_EXTENSIONS = new String[]
	{
		".mp3",
		".m4a",
		".amr",
		".wma",
		".wav",
		".ogg",
		".mp4",
		".3gp",
		".wmv",
		".m4v"
	};

	/** Supported file extensions for playlist files. */
	public static final String[] PLAYLIST_EXTENSIONS = new String[]
	{
		".m3u",
		".pls"
	};

	/** Image extensions. */
	public static final String[] IMAGE_EXTENSIONS = new String[] { ".png", ".jpg", ".gif" };
}
