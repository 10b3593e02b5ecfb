/*
 * Wraps a nested Video that holds a site name and a numeric video id. The constructor sets both
 * once, and getters expose them read-only.
 */
package dao;

/**
 * The entry a videoInfo plays: its video's site and id.
 */
public class Entry {

    private Video video;

    public Entry(String site, Long videoId) {
        video = new Video(site, videoId);
    }

    public Video getVideo() {
        return video;
    }

    public static class Video {
        private String site;
        private Long videoId;

        /**
         * The constructor is package-private, so code outside dao gets a Video only through an
         * Entry.
         */
        Video(String site, Long videoId) {
            this.site = site;
            this.videoId = videoId;
        }

        public String getSite() {
            return site;
        }

        public Long getVideoId() {
            return videoId;
        }
    }
}
