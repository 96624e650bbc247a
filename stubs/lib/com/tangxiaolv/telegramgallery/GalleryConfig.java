// Stand-in for the gallery picker library com.tangxiaolv.telegramgallery (not served):
// the picker's settings, with the members the app calls.
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

public class GalleryConfig implements Serializable {

    int limitPickPhoto;
    boolean singlePhoto;
    String hintOfPick;
    String[] filterMimeTypes;

    public static class Build {
        private final GalleryConfig config = new GalleryConfig();

        public Build limitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean single) {
            config.singlePhoto = single;
            return this;
        }

        public Build hintOfPick(String hint) {
            config.hintOfPick = hint;
            return this;
        }

        /** File extensions such as ".mp4" to list; none lists pictures. */
        public Build filterMimeTypes(String[] types) {
            config.filterMimeTypes = types;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
