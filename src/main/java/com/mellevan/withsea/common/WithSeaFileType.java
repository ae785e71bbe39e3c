package com.mellevan.withsea.common;

/**
 * Which copy of a stored file is meant. WSUtil.getThumbPathFromPath maps each to its folder
 * beside the original (NORMAL is the original itself); the file models map NORMAL, TSMALL,
 * TMIDDLE and TLARGE to their FILESIZE columns.
 */
public enum WithSeaFileType {
    /** the original file */
    NORMAL,
    /** thumb_tiny: the smallest thumbnail, sent with a post */
    TINY,
    /** thumb_small */
    TSMALL,
    /** thumb_middle */
    TMIDDLE,
    /** thumb_large */
    TLARGE,
    /** the copy received over satellite (getThumbPathFromPath has no folder for it) */
    SATELLITE,
    /** thumb: the thumbnail of a chat file being sent */
    WITHTALKSEND,
    /** thumb: a video's thumbnail */
    VIDEO
}
