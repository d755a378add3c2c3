package com.zenletix.videointerview.videoCompression;

/**
 * Holds default value for paths of directories for saving videos
 */

public class Config {
    /**
     * Name of application's directory which contains temp/compressed videos
     */
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = ".zenleTix";
    /**
     * Name of directory inside application's directory which contains temp videos
     */
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
    /**
     * Name of directory inside application's directory which contains compressed videos
     */
    public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/Compressed Videos/";

}
