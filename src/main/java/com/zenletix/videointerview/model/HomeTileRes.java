package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getHomeScreenTiles. Serializable all the way down, because a TileData is passed as the
 * "bundle_tile_data" argument and an inner TileData carries its enclosing Response and HomeTileRes
 * with it.
 */
public class HomeTileRes implements Serializable {

    private static final long serialVersionUID = 1L;

    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Sections 1, 3, 4, 5 and 6 hold one tile; section 2 (grid) and newsection0 (banner slider)
     * hold a list of tiles. Any section may be null.
     */
    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        private String howItWorkVideoID;
        private TileListSection newsection0;
        private TileSection section1;
        private TileListSection section2;
        private TileSection section3;
        private TileSection section4;
        private TileSection section5;
        private TileSection section6;

        public String getHowItWorkVideoID() {
            return howItWorkVideoID;
        }

        public TileListSection getNewsection0() {
            return newsection0;
        }

        public TileSection getSection1() {
            return section1;
        }

        public TileListSection getSection2() {
            return section2;
        }

        public TileSection getSection3() {
            return section3;
        }

        public TileSection getSection4() {
            return section4;
        }

        public TileSection getSection5() {
            return section5;
        }

        public TileSection getSection6() {
            return section6;
        }

        /**
         * A section with a single tile.
         */
        public class TileSection implements Serializable {

            private static final long serialVersionUID = 1L;

            private String sectionName;
            private TileData tileData;

            public String getSectionName() {
                return sectionName;
            }

            public TileData getTileData() {
                return tileData;
            }
        }

        /**
         * A section with a list of tiles. enabled is sent only for newsection0.
         */
        public class TileListSection implements Serializable {

            private static final long serialVersionUID = 1L;

            private String sectionName;
            private boolean enabled;
            private ArrayList<TileData> tileData;

            public String getSectionName() {
                return sectionName;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public ArrayList<TileData> getTileData() {
                return tileData;
            }
        }

        /**
         * One tile. type is "list", "youtube", "video" or "opporunity"; value holds the video ID
         * or job ID for the non-list types.
         */
        public class TileData implements Serializable {

            private static final long serialVersionUID = 1L;

            private int tileID;
            private String displayName;
            private String imageURL;
            private ArrayList<String> tags;
            private boolean enabled;
            private int priority;
            private String nameTags;
            private String type;
            private String value;
            private String altMsg;

            public int getTileID() {
                return tileID;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getImageURL() {
                return imageURL;
            }

            public ArrayList<String> getTags() {
                return tags;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public int getPriority() {
                return priority;
            }

            public String getNameTags() {
                return nameTags;
            }

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }

            public String getAltMsg() {
                return altMsg;
            }
        }
    }
}
