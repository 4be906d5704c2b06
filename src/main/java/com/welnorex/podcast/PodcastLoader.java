package com.welnorex.podcast;

import com.welnorex.feed.util.Pair;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a podcast from a page that links to media files.
 */
public final class PodcastLoader {

	public static Pair fetchPodcast(
		String url,
		String username,
		String password,
		int maxItems,
		Feed fromFeed,
    String cacheFolder)
		throws ServiceException {
		final String content =
			HttpUtils.downloadContent(url, username, password, null);
		return buildPodcast(url, content, HttpUtils.md5Hex(content), maxItems,
			fromFeed, cacheFolder);
	}

	/**
	fromFeed may be null; a maxItems of zero or less means no limit.
	*/
	public static Pair buildPodcast(String url, String content,

		String hash, final int maxItems,

    final Feed fromFeed,

    final String cacheFolder)
    {

		final Feed podcast = new Feed();
    podcast.title = new File(url).getName();
		podcast.uri = url;
    podcast.link = url;
		podcast.type = 1;

		final List episodes = new ArrayList();

		// With null content, hash and lastModified stay unset and the episode list is empty.
		if (content != null) {
			podcast.hashValue = hash;
			// lastModified is kept from the previous feed when the hash is unchanged; otherwise it
			// becomes the current time.
			if (fromFeed != null && podcast.hashValue.equalsIgnoreCase(fromFeed.hashValue))
				podcast.pubDate = fromFeed.pubDate;
			else
				podcast.pubDate = System.currentTimeMillis();

			// Parsing with this custom parser should be mainly compatible with
			// unicode since the start/end strings are ascii
			int episodeCount = 0;
			int start = 0;
			int end = 0;
			while (true) {
				// Find URL, has page prefix and end quotation mark
				start = HttpUtils.indexOfAfter(content, end, "href=\"");
				end = HttpUtils.indexOfFrom(content, start, "\"");
				if (start == -1 || end == -1)
					break;
				final String fileUrl = content.substring(start, end);

				final boolean youTubeFile = HttpUtils.isYouTubeUrl(fileUrl, null);
				if (HttpUtils.isAudioFile(fileUrl, null) ||
					HttpUtils.isVideoFile(fileUrl, null) ||
					youTubeFile) {

					final Episode info = new Episode();
					info.title = new File(fileUrl).getName();
					info.mediaUri = fileUrl;
					// YouTube links get no cache file; others are cached under a folder named from
					// the page URL.
					if (!youTubeFile) {
						final File mediaFile =
							HttpUtils.buildCacheFile(fileUrl,
								HttpUtils.stripNonWord(url), true, cacheFolder);
						info.mediaFile = mediaFile != null ? mediaFile.getAbsolutePath() : null;
					}
					episodes.add(info);
					++episodeCount;

					// Only media links count toward maxItems.
					if (maxItems > 0 && episodeCount >= maxItems)
						break;
				}
			}
		}
		return new Pair(podcast, episodes);
	}
}
